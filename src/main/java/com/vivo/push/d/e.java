/*
 * Runnable posted by b's delayed call. It follows the same flow as c: it rechecks the state and
 * reports any nonzero code. It then passes the stored delay to g first, followed by v.a() and
 * w.a(activity), and uses callback f, which wraps this runnable.
 */
package com.vivo.push.d;

import android.app.Activity;

import com.vivo.push.IPushActionListener;
import com.vivo.push.util.v;
import com.vivo.push.util.w;

final class e implements Runnable {
    final b d_3;
    final Activity a;
    final IPushActionListener b_3;
    /**
     * The delay is handed to g unchanged; b does not check its value.
     */
    final long c;

    e(b manager, Activity activity, IPushActionListener listener, long delayMillis) {
        d_3 = manager;
        a = activity;
        b_3 = listener;
        c = delayMillis;
    }

    @Override
    public final void run() {
        int state = b.access$3500(a);
        if (state != 0) {
            b_3.onStateChanged(state);
            return;
        }
        boolean activityResult = w.a(a);
        a request = new a(new g(c, v.a(), activityResult));
        f callback = new f(this);
        com.vivo.push.restructure.request.b pushRequest = new com.vivo.push.restructure.request.b<>(request, callback, 3000L);
        com.vivo.push.restructure.request.d.a().a(pushRequest);
    }
}
