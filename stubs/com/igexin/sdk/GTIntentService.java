/* Stand-in for the GeTui push SDK (com.igexin.sdk): the callbacks this app overrides. The static deliver* hooks let a
   test or the start command hand in what the GeTui server would send; each delivery goes to a new instance of the
   given subclass, as Android creates the service the real SDK finds in the manifest. */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);

    public void onReceiveDeviceToken(Context context, String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // ---- hooks ----

    /** Also makes the id the one PushManager.getClientid returns. */
    public static void deliverClientId(Context context, Class<? extends GTIntentService> service, String clientId) {
        PushManager.getInstance().setClientId(clientId);
        create(service).onReceiveClientId(context, clientId);
    }

    /** A pass-through (transmission) message. */
    public static void deliverMessageData(Context context, Class<? extends GTIntentService> service, GTTransmitMessage message) {
        create(service).onReceiveMessageData(context, message);
    }

    public static void deliverNotificationArrived(Context context, Class<? extends GTIntentService> service, GTNotificationMessage message) {
        create(service).onNotificationMessageArrived(context, message);
    }

    /** The user tapped the notification. */
    public static void deliverNotificationClicked(Context context, Class<? extends GTIntentService> service, GTNotificationMessage message) {
        create(service).onNotificationMessageClicked(context, message);
    }

    /** e.g. a BindAliasCmdMessage answering bindAlias. */
    public static void deliverCommandResult(Context context, Class<? extends GTIntentService> service, GTCmdMessage message) {
        create(service).onReceiveCommandResult(context, message);
    }

    private static GTIntentService create(Class<? extends GTIntentService> service) {
        try {
            return service.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + service, e);
        }
    }
}
