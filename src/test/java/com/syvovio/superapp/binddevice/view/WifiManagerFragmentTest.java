/*
 * Opens WifiManagerFragment as a dialog over WiFiManagerActivity and drives its add-Wi-Fi sheet:
 * typing a password, saving, switching to the scanned network lists and picking from them.
 * openSheet prepares the phone first. It grants location, switches the location service on, joins
 * the home network and sets three scan results. It then shows the fragment with a callback that
 * appends each saved WifiPwdSaveInfo to saved, which the tests read. names, tap and row read the
 * RecyclerView lists by binding rows by hand, outside layout. The controller kept in page is torn
 * down after each test.
 */
package com.syvovio.superapp.binddevice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.activity.WiFiManagerActivity;
import com.syvovio.superapp.binddevice.bean.WifiPwdSaveInfo;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.lan.WifiHost;

@RunWith(RobolectricTestRunner.class)
public class WifiManagerFragmentTest {
    /**
     * Filled only by the fragment's onSave callback; an empty list means nothing was saved.
     */
    private final List<WifiPwdSaveInfo> saved = new ArrayList<>();
    /**
     * Set by openSheet. tearDown uses it, so every test has to open the sheet first.
     */
    private ActivityController<WiFiManagerActivity> page;

    @After
    public void tearDown() {
        // ButterKnife takes the next tap only once the main looper has turned after the last one
        AppTestSupport.pass(1);
        // Takes the activity through pause, stop and destroy so that the next test starts without
        // it.
        page.pause().stop().destroy();
    }

    /** Adding a Wi-Fi: the sheet shows the network the phone is on, asks for 8 characters or more, and saves it. */
    @Test
    public void addSheetSavesCurrentNetwork() {
        Dialog sheet = openSheet();
        assertEquals(WifiHost.HOME_SSID, text(sheet, R.id.tv_wifi_name));

        ((EditText) sheet.findViewById(R.id.et_wifi_pwd)).setText("home12");
        sheet.findViewById(R.id.tv_save_wifi).performClick();
        // Waits 50 ms through AppTestSupport.pass before the hint is read.
        AppTestSupport.pass(50);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_pwd_hint).getVisibility());
        // The short password is refused: the hint is shown and onSave has not been called.
        assertTrue(saved.isEmpty());

        ((EditText) sheet.findViewById(R.id.et_wifi_pwd)).setText(WifiHost.HOME_PASSWORD);
        // With a password of the required length the same tap saves. saved is read right after it
        // with no wait, so the save happens within the click.
        sheet.findViewById(R.id.tv_save_wifi).performClick();

        assertEquals(WifiHost.HOME_SSID, saved.get(0).getName());
        assertEquals(WifiHost.HOME_PASSWORD, saved.get(0).getPassword());
    }

    /** "Change Wi-Fi" lists the scanned networks apart by band; picking a 5G one warns about it; an open one needs no password. */
    @Test
    public void changeListsNetworksByBand() {
        Dialog sheet = openSheet();

        // Switches the sheet from the current network to the scanned lists.
        sheet.findViewById(R.id.tv_wifi_change).performClick();
        AppTestSupport.pass(50);

        // Two lists, one for 2.4 GHz and one for 5 GHz. The frequencies in MHz given in openSheet
        // (2437 and 2412 against 5180) put Office5G alone in the 5G list.
        RecyclerView list24 = sheet.findViewById(R.id.rv_wifi_list);
        RecyclerView list5 = sheet.findViewById(R.id.rv_wifi_list_5g);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.sv_wifi_list).getVisibility());
        // Robolectric gives every network the same signal level, so each band is listed by name
        assertEquals(Arrays.asList("Guest", WifiHost.HOME_SSID), names(list24));
        assertEquals(Arrays.asList("Office5G"), names(list5));

        // Picking the 5G network puts its name in the sheet and shows the 5G hint.
        tap(list5, 0);
        assertEquals("Office5G", text(sheet, R.id.tv_wifi_name));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_5g_hint).getVisibility());

        // Guest's capabilities carry no WPA entry, so the sheet hides the password field. Saving
        // then gives an empty password, not null.
        tap(list24, 0);
        assertEquals(View.GONE, sheet.findViewById(R.id.ll_wifi_pwd).getVisibility());
        sheet.findViewById(R.id.tv_save_wifi).performClick();
        assertEquals("Guest", saved.get(0).getName());
        assertEquals("", saved.get(0).getPassword());
    }

    /** The phone on its home Wi-Fi with location on, the Wi-Fi page open with the add sheet on it. */
    private Dialog openSheet() {
        Context app = RuntimeEnvironment.getApplication();
        // The Android platform ties the Wi-Fi name and scan results to fine location and an
        // enabled location service, so both are set up before the page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // The join and the scan results are applied to the shadow of the WifiManager that
        // WifiGlobalManager holds.
        WifiManager wifi = WifiGlobalManager.getInstance().getWifiManager();
        WifiHost.join(wifi, WifiHost.HOME_SSID, WifiHost.HOME_NET_ID);
        // Guest's capabilities hold only [ESS], so it is the open network. The other two use
        // WPA2-PSK.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(WifiHost.HOME_SSID, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance("Office5G", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -55, 5180),
                ShadowScanResult.newInstance("Guest", "02:00:00:00:00:03", "[ESS]", -70, 2412)));
        // The activity is started before the fragment, so its fragment manager can host the
        // dialog.
        page = Robolectric.buildActivity(WiFiManagerActivity.class).setup();
        WifiManagerFragment fragment = new WifiManagerFragment();
        fragment.setCallBack(new WifiManagerFragment.CallBack() {
            @Override
            public void onSave(WifiPwdSaveInfo wifiInfo) {
                saved.add(wifiInfo);
            }

            @Override
            public void onDel() {
            }
        });
        // IS_EDIT false opens the sheet for adding. WIFI_NAME is read after the join above, so it
        // is the home network.
        Bundle args = new Bundle();
        args.putBoolean(WifiManagerFragment.IS_EDIT, false);
        args.putString(WifiManagerFragment.WIFI_NAME, WifiGlobalManager.getInstance().getWifiName());
        fragment.setArguments(args);
        // DialogFragment.show commits its transaction later, and getDialog is only set after that,
        // so the looper is run before the dialog is returned.
        fragment.show(page.get().getSupportFragmentManager(), "show");
        AppTestSupport.pass(50);
        return fragment.getDialog();
    }

    /**
     * Reads tv_name of every position in adapter order, binding each one into a fresh holder.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks view_parent of a row bound by row(). That row is not the one on screen, so only click
     * handling set while binding takes effect.
     */
    private static void tap(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.view_parent).performClick();
    }

    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Reads a TextView of the dialog as a plain string for assertEquals.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
