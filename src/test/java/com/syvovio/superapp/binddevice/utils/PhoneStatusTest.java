/*
 * Sends system state broadcasts to the application context and checks how two listeners pass them
 * on: PhoneStatusUtils as a JSON string, PhoneStatusManager as a bare Boolean. Both register on
 * construction, and after onDestroy further broadcasts add nothing.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.syvovio.superapp.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneStatusTest {

    /** A control page hears Bluetooth, Wi-Fi and location switches as {"action":"PHONE_STATUS_CHANGE", key: on}. */
    @Test
    public void switchesAreReportedToThePage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> told = new ArrayList<>();
        PhoneStatusUtils status = new PhoneStatusUtils(app, told::add);

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // STATE_TURNING_ON produces no message: the expected list has only one "ble" entry, the
        // false from STATE_OFF.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // The location broadcast carries no state of its own, so the shadow LocationManager's
        // enabled flag is set first and the reported "gps" value follows it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // The same provider broadcast is sent twice but gives only one "gps" entry, so an
        // unchanged location state is not repeated.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        AppTestSupport.pass(400);

        assertEquals("[{\"action\":\"PHONE_STATUS_CHANGE\",\"ble\":false}, {\"action\":\"PHONE_STATUS_CHANGE\",\"wifi\":true}, "
                + "{\"action\":\"PHONE_STATUS_CHANGE\",\"gps\":true}]", told.toString());

        status.onDestroy();
        // Sent after onDestroy; the size staying at 3 shows the receiver no longer hears
        // broadcasts.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        AppTestSupport.pass(50);
        assertEquals(3, told.size());
    }

    /** The discovery pages hear only "a switch is on / off". */
    @Test
    public void discoveryHearsOnOrOff() {
        Context app = RuntimeEnvironment.getApplication();
        List<Boolean> told = new ArrayList<>();
        PhoneStatusManager status = new PhoneStatusManager(app, told::add);

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        AppTestSupport.pass(50);
        status.onDestroy();

        // The order follows the broadcasts: Bluetooth on, Wi-Fi disabled, location off.
        assertEquals("[true, false, false]", told.toString());
    }
}
