/*
 * Checks DeviceTypeUtil's cloud look-ups against a CloudServer that the test seeds with devices.
 * The look-ups covered are the model for an SN with its cache, auto discovery filtered by the BLE
 * reset flag and by binding, and the KYD and alarm calls. Results arrive asynchronously through
 * QueryListener or HttpNetWork callbacks. The helpers below collect each result into a list and
 * poll with BindDeviceTests.await before anything is asserted. Tear-down stops the singleton BLE
 * scan that the auto-discovery test starts.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elvalio.net.HttpNetWork;
import com.pelmevia.device.DeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.BindDeviceRoutes;
import standin.cloud.CloudServer;
import standin.cloud.CloudState;

@RunWith(RobolectricTestRunner.class)
public class DeviceTypeUtilTest {

    @After
    public void tearDown() {
        BleManagerUtils.getInstance().stopScan();
    }

    /** The model of a scanned SN comes from the cloud and is kept for the next look-up; an unknown one is refused with a toast. */
    @Test
    public void modelBySnIsFetchedCachedOrRefused() throws Exception {
        CloudServer server = BindDeviceTests.loggedIn();
        String sn = "AC02KFR35GW0000000000007";
        CloudState.Device d = BindDeviceTests.device(server, sn, "AIRCONDITION", "sof1", true);
        List<Object> got = query(sn);
        DeviceInfo info = (DeviceInfo) got.get(0);
        assertEquals(sn, info.getSn());
        assertEquals(d.dmName, info.getDm_name());
        assertEquals("AIRCONDITION", info.getDy_big_code());
        // No cid is set on this cloud record, and the returned info reports the device as not
        // bound.
        assertEquals("0", info.getIsbind());

        // The name changes on the server after the first query, yet the second query returns the
        // very same object, which shows it came from the cache and not from a new fetch.
        d.name = "改名了";
        assertSame(info, query(sn).get(0));

        // An SN the cloud does not know reaches onErrorResponse as the string code "1003" and also
        // raises a toast.
        assertEquals("1003", query("XX99NOSUCH00000000000001").get(0));
        assertEquals("该设备暂不支持添加", BindDeviceTests.toast());
    }

    /** Auto discovery hides a fridge that must be reset first (BLE flag 0, old version) once someone bound it. */
    @Test
    public void autoFindHidesBoundFridgeThatNeedsReset() throws Exception {
        CloudServer server = BindDeviceTests.loggedIn();
        String bound = "FR02BCD50800000H01010001";
        String free = "FR02BCD50800000H01010002";
        // Setting a cid marks `bound` as owned by someone, while `free` has none; both are
        // advertised below with flag 0.
        BindDeviceTests.device(server, bound, "FRIDGE", "sof1", true).cid = "10002";
        BindDeviceTests.device(server, free, "FRIDGE", "sof1", true);
        BindDeviceTests.bluetoothOn();
        BleManagerUtils.getInstance().startScan();
        BindDeviceTests.advertise("C0:00:00:00:00:01", bound + "0", -50);
        BindDeviceTests.advertise("C0:00:00:00:00:02", free + "0", -50);

        List<Object> boundGot = new ArrayList<>();
        List<Object> freeGot = new ArrayList<>();
        DeviceTypeUtil.getInstance().autoFindQueryDevInfo(bound, listener(boundGot));
        DeviceTypeUtil.getInstance().autoFindQueryDevInfo(free, listener(freeGot));
        BindDeviceTests.await(() -> !boundGot.isEmpty() && !freeGot.isEmpty());

        // The bound fridge yields the error "-1" instead of info. The free one still comes back
        // although its reset flag is set, so hiding needs both the flag and a binding.
        assertEquals("-1", boundGot.get(0));
        assertEquals(free, ((DeviceInfo) freeGot.get(0)).getSn());
        assertTrue(BleManagerUtils.getInstance().isBleZeroNeedReset(free, (DeviceInfo) freeGot.get(0)));
    }

    /** The KYD activation, the alarm pre-bind check and its status update go to their cloud services. */
    @Test
    public void kydAndAlarmChecksAskTheCloud() throws Exception {
        CloudServer server = BindDeviceTests.loggedIn();
        String sn = "XD01ZKXDL000000000000001";
        BindDeviceTests.device(server, sn, "ZKXDL", "cat1", true);
        // Adding the SN here is what makes the activation answer below report isActive as true.
        BindDeviceRoutes.KYD_ACTIVE.add(sn);
        JSONObject[] answer = new JSONObject[3];

        // The three requests are fired without waiting on each other; the await below polls until
        // all three slots are filled, in any order.
        DeviceTypeUtil.getInstance().getKydActive(sn, (bean, json) -> answer[0] = json, new HttpNetWork.ErrorLisenter());
        DeviceTypeUtil.getInstance().getZkxdl(sn, BindDeviceTests.FAMILY_ID, (bean, json) -> answer[1] = json, new HttpNetWork.ErrorLisenter());
        DeviceTypeUtil.getInstance().updateZkxdlStatus(sn, BindDeviceTests.CID, "13800000001", (bean, json) -> answer[2] = json,
                new HttpNetWork.ErrorLisenter());

        BindDeviceTests.await(() -> answer[0] != null && answer[1] != null && answer[2] != null);
        assertEquals(true, answer[0].getJSONObject("data").getBoolean("isActive"));
        assertEquals(sn, answer[1].getJSONObject("result").getString("sn"));
        // PRE_BOUND records the cid that updateZkxdlStatus sent for this SN, and an SN that was
        // never updated has no entry.
        assertEquals(BindDeviceTests.CID, BindDeviceRoutes.PRE_BOUND.get(sn));
        assertNull(BindDeviceRoutes.PRE_BOUND.get("XD01ZKXDL000000000000002"));
    }

    /**
     * Runs queryDevInfo for the SN and blocks through await until the listener has added one
     * element, which is a DeviceInfo on success or an error-code string on failure.
     */
    static List<Object> query(String sn) {
        List<Object> got = new ArrayList<>();
        DeviceTypeUtil.getInstance().queryDevInfo(sn, true, listener(got));
        BindDeviceTests.await(() -> !got.isEmpty());
        return got;
    }

    /**
     * Sends both callback paths into one list, so callers tell success from failure by the
     * element's type.
     */
    static DeviceTypeUtil.QueryListener listener(List<Object> got) {
        return new DeviceTypeUtil.QueryListener() {
            @Override
            public void onResponse(DeviceInfo deviceInfo) {
                got.add(deviceInfo);
            }

            @Override
            public void onErrorResponse(String code) {
                got.add(code);
            }
        };
    }
}
