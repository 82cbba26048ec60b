/*
 * Drives ConfigNetWorkControler.findDeviceNew and checks the order of Handler codes it posts, for
 * both paths. On the LAN path (net mode kl2), WifiHost places the app on home Wi-Fi and LanDevice
 * answers or ignores the search. On the hotspot path (net mode sof), the phone joins the device's
 * hotspot with its PIN. Where the path binds, the test checks the cloud state for the bound owner
 * and family. tearDown stops the device, IPP and IppLan, and also outlasts any LAN search timer,
 * since that timer would otherwise stop a later test's search. Static fields on the controller
 * keep their values between tests.
 */
package com.pelmevia.controler;

import static com.elvalio.net.NetTests.await;
import static com.pelmevia.controler.BindTests.whats;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.elvalio.net.HttpNetWork;
import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.IppManager;
import com.ralrazo.bindmananger.BindBean;
import com.ralrazo.bean.DeviceInfo;
import com.ralrazo.utils.WifiConnect;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.ipp.IppLan;
import standin.ipp.ShadowIppCoreJni;
import standin.lan.LanDevice;
import standin.lan.WifiHost;

/** Finding a new device (hotspot or LAN) and binding it, as ConfigNetWorkControler reports it by Handler messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIppCoreJni.class, instrumentedPackages = "com.syvovio.ippjni")
public class ConfigNetWorkControlerTest {
    private static final String SN = "FR04BCD5080000000000005D";
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private Application app;
    private CloudServer cloud;
    private LanDevice device;
    /**
     * Start time of the LAN search, or 0 when a test ran none. JUnit makes a new instance per
     * test, so it starts at 0. With 0, the wait in tearDown is negative, and max turns it into 0.
     */
    private long lanSearch;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = BindTests.cloud(app, SN);
    }

    @After
    public void tearDown() throws InterruptedException {
        if (device != null) {
            device.stop();
        }
        // IPP and IppLan are shared singletons, so their devices and core state are cleared here.
        IppManager.getInstance().stopIpp();
        IppLan.reset();
        HttpNetWork.getInstance().userInfo = null;
        // a LAN search's 6 s timer stops whatever search runs when it fires
        Thread.sleep(Math.max(0, lanSearch + 6500 - System.currentTimeMillis()));
    }

    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
    }

    /**
     * Every controller posts into the same messages list, so a test that runs two searches clears
     * it in between.
     */
    private ConfigNetWorkControler controler() {
        return new ConfigNetWorkControler(new WifiConnect(app), "", BindTests.recorder(messages), app);
    }

    /**
     * The net mode code chooses the path, kl2 for the LAN and sof for the hotspot. The hotspot
     * value is the PIN that the hotspot join uses as its pre-shared key.
     */
    private static DeviceInfo info(String netMode, String bigCode) {
        DeviceInfo info = new DeviceInfo();
        info.setNet_mode_code(netMode);
        info.setDy_big_code(bigCode);
        info.setDm_name("十字门冰箱");
        info.setHotspot("12345678");
        return info;
    }

    @Test
    public void findsTheDeviceOnTheLanAndBindsItToTheHomeFamily() throws Exception {
        WifiHost.onHomeWifi(app);
        // With true, the device answers the LAN search. The same call with false, in the timeout
        // test, leads to 30013.
        device = LanDevice.start(SN, WifiHost.HOME_SSID, WifiHost.HOME_PASSWORD, true);

        controler().findDeviceNew(info("kl2", "FRIDGE"), SN, BindTests.CID, "", "", false);
        // Taken after the call, so that tearDown waits out this search's 6 s timer.
        lanSearch = System.currentTimeMillis();
        // Waiting for either 126 or 130 lets a failed bind end the wait too, and the sequence
        // assertion then shows which one came.
        await(() -> whats(messages).contains(126) || whats(messages).contains(130));

        assertEquals(Arrays.asList(143, 141, 140, 126), whats(messages));
        CloudState.Device bound = cloud.state.devices.get(SN);
        assertEquals(BindTests.CID, bound.cid);
        assertEquals(BindTests.FAMILY_ID, bound.familyId);
    }

    @Test
    public void hotspotPathJoinsTheDeviceWithItsPinAndFailsWithoutIt() throws Exception {
        WifiManager wifi = WifiHost.onHomeWifi(app, SN);
        // The empty big code leaves the category unset on the way in, yet the assertions below
        // find FRIDGE and the status command in the controller's static fields.
        DeviceInfo noCategory = info("sof", "");
        noCategory.setStatus_commond("{\"msgtype\":\"instantstatus\"}");
        controler().findDeviceNew(noCategory, SN, BindTests.CID, "", "", false);
        WifiConfiguration[] joined = new WifiConfiguration[1];
        await(() -> {
            WifiConfiguration enabled = WifiHost.connectEnabled(wifi);
            // Keeps the last non-null result, so a later pass that finds no enabled network does
            // not erase the one that was joined.
            joined[0] = enabled != null ? enabled : joined[0];
            return whats(messages).contains(127);
        });
        assertEquals(Arrays.asList(143, 141, 141, 140, 141, 127), whats(messages));
        // The PIN is stored with quotes, as WifiConfiguration expects for a WPA pre-shared key.
        assertEquals("\"12345678\"", joined[0].preSharedKey);
        assertEquals(DeviceCategory.FRIDGE, ConfigNetWorkControler.deviceType);
        assertEquals("{\"msgtype\":\"instantstatus\"}", ConfigNetWorkControler.statusCommand);

        messages.clear();
        // Run again after onHomeWifi without the sn, the same codes lead up to 148 instead of 127.
        WifiHost.onHomeWifi(app);
        controler().findDeviceNew(info("sof", "FRIDGE"), SN, BindTests.CID, "", "", false);
        await(() -> whats(messages).contains(148));
        assertEquals(Arrays.asList(143, 141, 141, 140, 141, 148), whats(messages));
    }

    @Test
    public void aDeviceThatDoesNotAnswerOnTheLanIsReported() throws Exception {
        WifiHost.onHomeWifi(app);
        device = LanDevice.start(SN, WifiHost.HOME_SSID, WifiHost.HOME_PASSWORD, false);

        controler().findDeviceNew(info("kl2", "FRIDGE"), SN, BindTests.CID, "", "", false);
        lanSearch = System.currentTimeMillis();
        await(() -> whats(messages).contains(30013));
        // Only 143 and 141 come before 30013, so nothing else was posted while the search ran out.
        assertEquals(Arrays.asList(143, 141, 30013), whats(messages));
    }

    /** Already on the device's hotspot, the search keeps the home network it recorded as the one to return to. */
    @Test
    public void onTheDeviceHotspotTheHomeNetworkStaysTheOneToReturnTo() throws Exception {
        WifiManager wifi = WifiHost.onHomeWifi(app, SN);
        ConfigNetWorkControler controler = controler();
        // switchWifi runs while the phone is still on the home network, and only afterwards does
        // the phone join the device's hotspot. The BindBean checks below show that the home
        // network survives that move.
        controler.switchWifi();
        WifiHost.join(wifi, SN, 7);

        controler.findDeviceNew(info("sof", "FRIDGE"), SN, BindTests.CID, "", "", false);
        await(() -> whats(messages).contains(127) || whats(messages).contains(148));

        assertEquals(Arrays.asList(143, 141, 141, 140, 141, 127), whats(messages));
        BindBean param = controler.getIntentParam();
        // LOCALSSID and netID hold the home network to return to, and SSID holds the device's sn.
        assertEquals(WifiHost.HOME_SSID, param.getLOCALSSID());
        assertEquals(WifiHost.HOME_NET_ID, param.getNetID());
        assertEquals(SN, param.getSSID());
    }
}
