/*
 * Drives three dialogs of the device-binding flow on a DeviceNotFoundActivity built by
 * Robolectric. It taps their buttons with performClick and checks what each dialog shows, which
 * callback or intent it fires, and whether it closes. Each test builds its own activity. Dialogs
 * shown through static helpers are fetched back with ShadowDialog.getLatestDialog, which returns
 * the dialog shown most recently, so each lookup has to follow the show call it refers to.
 */
package com.syvovio.superapp.binddevice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceNotFoundActivity;
import com.syvovio.superapp.utility.SpUtil;
import com.syvovio.superapp.widget.DialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** The tips dialog of the TV pages: title, text, the TV picture for a TV title, and one button that closes it. */
    @Test
    public void tipsDialogShowsAndCloses() {
        // setup() takes the activity through create, start and resume, so it has a window that can
        // host dialogs.
        Activity page = Robolectric.buildActivity(DeviceNotFoundActivity.class).setup().get();
        // Collects the callback's calls; "[ok]" later means exactly one call, made by the button
        // tap.
        List<String> taps = new ArrayList<>();

        DialogUtil.showCommonTipsDialog(page, "请打开电视", "电视与手机需在同一Wi-Fi下", "知道了", () -> taps.add("ok"));

        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("请打开电视", ((TextView) tips.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("电视与手机需在同一Wi-Fi下", ((TextView) tips.findViewById(R.id.tv_tips)).getText().toString());
        assertEquals(View.VISIBLE, tips.findViewById(R.id.iv_tips).getVisibility());
        // The single button both closes the dialog and runs the callback; both are checked right
        // after the tap.
        tips.findViewById(R.id.tv_btn).performClick();
        assertFalse(tips.isShowing());
        assertEquals("[ok]", taps.toString());

        // The tips text and the callback are both null here. The text view is then hidden rather
        // than shown empty. No button is tapped, so the null callback is not reached in this test.
        DialogUtil.showCommonTipsDialog(page, "绑定失败", null, "知道了", null);
        // getLatestDialog now returns the second dialog, not the one closed above. Its title has
        // no TV in it, so the picture is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.iv_tips).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips).getVisibility());
    }

    /** The 5G warning reports the choice; the accessibility request opens the system's settings. */
    @Test
    public void wifi5GChoiceAndAccessibilitySettings() {
        Activity page = Robolectric.buildActivity(DeviceNotFoundActivity.class).setup().get();
        List<Boolean> choices = new ArrayList<>();

        Wifi5GConfirmDialog wifi5G = new Wifi5GConfirmDialog(page);
        // choices::add records each Boolean the listener receives: false for cancel.
        wifi5G.setBtnOnClickListener(choices::add);
        wifi5G.show();
        wifi5G.findViewById(R.id.bt_cancel).performClick();
        assertEquals("[false]", choices.toString());
        // Cancelling reports false and also closes the dialog.
        assertFalse(wifi5G.isShowing());

        AccessibilityDialog.show(page);
        Dialog accessibility = ShadowDialog.getLatestDialog();
        // The confirm tap closes the dialog and starts the system screen; both effects are checked
        // below.
        accessibility.findViewById(R.id.bt_confirm).performClick();
        assertFalse(accessibility.isShowing());
        // The intent's action alone identifies the accessibility settings screen, so no component
        // is compared.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** "Don't remind me" on the connect-Wi-Fi tips is kept. */
    @Test
    public void connectWifiTipsRemembersDontRemind() {
        Activity page = Robolectric.buildActivity(DeviceNotFoundActivity.class).setup().get();
        List<String> confirmed = new ArrayList<>();

        ConnectWifiTipsPopupWindow tips = new ConnectWifiTipsPopupWindow(page, () -> confirmed.add("ok"));
        tips.show();
        // The label beside the checkbox is tapped before the confirm button, then the test expects
        // both the callback and the stored flag.
        tips.findViewById(R.id.tv_checkbox_text).performClick();
        tips.findViewById(R.id.button).performClick();

        assertEquals("[ok]", confirmed.toString());
        // The flag is read with false as its default, so the check fails both when nothing was
        // written and when false was written.
        assertTrue(SpUtil.getInstance(page).getBoolean("SP_KEY_CONNECT_WIFI_TIPS", false));
    }
}
