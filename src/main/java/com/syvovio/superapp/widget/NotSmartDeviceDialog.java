/*
 * A dimmed, transparent-backed dialog with a confirm button and a decline button, sized to 85 % of
 * the real screen width. It registers a configuration-change listener so the width is recomputed,
 * for example after rotation. Its dismiss handling always unregisters that listener before running
 * any listener the caller supplies. Confirm calls the caller's callback and then dismisses.
 */
package com.syvovio.superapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;

public class NotSmartDeviceDialog extends Dialog {

    public static final String TAG = "NotSmartDeviceDialog";
    /**
     * Recomputes the width from the current real screen width whenever the activity configuration
     * changes; for a 1080 px wide screen the dialog gets 918 px.
     */
    private final ActivityConfigChangeListener activityConfigChangeListener = () -> ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));
    private ClickListener mClickListener;

    /**
     * The callback is assigned after init; the button handlers read the field only when clicked,
     * so they still see it.
     */
    public NotSmartDeviceDialog(@NonNull Context context, ClickListener clickListener) {
        super(context);
        init(context);
        this.mClickListener = clickListener;
    }

    private void init(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_not_smart_device, null, false);

        // The decline button only dismisses and never calls the callback.
        root.findViewById(R.id.bt_no_wifi_light).setOnClickListener(v -> dismiss());
        root.findViewById(R.id.bt_yes_wifi_light).setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onConfirmClick();
            }
            dismiss();
        });
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // 0.4 dims the content behind the dialog to about 40 % darkness.
            lp.dimAmount = 0.4f;
            window.setAttributes(lp);
        }

        // Sets the initial width; the listener registered next only fires on later configuration
        // changes.
        ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));

        //监听设备旋转重新设置宽度
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
        // Installs the wrapping dismiss listener even when no caller listener is given, so the
        // width listener always gets unregistered.
        setOnDismissListener(null);
    }

    /**
     * Wraps any listener so the configuration-change listener is removed first; a null listener
     * still gets that cleanup.
     */
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(di -> {
            ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
            if (listener != null) {
                listener.onDismiss(di);
            }
        });
    }

    public interface ClickListener {
        void onConfirmClick();
    }
}
