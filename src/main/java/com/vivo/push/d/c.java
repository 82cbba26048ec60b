/*
 * Runnable posted by b's call without a delay. When run, it repeats b.access$3500, reports any
 * nonzero code to the listener and stops. Otherwise it builds a request from v.a() and
 * w.a(activity) and submits it with callback d, which wraps this runnable.
 */
package com.vivo.push.d;

import android.app.Activity;

import com.vivo.push.IPushActionListener;
import com.vivo.push.util.v;
import com.vivo.push.util.w;

final class c implements Runnable {
    final b c;
    final Activity a;
    final IPushActionListener b_3;

    c(b manager, Activity activity, IPushActionListener listener) {
        c = manager;
        a = activity;
        b_3 = listener;
    }

    @Override
    public final void run() {
        int state = b.access$3500(a);
        if (state != 0) {
            b_3.onStateChanged(state);
            return;
        }
        boolean activityResult = w.a(a);
        a request = new a(new g(v.a(), activityResult));
        d callback = new d(this);
        com.vivo.push.restructure.request.b pushRequest = new com.vivo.push.restructure.request.b<>(request, callback, 3000L);
        com.vivo.push.restructure.request.d.a().a(pushRequest);
    }
}
