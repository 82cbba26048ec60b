/*
 * Asks the user to grant a permission through a non-cancellable, dimmed dialog with tip, title and
 * message texts and "cancel" and "authorise now" buttons. The short constructor fills the texts
 * from the location permission strings and stores the confirm callback; the four-argument one
 * takes custom texts. Like the other dialogs here it keeps its width at 85 % of the real screen
 * width, re-applies it on configuration changes, and drops that listener when dismissed.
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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;

public class PermissionApplyDialog extends Dialog {

    public static final String TAG = "PermissionApplyDialog";
    /**
     * Called on activity configuration changes to resize the dialog to 85 % of the current real
     * screen width.
     */
    private final ActivityConfigChangeListener activityConfigChangeListener = () -> ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));
    private ClickListener mClickListener;

    /**
     * Delegates to the text constructor first, so init runs before the callback field is set;
     * clicks read the field later and still find it.
     */
    public PermissionApplyDialog(Context context, ClickListener clickListener) {
        this(context,
                context.getString(R.string.permission_apply_tips),
                context.getString(R.string.gps_permission_apply_title),
                context.getString(R.string.gps_permission_apply_message));
        this.mClickListener = clickListener;
    }

    /**
     * Leaves mClickListener null, so with this constructor "authorise now" only dismisses.
     */
    public PermissionApplyDialog(Context context, String tipsText, String titleText, String messageText) {
        super(context);
        init(context, tipsText, titleText, messageText);
    }

    private void init(Context context, String tipsText, String titleText, String messageText) {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_permission_apply, null, false);

        TextView tipsView = root.findViewById(R.id.tv_tips);
        tipsView.setText(tipsText);
        TextView titleView = root.findViewById(R.id.tv_title);
        titleView.setText(titleText);
        TextView messageView = root.findViewById(R.id.tv_message);
        messageView.setText(messageText);

        root.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        root.findViewById(R.id.btn_auth_now).setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onConfirmClick();
            }
            dismiss();
        });
        // Back presses and touches outside won't close it; only the two buttons dismiss it.
        setCancelable(false);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.4f;
            window.setAttributes(lp);
        }

        // Sets the first width; later changes come from the registered listener.
        ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));

        //监听设备旋转重新设置宽度
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
        // Ensures the unregistering dismiss wrapper is in place even if no caller ever sets a
        // dismiss listener.
        setOnDismissListener(null);
    }

    /**
     * Each listener passed in is wrapped so the configuration-change listener is removed before it
     * runs; passing null keeps just the cleanup.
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
