/*
 * Receives JPush SDK callbacks. Notification arrival is ignored, and registration and connection
 * changes are only logged. A tap on a notification is forwarded to the single listener held in a
 * static field. That listener is shared across the process and is replaced by each
 * setJPushEventListener call, so a tap that arrives before any listener is set is dropped.
 */
package com.syvovio.jiguanglib;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.hm.logutil.HmLogUtil;

public class JPushReceiver extends JPushMessageReceiver {
    private static final String TAG = "JPushReceiver";
    /**
     * Process-wide and static, so every receiver instance forwards to the same listener; it stays
     * null until setJPushEventListener is called.
     */
    private static JPushEventListener sJPushEventListener;

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {

    }

    /**
     * 点击通知回调
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        // Without a registered listener the tap is silently ignored.
        if (sJPushEventListener != null) {
            sJPushEventListener.onNotifyMessageOpened(context, message);
        }
    }

    /**
     * 注册成功回调
     */
    @Override
    public void onRegister(Context context, String registrationID) {
        HmLogUtil.d(TAG, "onRegister", registrationID);
    }

    /**
     * 连接状态变化回调
     */
    @Override
    public void onConnected(Context context, boolean connected) {
        HmLogUtil.d(TAG, "onConnected res: " + connected);
        if (connected) {
            // The registration ID is logged only when the connection comes up, not when it drops.
            HmLogUtil.d(TAG, "onConnected RegistrationID ", JPushInterface.getRegistrationID(context));
        }
    }

    /**
     * Overwrites any earlier listener; passing null stops forwarding.
     */
    public static void setJPushEventListener(JPushEventListener listener) {
        sJPushEventListener = listener;
    }
}
