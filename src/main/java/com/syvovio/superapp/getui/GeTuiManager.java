/*
 * Wraps the Getui push SDK: it initializes the SDK, binds and unbinds a per-user alias of the form
 * "pro" plus the user id, resets the badge and notifications, and routes clicks on push
 * notifications. Clicks arrive two ways. The listener registered in the constructor handles the
 * Getui channel. handleNotificationClick handles an Intent with a "payload" extra from the vendor
 * channel. Both end in clickNotification, which parses the JSON payload and either starts the
 * screen-cast flow for type "yjtp" or posts a "nativeMessageClickTo" event. mClientId and mUserId
 * are shared between registerByCid and the cid callback so an alias requested before the cid
 * exists is bound once it arrives.
 */
package com.syvovio.superapp.getui;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.base.view.IActivityLoading;
import com.syvovio.gettuilib.GeTuiIntentService;
import com.syvovio.gettuilib.PushEventListener;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.tvbind.TvMirrorScreenActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.NetworkReachabilityUtil;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvScreenCastFloatUtil;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.jgpush.view.YiTouPingPopup;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.nfc.TvNfcPopupUtil;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.router.Router;
import com.g.gysdk.GYManager;
import com.hm.logutil.HmLogUtil;
import com.igexin.sdk.GetuiPushException;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTNotificationMessage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class GeTuiManager {

    private static final String TAG = "GeTuiManager";

    /**
     * Created on the first getInstance call; its constructor registers the push listener, so
     * registration happens once per instance.
     */
    private static GeTuiManager sInstance;
    private Context mContext;
    private String mClientId; //  个推 cid
    private String mUserId; // 切换账号后，需要重新设置别名，别名用 userId
    /**
     * Holds the polling subscription started by touPing so a later touPing call, or the poll
     * itself once it succeeds, can dispose it.
     */
    private Disposable subscribe;

    public static GeTuiManager getInstance() {
        if (sInstance == null) {
            sInstance = new GeTuiManager();
        }
        return sInstance;
    }

    private GeTuiManager() {
        // A single listener on GeTuiIntentService forwards Getui-channel clicks into
        // clickNotification and records the client id when the SDK returns it.
        GeTuiIntentService.setPushEventListener(new PushEventListener() {

            @Override
            public void onNotificationMessageClicked(Context context, GTNotificationMessage message) {
                sInstance.onNotificationMessageClicked(context, message);
            }

            @Override
            public void onClientCidReturn(String cid) {
                // Stored before the pending-user check so that any later registerByCid call takes
                // its immediate-bind branch.
                mClientId = cid;
                // cid 返回前已保存了 userId 时，此时设置别名
                if (!TextUtils.isEmpty(mUserId)) {
                    // A user id saved by registerByCid before the cid existed is bound here after
                    // the same 1.2 second delay; mUserId is read when the timer completes, not
                    // when it is scheduled.
                    Observable.timer(1200, TimeUnit.MILLISECONDS)
                            .doOnComplete(() -> {
                                HmLogUtil.d(TAG, "registerByCid2 设置别名:pro" + mUserId);
                                PushManager.getInstance().bindAlias(mContext, "pro" + mUserId);
                            })
                            .subscribe();
                }

            }
        });
    }

    /**
     * mContext is assigned only here, so this must run before badge, notification, alias or click
     * methods; a failed manifest check is only logged and does not undo initialization.
     */
    public void init() {
        mContext = SuperApplictacion.get();
        PushManager.getInstance().preInit(mContext);
        PushManager.getInstance().initialize(mContext);
        GYManager.getInstance().preInit(mContext);
        try {
            PushManager.getInstance().checkManifest(mContext);
        } catch (GetuiPushException e) {
            HmLogUtil.e(TAG, e, "checkManifest error");
        }
    }

    private static void logGeTuiMessage(String msg) {
        HmLogUtil.d(TAG, "GETUI_LOG", msg);
    }

    // 推送消息角标
    public void setBadgeNumber(int badgeNumber) {
        // clickNotification calls this with 0 on every click.
        PushManager.getInstance().setBadgeNum(mContext, badgeNumber);
    }

    // 清除所有通知栏消息
    public void clearAllNotify() {
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, in which case nothing is cancelled.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Unbinds first, then binds after 1.2 s if a cid is known, else defers to the cid callback;
     * e.g. userId "42" with a cid gives unBindAlias("pro42"), then bindAlias("pro42") about 1.2 s
     * later. Clearing mUserId in the bind branch stops a later cid callback from binding a stale
     * user.
     */
    public void registerByCid(String userId) {
        HmLogUtil.d(TAG, "设置别名前先删除别名");
        unRegisterByCid(userId);
        if (!TextUtils.isEmpty(mClientId)) {
            // 如果有 mClientId 不为空,设置别名
            // 为了保证先删除别名再绑定，延迟1.2秒后再调用绑定方法
            mUserId = null;
            Observable.timer(1200, TimeUnit.MILLISECONDS)
                    .doOnComplete(() -> {
                        HmLogUtil.d(TAG, "registerByCid1 设置别名:pro" + userId);
                        PushManager.getInstance().bindAlias(mContext, "pro" + userId);
                    })
                    .subscribe();
        } else {
            // 暂无 mClientId,先保存 userId
            mUserId = userId;
        }
    }

    /**
     * 解绑别名
     *
     * @param userId 用户 id
     */
    public void unRegisterByCid(String userId) {
        HmLogUtil.d(TAG, "unRegisterByCid 删除别名:pro" + userId);
        PushManager.getInstance().unBindAlias(mContext, "pro" + userId, false);
    }

    /**
     * Getui-channel entry point; only the message payload string is used.
     */
    public void onNotificationMessageClicked(Context context, GTNotificationMessage message) {
        clickNotification(false, message.getPayload());
    }

    /**
     * 消息中心 一键投屏
     *
     * @param pushPayload pushPayload
     */
    public void yjtpFromMessageCenter(String pushPayload) {
        HmLogUtil.d(TAG, "点击消息中心的一键投屏", pushPayload);
        // Goes straight to touPing without clickNotification, so the badge is not reset and the
        // payload's type field is not checked.
        touPing(JsonUtil.getJsonObject(pushPayload));
    }

    private void touPing(JSONObject messageJson) {
        String ip = JsonUtil.getString(messageJson, "ip");
        String wifiMac = JsonUtil.getString(messageJson, "wifiMac");
        String wifiName = JsonUtil.getString(messageJson, "wifiName");
        String pkgName = JsonUtil.getString(messageJson, "pkgName");
        String castApp = JsonUtil.getString(messageJson, "castApp");
        // The target is cached before any activity is found, so the cache holds the newest request
        // while the poll waits; wifiName is not cached and is only passed on to startYtp.
        CastTargetCache.getInstance().setTarget(pkgName, ip, wifiMac, castApp);
        // Checks every 100 ms until a live activity exists and then disposes itself. The poll
        // never stops if no activity appears; a second call disposes the poll started by the
        // first.
        if (subscribe != null) {
            subscribe.dispose();
        }
        // Ticks are moved to the main thread because the callback inspects activities and shows
        // UI.
        subscribe = Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    Activity activity = ActivityUtils.getCurrentActivity();
                    if (activity == null) return;
                    HmLogUtil.d(TAG, "获取当前Activity " + activity, "activity.isFinishing() || activity.isDestroyed()=" + (activity.isFinishing() || activity.isDestroyed()));
                    if (activity.isFinishing() || activity.isDestroyed()) return;
                    startYtp(activity, ip, wifiMac, wifiName);
                    // Stops further ticks after the flow starts; without it startYtp would run
                    // again every 100 ms.
                    subscribe.dispose();
                });
    }

    /**
     * Guards run in order: no activity, not a FragmentActivity, finishing or destroyed, TV screen
     * locked, already casting; each one logs or shows a toast and returns. Below, the activity is
     * also cast to IActivityLoading, and a failed cast lands in the catch.
     */
    private void startYtp(Activity activity, String ip, String wifiMac, String wifiName) {
        if (activity == null) {
            HmLogUtil.d(TAG, "yjtp: 当前没有 Activity，无法弹窗");
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            HmLogUtil.d(TAG, "yjtp: Activity 不是 FragmentActivity 类型");
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            HmLogUtil.d(TAG, "yjtp: Activity 已经被销毁，无法弹窗");
            return;
        }
        if (TvScreenCastFloatUtil.getInstance().isTvScreenLock()) {
            ToastUtils.show("屏幕已锁屏，请解锁");
            return;
        }
        if (TvScreenCastFloatUtil.getInstance().isCasting()) {
            ToastUtils.show("正在投屏中，请勿重复操作");
            return;
        }
        try {
            // With a TV IP and Wi-Fi switched on, the TV is probed before deciding; otherwise the
            // popup is shown directly with the same values.
            if (!TextUtils.isEmpty(ip) && PhoneDeviceUtil.isWifiSwitchOpen(activity)) {
                // 手机连接wifi
                ((IActivityLoading) activity).showLoading("", Color.parseColor("#44000000"));
                // 获取当前手机连接wifi的ip地址
                String mobileIpAddress = WifiGlobalManager.getInstance().getCurrentWiFiIp();
                String mobileMacAddress = WifiGlobalManager.getInstance().getMacAddress();
                HmLogUtil.d(TAG, "投屏之前获取电视的ip：", ip, "手机的ip：", mobileIpAddress);
                // Compares the TV's wifiMac with the phone's MAC address; the result is passed to
                // the connection retry.
                boolean isSameRouter = YiTouPingPopup.isSameRouter(wifiMac, mobileMacAddress);
                // The callback closes the loading indicator first. When reachable, it asks for
                // RECORD_AUDIO and opens TvMirrorScreenActivity with only the TV IP, but just if
                // the permission is granted; a denial ends the flow. When unreachable, it falls
                // back to the popup.
                NetworkReachabilityUtil.performTcpConnectWithRetry(activity, ip, 40444, isSameRouter, (reachable, targetAddress) -> {
                    HmLogUtil.d(TAG, "reachable", reachable + " " + targetAddress + " mIsShowPms ");
                    ((IActivityLoading) activity).closeLoading();
                    if (reachable) {
                        PermissionUtil.requestPermission((FragmentActivity) activity, Manifest.permission.RECORD_AUDIO, true, (granted, permission) -> {
                            if (granted) {
                                Router.newIntent(activity)
                                        .to(TvMirrorScreenActivity.class)
                                        .putString("tvIp", ip)
                                        .launch();
                            }
                        });
                    } else {
                        TvNfcPopupUtil.getTvNfcPopupUtil().showYJTPPopup(activity, ip, wifiMac, wifiName);
                    }
                });
            } else {
                TvNfcPopupUtil.getTvNfcPopupUtil().showYJTPPopup(activity, ip, wifiMac, wifiName);
            }
        } catch (Exception e) {
            // Exceptions in this block, including a failed IActivityLoading cast, are logged and
            // end the flow.
            HmLogUtil.e(TAG, "yjtp: 弹窗异常" + e);
        }
    }

    /**
     * Vendor-channel entry point: an Intent without a non-empty "payload" extra is ignored, and
     * click feedback is sent only after the payload has been handled.
     */
    public void handleNotificationClick(Intent intent) {

        if (intent == null) {
            return;
        }

        String pushPayload = intent.getStringExtra("payload");
        if (!TextUtils.isEmpty(pushPayload)) {
            clickNotification(true, pushPayload);
            clickCallback(intent);
        }

    }

    /**
     * Vendor clicks, and Getui clicks while the app is in front, are handled at once. Getui clicks
     * while in the background first start MainActivity after 200 ms. Other types go back home
     * unless MainActivity is on top, then post "nativeMessageClickTo" with the whole JSON object.
     */
    private void clickNotification(boolean isVendorChannel, String pushPayload) {

        HmLogUtil.d(TAG, (isVendorChannel ? "厂商" : "个推") + "通道点击通知栏", "pushPayload=" + pushPayload);
        setBadgeNumber(0);

        JSONObject messageJson = JsonUtil.getJsonObject(pushPayload);
        String type = JsonUtil.getString(messageJson, "type");
        if (isVendorChannel) {
            if ("yjtp".equals(type)) {
                touPing(messageJson);
            } else {
                if (!ActivityUtils.isTopActivity(MainActivity.class, mContext)) {
                    ActivityUtils.backHome();
                }
                Kits.postCommonEvent("nativeMessageClickTo", messageJson);
            }
        } else {
            if (SuperApplictacion.get().mIsAppFront) {
                HmLogUtil.d(TAG, "个推通道点击通知栏，app 在前台");
                if ("yjtp".equals(type)) {
                    touPing(messageJson);
                } else {
                    if (!ActivityUtils.isTopActivity(MainActivity.class, mContext)) {
                        ActivityUtils.backHome();
                    }
                    Kits.postCommonEvent("nativeMessageClickTo", messageJson);
                }
            } else {
                HmLogUtil.d(TAG, "个推通道点击通知栏，app 在后台");
                // 延迟后先拉起首页，再处理消息
                Observable.timer(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doOnComplete(() -> {
                            Intent newIntent = new Intent(mContext, MainActivity.class);
                            // Starting an activity from a context that is not an Activity needs
                            // FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP brings an existing MainActivity
                            // forward instead of stacking a new one.
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(newIntent);
                            if ("yjtp".equals(type)) {
                                touPing(messageJson);
                            } else {
                                if (!ActivityUtils.isTopActivity(MainActivity.class, mContext)) {
                                    ActivityUtils.backHome();
                                }
                                Kits.postCommonEvent("nativeMessageClickTo", messageJson);
                            }
                        })
                        .subscribe();
            }
        }
    }

    /**
     * Reports the click to Getui using "gttask" as the message id and "gtaction" as the action id.
     * When "gtaction" is absent nothing is sent; a non-numeric value throws NumberFormatException,
     * which is caught and logged.
     */
    private void clickCallback(Intent intent) {
        try {
            String messageId = intent.getStringExtra("gttask");
            String action = intent.getStringExtra("gtaction");
            // 将messageId拼接clientid和随机UUID后取md5 作为字段标识
            String unique = messageId
                    + PushManager.getInstance().getClientid(mContext)
                    + UUID.randomUUID().toString().replaceAll("-", "");
            // The random UUID makes the sign differ on every call, even for the same message and
            // client id.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(unique.getBytes(StandardCharsets.UTF_8));
            // Unsigned hex of the digest; BigInteger drops leading zeros, so the sign can be
            // shorter than 32 characters.
            String sign = new BigInteger(1, bytes).toString(16);
            if (action != null) {
                int actionId = Integer.parseInt(action);
                PushManager.getInstance()
                        .sendFeedbackMessage(mContext, messageId, sign, actionId);
            }
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "clickCallback error");
        }
    }

}
