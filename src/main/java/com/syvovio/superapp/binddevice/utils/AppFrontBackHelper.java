/*
 * Tracks the app's activities through application-wide lifecycle callbacks. Created activities are
 * added to ActivityUtils' stack and removed on destroy, except the pages listed as not cached. A
 * counter of started activities detects the first start (app to foreground) and the last stop (app
 * to background), and notifies OnAppStatusListener. Calling register with the Application wires
 * the callbacks. Each event is also logged and forwarded to the screen-cast float view.
 */
package com.syvovio.superapp.binddevice.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;

import com.apm.insight.log.VLog;
import com.syvovio.smarthome.wxapi.WXEntryActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.TvSameScreenActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvScreenCastFloatUtil;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.nfc.NfcTouchActivity;
import com.syvovio.superapp.utility.AppUtil;
import com.hm.logutil.HmLogUtil;

import java.util.ArrayList;

/**
 * 监听app前后台切换
 */
public class AppFrontBackHelper {
    private static final String TAG = "AppFrontBackHelper";
    /**
     * 监听回调
     */
    private OnAppStatusListener mOnAppStatusListener;
    /**
     * 记录最近一次onResume的时间，用于计算onResume到onPause的间隔
     */
    private long mResumeToPauseTime = 0L;
    /**
     * 这个列表内的页面不放入到所有的页面栈中
     */
    private final ArrayList<Class> mNoCacheActivityList = new ArrayList<>();

    public AppFrontBackHelper() {
        // Pages of these classes never enter ActivityUtils.list, so its navigation helpers neither
        // see nor finish them.
        mNoCacheActivityList.add(NfcTouchActivity.class);
        mNoCacheActivityList.add(WXEntryActivity.class);
    }

    public void register(Application application, OnAppStatusListener listener) {
        // The listener is stored before registering, so the earliest callbacks can already notify
        // it.
        this.mOnAppStatusListener = listener;
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public void unRegister(Application application) {
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private final ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        // Counts activities between onStart and onStop; the transitions 0→1 and 1→0 mark front and
        // back. Example: A starts (1, front), B starts (2), A stops (1), B stops (0, back).
        private int activityStartCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (!mNoCacheActivityList.contains(activity.getClass())) {
                ActivityUtils.add(activity);
            }
            activity.getClass().getSimpleName();
            log("create", activity.toString());
            // Every page except MainActivity gets its display mode set, with the extra flag only
            // for TvSameScreenActivity; a non-main page being recreated from saved state is
            // finished at once, so restored sub-pages are not shown.
            if (!(activity instanceof MainActivity)) {
                AppUtil.setActivityDisplayMode(activity, true, (activity instanceof TvSameScreenActivity));
                if (savedInstanceState != null) {
                    log("savedInstanceState is not null, finish", activity.toString());
                    activity.finish();
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            log("start", activity.toString());
            activityStartCount++;
            if (activityStartCount == 1 && mOnAppStatusListener != null) {
                mOnAppStatusListener.onFront();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            log("resume", activity.toString());
            // Time of the latest resume; onActivityPaused subtracts it to log the resume-to-pause
            // span and flags non-main pages under 200 ms.
            mResumeToPauseTime = System.currentTimeMillis();
            TvScreenCastFloatUtil.getInstance().showFloatView(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            log("pause", activity.toString(), (System.currentTimeMillis() - mResumeToPauseTime) + "MS");
            if (!(activity instanceof MainActivity)) {
                if (System.currentTimeMillis() - mResumeToPauseTime < 200) {
                    log(activity.toString(), "resume to pause is too short time");
                }
            }
            TvScreenCastFloatUtil.getInstance().pauseFloatView(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            log("stop", activity.toString());
            activityStartCount--;
            if (activityStartCount == 0 && mOnAppStatusListener != null) {
                mOnAppStatusListener.onBack();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            log("saveInstanceState", activity.toString());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removal mirrors the add condition in onActivityCreated, so excluded pages are never
            // looked up in the list.
            if (!mNoCacheActivityList.contains(activity.getClass())) {
                ActivityUtils.remove(activity);
                log("destroy", activity.toString());
            }

            // Runs for every destroyed activity, whether it is cached or not.
            PermissionUtil.resetPermissionShowing();
        }
    };

    private void log(String... message) {
        // Sends the messages both to the error-level local log and, joined into one string, to
        // VLog.
        HmLogUtil.e(TAG, message);
        VLog.d(TAG, Kits.StringUtil.formatArray(message));
    }

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }
}
