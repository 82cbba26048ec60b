/*
 * Shows a privacy-consent dialog for one-key login or binding, in which each 《…》 pair in the hint
 * text becomes a clickable span. The constructor stores its arguments and then calls init. init
 * wires the agree and disagree buttons, fills the hint through setHightLightText, sizes the window
 * to 85% of the real screen width and registers a configuration listener that re-applies that
 * width. The overridden setOnDismissListener wraps any listener a caller passes, so dismissing
 * always unregisters the configuration listener first.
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

public class OneKeyPrivacyDialog extends Dialog {
    private static final String TAG = "OneKeyPrivacyDialog";

    private final Activity mActivity;
    private final boolean mIsLogin;
    private final String mSlogan;
    private final String mUrl;
    private final OnConfirmClickListener mOnConfirmClickListener;

    /**
     * Registered in init and unregistered by the dismiss wrapper, it recomputes the width on each
     * configuration change; for example, a real width of 2400 pixels gives 2040.
     */
    private final ActivityConfigChangeListener activityConfigChangeListener = () -> ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));

    public OneKeyPrivacyDialog(Context context, boolean isLogin, String slogan, String url, OnConfirmClickListener onConfirmClickListener) {
        super(context);
        // Precondition: context must be an Activity, or this cast throws ClassCastException; every
        // span click handler receives this Activity.
        mActivity = (Activity) context;
        mIsLogin = isLogin;
        mSlogan = slogan;
        mUrl = url;
        mOnConfirmClickListener = onConfirmClickListener;
        // Runs last, so the fields that the hint text and the button handlers read are already
        // set.
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null, false);
        view.findViewById(R.id.policy_disagree).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.policy_agree).setOnClickListener(v -> {
            // Dismissing first runs the dismiss wrapper, so the configuration listener is gone
            // before the caller's confirm callback runs.
            dismiss();
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onClick();
            }
        });

        setContentView(view);
        setHightLightText();

        Window window = getWindow();
        if (window != null) {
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
        super.setOnDismissListener(dialog -> {
            ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        });
    }

    private void setHightLightText() {
        TextView policyHint = findViewById(R.id.policy_hint);
        String userProtocol = getContext().getString(R.string.user_agreement);
        String privacyProtocol = getContext().getString(R.string.privacy_policy);
        String dialogHint;
        // Login mode fills three format arguments (privacy policy, user agreement and slogan);
        // bind mode fills only the slogan.
        if (mIsLogin) {
            dialogHint = getContext().getString(R.string.one_key_login_privacy_agreement_title, privacyProtocol, userProtocol, mSlogan);
        } else {
            dialogHint = getContext().getString(R.string.one_key_bind_privacy_agreement_title, mSlogan);
        }

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(dialogHint);
        // Sized for three 《…》 pairs in login mode and one in bind mode.
        int position[] = new int[(mIsLogin) ? 3 : 1];
        int positionEnd[] = new int[(mIsLogin) ? 3 : 1];
        if (!TextUtils.isEmpty(dialogHint)) {
            int start = dialogHint.indexOf("《");
            int end = dialogHint.indexOf("》");
            int i = 0;
            // Pairs each 《 with the 》 of the same rank, scanning left to right; i counts the pairs
            // found so far, and i - 1 is the index handed to the click handler.
            while (start != -1) {
                position[i] = start;
                positionEnd[i] = end;
                //递增i下标
                i++;
                start = dialogHint.indexOf("《", start + 1);
                end = dialogHint.indexOf("》", end + 1);
                // set spannable
                if (!mIsLogin && i - 1 <= 1) {
                    // Bind mode with index 0 or 1 gets the handler without slogan and URL; every
                    // other span, including all spans in login mode, also gets slogan and URL.
                    spannableBuilder.setSpan(new PolicyDialog.HintTextClick(i - 1, mActivity), position[i - 1], positionEnd[i - 1] + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // The span end is one past 》, so both brackets are covered; for example, 《 at
                    // 3 and 》 at 8 give the range 3 to 9.
                    spannableBuilder.setSpan(new PolicyDialog.HintTextClick(i - 1, mActivity, mSlogan, mUrl), position[i - 1], positionEnd[i - 1] + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // LinkMovementMethod lets taps reach the spans, and the transparent highlight color
            // below hides the tint a tapped span would otherwise show.
            policyHint.setMovementMethod(LinkMovementMethod.getInstance());
            policyHint.setText(spannableBuilder);
            policyHint.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent, null));
        }
    }

    public interface OnConfirmClickListener {

        void onClick();

    }
}
