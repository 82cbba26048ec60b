/*
 * Keeps a process-wide, creation-ordered list of live activities and uses it to move around by
 * finishing pages: back to the home page, back to a given page, or out of the add-device flow.
 * AppFrontBackHelper's lifecycle callbacks fill and empty the list. Its last element is therefore
 * the most recently created activity, and it is treated as the top of the stack. The other methods
 * here only read the list or call finish() on its entries, sharing it as unsynchronized static
 * state.
 */
package com.syvovio.superapp.binddevice.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.syvovio.superapp.binddevice.activity.AddDevActivity;
import com.syvovio.superapp.binddevice.activity.DevManualActivity;
import com.syvovio.superapp.binddevice.activity.DevSearchActivity;
import com.syvovio.superapp.binddevice.activity.ManualInputSnActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.ShowBindedActivity;
import com.syvovio.superapp.binddevice.bean.SetResult;
import com.syvovio.superapp.devcontrol.ControlDeviceActivity;
import com.syvovio.superapp.devcontrol.MusicPlayActivity;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.utility.AppCacheUtils;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.eventbus.BusProvider;
import com.hm.logutil.HmLogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ActivityUtils {
    private static final String TAG = "ActivityUtils";
    /**
     * 存储所有的activity，然后可用于销毁activity
     */
    public static List<Activity> list = new ArrayList<>();


    /**
     * 方法描述：存储Activity
     */
    public static void add(Activity activity) {
        list.add(activity);
    }

    /**
     * 方法描述：移除Activity
     */
    public static void remove(Activity activity) {
        list.remove(activity);
    }

    /**
     * 方法描述：销毁所有Activity并结束进程
     */
    public static void exit() {
        // Ends the app outright: finish() is requested on each live listed activity, then the
        // process is killed, so nothing after this call runs.
        for (Activity activity : list) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * Returns the shared list itself, not a copy, so any change by the caller alters the stack
     * every other method here sees.
     */
    public static List<Activity> getActivityList() {
        return list;
    }


    /**
     * 方法描述：回到主页，销毁除主页和音乐播放页以外的activity
     */
    public static void backHome() {
        // Iterates a copy, so removals from the shared list through the lifecycle callbacks while
        // pages finish cannot disturb the loop; MainActivity and MusicPlayActivity are always
        // kept.
        List<Activity> finishedList = new ArrayList<>(list);
        for (Activity activity : finishedList) {
            if (activity != null
                    && !activity.getClass().equals(MainActivity.class)
                    && !activity.getClass().equals(MusicPlayActivity.class)
                    && !activity.isFinishing()) {
                HmLogUtil.d(TAG, "backHome finish activity:" + activity.getLocalClassName());
                activity.finish();
            }
        }
    }

    /**
     * Same as backHome() but also keeps every activity of class cls; with cls =
     * ControlDeviceActivity the home, music and control pages remain.
     */
    public static void backHome(Class<?> cls) {
        List<Activity> finishedList = new ArrayList<>(list);
        for (Activity activity : finishedList) {
            if (activity != null
                    && !activity.getClass().equals(MainActivity.class)
                    && !activity.getClass().equals(cls)
                    && !activity.getClass().equals(MusicPlayActivity.class)
                    && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void setIntoControlPageEvent(JSONObject jsonObject, Class<?> cls) {
        Kits.postCommonEvent("toContorlDevice", jsonObject);
        // Posts the JSON as a common event first, then trims the stack 1.5 s later on the main
        // thread, keeping the home, music and cls pages, so the trim never happens together with
        // the event.
        Observable.timer(1500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(number -> backHome(cls));
    }

    /**
     * Unlike finishActivity(Class), this removes the activity from the list at once instead of
     * waiting for its destroy callback.
     */
    public static void finishActivity(Activity activity) {
        if (activity != null) {
            list.remove(activity);
            activity.finish();
        }
    }


    public static void finishActivity(Class<?> cls) {
        for (Activity activity : list) {
            if (activity != null && activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public static boolean isTopActivity(Class cls, Context context) {
        // Asks the system for the foreground component and compares full class names; a null
        // lookup result gives false.
        ComponentName topActivityComponentName = Kits.Package.getTopActivityComponentName(context);
        if (topActivityComponentName == null) {
            return false;
        }
        return topActivityComponentName.getClassName().equals(cls.getName());
    }


    public static boolean isActivityRunning(Class cls) {
        for (Activity activity : list) {
            if (activity != null && activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通过事件总线回传绑定结果
     */
    public static void setIntentResult(String bindData, int playUI) {
        // Puts the same bindData under both the SN and barcode keys together with the add type,
        // wraps it in a SetResult with code 123 and posts it on the event bus; only add type 2
        // also increments the router add count.
        Intent data = new Intent();
        data.putExtra("SN", bindData);
        data.putExtra("barcode", bindData);
        data.putExtra("ADD_TYPE", playUI);
        SetResult setResult = new SetResult();
        setResult.setCode(123);
        setResult.setIntent(data);
        BusProvider.getBus().post(setResult);
        if (playUI == 2) {
            InNetStatUtil.get().mInNetBase.setAddRouterCount();
        }
    }


    public static void backTargetActivity(Class<?> cls) {
        // Walks from the top of the stack downward, finishing each page until the first instance
        // of cls is reached; MainActivity is skipped and never finished. Example: [Main, A, B, C]
        // with cls = A finishes C, then B, and stops at A. If cls is absent, everything but
        // MainActivity is finished.
        for (int index = list.size() - 1; index >= 0; index--) {
            Activity activity = list.get(index);
            if (activity != null && !activity.getClass().equals(MainActivity.class)) {
                if (activity.getClass().equals(cls)) {
                    return;
                }
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * @return boolean
     * @description 页面栈中是否没有MainActivity
     */
    public static boolean noMainActivity() {
        for (Activity activity : list) {
            if (activity != null && activity.getClass().equals(MainActivity.class)) {
                return false;
            }
        }
        return true;
    }

    public static Activity getTopActivity() {
        // The top is the last element, or null when the list is empty; getCurrentActivity returns
        // the same.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static Activity getCurrentActivity() {
        if (!ActivityUtils.list.isEmpty()) {
            return ActivityUtils.list.get(ActivityUtils.list.size() - 1);
        }
        return null;
    }

    public static void goBackAddPage(int pageType) {
        // The cached CONTROL_DEV_CONFIG_NETWORK flag takes precedence over pageType and unwinds
        // the stack to ControlDeviceActivity.
        if (AppCacheUtils.getIns().getBoolean("CONTROL_DEV_CONFIG_NETWORK")) {
            //如果从控制设备页，重新配网，则返回
            backTargetActivity(ControlDeviceActivity.class);
        } else if (pageType == 0) {
            backHome();
        } else {
            // Any pageType other than 0 finishes everything except the main page and the
            // add-device pages, leaving the user in the add flow.
            for (Activity activity : ActivityUtils.list) {
                if (!activity.getClass().equals(AddDevActivity.class) &&
                        !activity.getClass().equals(ManualInputSnActivity.class)
                        && !activity.getClass().equals(DevManualActivity.class)
                        && !activity.getClass().equals(DevSearchActivity.class)
                        && !activity.getClass().equals(ShowBindedActivity.class)
                        && !activity.getClass().equals(MainActivity.class)) {
                    activity.finish();
                }
            }
        }
    }
}
