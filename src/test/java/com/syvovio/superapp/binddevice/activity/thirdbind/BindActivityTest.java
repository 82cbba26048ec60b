/*
 * Drives BindActivity through each way of pairing, starting from a scanned code: Bluetooth
 * handover, the device's own hotspot, multicast, and the phone's hotspot. Every path ends on
 * DeviceOptionActivity with the device bound in the cloud. The ThirdBindTests.Home helper keeps
 * the simulated cloud, phone Wi-Fi and started intents, and every test closes it afterwards. Other
 * tests cover a device that never comes online, a device that is not found, quitting with the back
 * key, and switching on the phone hotspot. enterHomeWifi is the shared step that types the home
 * password and returns the intent that starts BindActivity.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import static com.syvovio.superapp.binddevice.activity.thirdbind.ThirdBindTests.AP_SN;
import static com.syvovio.superapp.binddevice.activity.thirdbind.ThirdBindTests.CID;
import static com.syvovio.superapp.binddevice.activity.thirdbind.ThirdBindTests.FAMILY_ID;
import static com.syvovio.superapp.binddevice.activity.thirdbind.ThirdBindTests.KL_SN;
import static com.syvovio.superapp.binddevice.activity.thirdbind.ThirdBindTests.SN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.utility.Constant;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.ipp.IppLan;
import standin.ipp.IppLanDevice;
import standin.lan.LanDevice;
import standin.lan.WifiHost;

/**
 * The pairing progress page: the router goes to the appliance, the cloud sees it online and binds it. Each way of
 * pairing starts from the scanned code, the pages taking the device as the cloud describes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ThirdBindTests.PhoneWifi.class, ThirdBindTests.WorkerSleep.class})
public class BindActivityTest {
    // Kept in a field so that tearDown can close it even when a test fails partway.
    private ThirdBindTests.Home home;

    @Test
    public void blePairingHandsTheRouterToTheApplianceAndBindsItToTheFamily() throws Exception {
        home = ThirdBindTests.home();
        ThirdBindTests.BleAppliance fridge = home.bleAppliance(SN, "00:11:22:33:44:55", WifiHost.HOME_SSID, WifiHost.HOME_PASSWORD);
        home.scan(SN);
        home.next(DeviceResetActivity.class);
        home.await(() -> home.started(ConnectFamilyWifiActivity.class) != null);
        home.open(BindActivity.class, enterHomeWifi(home));
        home.await(() -> home.started(DeviceOptionActivity.class) != null);

        // The appliance ends up holding the router name and password the user typed.
        assertEquals(WifiHost.HOME_SSID, fridge.ssid);
        assertEquals(WifiHost.HOME_PASSWORD, fridge.password);
        assertEquals(CID, home.cloudDevice().cid);
        assertEquals(FAMILY_ID, home.cloudDevice().familyId);
        // A successful pairing also saves the home password for the next time that SSID is used.
        assertEquals(WifiHost.HOME_PASSWORD, WifiGlobalManager.getInstance().getSavedWifiPwd(WifiHost.HOME_SSID, null));
    }

    @Test
    public void apPairingSendsTheRouterThroughTheDeviceHotspotAndBindsTheDevice() throws Exception {
        home = ThirdBindTests.home();
        IppLan.get().setRouter(WifiHost.HOME_SSID, WifiHost.HOME_PASSWORD);
        IppLanDevice fridge = IppLan.get().add(new IppLanDevice(IppLanDevice.FRIDGE, AP_SN, "冰箱"));
        // The cloud reports the device online only after it has joined the home network.
        home.goesOnlineWhen(AP_SN, () -> fridge.isOnline() && WifiHost.HOME_SSID.equals(fridge.getWifiSsid()));
        home.scan(AP_SN);
        DeviceResetActivity reset = home.next(DeviceResetActivity.class);
        // The reset page shows the reset text that the cloud holds for this device.
        assertEquals(home.cloudDevice(AP_SN).resetInfo, ThirdBindTests.text(reset, R.id.tv_reset_info));
        home.inRange(AP_SN);
        home.await(() -> home.started(ConnectFamilyWifiActivity.class) != null);
        Intent bind = enterHomeWifi(home);
        // At this point the phone is on the device's own hotspot, whose SSID is the device serial.
        assertEquals(AP_SN, home.ssid());

        home.open(BindActivity.class, bind);
        home.await(() -> home.started(DeviceOptionActivity.class) != null);

        assertEquals(WifiHost.HOME_PASSWORD, fridge.getWifiPassword());
        // After the handover, the phone is back on the home network.
        assertEquals(WifiHost.HOME_SSID, home.ssid());
        assertEquals(CID, home.cloudDevice(AP_SN).cid);
    }

    @Test
    public void multicastPairingSendsTheRouterInOneKeyFramesAndBindsTheDevice() throws Exception {
        home = ThirdBindTests.home();
        LanDevice ac = LanDevice.start(KL_SN, WifiHost.HOME_SSID, WifiHost.HOME_PASSWORD, false);
        try {
            home.goesOnlineWhen(KL_SN, ac::isJoined);
            home.scan(KL_SN);
            DeviceResetActivity reset = home.next(DeviceResetActivity.class);
            // The read checkbox must be ticked before Next will move on.
            ThirdBindTests.tap(reset, R.id.read_checkbox);
            ThirdBindTests.tap(reset, R.id.bt_next);
            home.open(BindActivity.class, enterHomeWifi(home));
            home.await(() -> home.started(DeviceOptionActivity.class) != null);

            assertEquals(WifiHost.HOME_PASSWORD, ac.password);
            assertEquals(CID, home.cloudDevice(KL_SN).cid);
        } finally {
            // Stops the device in the finally block, so that a failed assertion does not leave it
            // running into other tests.
            ac.stop();
        }
    }

    @Test
    public void deviceThatNeverComesOnlineShowsTheWifiErrorAndRetryStartsOverWithTheCorrectedPassword() throws Exception {
        home = ThirdBindTests.home();
        // Lowers the bind time limit so that the page reaches its failure state within the test.
        Kits.inNetConfig.BIND_ALL_TIME = 6;
        // The appliance expects "other-password", but enterHomeWifi types HOME_PASSWORD, so the
        // appliance never joins the network.
        ThirdBindTests.BleAppliance fridge = home.bleAppliance(SN, "00:11:22:33:44:55", WifiHost.HOME_SSID, "other-password");
        ThirdBindTests.save(ThirdBindTests.bleFridge());
        BindActivity page = home.open(BindActivity.class, enterHomeWifi(home)).get();
        home.await(() -> page.findViewById(R.id.tv_error_code) != null);

        // The appliance still received the password that was typed, even though it was the wrong
        // one.
        assertEquals(WifiHost.HOME_PASSWORD, fridge.password);
        assertEquals("错误代码：2302300", ThirdBindTests.text(page, R.id.tv_error_code));
        assertEquals(WifiHost.HOME_SSID, ThirdBindTests.text(page, R.id.tv_wifiname));
        ThirdBindTests.type(page, R.id.et_password, "other-password");
        ThirdBindTests.tap(page, R.id.bt_retry);
        home.await(() -> home.started(DeviceResetActivity.class) != null);

        assertTrue(page.isFinishing());
        // Retrying keeps the corrected password and marks the attempt as a retry on new Wi-Fi, and
        // the device is still unbound.
        assertEquals("other-password", InNetStatUtil.get().mWifiInfo.getPwd());
        assertTrue(WifiGlobalManager.getInstance().isRetryWithNewWifi());
        assertNull(home.cloudDevice().cid);
    }

    @Test
    public void applianceNotFoundShowsTheErrorCodeWithTheConfiguredSolution() throws Exception {
        home = ThirdBindTests.home();
        Kits.inNetConfig.BIND_ALL_TIME = 3;
        // The configured error help is keyed "10"; this entry is the one the page is expected to
        // show for code 2302310, with the HTML tags stripped from htmlContent.
        SharedPref.getInstance().putString(Constant.IN_NET_CONFIG,
                "{\"10\":{\"content\":\"未发现设备\",\"htmlContent\":\"<p>请靠近设备后重试</p>\"}}");
        ThirdBindTests.save(ThirdBindTests.bleFridge());
        BindActivity page = home.open(BindActivity.class, enterHomeWifi(home)).get();
        home.await(() -> page.findViewById(R.id.tv_err_solution) != null);

        assertEquals("错误代码：2302310", ThirdBindTests.text(page, R.id.tv_error_code));
        assertEquals("请靠近设备后重试", ThirdBindTests.text(page, R.id.tv_err_solution).trim());
        ThirdBindTests.tap(page, R.id.tv_connect_help);
        assertTrue(home.started(BindErrorHelpActivity.class) != null);
    }

    @Test
    public void backAsksBeforeQuittingAndQuittingStopsThePairing() throws Exception {
        home = ThirdBindTests.home();
        // The router name cannot be joined, so pairing stays in progress; the wait below only
        // checks that the appliance received credentials.
        ThirdBindTests.BleAppliance fridge = home.bleAppliance(SN, "00:11:22:33:44:55", "RouterSwitchedOff", "");
        ThirdBindTests.save(ThirdBindTests.bleFridge());
        BindActivity page = home.open(BindActivity.class, enterHomeWifi(home)).get();
        home.await(() -> fridge.password != null);

        ThirdBindTests.back(page);
        // bt_next in the quit dialog closes the dialog and leaves pairing running.
        ThirdBindTests.tapShown(R.id.bt_next);
        assertFalse(page.isFinishing());
        assertNull(page.getSupportFragmentManager().findFragmentByTag("show"));
        ThirdBindTests.back(page);
        // bt_cancle quits: the page finishes and the Bluetooth link to the appliance is dropped.
        ThirdBindTests.tapShown(R.id.bt_cancle);

        assertTrue(page.isFinishing());
        assertTrue(fridge.disconnected());
    }

    @Test
    public void pairingThroughThePhoneHotspotAsksToSwitchItOnThenGoesOn() throws Exception {
        home = ThirdBindTests.home();
        ThirdBindTests.BleAppliance fridge = home.bleAppliance(SN, "00:11:22:33:44:55", "MyPhone", "hot12345");
        ThirdBindTests.save(ThirdBindTests.bleFridge());
        HotSpotInputActivity hotspotPage = home.show(HotSpotInputActivity.class);
        ThirdBindTests.type(hotspotPage, R.id.et_hotspot_name, "MyPhone");
        ThirdBindTests.type(hotspotPage, R.id.et_hotspot_pwd, "hot12345");
        ThirdBindTests.tap(hotspotPage, R.id.bt_next);
        ActivityController<BindActivity> page = home.open(BindActivity.class, home.started(BindActivity.class));
        home.await(() -> ThirdBindTests.shown("开启手机热点") != null);

        ThirdBindTests.tapShown(R.id.bt_next);
        // Next in the hotspot prompt opens the system tethering settings.
        assertTrue(home.started("com.android.settings.Settings$TetherSettingsActivity") != null);
        // Stopping the page, switching the hotspot on, then restarting and resuming it acts like
        // the user coming back from Settings, which lets pairing continue.
        page.pause().stop();
        home.hotspot(true);
        page.restart().resume();
        home.await(() -> home.started(DeviceOptionActivity.class) != null);

        assertEquals("MyPhone", fridge.ssid);
        assertEquals("hot12345", fridge.password);
        assertEquals(CID, home.cloudDevice().cid);
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.close();
        }
    }

    /**
     * The home Wi-Fi page (the one the app opened, or a new one) as the user leaves it: the current network with its
     * password typed, then Next.
     */
    static Intent enterHomeWifi(ThirdBindTests.Home home) {
        // The page is opened from the intent the app started, when there is one.
        ConnectFamilyWifiActivity wifiPage = home.open(ConnectFamilyWifiActivity.class, home.started(ConnectFamilyWifiActivity.class)).get();
        ThirdBindTests.type(wifiPage, R.id.et_password, WifiHost.HOME_PASSWORD);
        ThirdBindTests.tap(wifiPage, R.id.bt_next);
        home.await(() -> home.started(BindActivity.class) != null);
        // Returns the intent as the Wi-Fi page started it, so the caller opens BindActivity with
        // the extras that page set.
        return home.started(BindActivity.class);
    }
}
