/* Stand-in for JPush (cn.jpush.android): only the members this app calls. There is no JPush server here:
   alias calls go nowhere, and the registration id is the one handed in through JPushMessageReceiver.deliverRegister. */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {
    private static String sRegistrationId = "";

    private JPushInterface() {
    }

    /** The alias lives on the JPush server; nothing to do without one. */
    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void deleteAlias(Context context, int sequence) {
    }

    /** Launcher badges are drawn by vendor push channels, which are absent here. */
    public static void setBadgeNumber(Context context, int number) {
    }

    /** "" until a registration id has been delivered. */
    public static String getRegistrationID(Context context) {
        return sRegistrationId;
    }

    /** Called by the stand-in's JPushMessageReceiver.deliverRegister hook. */
    public static void setRegistrationId(String registrationId) {
        sRegistrationId = registrationId;
    }
}
