/*
 * Runs ThirdBleBind against a BleModule from BindDeviceTests. connectDevice starts the search, and
 * the module's advertisement with the serial is what it connects to. The binder then writes the
 * Wi-Fi credentials, and the module's indications drive step 1 and, after serachOnlineAndBind,
 * steps 2 and 3. It reuses ThirdBindApConnect.BindCallBack, so both binders report their steps the
 * same way.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelmevia.device.DeviceInfo;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.lan.WifiHost;

@RunWith(RobolectricTestRunner.class)
public class ThirdBleBindTest {

    @After
    public void tearDown() {
        ThirdBleBind.getInstance().stopBind();
    }

    /** The app finds the module over BLE, writes it the router's Wi-Fi, and binds the device once the module reports it on line. */
    @Test
    public void blePairingWritesWifiAndBindsWhenOnline() throws Exception {
        CloudServer server = BindDeviceTests.loggedIn();
        String sn = "AC06KFR35GW0000000000001";
        CloudState.Device cloudDevice = BindDeviceTests.device(server, sn, "AIRCONDITION", "ble1", false);
        SharedPref.getInstance().putDeviceInfo(new DeviceInfo());
        BindDeviceTests.BleModule module = new BindDeviceTests.BleModule("C0:00:00:00:06:01");
        List<String> steps = new CopyOnWriteArrayList<>();
        ThirdBleBind ble = ThirdBleBind.getInstance();
        ble.init(WifiHost.HOME_SSID, WifiHost.HOME_PASSWORD, "02:00:00:00:00:01", sn, false);
        ble.setCallBack(new ThirdBindApConnect.BindCallBack() {
            @Override
            public void stepSucceed(int step) {
                steps.add("ok" + step);
                if (step == 1) {
                    ble.serachOnlineAndBind();
                }
            }

            @Override
            public void stepFailed(int step, int errCode, String errMsg) {
                steps.add("err" + step + ":" + errCode);
            }
        });

        ble.connectDevice();
        // Advertised after connectDevice so the search is already running; the advertisement
        // carries the serial the binder was given in init.
        BindDeviceTests.advertise(module.mac, sn, -60);

        BindDeviceTests.await(() -> module.written() != null);
        // module.wifi(sn) reads back the SSID and password from what was written, keyed by the
        // serial.
        assertArrayEquals(new String[]{WifiHost.HOME_SSID, WifiHost.HOME_PASSWORD}, module.wifi(sn));
        // This indication alone lets step 1 succeed; its content is not otherwise checked.
        module.indicate((byte) 0x10, (byte) 0, (byte) 1, (byte) 2, (byte) 3);
        BindDeviceTests.await(() -> steps.contains("ok1"));

        // After this indication steps 2 and 3 complete even though the cloud record was created
        // offline and is never set online in this test.
        module.indicate((byte) 0x20, (byte) 0, (byte) 0, (byte) 6);

        BindDeviceTests.await(() -> steps.contains("ok3"));
        assertEquals("[ok1, ok2, ok3]", steps.toString());
        assertEquals(BindDeviceTests.CID, cloudDevice.cid);
    }
}
