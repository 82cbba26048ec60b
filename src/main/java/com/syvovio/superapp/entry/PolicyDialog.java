/*
 * Shows a non-cancelable privacy-policy dialog that closes only through its agree or disagree
 * button. Agreeing stores the "AgreePolicy" flag in SharedPref before notifying the listener, and
 * both buttons dismiss the dialog first. Each 《…》 pair in the hint text becomes a clickable span
 * that opens a web page chosen by the pair's order. The window width is kept at 85% of the real
 * screen width. It is set once in init and again through a listener registered with
 * ActivityConfigChangeManager, which the dismiss handler unregisters.
 */
package com.syvovio.superapp.entry;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.main.WebViewActivity;
import com.syvovio.superapp.utility.cache.SharedPref;

public class PolicyDialog extends Dialog {
    private static final String TAG = "PolicyDialog";

    private final OnPolicyAgreeListener mOnPolicyAgreeListener;
    private final Activity activity;

    public interface OnPolicyAgreeListener {
        void onPolicyAgree();

        void onPolicyDisagree();
    }

    public PolicyDialog(Context context, OnPolicyAgreeListener agreeListener) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException; the spans use
        // it to open pages.
        activity = (Activity) context;
        this.mOnPolicyAgreeListener = agreeListener;
        init(context);
    }

    private void init(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_policy, null, false);

        contentView.findViewById(R.id.policy_disagree).setOnClickListener(v -> {
            this.dismiss();
            if (mOnPolicyAgreeListener != null) {
                mOnPolicyAgreeListener.onPolicyDisagree();
            }
        });

        contentView.findViewById(R.id.policy_agree).setOnClickListener(v -> {
            this.dismiss();
            SharedPref.getInstance().putBoolean("AgreePolicy", true);
            if (mOnPolicyAgreeListener != null) {
                mOnPolicyAgreeListener.onPolicyAgree();
            }
        });
        // With this set, the back key and outside touches do not close the dialog, so the user
        // must press one of the two buttons.
        setCancelable(false);
        setContentView(contentView);
        // Must come after setContentView, because it looks up the hint TextView through the
        // dialog's own view tree.
        setHightLightText();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.4f;
            window.setAttributes(windowParams);
        }
        ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
        // Passing null still goes through the override below, which installs the dismiss handler
        // that unregisters the config listener; without this call the listener would stay
        // registered after dismissal.
        setOnDismissListener(null);
    }

    /**
     * Field initializers run after super(context) and before the constructor body, so this
     * listener is already set when init registers it.
     */
    private final ActivityConfigChangeListener activityConfigChangeListener = () -> ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Each call wraps the given listener, so unregistering always happens on dismiss, whatever
        // listener a caller passes later.
        super.setOnDismissListener(dialog -> {
            ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        });
    }

    private void setHightLightText() {
        TextView tv = findViewById(R.id.policy_hint);
        String content = tv.getText().toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        // Two slots each, so the hint text must contain at most two 《…》 pairs.
        int[] firstSub = new int[2];
        int[] secondSub = new int[2];
        if (!TextUtils.isEmpty(content)) {
            // Each 《 is paired with the next 》 by position. For 《 at index 3 and 》 at 8, the span
            // covers 3 up to end 9, which includes the closing bracket.
            int start = content.indexOf("《");
            int end = content.indexOf("》");
            int i = 0;
            while (start != -1) {
                firstSub[i] = start;
                secondSub[i] = end;
                start = content.indexOf("《", start + 1);
                end = content.indexOf("》", end + 1);
                // The pair index i becomes the span id, which selects the page opened on click.
                ssb.setSpan(new HintTextClick(i, activity), firstSub[i], secondSub[i] + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                i++;
            }
            // Without LinkMovementMethod, the ClickableSpans would not receive taps.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(ssb);
            // A transparent highlight hides the colored background that a tapped link would
            // otherwise show.
            tv.setHighlightColor(activity.getResources().getColor(android.R.color.transparent, null));
        }
    }

    /**
     * Ids 0 and 1 open fixed pages; any other id opens the title and URL given to the
     * four-argument constructor.
     */
    public static class HintTextClick extends ClickableSpan {
        int mId = -1;
        Activity mActivity;
        String mUrl;
        String mTitle;

        public HintTextClick(int id, Activity activity) {
            mId = id;
            mActivity = activity;
        }

        public HintTextClick(int id, Activity activity, String title, String url) {
            mId = id;
            mUrl = url;
            mTitle = title;
            mActivity = activity;
        }

        @Override
        public void onClick(View view) {
            if (mId == 0) {
                // The first bracketed pair opens the privacy policy page.
                WebViewActivity.openUrl(mActivity, "隐私政策", "https://static.example/app/privacy/", true);
            } else if (mId == 1) {
                // The second pair opens the user agreement page.
                WebViewActivity.openUrl(mActivity, "用户协议", "https://static.example/app/protocol/", true);
            } else {
                WebViewActivity.openUrl(mActivity, mTitle, mUrl, true);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws links in the hyperlink color, bold, with the default underline turned off.
            ds.setColor(mActivity.getResources().getColor(R.color.c_hyperlink, null));
            ds.setUnderlineText(false);
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
