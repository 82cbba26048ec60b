/*
 * Covers pairing a Bluetooth-only humidifier. The reset page waits for the device to advertise,
 * then hands over to the pairing page, which scans, pairs, receives the device's key and binds the
 * device to the family in the cloud. The tests also cover the failure after four connection
 * attempts, direct control through the SingleBleUtil singleton, and the reset page's 90-second
 * countdown. Most tests register the humidifier in the cloud and place a DeviceInfo in SharedPref,
 * the way the reset page would, before they open a page.
 */
package com.syvovio.superapp.binddevice.activity.singleblebind;

import static com.syvovio.superapp.binddevice.activity.AddDevTests.awaitShows;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.cloud;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.home;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.next;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.open;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.phoneReady;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.shows;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.tap;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.tapItem;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.tapRow;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.activity.AddDevActivity;
import com.syvovio.superapp.binddevice.activity.AddDevTests;
import com.syvovio.superapp.binddevice.activity.DevManualActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceNotFoundActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceOptionActivity;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.pelmevia.device.DeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ble.SingleBleDevice;
import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** A single-BLE appliance: found again after its reset (BleResetActivity), paired and bound (BleBindActivity), controlled (SingleBleUtil). */
@RunWith(RobolectricTestRunner.class)
public class SingleBleBindTest {
    /**
     * Serial number and Bluetooth address of the simulated humidifier used by every test.
     */
    private static final String SN = "JS08007001000000000000A1";
    private static final String MAC = "C0:11:22:33:44:A1";

    @After
    public void closeAll() {
        // SingleBleUtil is a single shared instance, so its connection must be dropped between
        // tests.
        SingleBleUtil.getIns().exitDisconnect();
        AddDevTests.closeAll();
        // Undoes the computation-scheduler override set by the countdown test, so later tests are
        // not left on a clock that never advances.
        RxJavaPlugins.reset();
    }

    /** The humidifier model (material code 8007001) and one humidifier of it, unbound; both single-BLE. */
    private static CloudState.Device humidifier(CloudServer server) {
        CloudState.Device model = server.state.addDevice("***8007001**************", "JSQ-01", "蓝牙加湿器", "HUMIDIFIER",
                "加湿器", "HUMIDIFIER", "ble1");
        // Type 3 marks both the model and the unit as single-BLE; the device info that pairing
        // saves uses the same value.
        model.deviceType = 3;
        model.resetUrl = "https://static.example/reset/JSQ-01.png";
        model.resetInfo = "长按开关键5秒，指示灯闪烁";
        CloudState.Device d = server.state.addDevice(SN, "JSQ-01", "蓝牙加湿器", "HUMIDIFIER", "加湿器", "HUMIDIFIER", "ble1");
        d.deviceType = 3;
        return d;
    }

    /** The device as the reset page hands it to the pairing page. */
    private static void pairing(String sn) {
        DeviceInfo info = new DeviceInfo();
        info.setSn(sn);
        info.setDeviceType(3);
        info.setBindType(3);
        info.setDm_name("蓝牙加湿器");
        info.setReset_url("https://static.example/reset/JSQ-01.png");
        info.setReset_info("长按开关键5秒，指示灯闪烁");
        // Putting this into SharedPref lets the pairing page be opened directly, without going
        // through the reset page first.
        SharedPref.getInstance().putDeviceInfo(info);
    }

    @Test
    public void aManuallyChosenModelIsFoundAfterItsResetAndPairingOpens() throws Exception {
        CloudServer server = cloud();
        phoneReady();
        humidifier(server);
        SingleBleDevice device = new SingleBleDevice(SN, MAC);
        MainActivity home = home();
        AddDevActivity hub = open(AddDevActivity.class);
        awaitShows("生活电器");
        touch("生活电器");
        tapItem("加湿器");
        open(DevManualActivity.class, next(hub, DevManualActivity.class));
        tapRow("JSQ-01");

        BleResetActivity reset = open(BleResetActivity.class, next(home, BleResetActivity.class));
        assertTrue(shows("长按开关键5秒，指示灯闪烁"));
        // The countdown starts at 90 seconds.
        assertTrue(shows("90"));
        // advertise returns true once a scan is picking up the device; here the scan was started
        // by the reset page.
        assertTrue(device.advertise(-60));

        next(reset, BleBindActivity.class);
        assertTrue(reset.isFinishing());
        // The page carries the serial of the unit it found, not the model code chosen in the
        // manual list, into the saved device info.
        assertEquals(SN, SharedPref.getInstance().getDeviceInfo().getSn());
    }

    @Test
    public void pairingActivatesTheDeviceSavesItsKeyAndBindsItToTheFamily() throws Exception {
        CloudServer server = cloud();
        phoneReady();
        CloudState.Device cloudDevice = humidifier(server);
        SingleBleDevice device = new SingleBleDevice(SN, MAC);
        pairing(SN);

        BleBindActivity bind = open(BleBindActivity.class);
        assertTrue(shows("设备连接"));
        // the page scans for the device, which advertises until it is connected
        AppTestSupport.await(() -> device.advertise(-60));

        next(bind, DeviceOptionActivity.class);
        assertTrue(device.paired);
        assertEquals(AddDevTests.CID, cloudDevice.cid);
        assertEquals(AddDevTests.FAMILY_ID, cloudDevice.familyId);
        // The key the device produced during pairing must be the same secret the cloud stored when
        // binding.
        assertEquals(device.key, cloudDevice.secret);
        // The first message the device received has type "0".
        assertEquals("0", new JSONObject(device.received.get(0)).getString("type"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void aDeviceOutOfReachFailsAfterFourTriesAndRetryGoesBackToTheReset() throws Exception {
        CloudServer server = cloud();
        phoneReady();
        humidifier(server);
        SingleBleDevice device = new SingleBleDevice(SN, MAC);
        // Marks the device unreachable, so every connection attempt fails.
        device.unreachable = true;
        pairing(SN);
        BleBindActivity bind = open(BleBindActivity.class);
        AppTestSupport.await(() -> device.advertise(-60));

        awaitShows("错误代码：40");
        // Each attempt opens a new GATT connection, so four recorded connections means four tries
        // before the error code appears.
        assertEquals(4, shadowConnects(device));
        tap(R.id.bt_retry);
        next(bind, BleResetActivity.class);
        assertTrue(bind.isFinishing());
    }

    /**
     * Counts the GATT connections opened on the simulated Bluetooth device.
     */
    private static int shadowConnects(SingleBleDevice device) {
        return org.robolectric.Shadows.shadowOf(device.device).getBluetoothGatts().size();
    }

    @Test
    public void aBoundDeviceIsControlledOverTheSameChannel() throws Exception {
        cloud();
        phoneReady();
        SingleBleDevice device = new SingleBleDevice(SN, MAC);
        // Marks the device as already paired, so connecting goes straight to the data channel
        // without pairing first.
        device.paired = true;
        List<String> got = new CopyOnWriteArrayList<>();
        SingleBleUtil ble = SingleBleUtil.getIns();
        // Each callback is recorded as "code data"; for example, a connection success is recorded
        // as "1 连接成功".
        ble.initInfo(SN, false, (code, data) -> got.add(code + " " + data));
        ble.connectBle();
        AppTestSupport.await(() -> device.advertise(-60));
        // Waits for two callbacks: the connection success and the first status report.
        AppTestSupport.await(() -> got.size() >= 2);
        assertEquals("1 连接成功", got.get(0));
        // Status reports use code 6; substring(2) strips the "6 " prefix so that the rest parses
        // as JSON, and the reported power starts at 0.
        assertTrue(got.get(1), got.get(1).startsWith("6 ") && new JSONObject(got.get(1).substring(2)).getJSONObject("data").getInt("power") == 0);

        ble.writeData(new JSONObject().put("type", 7).put("data", new JSONObject().put("power", 1)).toString());
        AppTestSupport.await(() -> got.size() >= 3);
        // After the type-7 write sets power to 1, the next report shows power 1.
        assertEquals(1, new JSONObject(got.get(2).substring(2)).getJSONObject("data").getInt("power"));

        ble.exitDisconnect();
        // Gives the disconnect 50 ms to close the GATT connection before the test checks it.
        AppTestSupport.pass(50);
        assertTrue(org.robolectric.Shadows.shadowOf(org.robolectric.Shadows.shadowOf(device.device).getBluetoothGatts().get(0)).isClosed());
        // A disconnect asked for through exitDisconnect must not be reported as code 41.
        assertFalse(got.toString().contains("41 "));
    }

    @Test
    public void theResetPageAsksForBluetoothAndGivesUpAfterNinetySeconds() throws Exception {
        CloudServer server = cloud();
        phoneReady();
        humidifier(server);
        // Saves the model code instead of a unit serial, as happens when the model was picked by
        // hand.
        pairing("***8007001**************");
        // the page's countdown runs on RxJava's clock
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler request gets the test clock, so the countdown only advances
        // when the test moves the clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        BluetoothAdapter.getDefaultAdapter().disable();
        BleResetActivity reset = open(BleResetActivity.class);
        // With Bluetooth off, the page opens the dialog tagged "TYPE_BLUETOOTH".
        assertNotNull(reset.getSupportFragmentManager().findFragmentByTag("TYPE_BLUETOOTH"));

        BluetoothAdapter.getDefaultAdapter().enable();
        // Sends the state-changed broadcast by hand, so the page learns that Bluetooth is on and
        // starts its countdown.
        reset.sendBroadcast(new android.content.Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppTestSupport.pass(100);
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        AppTestSupport.pass(100);
        // 90 − 30 = 60 seconds left.
        assertTrue(shows("60"));
        // 30 + 61 = 91 seconds in total, one second past the limit, so the page gives up and opens
        // the not-found page marked "singleBle".
        clock.advanceTimeBy(61, TimeUnit.SECONDS);
        AppTestSupport.pass(100);
        assertEquals("singleBle", next(reset, DeviceNotFoundActivity.class).getStringExtra("FIND_TYPE"));
    }
}
