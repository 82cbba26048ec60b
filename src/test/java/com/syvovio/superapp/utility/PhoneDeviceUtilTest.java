/*
 * Opens a WebViewActivity on an operation page and sends ACTION_GET_PHONE_STATUS, which reports
 * Bluetooth, Wi-Fi, location and location permission as booleans. It then sends
 * ACTION_OPEN_PHONE_SWITCH for Bluetooth and for location. After the permission is granted and the
 * location switch turned on, it asks again. Each status call reads the phone's state at the moment
 * it is sent.
 */
package com.syvovio.superapp.utility;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.syvovio.superapp.main.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page asks for the phone's switches (Bluetooth, Wi-Fi, location) and has them turned on or their settings opened. */
@RunWith(RobolectricTestRunner.class)
public class PhoneDeviceUtilTest {

    @Test
    public void pageReadsThePhonesSwitchesAndOpensThem() throws Exception {
        cloud();
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth and the location switch are turned off before the page opens, so the first
        // status reports both as off. Wi-Fi is left untouched and reads true.
        BluetoothAdapter.getDefaultAdapter().disable();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        WebViewActivity page = open(WebViewActivity.class, new Intent().putExtra("url", "file:///android_asset/www/operation/index.html"));

        JSONObject status = send(page, "{\"action\":\"ACTION_GET_PHONE_STATUS\"}").json();
        assertFalse(status.getBoolean("ble"));
        assertTrue(status.getBoolean("wifi"));
        assertFalse(status.getBoolean("gps"));
        // gpsPms is false because ACCESS_FINE_LOCATION has not been granted yet.
        assertFalse(status.getBoolean("gpsPms"));

        // For "ble" the action turns Bluetooth on itself.
        send(page, "{\"action\":\"ACTION_OPEN_PHONE_SWITCH\",\"type\":\"ble\"}");
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // For "gps" the action starts the location settings screen and leaves the switch itself
        // alone.
        send(page, "{\"action\":\"ACTION_OPEN_PHONE_SWITCH\",\"type\":\"gps\"}");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());

        // The permission and the switch change only here, so only the second status shows gps and
        // gpsPms as true.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        JSONObject after = send(page, "{\"action\":\"ACTION_GET_PHONE_STATUS\"}").json();
        assertTrue(after.getBoolean("ble"));
        assertTrue(after.getBoolean("gps"));
        assertTrue(after.getBoolean("gpsPms"));
    }
}
