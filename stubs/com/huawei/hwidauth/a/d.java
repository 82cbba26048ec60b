/* Stand-in for Huawei ID auth (com.huawei.hwidauth.a): logging. */
package com.huawei.hwidauth.a;

import android.util.Log;

public final class d {
    /** The flag marks a message the real SDK may keep out of release logs; it is always logged here. */
    public static void d(String tag, String message, boolean flag) {
        Log.e(tag, message);
    }
}
