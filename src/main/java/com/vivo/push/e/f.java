/*
 * Runnable that hands its profile id and callback to d.access$3500 with the value 2; e passes 1
 * and g passes 3.
 */
package com.vivo.push.e;

import com.vivo.push.restructure.request.IPushRequestCallback;
import com.vivo.push.util.t;

final class f implements Runnable {
    final d c;
    final String a;
    final IPushRequestCallback b;

    f(d manager, String profileId, IPushRequestCallback callback) {
        c = manager;
        a = profileId;
        b = callback;
    }

    @Override
    public final void run() {
        t.b("delete profileId");
        d.access$3500(c, a, b, 2);
    }
}
