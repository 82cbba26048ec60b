/* Stand-in for the vivo push SDK (com.vivo.push.util): the background executor for its tasks. */
package com.vivo.push.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class g {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static ExecutorService a() {
        return EXECUTOR;
    }
}
