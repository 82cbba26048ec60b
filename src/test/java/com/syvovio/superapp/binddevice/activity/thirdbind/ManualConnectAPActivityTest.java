/*
 * Drives the page where the user joins the appliance's hotspot by hand in the system Wi-Fi
 * settings. Each test builds a Home, saves the fridge as a hotspot device and opens the page. Next
 * copies the hotspot password and opens a dialog whose button sends the user to the Wi-Fi settings
 * screen. Leaving and coming back are played as stop, then restart and resume, and what the page
 * does next depends on the network the phone is on by then. tearDown closes the Home.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import static com.syvovio.superapp.binddevice.activity.thirdbind.ThirdBindTests.DEVICE_AP_PASSWORD;
import static com.syvovio.superapp.binddevice.activity.thirdbind.ThirdBindTests.SN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;

import com.syvovio.smarthome.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.lan.WifiHost;

/** Joining the device's hotspot by hand in the system's Wi-Fi settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ThirdBindTests.PhoneWifi.class, ThirdBindTests.WorkerSleep.class})
public class ManualConnectAPActivityTest {
    // Set inside each test so tearDown can close whatever it started; it stays null only if home()
    // threw.
    private ThirdBindTests.Home home;

    @Test
    public void joiningTheDeviceWifiInSettingsLeadsOnToThePairing() throws Exception {
        home = ThirdBindTests.home();
        // Adds a hotspot named by the SN to the phone's scan results, next to the home router.
        home.inRange(SN);
        ThirdBindTests.save(ThirdBindTests.apFridge());
        ActivityController<ManualConnectAPActivity> controller = home.open(ManualConnectAPActivity.class, null);
        ManualConnectAPActivity page = controller.get();
        assertEquals("“" + SN + "”", ThirdBindTests.text(page, R.id.tv_sn));
        assertTrue(ThirdBindTests.text(page, R.id.tv_pwd).contains(DEVICE_AP_PASSWORD));

        ThirdBindTests.tap(page, R.id.bt_next);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(DEVICE_AP_PASSWORD, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ThirdBindTests.tapShown(R.id.button);
        assertNotNull(home.startedAction(Settings.ACTION_WIFI_SETTINGS));
        // The page is stopped while the user is in settings; the join happens in between, so the
        // page only sees it on resume.
        controller.pause().stop();
        WifiHost.join(home.wifi, SN, 7);
        controller.restart().resume();

        // The move on to BindActivity can come after the resume, so the home is run until that
        // start shows up or 30 s pass.
        home.await(() -> home.started(BindActivity.class) != null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void stillNotOnTheDeviceWifiOffersNotFoundAndAlreadyConnected() throws Exception {
        home = ThirdBindTests.home();
        ThirdBindTests.save(ThirdBindTests.apFridge());
        ActivityController<ManualConnectAPActivity> controller = home.open(ManualConnectAPActivity.class, null);
        ManualConnectAPActivity page = controller.get();
        ThirdBindTests.tap(page, R.id.bt_next);
        ThirdBindTests.tapShown(R.id.button);
        controller.pause().stop();
        // Back from settings without joining: the phone is still on the home router it joined in
        // home(), so the page must not go on to pairing.
        controller.restart().resume();
        home.await(() -> page.findViewById(R.id.tv_not_find).isShown());

        assertNull(home.started(BindActivity.class));
        ThirdBindTests.tap(page, R.id.tv_not_find);
        assertNotNull(home.started(DeviceResetActivity.class));
        // Confirming the connection goes on to BindActivity even though the phone never left the
        // home router.
        ThirdBindTests.tap(page, R.id.tv_confirm_conn_wifi);
        assertNotNull(home.started(BindActivity.class));
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.close();
        }
    }
}
