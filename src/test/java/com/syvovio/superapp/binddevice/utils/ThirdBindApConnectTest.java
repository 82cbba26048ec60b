/*
 * Runs ThirdBindApConnect end to end against a CloudServer, an IppLan device and a WifiHost set up
 * by the test. init gives it the router's credentials and the serial, sendDataBefore starts the
 * hotspot connection, and the callback starts serachOnlineAndBind after step 1 succeeds.
 * RealSleepClock is installed so that SystemClock.sleep on worker threads really waits. tearDown
 * stops the singleton and resets IppLan so that no state carries into the next test.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;

import com.pelmevia.device.DeviceInfo;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.ipp.IppLan;
import standin.ipp.IppLanDevice;
import standin.lan.WifiHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class ThirdBindApConnectTest {

    @After
    public void tearDown() {
        ThirdBindApConnect.getInstance().stopBind();
        IppLan.reset();
    }

    /** On the device's hotspot the phone hands it the router's Wi-Fi; once the device is on line the app binds it. */
    @Test
    public void hotspotPairingHandsWifiThenBinds() throws Exception {
        CloudServer server = BindDeviceTests.loggedIn();
        String sn = "AC05KFR35GW0000000000001";
        CloudState.Device cloudDevice = BindDeviceTests.device(server, sn, "AIRCONDITION", "sof1", false);
        SharedPref.getInstance().putDeviceInfo(new DeviceInfo());
        WifiHost.join(WifiGlobalManager.getInstance().getWifiManager(), WifiHost.HOME_SSID, WifiHost.HOME_NET_ID);
        IppLan.get().setRouter(WifiHost.HOME_SSID, WifiHost.HOME_PASSWORD);
        IppLanDevice device = IppLan.get().add(new IppLanDevice(IppLanDevice.AC, sn, "空调"));
        device.joinDelayMs = 500;
        List<String> steps = new CopyOnWriteArrayList<>();
        ThirdBindApConnect ap = ThirdBindApConnect.getInstance();
        ap.init(WifiHost.HOME_SSID, WifiHost.HOME_PASSWORD, "02:00:00:00:00:01", sn, false, 3);
        ap.setCallBack(new ThirdBindApConnect.BindCallBack() {
            @Override
            public void stepSucceed(int step) {
                steps.add("ok" + step);
                if (step == 1) {
                    // The online search is started from the step-1 callback, so it always follows
                    // the hand-over of the credentials.
                    ap.serachOnlineAndBind();
                }
            }

            @Override
            public void stepFailed(int step, int errCode, String errMsg) {
                steps.add("err" + step + ":" + errCode);
            }
        });

        ap.sendDataBefore();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // No network really changes under Robolectric, so every registered NetworkCallback is told
        // by hand that the active network is available; the callbacks are copied into a new list
        // first so that changes to the registered set do not affect the loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(Shadows.shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(cm.getActiveNetwork());
        }

        BindDeviceTests.await(() -> steps.contains("ok1"));
        assertEquals(WifiHost.HOME_SSID, device.getWifiSsid());
        assertEquals(WifiHost.HOME_PASSWORD, device.getWifiPassword());
        BindDeviceTests.await(device::isOnline);
        // Only after the cloud record is marked online does step 3 complete, and the bind writes
        // the test's CID into that record.
        cloudDevice.online = true;

        BindDeviceTests.await(() -> steps.contains("ok3"));
        assertEquals("[ok1, ok2, ok3]", steps.toString());
        assertEquals(BindDeviceTests.CID, cloudDevice.cid);
    }
}
