/*
 * Singleton that binds the current user's cid as a JPush alias and routes notification taps.
 * Creating the instance registers onNotifyMessageOpened with JPushReceiver, so taps are handled
 * only after getInstance has been called once. A tap clears the badge and parses the extras, then
 * takes one of three paths. It either cold-starts MainActivity, returns a foreground app to its
 * home screen, or brings a backgrounded app forward after 200 ms. Type "yjtp" shows a popup
 * through touPing; every other type posts a nativeMessageClickTo event after 500 ms and dismisses
 * the application's shared alarm dialog.
 */
package com.syvovio.superapp.jgpush;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.jiguanglib.JPushReceiver;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.nfc.TvNfcPopupUtil;
import com.syvovio.superapp.usercenter.UserCenter;
import com.hm.logutil.HmLogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * @desc : 极光推送统一管理类，设置别名及处理通知点击
 */
public class JPushManager {
    public static final String TAG = "JPushManager";
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static JPushManager mJPushManager = null;
    /**
     * The same sequence number is passed to both setAlias and deleteAlias.
     */
    private static final int JPUSH_ACTION_SEQUENCE = 1;

    /**
     * Private so that only getInstance creates it; the receiver listener is therefore set exactly
     * once per process.
     */
    private JPushManager() {
        // 注册监听
        JPushReceiver.setJPushEventListener(this::onNotifyMessageOpened);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances and register two
     * listeners.
     */
    public static synchronized JPushManager getInstance() {
        if (mJPushManager == null) {
            mJPushManager = new JPushManager();
        }
        return mJPushManager;
    }

    /**
     * 注册别名为cid
     */
    public void registerByCid() {
        // The alias is "pro" followed by the cid, e.g. cid "123" gives "pro123"; when the cid is
        // null no alias is set.
        String cid = UserCenter.getInstance().getUserInfo().getCid();
        if (cid != null) {
            HmLogUtil.d(TAG, "registerByCid 设置别名:pro" + cid);
            JPushInterface.setAlias(SuperApplictacion.get(), JPUSH_ACTION_SEQUENCE, "pro" + cid);
        }
    }

    /**
     * 解除别名
     */
    public void unRegisterByCid() {
        // Removes whatever alias is bound under this app, without consulting the cid.
        JPushInterface.deleteAlias(SuperApplictacion.get(), JPUSH_ACTION_SEQUENCE);
    }

    /**
     * 设置别名的回调，成功错误码为 0
     */
    public void onAliasOperatorResult(JPushMessage jPushMessage) {
        // Only logs the result; a nonzero error code is reported but not retried.
        HmLogUtil.d(TAG, "onAliasOperatorResult", jPushMessage.toString());
        if (jPushMessage.getErrorCode() != 0) {
            HmLogUtil.d(TAG, "jpush register by cid failed");
        }
    }

    /**
     * 点击通知回调
     */
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {

        //清空推送icon徽章
        JPushInterface.setBadgeNumber(SuperApplictacion.get(), 0);

        // The extras string drives everything below: its "type" selects the path, and "ip" and
        // "wifiMac" feed touPing.
        String messageExtras = notificationMessage.notificationExtras;
        HmLogUtil.d(TAG, "onNotifyMessageOpened: " + messageExtras);

        JSONObject jsonMsgExtras = JsonUtil.getJsonObject(messageExtras);
        String type = JsonUtil.getString(jsonMsgExtras, "type");

        //如果进程不存在
        if (!isRunningTaskExist(context, context.getPackageName())) {
            // The package's process is not in the running list, so MainActivity is started as a
            // new task from the application context, carrying IS_START_PUSH_BAR and the extras
            // JSON.
            HmLogUtil.d(TAG, "onNotifyMessageOpened", "进程不存在");

            Intent intent = new Intent();
            intent.setClass(context.getApplicationContext(), MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("IS_START_PUSH_BAR", true);
            intent.putExtra("EXTRA_PUSH_BAR_DATA", jsonMsgExtras.toString());
            context.getApplicationContext().startActivity(intent);

            // touPing runs at once, so it uses whatever ActivityUtils reports as current at this
            // moment, or only logs if there is none.
            if ("yjtp".equals(type)) {
                touPing(JsonUtil.getString(jsonMsgExtras, "ip"), JsonUtil.getString(jsonMsgExtras, "wifiMac"));
            }
        }
        //如果进程存在
        else {
            HmLogUtil.d(TAG, "onNotifyMessageOpened", "进程存在");
            SuperApplictacion app = SuperApplictacion.get();
            // Foreground branch: nothing is started; a yjtp popup appears over the current screen.
            if (app.mIsAppFront) {
                if ("yjtp".equals(type)) {
                    touPing(JsonUtil.getString(jsonMsgExtras, "ip"), JsonUtil.getString(jsonMsgExtras, "wifiMac"));
                } else {
//                    运行中所在界面
                    boolean isTopActivity = ActivityUtils.isTopActivity(MainActivity.class, context);
                    // Navigates home only when MainActivity is not already on top; the event
                    // posted below does the rest for non-yjtp types.
                    if (!isTopActivity) {
                        ActivityUtils.backHome();
                    }
                }
            } else {
                /**
                 * 后台
                 */
                HmLogUtil.d(TAG, "onNotifyMessageOpened", "app 在后台");
//                1. 隐藏
                ActivityUtils.backHome();
                // Background branch: the 200 ms timer separates the activity start from the
                // backHome call above, and observeOn(mainThread) runs startActivity and touPing on
                // the main thread.
                Observable.timer(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(aLong -> {
                            Intent intent = new Intent(context, MainActivity.class);
                            // NEW_TASK lets a non-activity context start it, SINGLE_TOP reuses a
                            // MainActivity already on top instead of stacking another, and
                            // RESET_TASK_IF_NEEDED brings the existing task forward.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            intent.putExtra("IS_START_PUSH_BAR", true);
                            intent.putExtra("EXTRA_PUSH_BAR_DATA", jsonMsgExtras.toString());
                            context.startActivity(intent);

                            if ("yjtp".equals(type)) {
                                touPing(JsonUtil.getString(jsonMsgExtras, "ip"), JsonUtil.getString(jsonMsgExtras, "wifiMac"));
                            }
                        });
            }
        }
        //非优家投屏弹窗，传递数据
        if (!"yjtp".equals(type)) {
            // Runs after every branch for non-yjtp types. The timer emits once and completes, so
            // doOnComplete posts the event 500 ms after the tap on the main thread, e.g. after the
            // 200 ms background start above.
            Observable.timer(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> Kits.postCommonEvent("nativeMessageClickTo", jsonMsgExtras))
                    .subscribe();

            //清空告警消息弹框
            try {
                // Any exception from isShowing or dismiss is swallowed, and the finally block
                // always clears the shared reference.
                if (SuperApplictacion.get().alarmMsgDialog != null &&
                        SuperApplictacion.get().alarmMsgDialog.isShowing()) {
                    SuperApplictacion.get().alarmMsgDialog.dismiss();
                }
            } catch (Exception ex) {
            } finally {
                SuperApplictacion.get().alarmMsgDialog = null;
            }
        }
    }

    /**
     * 判断进程是否还存在
     */
    private boolean isRunningTaskExist(Context context, String packageName) {
        // Matches only a process whose name equals the package name exactly, so a secondary
        // process such as "pkg:remote" does not count.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            if (appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    // 显示投屏弹窗
    private void touPing(String deviceIP, String devId) {
        // The popup needs a live FragmentActivity; every other case just logs and returns.
        Activity currentActivity = ActivityUtils.getCurrentActivity();

        if (currentActivity == null) {
            HmLogUtil.d(TAG, "yjtp: 当前没有 Activity，无法弹窗");
        } else {
            // 检查当前 Activity 是否是 FragmentActivity 类型
            if (currentActivity instanceof FragmentActivity) {
                // 检查当前 Activity 是否被销毁
                if (!currentActivity.isFinishing() &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !currentActivity.isDestroyed())) {
                    // isDestroyed exists only from API 17, so on older releases only isFinishing
                    // is checked. Any exception from the popup is logged, not rethrown.
                    try {
                        TvNfcPopupUtil.getTvNfcPopupUtil().showYJTPPopup(currentActivity, deviceIP, devId);
                    } catch (Exception ex) {
                        HmLogUtil.e(TAG, "yjtp: 弹窗异常" + ex);
                    }
                } else {
                    HmLogUtil.d(TAG, "yjtp: Activity 已经被销毁，无法弹窗");
                }
            } else {
                HmLogUtil.d(TAG, "yjtp: Activity 不是 FragmentActivity 类型");
            }
        }
    }
}
