/*
 * Reports soft keyboard show or hide and height changes to a listener, choosing one of two
 * detection paths per device. On devices matched by useLoopWay, listeners are stored by activity
 * class name, and one shared 200 ms subscription reads the input method window height by
 * reflection and calls the listener stored for whichever activity is current. Elsewhere, a
 * window-insets listener on the current activity's decor view works out the height from IME
 * insets. Both paths share mKeyboardHeight, so a listener fires only when the height differs from
 * the last value seen. removeKeyBorderChangeListener stops polling once no stored listeners
 * remain.
 */
package com.syvovio.superapp.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.hm.logutil.HmLogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class KeyBorderUtil {
    private static final String TAG = "KeyBorderUtil";
    /**
     * Last reported height, shared by both paths; it is reset to 0 on each registration, so the
     * next nonzero reading is reported even if it equals the old one.
     */
    private static int mKeyboardHeight = 0;
    /**
     * Single polling subscription, created only while null, so repeated registrations reuse one
     * timer.
     */
    private static Disposable mDisposable;
    /**
     * Keyed by activity class name, so two instances of the same activity class share one entry.
     */
    private static Map<String, KeyBorderChangerListener> mListenerMap;

    public interface KeyBorderChangerListener {
        void onKeyboardChange(boolean isKeyboardShow, int keyboardHeight);
    }

    /**
     * 华为、Android 9及以下,以及小米8,9,OPPO R17 Pro,VIVO Z5,一加5 使用轮询方式检测键盘高度
     *
     * @return
     */
    private static boolean useLoopWay() {
         // True on any Huawei device, on API 28 and below, or when the market name contains one of
         // the listed model strings.
         return AppUtil.isHuawei() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || (AppUtil.getPhoneMarketName().contains("MI 8") ||
         AppUtil.getPhoneMarketName().contains("MI 9") ||
         AppUtil.getPhoneMarketName().contains("OPPO R17 Pro") ||
         AppUtil.getPhoneMarketName().contains("VIVO Z5") ||
         AppUtil.getPhoneMarketName().contains("ONEPLUS A5000")
         );
    }

    /**
     * 设置键盘高度变化监听器
     *
     * @param keyBorderChangerListener 监听器
     */
    public static void setKeyBorderChangeListener(KeyBorderChangerListener keyBorderChangerListener) {
        Activity activity = ActivityUtils.getCurrentActivity();
        // A null listener or no current activity makes the call do nothing.
        if (keyBorderChangerListener != null && activity != null) {
            mKeyboardHeight = 0;
            try {
                if (useLoopWay()) {
                    /*
                      这些机型不适合用WindowInsets, 改为轮询
                     */
                    if (mListenerMap == null) mListenerMap = new HashMap<>();
                    // 保存key防止内存泄漏
                    if (!mListenerMap.containsKey(activity.getClass().getName())) {
                        mListenerMap.put(activity.getClass().getName(), keyBorderChangerListener);
                    }
                    if (mDisposable == null) {
                        // Ticks every 200 ms on the computation scheduler and handles each tick on
                        // the main thread, so the reflection call and the listener run on the UI
                        // thread.
                        mDisposable = Observable.interval(200, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                            try {
                                Activity currentAvtivity = ActivityUtils.getCurrentActivity();
                                if (currentAvtivity == null) return;
                                Class<?> c = Class.forName("android.view.inputmethod.InputMethodManager");
                                Method m = c.getMethod("getInputMethodWindowVisibleHeight");
                                m.setAccessible(true);
                                // This uses the input method service of the current activity,
                                // which is also the activity the listener is looked up from.
                                int height = (int) m.invoke(currentAvtivity.getSystemService(Context.INPUT_METHOD_SERVICE));
                                // Fires only on change: readings 0, 0, 750 give one callback
                                // (true, 750), and a later 0 gives (false, 0).
                                if (height != mKeyboardHeight) {
                                    mKeyboardHeight = height;
                                    HmLogUtil.d(TAG, "轮询检测键盘高度改变 mKeyboardHeight:" + mKeyboardHeight);
                                   if(mListenerMap != null && mListenerMap.get(currentAvtivity.getClass().getName()) != null )  {
                                       mListenerMap.get(currentAvtivity.getClass().getName()).onKeyboardChange(mKeyboardHeight > 0, mKeyboardHeight);
                                   }
                                }
                            } catch (Exception e) {
                                // Errors are caught inside the subscriber, so they are logged per
                                // tick and do not end the interval.
                                HmLogUtil.e(TAG, e, "轮询检测键盘出错");
                            }
                        });
                    }
                } else {
                    ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView(),(view, insets) -> {
                        try {
                            int keyboardHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                            int navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                            // Subtracting the navigation bar only while the IME shows keeps the
                            // hidden height at 0; an IME bottom of 900 with a 120 navigation bar
                            // reports 780.
                            if (keyboardHeight > 0) {
                                keyboardHeight -= navigationBarHeight;
                            }
                            if (mKeyboardHeight != keyboardHeight) {
                                mKeyboardHeight = keyboardHeight;
                                HmLogUtil.d(TAG, "系统api检测键盘高度改变 mKeyboardHeight:" + mKeyboardHeight);
                                keyBorderChangerListener.onKeyboardChange(mKeyboardHeight > 0, mKeyboardHeight);
                            }
                        } catch (Exception e) {
                            HmLogUtil.e(TAG, e, "WindowInsets处理出错");
                        }
                        // Passing the insets on lets the decor view and its children still apply
                        // them as usual.
                        return ViewCompat.onApplyWindowInsets(view, insets);
                    });
                }
            } catch (Exception e) {
                HmLogUtil.d(TAG, "setKeyBorderChangeListener error", e.getMessage());
            }
        }
    }

    /**
     * Affects only the polling path; the insets listener set on a decor view stays in place.
     */
    public static void removeKeyBorderChangeListener(Activity activity) {
        if (activity == null) return;
        if (mListenerMap != null) mListenerMap.remove(activity.getClass().getName());
        // Disposing and clearing the subscription lets the next polling registration start a fresh
        // timer.
        if (mListenerMap != null && mListenerMap.isEmpty()) {
            if (mDisposable != null) {
                if (!mDisposable.isDisposed()) {
                    mDisposable.dispose();
                }
                mDisposable = null;
            }
        }
    }
}
