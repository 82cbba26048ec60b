/* Stand-in for LoadedApkHuaWei (com.llew.huawei.verifier): the hook works around a Huawei ROM limit on
   registered receivers; this stand-in installs nothing and never calls back. */
package com.llew.huawei.verifier;

import android.app.Application;

public final class LoadedApkHuaWei {

    private LoadedApkHuaWei() {
    }

    public static void hookHuaWeiVerifier(Application application, TooManyBroadcastCallback callback) {
    }

    /** Told how many receivers are registered out of the total the ROM allows. */
    public interface TooManyBroadcastCallback {
        void tooManyBroadcast(int registerCount, int totalCount);
    }
}
