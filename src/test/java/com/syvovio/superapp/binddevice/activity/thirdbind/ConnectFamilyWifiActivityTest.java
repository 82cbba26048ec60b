/*
 * Robolectric tests drive ConnectFamilyWifiActivity through a ThirdBindTests.Home fixture that
 * each test builds fresh, sets up (networks in range, radio state, saved device info), then uses
 * to show the page, type and tap on it, and wait for the next activity to be started. The
 * assertions check where the chosen router name and password end up: the InNetStatUtil singleton,
 * SpUtil, the saved device info, and the Wi-Fi configuration the phone joins. State is shared
 * through singletons (InNetStatUtil, WifiGlobalManager, SharedPref), so each test writes what it
 * needs before showing the page. tearDown closes the fixture after every test.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import static com.syvovio.superapp.binddevice.activity.thirdbind.ThirdBindTests.DEVICE_AP_PASSWORD;
import static com.syvovio.superapp.binddevice.activity.thirdbind.ThirdBindTests.SN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.net.wifi.WifiConfiguration;
import android.provider.Settings;
import android.view.View;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.SpUtil;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

import standin.lan.WifiHost;

/** The home Wi-Fi page: which network the appliance gets, and the way on to the pairing page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ThirdBindTests.PhoneWifi.class, ThirdBindTests.WorkerSleep.class})
public class ConnectFamilyWifiActivityTest {
    // Kept in a field rather than a local so tearDown can close it even when a test fails partway;
    // it stays null if home() itself throws.
    private ThirdBindTests.Home home;

    @Test
    public void nextKeepsTheRouterAndJoinsTheDeviceHotspotBeforeThePairingPage() throws Exception {
        home = ThirdBindTests.home();
        // Puts the device's own hotspot, named by its SN, in range; the next test leaves this out,
        // and the automatic join then fails.
        home.inRange(SN);
        ThirdBindTests.save(ThirdBindTests.apFridge());
        ConnectFamilyWifiActivity page = home.show(ConnectFamilyWifiActivity.class);
        // The page pre-fills the name of the network the phone is on, which the fixture sets to
        // the home SSID.
        assertEquals(WifiHost.HOME_SSID, ThirdBindTests.text(page, R.id.tv_wifiname));

        ThirdBindTests.type(page, R.id.et_password, WifiHost.HOME_PASSWORD);
        ThirdBindTests.tap(page, R.id.bt_next);
        // BindActivity is awaited rather than checked at once because the page first joins the
        // device hotspot; the checks below then see the finished join.
        home.await(() -> home.started(BindActivity.class) != null);

        // The network the phone is now connected to must be the device hotspot, and
        // WifiConfiguration stores SSID and key in double quotes, so the SN is compared as "SN"
        // with its quotes.
        WifiConfiguration joined = shadowOf(home.wifi).getWifiConfiguration(home.wifi.getConnectionInfo().getNetworkId());
        assertEquals("\"" + SN + "\"", joined.SSID);
        assertEquals("\"" + DEVICE_AP_PASSWORD + "\"", joined.preSharedKey);
        // The router picked on the page is kept in InNetStatUtil for the pairing page, so it
        // survives the phone leaving the home network for the hotspot.
        assertEquals(WifiHost.HOME_SSID, InNetStatUtil.get().mWifiInfo.getSsid());
        assertEquals(WifiHost.HOME_PASSWORD, InNetStatUtil.get().mWifiInfo.getPwd());
        assertEquals("02:00:00:00:00:01", InNetStatUtil.get().mWifiInfo.getMac());
        // Remembering the password is on by default here, so both the flag and the password are
        // written to SpUtil under these keys.
        assertTrue(SpUtil.getInstance(page).getBoolean("sp_key_save_wifi_pwd", false));
        assertEquals(WifiHost.HOME_PASSWORD, SpUtil.getInstance(page).getString("sp_key_wifi_pwd", null));
        // The saved device info is marked for hotspot (AP) pairing for the pages that follow.
        assertTrue(ThirdBindTests.saved().isUseApConnect());
    }

    @Test
    public void aDeviceHotspotOutOfRangeSendsTheUserToJoinItByHand() throws Exception {
        // Without home.inRange the device hotspot is never found, so the page shows the failure
        // toast and starts ManualConnectAPActivity instead of BindActivity.
        home = ThirdBindTests.home();
        ThirdBindTests.save(ThirdBindTests.apFridge());
        ConnectFamilyWifiActivity page = home.show(ConnectFamilyWifiActivity.class);
        ThirdBindTests.type(page, R.id.et_password, WifiHost.HOME_PASSWORD);
        ThirdBindTests.tap(page, R.id.bt_next);
        home.await(() -> home.started(ManualConnectAPActivity.class) != null);

        assertEquals("自动连接设备Wi-Fi失败，请手动连接", ThirdBindTests.toast());
        assertNull(home.started(BindActivity.class));
    }

    @Test
    public void onA5GNetworkTheWifiListOpensAndAPickedSavedNetworkFillsNameAndPassword() throws Exception {
        home = ThirdBindTests.home();
        // The phone is on a 5 GHz network (5180 MHz), so the page leaves the name empty and opens
        // the Wi-Fi list at once.
        home.on("Home5G", 4, 5180);
        // Scan results: the home network at 2437 MHz, the 5 GHz one, an open neighbour, and the
        // device's own hotspot, which the list must leave out.
        shadowOf(home.wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(WifiHost.HOME_SSID, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance("Home5G", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -45, 5180),
                ShadowScanResult.newInstance("Neighbour", "02:00:00:00:00:03", "[ESS]", -80, 2462),
                ShadowScanResult.newInstance(SN, "02:00:00:00:01:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
        // Saving the home password beforehand lets picking that row fill the password field as
        // well as the name.
        WifiGlobalManager.getInstance().saveWifiInfo(WifiHost.HOME_SSID, WifiHost.HOME_PASSWORD);
        ThirdBindTests.save(ThirdBindTests.apFridge());
        ConnectFamilyWifiActivity page = home.show(ConnectFamilyWifiActivity.class);

        assertEquals("", ThirdBindTests.text(page, R.id.tv_wifiname));
        assertNotNull(ThirdBindTests.shown("Home5G"));
        assertNotNull(ThirdBindTests.shown("Neighbour"));
        assertNull(ThirdBindTests.shown(SN));
        // Picking a row closes the list, which is why Neighbour is no longer shown afterwards.
        ThirdBindTests.tapRow(WifiHost.HOME_SSID, R.id.view_parent);

        assertEquals(WifiHost.HOME_SSID, ThirdBindTests.text(page, R.id.tv_wifiname));
        assertEquals(WifiHost.HOME_PASSWORD, ThirdBindTests.text(page, R.id.et_password));
        assertNull(ThirdBindTests.shown("Neighbour"));
    }

    @Test
    public void aPicked5GNetworkIsTakenOnlyOnceTheUserConfirmsIt() throws Exception {
        home = ThirdBindTests.home();
        shadowOf(home.wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(WifiHost.HOME_SSID, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance("Home5G", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -45, 5180)));
        ThirdBindTests.save(ThirdBindTests.apFridge());
        ConnectFamilyWifiActivity page = home.show(ConnectFamilyWifiActivity.class);
        // The phone is on the 2.4 GHz home network here, so the 5 GHz note starts hidden.
        assertEquals(View.GONE, page.findViewById(R.id.tv_wifi_5g).getVisibility());

        ThirdBindTests.tap(page, R.id.tv_switch_wifi);
        ThirdBindTests.tapRow("Home5G", R.id.view_parent);
        // Cancelling the 5 GHz confirmation keeps the network already shown; the second pick is
        // confirmed and only then replaces it.
        ThirdBindTests.tapShown(R.id.bt_cancel);
        assertEquals(WifiHost.HOME_SSID, ThirdBindTests.text(page, R.id.tv_wifiname));
        ThirdBindTests.tap(page, R.id.tv_switch_wifi);
        ThirdBindTests.tapRow("Home5G", R.id.view_parent);
        ThirdBindTests.tapShown(R.id.bt_confirm);

        assertEquals("Home5G", ThirdBindTests.text(page, R.id.tv_wifiname));
        // After confirming, the 5 GHz note shows while the weak-signal note stays hidden.
        assertTrue(page.findViewById(R.id.tv_wifi_5g).isShown());
        assertEquals(View.GONE, page.findViewById(R.id.tv_low_sign).getVisibility());
    }

    @Test
    public void withBluetoothOffABleOnlyDeviceMustHaveItSwitchedOn() throws Exception {
        home = ThirdBindTests.home();
        // Bluetooth off with a BLE-only fridge: the page must show the Bluetooth-off dialog, whose
        // next button switches Bluetooth on and closes it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ThirdBindTests.save(ThirdBindTests.bleFridge());
        home.show(ConnectFamilyWifiActivity.class);
        assertNotNull(ThirdBindTests.shown("蓝牙未开启"));
        assertNotNull(ThirdBindTests.shown("开启蓝牙，才能添加设备"));

        ThirdBindTests.tapShown(R.id.bt_next);
        home.await(() -> BluetoothAdapter.getDefaultAdapter().isEnabled() && ThirdBindTests.shown("蓝牙未开启") == null);
    }

    @Test
    public void withWifiOffThePagePromptsAndGoesOnOnceTheUserSwitchesItOnInSettings() throws Exception {
        home = ThirdBindTests.home();
        // Wi-Fi starts off and cannot be changed through WifiManager, so home.wifiSwitch is the
        // user switching it on in settings.
        shadowOf(home.wifi).setWifiModifiable(false);
        home.wifiSwitch(false);
        ThirdBindTests.save(ThirdBindTests.apFridge());
        ConnectFamilyWifiActivity page = home.show(ConnectFamilyWifiActivity.class);
        assertTrue(page.findViewById(R.id.ll_no_conn_wifi).isShown());
        assertNotNull(ThirdBindTests.shown("手机Wi-Fi未开启"));

        ThirdBindTests.tapShown(R.id.bt_next);
        assertNotNull(home.startedAction(Settings.ACTION_WIFI_SETTINGS));
        // Wi-Fi coming on while the page is open must be picked up without another tap: the prompt
        // goes and the network info and next button return.
        home.wifiSwitch(true);

        assertNull(ThirdBindTests.shown("手机Wi-Fi未开启"));
        assertTrue(page.findViewById(R.id.cl_wifi_info).isShown());
        assertTrue(page.findViewById(R.id.bt_next).isShown());
    }

    @Test
    public void aRetryWithANewWifiGoesOnByItselfWithTheLastChoiceAndKeepsTheHotspot() throws Exception {
        home = ThirdBindTests.home();
        // A retry after a failed pairing, where the last choice was the phone hotspot held in
        // InNetStatUtil and flagged in SharedPref; the page takes it and starts BindActivity with
        // no tap.
        InNetStatUtil.get().setWifiRouterInfo("MyPhone", "hot12345", "00:00:00:00:00:00");
        SharedPref.getInstance().putBoolean("THIRD_BIND_SELECT_USE_HOTSPOT", true);
        WifiGlobalManager.getInstance().setRetryWithNewWifi(true);
        ThirdBindTests.save(ThirdBindTests.bleFridge());
        ConnectFamilyWifiActivity page = home.show(ConnectFamilyWifiActivity.class);
        home.await(() -> home.started(BindActivity.class) != null);

        assertEquals("MyPhone", ThirdBindTests.text(page, R.id.tv_wifiname));
        assertEquals("hot12345", InNetStatUtil.get().mWifiInfo.getPwd());
        assertTrue(SharedPref.getInstance().getBoolean("THIRD_BIND_SELECT_USE_HOTSPOT"));
    }

    @Test
    public void withNoWifiChosenNextAsksForOne() throws Exception {
        home = ThirdBindTests.home();
        // With no current network the name stays empty, so next only toasts and starts nothing.
        home.notConnected();
        ThirdBindTests.save(ThirdBindTests.bleFridge());
        ConnectFamilyWifiActivity page = home.show(ConnectFamilyWifiActivity.class);
        ThirdBindTests.tap(page, R.id.bt_next);

        assertEquals("请选择冰箱要连接的Wi-Fi", ThirdBindTests.toast());
        assertNull(home.started(BindActivity.class));
    }

    @After
    public void tearDown() {
        // home is null when home() threw, leaving nothing to close.
        if (home != null) {
            home.close();
        }
    }
}
