/* Stand-in for the vivo push SDK (com.vivo.push): the call-rate check used by d.b. */
package com.vivo.push;

import android.os.SystemClock;

public final class m {
    private static final long MIN_INTERVAL_MILLIS = 2000L;
    private static final m INSTANCE = new m();

    private m() {
    }

    public static m a() {
        return INSTANCE;
    }

    /** True when the last accepted call (an elapsedRealtime stamp, 0 for never) is long enough ago. */
    public static boolean a(long lastCallMillis) {
        return lastCallMillis == 0L || SystemClock.elapsedRealtime() - lastCallMillis >= MIN_INTERVAL_MILLIS;
    }
}
