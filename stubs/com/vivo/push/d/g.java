/* Stand-in for the vivo push SDK (com.vivo.push.d): the parameters of a notification-guide request. */
package com.vivo.push.d;

final class g {
    final long delayMillis;
    final String requestId;
    final boolean nightMode;

    g(String requestId, boolean nightMode) {
        this(0L, requestId, nightMode);
    }

    g(long delayMillis, String requestId, boolean nightMode) {
        this.delayMillis = delayMillis;
        this.requestId = requestId;
        this.nightMode = nightMode;
    }
}
