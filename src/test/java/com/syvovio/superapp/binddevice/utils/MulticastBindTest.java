package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.pelmevia.device.DeviceInfo;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.lan.LanDevice;
import standin.lan.WifiHost;

@RunWith(RobolectricTestRunner.class)
public class MulticastBindTest {
    /**
     * Held in a field so that tear-down can stop it whatever the test's outcome.
     */
    private LanDevice lan;

    @After
    public void tearDown() {
        MulticastBind.getInstance().stopBind();
        MulticastBind.getInstance().release();
        if (lan != null) {
            lan.stop();
        }
    }

    /** Quick link: the router's Wi-Fi goes out in multicast addresses; the device joins, comes on line and is bound. */
    @Test
    public void multicastPairingJoinsDeviceThenBinds() throws Exception {
        assumeTrue("239.0.0.0/8 is not routed through loopback here", LanDevice.onLoopback());
        CloudServer server = BindDeviceTests.loggedIn();
        String sn = "AC07KFR35GW0000000000001";
        CloudState.Device cloudDevice = BindDeviceTests.device(server, sn, "AIRCONDITION", "kl1", false);
        SharedPref.getInstance().putDeviceInfo(new DeviceInfo());
        lan = LanDevice.start(sn, WifiHost.HOME_SSID, WifiHost.HOME_PASSWORD, false);
        // A copy-on-write list lets appends from the callbacks overlap with await iterating the
        // list.
        List<String> steps = new CopyOnWriteArrayList<>();

        MulticastBind.getInstance().sendPacket(RuntimeEnvironment.getApplication(), sn, WifiHost.HOME_SSID,
                WifiHost.HOME_PASSWORD, false);
        MulticastBind.getInstance().setBindLisenter(new ThirdBindApConnect.BindCallBack() {
            @Override
            public void stepSucceed(int step) {
                steps.add("ok" + step);
            }

            @Override
            public void stepFailed(int step, int errCode, String errMsg) {
                steps.add("err" + step + ":" + errCode);
            }
        });

        // Polls in 200 ms steps for up to 20 seconds, then lets the assertion report a device that
        // never joined.
        for (long end = System.currentTimeMillis() + 20000; !lan.isJoined() && System.currentTimeMillis() < end; ) {
            BindDeviceTests.pass(200);
        }
        assertTrue(lan.isJoined());
        // The device only counts as online in the cloud once it has joined, which lets the third
        // step succeed.
        cloudDevice.online = true;

        BindDeviceTests.await(() -> steps.contains("ok3"));
        // All three steps must succeed in order, with no error entry among them.
        assertEquals("[ok1, ok2, ok3]", steps.toString());
        // Binding gives the cloud record the logged-in user's cid.
        assertEquals(BindDeviceTests.CID, cloudDevice.cid);
    }

    /** A router name in Chinese (bytes above 127) still gets a checksum the device accepts, so the device joins it. */
    @Test
    public void multicastPairingJoinsDeviceToARouterWithAChineseName() throws Exception {
        assumeTrue("239.0.0.0/8 is not routed through loopback here", LanDevice.onLoopback());
        String sn = "AC07KFR35GW0000000000001";
        // The name's UTF-8 bytes are above 127; if their checksum disagreed, the device would not
        // join within the 20 seconds.
        lan = LanDevice.start(sn, "我的家网络", WifiHost.HOME_PASSWORD, false);

        MulticastBind.getInstance().sendPacket(RuntimeEnvironment.getApplication(), sn, "我的家网络",
                WifiHost.HOME_PASSWORD, false);

        for (long end = System.currentTimeMillis() + 20000; !lan.isJoined() && System.currentTimeMillis() < end; ) {
            BindDeviceTests.pass(200);
        }
        // The device decodes the exact name that was sent.
        assertEquals("我的家网络", lan.ssid);
        assertTrue(lan.isJoined());
    }
}
