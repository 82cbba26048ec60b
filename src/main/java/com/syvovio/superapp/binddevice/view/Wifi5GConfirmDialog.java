/*
 * A confirmation dialog whose window is 85% of the real screen width and which reports a confirm
 * or cancel tap as a boolean. The width listener is registered in the constructor and removed by
 * the dismiss wrapper that setOnDismissListener installs.
 */
package com.syvovio.superapp.binddevice.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;

public class Wifi5GConfirmDialog extends Dialog {
    private final TextView mTitle;
    private final TextView mContent;
    private final TextView mCancel;
    private final TextView mConfirm;

    private final ActivityConfigChangeListener activityConfigChangeListener = () -> ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));


    public Wifi5GConfirmDialog(@NonNull Context context) {
        super(context, R.style.ConfirmDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_wifi_5g_confirm_dialog, null);
        mTitle = contentView.findViewById(R.id.tv_title);
        mContent = contentView.findViewById(R.id.tv_content);
        mCancel = contentView.findViewById(R.id.bt_cancel);
        mConfirm = contentView.findViewById(R.id.bt_confirm);
        setContentView(contentView);
        // The cast truncates, so a screen 1081px wide gives 918.85 and the window becomes 918px.
        ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(context) * 0.85));
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
        // Installs the wrapper with no caller listener so dismissal unregisters the width listener
        // even if the caller never sets one; a later call replaces it with a new wrapper that
        // still unregisters.
        setOnDismissListener(null);
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        super.setOnDismissListener(dialog -> {
            ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        });
    }

    /**
     * The buttons do nothing until this is called, and listener must be non-null; each tap
     * dismisses and then reports true for confirm or false for cancel.
     */
    public void setBtnOnClickListener(OnBtnClickListener listener){
        mConfirm.setOnClickListener(v -> {
            dismiss();
            listener.onClick(true);
        });
        mCancel.setOnClickListener(v -> {
            dismiss();
            listener.onClick(false);
        });
    }

    public interface OnBtnClickListener {
        void onClick(boolean isConfirm);
    }
}
