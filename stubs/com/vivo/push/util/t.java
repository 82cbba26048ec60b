/* Stand-in for the vivo push SDK (com.vivo.push.util): logging. */
package com.vivo.push.util;

import android.util.Log;

public final class t {
    private static final String TAG = "VivoPush";

    public static void b(String message) {
        Log.i(TAG, message);
    }

    public static void c(String tag, String message) {
        Log.w(tag, message);
    }
}
