/* Stand-in for the vivo push SDK (com.vivo.push.restructure): the checks d.b runs before showing the notification guide. */
package com.vivo.push.restructure;

import android.app.Activity;

import androidx.core.app.NotificationManagerCompat;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private final Features mFeatures = new Features();
    private final Notifications mNotifications = new Notifications();

    public static a_2 a() {
        return INSTANCE;
    }

    public Features g() {
        return mFeatures;
    }

    public Notifications f() {
        return mNotifications;
    }

    /** Features of the vivo push system service. */
    public static final class Features {
        /** There is no vivo push system service here, so no feature flag is supported. */
        public boolean a(int flag) {
            return false;
        }
    }

    public static final class Notifications {
        /** Whether the app's notifications are already enabled, so no guide is needed. */
        public boolean b(Activity activity) {
            return NotificationManagerCompat.from(activity).areNotificationsEnabled();
        }
    }
}
