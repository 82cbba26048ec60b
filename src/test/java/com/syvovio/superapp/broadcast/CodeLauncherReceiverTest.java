/*
 * Checks CodeLauncherReceiver by two routes. broadcast() resolves an intent against the manifest's
 * receiver filters through the package manager and calls each match's onReceive directly. One step
 * instead calls the receiver with no filter in between. The tests then look at the static
 * SuperApplictacion.sShowLog flag and at the next activity started from the application. sShowLog
 * is process-wide, so logOff resets it after each test.
 */
package com.syvovio.superapp.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The dialer's secret code *#*#5550100000#*#* (and the app's own code action) turns logging on and opens the app. */
@RunWith(RobolectricTestRunner.class)
public class CodeLauncherReceiverTest {

    @After
    public void logOff() {
        // Without this reset, a test that turned logging on would leave it on for the next test.
        SuperApplictacion.sShowLog = false;
    }

    /**
     * The system hands the broadcast to the manifest receivers whose filter matches (Robolectric's own
     * broadcast delivery drops the filters' data part, so the match is asked of the package manager).
     */
    private static boolean broadcast(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo r : receivers) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // True when some filter matched. The tests use false to show that a code is turned away
        // before any receiver runs.
        return !receivers.isEmpty();
    }

    @Test
    public void secretCodeTurnsLoggingOnAndOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The code travels as the host part of an android_secret_code URI.
        assertTrue(broadcast(new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://5550100000"))));

        assertTrue(SuperApplictacion.sShowLog);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Exactly these two flags: the app opens in a new task that replaces any existing one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void appCodeActionWorksTheSameButOtherCodesDoNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse("other codes never reach the app",
                broadcast(new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://1234"))));
        // Called directly, the receiver skips the manifest filter. With 1234 it still neither
        // turns logging on nor starts anything, so it checks the code itself.
        new CodeLauncherReceiver().onReceive(app,
                new Intent("com.syvovio.smarthome.action.CODE_LAUNCHER", Uri.parse("android_secret_code://1234")));
        assertFalse(SuperApplictacion.sShowLog);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The app's own action with the right code passes the manifest filter just as the dialer's
        // action does.
        assertTrue(broadcast(new Intent("com.syvovio.smarthome.action.CODE_LAUNCHER", Uri.parse("android_secret_code://5550100000"))));
        assertTrue(SuperApplictacion.sShowLog);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
