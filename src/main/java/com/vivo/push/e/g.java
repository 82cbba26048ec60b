/*
 * Runnable that calls d.access$3500 with the value 3, an empty profile id and its callback.
 */
package com.vivo.push.e;

import com.vivo.push.restructure.request.IPushRequestCallback;
import com.vivo.push.util.t;

final class g implements Runnable {
    final d b;
    final IPushRequestCallback a;

    g(d manager, IPushRequestCallback callback) {
        b = manager;
        a = callback;
    }

    @Override
    public final void run() {
        t.b("delete all profileIds");
        d.access$3500(b, "", a, 3);
    }
}
