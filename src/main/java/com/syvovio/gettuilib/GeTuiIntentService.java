/*
 * Receives the push SDK's service callbacks and mostly only logs them. Two events are passed on: a
 * newly assigned client id and a tapped notification. Both go to the single PushEventListener held
 * in a static field. Nothing is queued, so events that arrive before setPushEventListener has been
 * called are logged and then lost.
 */
package com.syvovio.gettuilib;

import android.content.Context;

import com.hm.logutil.HmLogUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GeTuiIntentService extends GTIntentService {

    private static final String TAG = "GeTuiIntentService";
    /**
     * Static, so the app can set it without a reference to the service instance the SDK creates;
     * every instance shares it, and each set replaces the previous listener.
     */
    private static PushEventListener sPushEventListener;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        HmLogUtil.d(TAG, "个推进程启动了");
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        byte[] payload = gtTransmitMessage.getPayload();
        // Decodes the payload with the platform default charset, and only for the log line; the
        // data goes nowhere else.
        HmLogUtil.d(TAG, "onReceiveMessageData", new String(payload));
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        HmLogUtil.d(TAG, "个推接收设备Id：" + clientid);

        if (null != sPushEventListener) {
            sPushEventListener.onClientCidReturn(clientid);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        HmLogUtil.d(TAG, "个推接收设备是否在线：" + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        HmLogUtil.d(TAG, "onReceiveCommandResult：" + cmdMessage.getAction());

        int action = cmdMessage.getAction();

        // 10010：设置别名结果
        if (action == 10010) {
            // Reads the binding result code by casting, which relies on messages with this action
            // being BindAliasCmdMessage instances; other actions are only logged.
            BindAliasCmdMessage bindAliasCmdMessage = (BindAliasCmdMessage) cmdMessage;
            HmLogUtil.d(TAG, "onReceiveCommandResult 设置别名结果=" + bindAliasCmdMessage.getCode());
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        HmLogUtil.d(TAG, "onNotificationMessageArrived", msg.getTitle() + " " + msg.getContent() + " " + msg.getPayload());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        if (null != sPushEventListener) {
            sPushEventListener.onNotificationMessageClicked(context, msg);
        }
    }

    @Override
    public void onReceiveDeviceToken(Context context, String token) {
        super.onReceiveDeviceToken(context, token);
        HmLogUtil.d(TAG, "个推接收设备厂商Token：" + token);
    }

    /**
     * Passing null stops all forwarding; the callbacks then only log.
     */
    public static void setPushEventListener(PushEventListener pushEventListener) {
        sPushEventListener = pushEventListener;
    }
}
