/* Stand-in for JPush (cn.jpush.android): only the members this app uses; a notification handed in through JPushMessageReceiver's hooks. */
package cn.jpush.android.api;

public class NotificationMessage {
    /** The JSON extras sent with the notification. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationExtras=" + notificationExtras + "}";
    }
}
