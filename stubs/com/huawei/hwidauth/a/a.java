/* Stand-in for Huawei ID auth (com.huawei.hwidauth.a): checks and the pending result callback. */
package com.huawei.hwidauth.a;

import android.app.Activity;

import com.huawei.hwidauth.api.ResultCallBack;

public final class a {
    private static ResultCallBack<?> sCallBack;

    /** Whether the activity can still show a page. */
    public static boolean f(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Keeps the callback until deliverResult. */
    public static void b(ResultCallBack<?> callBack) {
        sCallBack = callBack;
    }

    /** Hook: hands the Huawei server's answer (a SignInResult or SignOutResult) to the pending callback. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliverResult(Object result) {
        ResultCallBack callBack = sCallBack;
        sCallBack = null;
        if (callBack != null) {
            callBack.onResult(result);
        }
    }
}
