/*
 * Checks RouterUtils navigation by reading what Robolectric recorded as started: the scan source
 * extra, the request code and the uiKey stored in SharedPref for the help web page, and the
 * one-shot USB mirror flag that decides whether TvMirrorScreenActivity opens.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvovio.base.util.Cst;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.ScanQrCodeActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceNotFoundActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.TvMirrorScreenActivity;
import com.syvovio.superapp.binddevice.activity.xdlbind.XdlAddGuideActivity;
import com.syvovio.superapp.main.CommonWebActivity;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RouterUtilsTest {

    /** "Scan" on an add guide opens the scanner as the add-device flow's. */
    @Test
    public void scanOpensScannerForAddingDevices() {
        Activity guide = Robolectric.buildActivity(XdlAddGuideActivity.class).setup().get();

        guide.findViewById(R.id.tv_add_scan).performClick();

        Intent scan = BindDeviceTests.started(ScanQrCodeActivity.class);
        // The extra value is compared exactly as the code spells it.
        assertEquals("FROM_ADD_DDEV", scan.getStringExtra("scan_from"));
    }

    /** The pairing help page is asked of the web page; a USB cast request waits for the next call, once. */
    @Test
    public void helpPageAndOneShotUsbMirror() throws Exception {
        Activity page = Robolectric.buildActivity(DeviceNotFoundActivity.class).setup().get();

        RouterUtils.getIns().goToNetPairHelp(page);
        // The help page is started for a result, so the request code Cst.ADD_MANUAL is checked as
        // well as the target class.
        ShadowActivity.IntentForResult help = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CommonWebActivity.class.getName(), help.intent.getComponent().getClassName());
        assertEquals(Cst.ADD_MANUAL, help.requestCode);
        // The web activity learns which page to show from JSON written to SharedPref under
        // "TO_CUSTOM_UI_DATA", not from an intent extra.
        assertEquals("NET_PAIR_HELP_NEW", new JSONObject(SharedPref.getInstance().getString("TO_CUSTOM_UI_DATA")).getString("uiKey"));

        RouterUtils.getIns().goToTvMirrorScreen((DeviceNotFoundActivity) page, false);
        // Without setIsTvUsbMirror the call starts nothing.
        assertNull(BindDeviceTests.started(TvMirrorScreenActivity.class));
        RouterUtils.getIns().setIsTvUsbMirror();
        RouterUtils.getIns().goToTvMirrorScreen((DeviceNotFoundActivity) page, false);
        assertTrue(BindDeviceTests.started(TvMirrorScreenActivity.class).getBooleanExtra("isUsbMirror", false));
        // A third call after the flagged start opens nothing more, since starts() stays at 1, so
        // the call that used the flag also cleared it.
        RouterUtils.getIns().goToTvMirrorScreen((DeviceNotFoundActivity) page, false);
        assertEquals(1, BindDeviceTests.starts(TvMirrorScreenActivity.class));
    }
}
