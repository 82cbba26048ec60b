/*
 * Runs NetSettingWifiControler.onClickConnect, which sends the home Wi-Fi to a waiting LanDevice
 * in the one-key mode set in confingType. The helpers then wait for the device to join, run the
 * app's 15 s pause on the main looper, and collect the status codes its listener is given. setUp
 * fixes the category and PIN in static controller fields. tearDown closes UDP, the IPP listener
 * and the finding run so that nothing carries over to the next test.
 */
package com.pelmevia.controler;

import static com.elvalio.net.NetTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elvalio.net.HttpNetWork;
import com.pelmevia.device.DeviceCategory;
import com.ralrazo.bindmananger.DeviceBindMananger;
import com.ralrazo.bindmananger.ReturnStatusHandleListener;
import com.ralrazo.utils.FindDeviceUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.ipp.ShadowIppCoreJni;
import standin.lan.LanDevice;
import standin.lan.WifiHost;

/**
 * Putting a device on the home Wi-Fi with the one-key senders, finding it on the LAN and binding it. The senders'
 * multicast and 255.255.255.255 packets stay on this machine only where the host routes them through loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIppCoreJni.class, instrumentedPackages = "com.syvovio.ippjni")
public class NetSettingWifiControlerTest {
    private static final String SN = "FR07BCD5080000000000008G";
    /**
     * Codes passed to handleReturnStatus. It is a copy-on-write list because they can arrive off
     * the test thread.
     */
    private final List<Integer> told = new CopyOnWriteArrayList<>();
    private final ReturnStatusHandleListener listener = new ReturnStatusHandleListener() {
        @Override
        public void handleReturnStatus(int msg) {
            told.add(msg);
        }

        @Override
        public void handleToast(String toast) {
        }

        @Override
        public void setDeviceName(String s) {
        }
    };
    private Application app;
    private CloudServer cloud;
    private LanDevice device;
    private NetSettingWifiControler controler;

    @Before
    public void setUp() throws Exception {
        // assumeTrue skips, rather than fails, every test on a host without loopback routing for
        // these packets.
        assumeTrue("239.0.0.0/8 and 255.255.255.255 are not routed through loopback here", LanDevice.onLoopback());
        app = RuntimeEnvironment.getApplication();
        WifiHost.onHomeWifi(app);
        cloud = BindTests.cloud(app, SN);
        // These static settings apply to every controller the tests build, and they outlast the
        // test.
        ConfigNetWorkControler.switchDeviceType(DeviceCategory.FRIDGE);
        ConfigNetWorkControler.PIN = "12345678";
    }

    @After
    public void tearDown() {
        if (controler != null) {
            controler.closeUdp();
            controler.unRegisterIppLisener();
            FindDeviceUtil.getInstance(app).stopFinding();
        }
        if (device != null) {
            device.stop();
        }
        HttpNetWork.getInstance().userInfo = null;
    }

    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
    }

    /** A device waiting for its Wi-Fi, and the app sending it the home Wi-Fi the way confingType says. */
    private void connect(String confingType, String sn, String password, boolean needBind) throws Exception {
        // A second connect in one test stops the previous sender and device first, so that only
        // one of each runs.
        if (device != null) {
            controler.closeUdp();
            device.stop();
        }
        told.clear();
        device = LanDevice.start(sn, WifiHost.HOME_SSID, WifiHost.HOME_PASSWORD, false);
        // The sending mode is read from this static field, not from an argument, so it is set
        // before the controller starts.
        ConfigNetWorkControler.confingType = confingType;
        controler = new NetSettingWifiControler(app, sn, WifiHost.HOME_SSID, new DeviceBindMananger(app));
        controler.onClickConnect(listener, app, BindTests.CID, sn, password, true, WifiHost.HOME_NET_ID, needBind,
                WifiHost.HOME_SSID);
    }

    /** Waits for the device to join, then lets the app's 15 s pause pass and waits for its verdict. */
    private void joinAndFind() throws InterruptedException {
        // Polls every 50 ms for up to 20 s. If the device never joins, the loop simply ends, and
        // the assertions report the failure.
        for (long end = System.currentTimeMillis() + 20000; !device.isJoined() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        // idleFor advances the main looper's clock by 15 s, so the app's delayed step runs at once
        // instead of after a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(() -> !told.isEmpty());
    }

    @Test
    public void putsTheDeviceOnTheHomeWifiAndBindsIt() throws Exception {
        connect("kl2", SN, WifiHost.HOME_PASSWORD, true);
        joinAndFind();

        assertEquals(WifiHost.HOME_SSID, device.ssid);
        assertEquals(WifiHost.HOME_PASSWORD, device.password);
        // With needBind true, the result is 121 together with the cloud binding. The next test
        // passes false and gets 120.
        assertEquals(Arrays.asList(121), told);
        CloudState.Device bound = cloud.state.devices.get(SN);
        assertEquals(BindTests.CID, bound.cid);
        assertEquals(BindTests.FAMILY_ID, bound.familyId);
    }

    @Test
    public void plainMulticastAndTheSmartSocketPacketAlsoBringTheDeviceOn() throws Exception {
        // kl4 and kl5 are the plain multicast and smart-socket modes, each with a device of its
        // own sn.
        connect("kl4", "HB08LX718R05875937881404", WifiHost.HOME_PASSWORD, false);
        joinAndFind();
        assertEquals(WifiHost.HOME_PASSWORD, device.password);
        assertEquals(Arrays.asList(120), told);

        connect("kl5", "SK01CZ100000000000000012", WifiHost.HOME_PASSWORD, false);
        joinAndFind();
        assertEquals(WifiHost.HOME_PASSWORD, device.password);
        assertEquals(Arrays.asList(120), told);
    }

    @Test
    public void aDeviceThatNeverComesOnIsReportedAfter118Seconds() throws Exception {
        connect("kl2", SN, "wrong-password", true);
        // With the wrong password the device never joins. Advancing the looper 118 s reaches the
        // app's timeout, and 118 is the only code reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(118));

        assertFalse(device.isJoined());
        assertEquals(Arrays.asList(118), told);
    }
}
