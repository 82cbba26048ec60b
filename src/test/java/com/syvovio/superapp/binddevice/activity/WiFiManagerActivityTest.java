/*
 * Tests the saved Wi-Fi password page end to end through the real activities. Each test fakes the
 * phone's current network as "HomeNet", opens the page, drives it through the shared AddDevTests
 * taps and dialog helpers, and then checks the "SSID_LIST" entry in SharedPref directly. The first
 * test reaches the page from the home page's web bridge and walks the whole life of one entry:
 * add, update and delete. The second test covers the two refusals: location switched off, and a
 * password that is too short.
 */
package com.syvovio.superapp.binddevice.activity;

import static com.syvovio.superapp.binddevice.activity.AddDevTests.cloud;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.confirm;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.home;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.next;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.open;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.phoneReady;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.shows;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.tap;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.bean.WifiPwdSaveInfo;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** The saved Wi-Fi passwords (WiFiManagerActivity) that pairing fills in for the user. */
@RunWith(RobolectricTestRunner.class)
public class WiFiManagerActivityTest {

    /**
     * Runs after every test so that activities and shared app state left by one test do not leak
     * into the next.
     */
    @After
    public void closeAll() {
        AddDevTests.closeAll();
    }

    /**
     * Reads the stored list back from the "SSID_LIST" JSON string, so the assertions see what was
     * persisted and not what the page displays.
     */
    private static List<WifiPwdSaveInfo> saved() {
        return JSON.parseArray(SharedPref.getInstance().getString("SSID_LIST"), WifiPwdSaveInfo.class);
    }

    private static void savePassword(String password) {
        // Finds the password field anywhere in the shown views by its id, types the password into
        // it, and then presses save.
        EditText field = AppTestSupport.find(EditText.class, e -> e.getId() == R.id.et_wifi_pwd);
        field.setText(password);
        tap(R.id.tv_save_wifi);
    }

    @Test
    public void theHomePageOpensTheListWhereTheCurrentWifiIsSavedChangedAndDeleted() throws Exception {
        cloud();
        phoneReady();
        // Makes the Wi-Fi manager report "HomeNet" as the connected network, which is the SSID the
        // add dialog is expected to offer.
        shadowOf(WifiGlobalManager.getInstance().getWifiManager())
                .setConnectionInfo(new WifiInfo.Builder().setSsid("HomeNet".getBytes(StandardCharsets.UTF_8)).build());
        MainActivity home = home();
        // Completes the WebView's page load first, so that the native bridge call below goes to a
        // page that has loaded.
        shadowOf((android.webkit.WebView) home.findViewById(R.id.webView)).performSuccessfulPageLoadClientCallbacks();
        new AppTestSupport.WebPage(home.findViewById(R.id.webView))
                .exec("ToNativeBridge", "sendDataToNative", new JSONObject().put("action", "ACTION_GOTO_WIFI_MANAGER"));
        WiFiManagerActivity page = open(WiFiManagerActivity.class, next(home, WiFiManagerActivity.class));
        assertTrue(shows("我的Wi-Fi"));
        // With nothing saved yet, the empty-state layout is shown and the page offers tv_add_wifi2
        // as its add button.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_no_wifi).getVisibility());

        tap(R.id.tv_add_wifi2);
        assertTrue(shows("HomeNet"));
        savePassword("12345678");
        assertEquals("12345678", saved().get(0).getPassword());
        // Once one entry exists, the page switches to the list layout, whose add button is
        // tv_add_wifi.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_has_wifi).getVisibility());

        tap(R.id.tv_add_wifi);
        savePassword("87654321");
        // Saving the same SSID again asks for confirmation instead of adding a second row.
        assertTrue(shows("该Wi-Fi已存在，确认更新"));
        confirm();
        // After the confirmation, the list still holds one entry, and that entry now has the new
        // password.
        assertEquals(1, saved().size());
        assertEquals("87654321", saved().get(0).getPassword());

        tapRow("HomeNet");
        tap(R.id.tv_del_wifi);
        assertTrue(shows(RuntimeEnvironment.getApplication().getString(R.string.del_wifi_confirm)));
        confirm();
        // Deleting the only entry leaves an empty string under "SSID_LIST", not an empty JSON
        // array.
        assertEquals("", SharedPref.getInstance().getString("SSID_LIST"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_no_wifi).getVisibility());
    }

    @Test
    public void addingNeedsLocationOnAndAShortPasswordIsRefused() throws Exception {
        cloud();
        phoneReady();
        shadowOf(WifiGlobalManager.getInstance().getWifiManager())
                .setConnectionInfo(new WifiInfo.Builder().setSsid("HomeNet".getBytes(StandardCharsets.UTF_8)).build());
        // Switches the location service off, because reading the current SSID depends on it.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLocationEnabled(false);
        WiFiManagerActivity page = open(WiFiManagerActivity.class);
        tap(R.id.tv_add_wifi2);
        assertFalse(shows("HomeNet"));
        // The add button opens the dialog tagged "TYPE_GPS" instead of offering the current
        // network.
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("TYPE_GPS") != null);

        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLocationEnabled(true);
        // Removes the GPS dialog with commitNow so it is gone before the next tap, which then
        // reaches the add dialog.
        page.getSupportFragmentManager().beginTransaction()
                .remove(page.getSupportFragmentManager().findFragmentByTag("TYPE_GPS")).commitNow();
        tap(R.id.tv_add_wifi2);
        // "1234" has four characters, under the eight-character minimum, so nothing is stored.
        savePassword("1234");
        assertTrue(shows("请输入8位以上Wi-Fi密码"));
        assertTrue(SharedPref.getInstance().getString("SSID_LIST").isEmpty());
    }
}
