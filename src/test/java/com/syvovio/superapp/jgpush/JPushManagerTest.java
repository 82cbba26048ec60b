/*
 * Drives JPushReceiver through JPushMessageReceiver.deliverNotificationOpened, using a
 * NotificationMessage whose notificationExtras holds the JSON payload. While a user is logged in,
 * the alias is "pro" plus the user's cid, and logout clears it. A tap is routed by the app's
 * state. In the foreground, the page above home is closed and nativeMessageClickTo is called. When
 * the app is not running (only the :pushcore process listed), MainActivity is started with
 * IS_START_PUSH_BAR and the payload, which the new home page passes on after its page reports it
 * has mounted. In the background, MainActivity is started single-top with the payload.
 */
package com.syvovio.superapp.jgpush;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;

import com.syvovio.jiguanglib.JPushReceiver;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.main.WebViewActivity;
import com.syvovio.superapp.usercenter.UserCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;
import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** JPush as the SDK delivers it to JPushReceiver: the alias set at login and the routing of a tapped notification. */
@RunWith(RobolectricTestRunner.class)
public class JPushManagerTest {

    /**
     * Builds a message with only the extras set, leaving its other fields at their defaults.
     */
    static NotificationMessage message(String extras) {
        NotificationMessage m = new NotificationMessage();
        m.notificationExtras = extras;
        return m;
    }

    /**
     * Delivers to the application context, as a broadcast would, not to any activity.
     */
    static void tap(String extras) {
        JPushMessageReceiver.deliverNotificationOpened(RuntimeEnvironment.getApplication(), JPushReceiver.class, message(extras));
    }

    @Test
    public void aliasIsProAndTheUsersCidWhileLoggedIn() throws Exception {
        CloudServer server = cloud();
        MainActivity main = home();
        CloudState.User user = login(server);
        // Asserted without waiting, so the alias is set during login itself.
        assertEquals("pro" + user.cid, JPushInterface.boundAlias());

        UserCenter.getInstance().loginOut(main, false, true);
        assertNull(JPushInterface.boundAlias());
    }

    @Test
    public void tapWhileTheAppIsInFrontTellsTheHomePage() throws Exception {
        CloudServer server = cloud();
        MainActivity main = home();
        login(server);
        Activity onTop = open(WebViewActivity.class, new Intent().putExtra("url", "file:///android_asset/www/operation/index.html"));

        tap("{\"type\":\"alarm\",\"msgId\":\"88\"}");

        // Checked right after the tap without waiting, so the page above home is closed
        // synchronously.
        assertTrue(onTop.isFinishing());
        await(() -> loaded(main).contains("nativeMessageClickTo"));
        assertTrue(loaded(main).contains("\"msgId\":\"88\""));
    }

    @Test
    public void tapWithTheAppNotRunningStartsTheHomeScreenWhichHandsTheMessageToItsPage() throws Exception {
        CloudServer server = cloud();
        home();
        login(server);
        Application app = RuntimeEnvironment.getApplication();
        // the receiver's broadcast started only JPush's own process
        ActivityManager.RunningAppProcessInfo pushcore = new ActivityManager.RunningAppProcessInfo();
        // With only ":pushcore" listed, the receiver finds no main app process running.
        pushcore.processName = app.getPackageName() + ":pushcore";
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(pushcore));

        tap("{\"type\":\"alarm\",\"msgId\":\"89\"}");

        // Started from the application context, because no activity is in front.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("IS_START_PUSH_BAR", false));
        assertEquals("89", new JSONObject(start.getStringExtra("EXTRA_PUSH_BAR_DATA")).getString("msgId"));

        // Builds a fresh MainActivity from that intent, as a cold launch would.
        MainActivity launched = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        init(launched, "{\"action\":\"INVOKE_GET_DEVICEINFO\"}");
        // The message goes to the page only after its start-up message and this mounted event, so
        // both are sent before the wait.
        send(launched, "{\"action\":\"ACTION_WEB_PAGE_MOUNTED\"}");
        await(() -> loaded(launched).contains("nativeMessageClickTo"));
    }

    @Test
    public void tapWithTheAppInBackgroundBringsTheHomeScreenBack() throws Exception {
        CloudServer server = cloud();
        ActivityController<MainActivity> home = homeScreen();
        login(server);
        // pause then stop sends the home screen to the background while keeping it alive.
        home.pause().stop();

        tap("{\"type\":\"alarm\",\"msgId\":\"90\"}");

        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // SINGLE_TOP lets the stopped home screen be reused rather than a second one being
        // created.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertEquals("90", new JSONObject(start.getStringExtra("EXTRA_PUSH_BAR_DATA")).getString("msgId"));
    }
}
