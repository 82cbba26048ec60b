/* Stand-in for APMPlus logging (com.apm.insight.log): writes to android.util.Log instead of uploading. */
package com.apm.insight.log;

import android.util.Log;

public final class VLog {

    private VLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
