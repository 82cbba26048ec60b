/* Stand-in for JPush (cn.jpush.android): the receiver callbacks this app overrides. The static deliver* hooks let a
   test or the start command hand in what the JPush server would send; like Android with a manifest receiver,
   each delivery goes to a new instance of the given subclass. */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /** The JPush service's broadcasts; no such service runs here: deliveries come through the hooks below. */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean connected) {
    }

    // ---- hooks ----

    /** Also makes the id the one JPushInterface.getRegistrationID returns. */
    public static void deliverRegister(Context context, Class<? extends JPushMessageReceiver> receiver, String registrationId) {
        JPushInterface.setRegistrationId(registrationId);
        create(receiver).onRegister(context, registrationId);
    }

    public static void deliverNotificationArrived(Context context, Class<? extends JPushMessageReceiver> receiver, NotificationMessage message) {
        create(receiver).onNotifyMessageArrived(context, message);
    }

    /** The user tapped the notification. */
    public static void deliverNotificationOpened(Context context, Class<? extends JPushMessageReceiver> receiver, NotificationMessage message) {
        create(receiver).onNotifyMessageOpened(context, message);
    }

    private static JPushMessageReceiver create(Class<? extends JPushMessageReceiver> receiver) {
        try {
            return receiver.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + receiver, e);
        }
    }
}
