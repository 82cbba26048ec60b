/*
 * Shows toasts through one reused Toast held by the ToastManager enum singleton, using a custom
 * TextView layout placed near the bottom of the screen. The static helpers format text, optionally
 * from a string resource, and pass it to the manager with the application context. The manager
 * creates the Toast on first use, moves to the main looper when called from another thread, skips
 * empty text, and sets the text and duration on the shared Toast before showing it. Errors while
 * building or showing are logged, not thrown.
 */
package com.syvovio.superapp.binddevice.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.SuperApplictacion;
import com.hm.logutil.HmLogUtil;

public class ToastUtils {
    private static final String TAG = "ToastUtils";

    /**
     * Application context taken when the class loads; every static helper uses it.
     */
    private static final Context context = SuperApplictacion.getApplication();

    public enum ToastManager {
        /**
         * The only enum constant, so mToast and its view are shared by every caller.
         */
        mInstance;
        private Toast mToast;
        private TextView mToastContentView;

        /**
         * If inflation or creation throws, mToast or mToastContentView may stay null; getToast
         * catches the resulting error and showMainLooper checks the view first.
         */
        private void init(Context context) {
            try {
                mToastContentView = (TextView) LayoutInflater.from(context).inflate(R.layout.toast_view, null);
                mToast = new Toast(context);
                mToast.setView(mToastContentView);
                // Anchored to the bottom with a 400px vertical offset.
                mToast.setGravity(Gravity.BOTTOM, 0, 400);
            } catch (Exception e) {
                HmLogUtil.e(TAG, "init error：" + e);
            }

        }

        /**
         * Returns the shared Toast with its text replaced without showing it; the result is null
         * when creation failed.
         */
        public Toast getToast(Context context, CharSequence text) {
            try {
                if (mToast == null) {
                    init(context);
                }
                mToastContentView.setText(text);
            } catch (Exception e) {
                HmLogUtil.e(TAG, "getToast error：" + e);
            }
            return mToast;
        }

        private void show(CharSequence text, final int duration) {
            // Calls from a thread other than the main one are posted to the main looper and shown
            // there.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(() -> showMainLooper(text, duration));
                return;
            }
            showMainLooper(text, duration);
        }

        private void showMainLooper(CharSequence text, final int duration) {
            try {

                // A null text throws here and is caught and logged.
                if (text.length() == 0) {  //不显示空内容
                    return;
                }
                // Tries creation again with the application context if an earlier attempt left
                // mToast null.
                if (mToast == null) {
                    init(SuperApplictacion.getApplication());
                }
                if (mToastContentView != null) {
                    mToastContentView.setText(text);
                    // Every show reuses the same Toast, so a new message replaces the text of one
                    // already on screen.
                    mToast.setDuration(duration);
                    mToast.show();

                }
            } catch (Exception e) {
                HmLogUtil.e(TAG, "show error：" + e);
            }
        }

        public void show(Context context, CharSequence text, final int duration) {
            if (mToast == null) {
                // init may run on the calling thread, before the move to the main looper.
                init(context);
            }
            show(text, duration);
        }

        public void show(Context context, CharSequence text) {
            if (mToast == null) {
                init(context);
            }
            show(text, Toast.LENGTH_SHORT);
        }

        public void showLong(Context context, CharSequence text) {
            if (mToast == null) {
                init(context);
            }
            show(text, Toast.LENGTH_LONG);
        }
    }




    public static void show(CharSequence text) {
        ToastManager.mInstance.show(context, text);
    }

    public static void showLong(CharSequence text) {

        ToastManager.mInstance.showLong(context, text);
    }

    public static void show(CharSequence text, int duration) {
        ToastManager.mInstance.show(context, text, duration);
    }

    /**
     * The resource is used as a format string filled from args; a pattern that args do not match
     * throws before anything is shown.
     */
    public static void show(int resId, Object... args) {
        ToastManager.mInstance.show(context, String.format(context.getResources().getString(resId), args));
    }

    /**
     * Reached only when extra arguments are given; show(text) and show(text, duration) with a
     * String resolve to the plain overloads, so their text is not formatted.
     */
    public static void show(String format, Object... args) {
        ToastManager.mInstance.show(context, String.format(format, args));
    }

    public static void show(int resId, int duration, Object... args) {
        ToastManager.mInstance.show(context, String.format(context.getResources().getString(resId), args), duration);
    }

    public static void show(String format, int duration, Object... args) {
        ToastManager.mInstance.show(context, String.format(format, args), duration);
    }

}
