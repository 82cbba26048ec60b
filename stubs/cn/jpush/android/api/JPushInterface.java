/* Stand-in for JPush (cn.jpush.android): only the members this app calls. There is no JPush server here:
   the alias the server would hold for this phone is kept (boundAlias), and the registration id is the one handed
   in through JPushMessageReceiver.deliverRegister. */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {
    private static String sRegistrationId = "";
    private static String sAlias;

    private JPushInterface() {
    }

    /** The alias lives on the JPush server. */
    public static synchronized void setAlias(Context context, int sequence, String alias) {
        // Stores the alias at once and reports nothing back, whereas JPush sends it to its server
        // and returns the result through JPushMessageReceiver.onAliasOperatorResult.
        sAlias = alias;
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        sAlias = null;
    }

    /** Hook: the alias the JPush server holds for this phone, null while none is set. */
    public static synchronized String boundAlias() {
        return sAlias;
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
