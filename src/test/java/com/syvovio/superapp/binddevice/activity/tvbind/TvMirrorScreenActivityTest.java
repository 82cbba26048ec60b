/*
 * Drives screen mirroring from TvMirrorScreenActivity through TvMirrorScreenService to the TV.
 * consentToMirroring grants RECORD_AUDIO and accepts the screen-capture prompt, which yields the
 * service's start intent. runMirroring runs the service with that intent until the TV's SRT
 * receiver counts messages. Ending from the float ball's dialog sends ACTION_STOP_MIRROR, which
 * Robolectric only records, so the test hands it to the service itself. Ending from the TV makes
 * the service stop on its own. The service field is shared with tearDown, and a test that destroys
 * the service sets it to null.
 */
package com.syvovio.superapp.binddevice.activity.tvbind;

import static com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.await;
import static com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.floatBall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syvovio.smarthome.R;
import com.syvovio.mmp.castsource.streamers.services.BaseAccessibilityService;
import com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.HomePage;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvMirrorScreenService;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvScreenCastFloatUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.tv.TvStandIn;

/** Mirroring the phone screen to the TV: consent, the foreground service streaming over SRT, the float ball. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvTestSupport.BlockingSleep.class)
public class TvMirrorScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TvStandIn tv;
    private HomePage home;
    /**
     * The running mirroring service; null once a test has destroyed it, so tearDown does not
     * destroy it twice.
     */
    private ServiceController<TvMirrorScreenService> service;

    @Before
    public void setUp() throws Exception {
        TvTestSupport.start();
        tv = TvStandIn.start();
        home = TvTestSupport.openHome();
    }

    @After
    public void tearDown() {
        tv.stop();
        if (service != null) {
            service.destroy();
        }
        // TvScreenCastFloatUtil is reached through getInstance, and its state carries across
        // tests, so any ball left showing is hidden here.
        TvScreenCastFloatUtil.getInstance().hideFloatView();
        home.close();
    }

    private static Intent openMirroring() {
        // tvIp tells the page where the TV listens; the service start carries it on as
        // EXTRA_SERVER_IP.
        return new Intent(RuntimeEnvironment.getApplication(), TvMirrorScreenActivity.class).putExtra("tvIp", TvStandIn.IP);
    }

    /** Mirroring started as the user does it, until the TV shows the picture and the ball is on the home page. */
    private void mirroring() {
        service = TvTestSupport.runMirroring(TvTestSupport.consentToMirroring(openMirroring()));
        // Waits until the SRT link is up, more than ten messages have arrived and the ball is on
        // the home page.
        await(() -> tv.srt.connected && tv.srt.messages > 10 && floatBall(home.activity) != null, "mirroring");
    }

    private static void tap(View view) {
        // A down and an up at the same point, 50 ms apart, with no move between, make a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void phoneScreenIsMirroredToTheTvUntilTheUserEndsIt() {
        Intent start = TvTestSupport.consentToMirroring(openMirroring());
        assertEquals("ACTION_START_MIRROR", start.getAction());
        assertEquals(TvMirrorScreenService.class.getName(), start.getComponent().getClassName());
        // The default is true, so only an explicit false passes: the mirror goes over the network,
        // not USB.
        assertFalse(start.getBooleanExtra("EXTRA_IS_USB", true));
        assertEquals(TvStandIn.IP, start.getStringExtra("EXTRA_SERVER_IP"));

        service = TvTestSupport.runMirroring(start);
        await(() -> tv.srt.connected && tv.srt.messages > 10, "picture on the TV");
        // None of the messages the TV received may be counted as bad.
        assertEquals(0, tv.srt.badMessages);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's foreground notification, looked up by the id it is posted under.
        Notification casting = shadowOf(notifications).getNotification(17769);
        assertEquals("投屏中...", shadowOf(casting).getContentTitle().toString());
        // The notification's first action ends casting.
        assertEquals("结束投屏", casting.actions[0].title.toString());
        await(() -> floatBall(home.activity) != null, "float ball");
        assertTrue(TvScreenCastFloatUtil.getInstance().isCasting());

        tap(floatBall(home.activity));
        // Tapping the ball opens a dialog that asks for confirmation.
        assertTrue(TvTestSupport.dialogText().contains("确认结束投屏"));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        // The ball is removed as soon as the user confirms, before the service stops.
        assertNull(floatBall(home.activity));
        // Confirming starts the service with ACTION_STOP_MIRROR; Robolectric only records the
        // start.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_STOP_MIRROR", stop.getAction());
        // The test delivers the stop to the running service as startId 2, after the first start's
        // 1.
        service.withIntent(stop).startCommand(0, 2);
        // The stop makes the service call stopSelf, which the shadow records.
        await(() -> shadowOf(service.get()).isStoppedBySelf(), "service stops");
        service.destroy();
        service = null;
        // The TV learns that the phone ended the mirror only after the service is gone.
        await(() -> tv.srt.stoppedByPhone, "TV told");
    }

    @Test
    public void tvEndingTheMirrorStopsTheService() throws Exception {
        mirroring();
        // The TV ends the mirror from its side.
        tv.srt.stopMirror();
        await(() -> shadowOf(service.get()).isStoppedBySelf(), "service stops");
        // A TV-side end shows a toast and stops the service without any intent from the test.
        assertEquals("投屏已断开", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        service.destroy();
        service = null;
        await(() -> floatBall(home.activity) == null && !TvScreenCastFloatUtil.getInstance().isCasting(), "ball gone");
    }

    @Test
    public void tvTouchesDriveThePhoneThroughTheAccessibilityService() throws Exception {
        // Created but never bound; the next line makes the call the system makes once the user has
        // enabled the service.
        ServiceController<BaseAccessibilityService> a11y = Robolectric.buildService(BaseAccessibilityService.class).create();
        // the user turned the service on in the system settings: the system connects it
        ReflectionHelpers.callInstanceMethod(a11y.get(), "onServiceConnected");
        ShadowAccessibilityService gestures = shadowOf(a11y.get());
        // Lets dispatchGesture go through, so the shadow records each gesture.
        gestures.setCanDispatchGestures(true);
        try {
            mirroring();
            // The point (960,540) in a 1920 by 1080 frame, its centre, sent as a down and then an
            // up.
            tv.srt.touch(MotionEvent.ACTION_DOWN, 960, 540, 1920, 1080);
            tv.srt.touch(MotionEvent.ACTION_UP, 960, 540, 1920, 1080);
            // One gesture is dispatched per touch event, so there are two.
            await(() -> gestures.getGesturesDispatched().size() == 2, "gestures on the phone");
            assertTrue(BaseAccessibilityService.Companion.isServiceConnected());
        } finally {
            // Destroyed in finally, so the accessibility service's static state does not outlive
            // the test even when an assertion fails.
            a11y.destroy();
        }
        // Destroying the service clears the Companion's last service.
        assertNull(BaseAccessibilityService.Companion.getLastService());
    }

    @Test
    public void refusedPermissionOrConsentStartsNothing() {
        // RECORD_AUDIO is not granted yet, so the page's first request is the permission prompt.
        ActivityController<TvMirrorScreenActivity> noAudio = Robolectric.buildActivity(TvMirrorScreenActivity.class, openMirroring()).setup();
        // the permission prompt: the user denies recording
        shadowOf(noAudio.get()).receiveResult(shadowOf(noAudio.get()).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_CANCELED, new Intent());
        assertTrue(noAudio.get().isFinishing());
        assertEquals("录音未授权，请授权后重试", TvTestSupport.lastToast());
        noAudio.pause().stop().destroy();

        // With audio granted, the first request is the screen-capture prompt instead.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<TvMirrorScreenActivity> noCapture = Robolectric.buildActivity(TvMirrorScreenActivity.class, openMirroring()).setup();
        // Cancelling with no data intent must also finish the page.
        shadowOf(noCapture.get()).receiveResult(shadowOf(noCapture.get()).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_CANCELED, null);
        assertTrue(noCapture.get().isFinishing());
        // A refused capture starts no service.
        assertNull(shadowOf(noCapture.get()).getNextStartedService());
        noCapture.pause().stop().destroy();
    }
}
