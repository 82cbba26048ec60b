/*
 * Builds a two-button confirm dialog through its nested Builder, which is the only way to create
 * one because the constructor is private. The constructor inflates the view, makes both buttons
 * dismiss by default, sets the window to 85% of the real screen width, and registers a
 * config-change listener that reapplies that width. The overridden setOnDismissListener wraps any
 * listener so dismissal also unregisters the config listener. Builder methods write straight into
 * the dialog's views, and build() and show() return the same instance.
 */
package com.syvovio.superapp.binddevice.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;

public class ConfirmDialog extends Dialog {

    private final TextView mTitle;
    private final TextView mContent;
    private final TextView mCancel;
    private final TextView mConfirm;

    private ConfirmDialog(Context context) {
        super(context, R.style.ConfirmDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.view_confirm_dialog, null);
        mTitle = view.findViewById(R.id.tv_title);
        mContent = view.findViewById(R.id.tv_content);
        mCancel = view.findViewById(R.id.bt_cancel);
        mConfirm = view.findViewById(R.id.bt_confirm);
        // These default handlers only dismiss; the Builder's listener methods replace them when
        // given a non-null listener.
        mCancel.setOnClickListener(v -> dismiss());
        mConfirm.setOnClickListener(v -> dismiss());
        setContentView(view);
        ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(context) * 0.85));

        // The activityConfigChangeListener field initializer runs before this constructor body, so
        // the listener registered here is already set.
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
        // Installs the unregistering wrapper even if a caller never sets a dismiss listener.
        setOnDismissListener(null);
    }

    private final ActivityConfigChangeListener activityConfigChangeListener = () -> ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));

    /**
     * A later call replaces the previous wrapper; the new one still unregisters first and then
     * calls the given listener if it is non-null.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(dialog -> {
            ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        });
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Null or empty content hides the text view.
     */
    public void setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            mContent.setVisibility(View.VISIBLE);
        } else {
            mContent.setVisibility(View.GONE);
        }
        mContent.setText(content);
    }

    public interface ConfirmClickListener {
        void onConfirmClick();
    }

    public interface CancelClickListener {
        void onCancelClick();
    }

    public static class Builder {
        private final ConfirmDialog confirmDialog;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
            // The dialog is created at once, so each Builder owns one dialog, and repeated show()
            // calls show that same dialog.
            confirmDialog = new ConfirmDialog(context);
        }

        public Builder setCancelable(boolean cancelable) {
            confirmDialog.setCancelable(cancelable);
            return this;
        }

        public Builder setTitle(String title) {
            confirmDialog.mTitle.setText(title);
            return this;
        }

        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setContent(String content) {
            if (!TextUtils.isEmpty(content)) {
                confirmDialog.mContent.setVisibility(View.VISIBLE);
            } else {
                confirmDialog.mContent.setVisibility(View.GONE);
            }
            confirmDialog.mContent.setText(content);
            return this;
        }

        public Builder setContent(int content) {
            return setContent(context.getString(content));
        }

        /**
         * With a null listener only the text changes and the button keeps its dismiss-only
         * handler; otherwise a click dismisses and then calls the listener.
         */
        public Builder addCancelListener(String cancel, CancelClickListener listener) {
            confirmDialog.mCancel.setText(cancel);
            if (listener != null) {
                confirmDialog.mCancel.setOnClickListener(v -> {
                    confirmDialog.dismiss();
                    listener.onCancelClick();
                });
            }
            return this;
        }

        public Builder addCancelListener(int cancel, CancelClickListener listener) {

            return addCancelListener(context.getString(cancel), listener);
        }

        public Builder addConfirmListener(String confirm, ConfirmClickListener listener) {
            confirmDialog.mConfirm.setText(confirm);
            if (listener != null) {
                confirmDialog.mConfirm.setOnClickListener(v -> {
                    confirmDialog.dismiss();
                    listener.onConfirmClick();
                });
            }
            return this;
        }

        public Builder addConfirmListener(int confirm, ConfirmClickListener listener) {
            return addConfirmListener(context.getString(confirm), listener);
        }

        /**
         * Returns the dialog without showing it.
         */
        public ConfirmDialog build() {
            return confirmDialog;
        }

        public ConfirmDialog show() {
            confirmDialog.show();
            return confirmDialog;
        }

        public void dismiss() {
            confirmDialog.dismiss();
        }

    }
}
