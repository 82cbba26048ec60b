/*
 * Shows a one-line NFC scene result as a popup pinned to the top of an activity, with a success or
 * error icon, a close button and a countdown that hides it after about six seconds. The static
 * show entry point keeps at most one instance alive: it builds one when none exists, refreshes the
 * text, icon and timer if it is already on screen, or places it otherwise. The instance show
 * method and the inner timer share mShowContent and mHideCountDownTimer. Dismissing by any path
 * clears the static reference, so the next call builds a fresh popup.
 */
package com.syvovio.superapp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvovio.smarthome.R;

public class NfcSceneResultView extends PopupWindow {

    /**
     * The single live popup; set by the static show and reset to null by the dismiss listener.
     */
    private static NfcSceneResultView mNfcSceneResultView;
    private String mShowContent;
    private final TextView mResultView;
    private final ImageView mIconView;
    private HideCountDownTimer mHideCountDownTimer;

    public NfcSceneResultView(Context context, String showContent, boolean success) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.layout_nfc_scene_result, null);
        mResultView = root.findViewById(R.id.tv_result);
        mIconView = root.findViewById(R.id.iv_result);

        // Fills in the text and icon and already starts the hide timer, before the popup is placed
        // on screen.
        show(showContent, success);

        // The close button cancels the countdown first so its later ticks cannot act on a popup
        // that is already gone.
        root.findViewById(R.id.iv_close).setOnClickListener(view -> {
            if (mHideCountDownTimer != null) {
                mHideCountDownTimer.cancel();
                mHideCountDownTimer = null;
            }
            dismiss();
        });
        // Clearing the static reference on every dismiss is what lets the static show create a new
        // popup next time.
        setOnDismissListener(() -> mNfcSceneResultView = null );
        setClippingEnabled(true);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so touches and keys keep going to the activity underneath.
        setFocusable(false);
        setAnimationStyle(R.style.tipAnim);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Replaces the message, restarts the six-second countdown and picks the icon from the success
     * flag.
     */
    private void show(String showContent, boolean success) {
        mShowContent = showContent;
        mResultView.setText(showContent);
        showTime();
        if (success) {
            mIconView.setImageResource(R.drawable.ic_result_success);
        } else {
            mIconView.setImageResource(R.drawable.ic_result_error);
        }
    }

    /**
     * Cancels any running countdown before starting a new one, so repeated results don't stack
     * timers and each new message gets the full six seconds.
     */
    private void showTime() {
        if (mHideCountDownTimer != null) {
            mHideCountDownTimer.cancel();
        }
        // Six seconds in total, ticking once a second.
        mHideCountDownTimer = new HideCountDownTimer(6 * 1000, 1000);
        mHideCountDownTimer.start();
    }

    /**
     * Counts down while the popup is visible, appending the remaining whole seconds to the message
     * and dismissing at the end.
     */
    private class HideCountDownTimer extends CountDownTimer {

        public HideCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Integer division truncates, so 5400 ms left shows "(5s)"; once less than one second
         * remains the result is 0 and the popup dismisses without waiting for onFinish.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // 计算出剩余秒数
            long seconds = millisUntilFinished / 1000;
            if (seconds > 0) {
                mResultView.setText(mShowContent + " (" + seconds + "s)");
            } else {
                dismiss();
            }
        }

        /**
         * Dismisses and drops the timer reference; dismissing a popup that is no longer showing is
         * allowed.
         */
        @Override
        public void onFinish() {
            dismiss();
            mHideCountDownTimer = null;
        }
    }

    /**
     * A popup that is already showing only gets its contents and timer refreshed; otherwise it is
     * attached to the activity's content view at top centre.
     */
    public static void show(Activity activity, String showContent, boolean success) {
        if (mNfcSceneResultView == null) {
            mNfcSceneResultView = new NfcSceneResultView(activity, showContent, success);
        }
        // A popup created just above is not yet showing, so it goes through the else branch and
        // its constructor-set text is kept.
        if (mNfcSceneResultView.isShowing()) {
            mNfcSceneResultView.show(showContent, success);
        } else {
            // Uses the content view only as the window anchor; Gravity.TOP with CENTER_HORIZONTAL
            // and zero offsets places it at the top edge.
            mNfcSceneResultView.showAtLocation(activity.getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }
}
