/*
 * A confirmation dialog offering to open the phone's accessibility settings, created and shown
 * only through the static show method. The constructor inflates the layout and wires the two
 * buttons, both of which dismiss. It sizes the window to 85% of the real screen width and
 * registers a listener that reapplies that width whenever the activity configuration changes. The
 * dismiss-listener override makes every dismiss unregister that listener before any caller
 * callback runs.
 */
package com.syvovio.superapp.binddevice.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.utility.PhoneDeviceUtil;

public class AccessibilityDialog extends Dialog {
    /**
     * Recomputes the width from the current screen, so after a rotation a 2400 px wide screen
     * gives a 2040 px dialog.
     */
    private final ActivityConfigChangeListener activityConfigChangeListener = () ->
            ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));


    private AccessibilityDialog(@NonNull Context context) {
        super(context, R.style.ConfirmDialog);
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_accessibility_dialog, null);
        rootView.findViewById(R.id.bt_cancel).setOnClickListener(v -> dismiss());
        rootView.findViewById(R.id.bt_confirm).setOnClickListener(v -> {
            // Settings are opened before dismissing; the dialog's own context is reused for the
            // launch.
            PhoneDeviceUtil.openAccessibility(getContext());
            dismiss();
        });
        setContentView(rootView);
        ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(context) * 0.85));
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
        // Passing null still installs the unregistering wrapper, so the singleton manager drops
        // its reference to this dialog on dismiss even if no caller sets a listener.
        setOnDismissListener(null);
    }


    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        // Each call replaces the previous wrapper, and the new wrapper always unregisters before
        // forwarding to the caller's listener, if there is one.
        super.setOnDismissListener(d -> {
            ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
            if (listener != null)
                listener.onDismiss(d);
        });
    }


    public static void show(Context context) {
        new AccessibilityDialog(context).show();
    }


}
