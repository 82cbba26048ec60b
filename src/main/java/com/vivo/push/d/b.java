/*
 * Singleton, created on first use, that gates a guide-dialog request. A call with a null listener
 * does nothing. Otherwise it posts runnable c, or e when a delay is given, to an executor. Both
 * runnables call access$3500 before building and submitting a request. The delayed form also
 * rejects calls that m.a judges too close to the last accepted one and reports 1002.
 */
package com.vivo.push.d;

import android.app.Activity;
import android.os.SystemClock;

import com.vivo.push.IPushActionListener;
import com.vivo.push.m;
import com.vivo.push.restructure.a_2;
import com.vivo.push.util.t;

public final class b {
    /**
     * elapsedRealtime of the last accepted delayed call, or 0 before any call is accepted.
     */
    private long a_4 = 0L;

    private b() {
    }

    b(byte ignored) {
        this();
    }

    // Returns 0 when the guide may be shown, otherwise the state code to report.
    static int access$3500(Activity activity) {
        boolean visible = activity != null && !activity.isFinishing() && activity.getWindow() != null
                && activity.getWindow().getDecorView() != null
                && activity.getWindow().getDecorView().getVisibility() == 0;
        // The checks run in order, so an invisible activity yields 8105 even when the later checks
        // would also fail.
        if (!visible) {
            return 8105;
        }
        if (!a_2.a().g().a(16384)) {
            return 8106;
        }
        if (a_2.a().f().b(activity)) {
            return 8107;
        }
        return 0;
    }

    public static b a() {
        return a.a;
    }

    public final void a(Activity activity, IPushActionListener listener) {
        if (listener == null) {
            return;
        }
        com.vivo.push.util.g.a().execute(new c(this, activity, listener));
    }

    public final void a(Activity activity, IPushActionListener listener, long delayMillis) {
        if (listener == null) {
            return;
        }
        m.a();
        if (!m.a(a_4)) {
            t.c("NotifyGuideDialogManage", "tryShowGuideDialog: isCallingTooQuick, return");
            listener.onStateChanged(1002);
            return;
        }
        // Stamped only after the check passes, so a rejected call does not move the window
        // forward.
        a_4 = SystemClock.elapsedRealtime();
        com.vivo.push.util.g.a().execute(new e(this, activity, listener, delayMillis));
    }

    private static final class a {
        private static final b a = new b((byte) 0);
    }
}
