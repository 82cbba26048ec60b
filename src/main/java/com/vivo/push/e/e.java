/*
 * Runnable that hands its profile id and callback to d.access$3500 with the value 1; its siblings
 * f and g pass 2 and 3.
 */
package com.vivo.push.e;

import com.vivo.push.restructure.request.IPushRequestCallback;
import com.vivo.push.util.t;

final class e implements Runnable {
    final d c;
    final String a;
    final IPushRequestCallback b;

    e(d manager, String profileId, IPushRequestCallback callback) {
        c = manager;
        a = profileId;
        b = callback;
    }

    @Override
    public final void run() {
        t.b("add profileId");
        d.access$3500(c, a, b, 1);
    }
}
