/*
 * Shows a privacy-consent dialog whose text comes from one of two string resources, chosen by the
 * password flag, and turns each 《…》 pair into a clickable span. init wires the buttons, builds the
 * hint, sizes the window to 85% of the screen width and registers a configuration listener that
 * keeps that width. The overridden setOnDismissListener wraps any listener, so every dismissal
 * unregisters the configuration listener. Agree dismisses the dialog and then calls the confirm
 * callback; disagree only dismisses.
 */
package com.syvovio.superapp.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import com.syvovio.superapp.entry.PolicyDialog;

public class PrivacyDialog extends Dialog {
    private static final String TAG = "PrivacyDialog";

    private final Activity mActivity;
    private final boolean mIsPwd;
    private final OnConfirmClickListener mOnConfirmClickListener;

    /**
     * Re-applies the 85% width after configuration changes; for example, a 1080-pixel screen gives
     * 918. It stays registered from init until the dismiss wrapper removes it.
     */
    private final ActivityConfigChangeListener activityConfigChangeListener = () -> ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));

    public PrivacyDialog(Context context, boolean isPwd, OnConfirmClickListener onConfirmClickListener) {
        super(context);
        // Requires an Activity context; any other context makes this cast throw.
        mActivity = (Activity) context;
        mIsPwd = isPwd;
        mOnConfirmClickListener = onConfirmClickListener;
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null, false);
        view.findViewById(R.id.policy_disagree).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.policy_agree).setOnClickListener(v -> {
            dismiss();
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onClick();
            }
        });

        setContentView(view);
        setHightLightText();

        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the inflated layout visible, and
            // dimAmount 0.4 darkens the screen behind the dialog.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = 0.4f;
            window.setAttributes(layoutParams);
        }
        ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);

        // 安装销毁回调，在销毁时反注册配置变化监听
        setOnDismissListener(null);
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        // Wraps rather than replaces, so a listener supplied by a caller still runs after the
        // configuration listener is removed.
        super.setOnDismissListener(dialog -> {
            ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        });
    }

    private void setHightLightText() {
        TextView policyHint = findViewById(R.id.policy_hint);
        String dialogHint = getContext().getString(mIsPwd ? R.string.privacy_dialog_content_pwd : R.string.privacy_dialog_content);

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(dialogHint);
        // Holds the start and end positions of up to two 《…》 pairs.
        int position[] = new int[2];
        int positionEnd[] = new int[2];
        if (!TextUtils.isEmpty(dialogHint)) {
            int i = 0;
            int start = dialogHint.indexOf("《");
            int end = dialogHint.indexOf("》");
            // Matches the k-th 《 with the k-th 》. For a hint like a《b》c《d》, the pairs sit at 1..3
            // and 5..7, and the spans cover 1 to 4 and 5 to 8, each ending one past 》 so the
            // bracket is included.
            while (start != -1) {
                position[i] = start;
                positionEnd[i] = end;
                //递增i下标
                i++;
                start = dialogHint.indexOf("《", start + 1);
                end = dialogHint.indexOf("》", end + 1);
                // set spannable
                spannableBuilder.setSpan(new PolicyDialog.HintTextClick(i - 1, mActivity), position[i - 1], positionEnd[i - 1] + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            policyHint.setMovementMethod(LinkMovementMethod.getInstance());
            policyHint.setText(spannableBuilder);
            // LinkMovementMethod above routes taps to the spans; the transparent highlight stops a
            // tapped span from showing a colored press background.
            policyHint.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent, null));
        }
    }

    public interface OnConfirmClickListener {

        void onClick();

    }
}
