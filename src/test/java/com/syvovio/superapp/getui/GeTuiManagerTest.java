/*
 * Drives GeTuiIntentService through the SDK's delivery calls: a client id arriving, and
 * notification clicks carrying a JSON payload. The alias tests check that "pro" plus the user's
 * cid is bound once both a login and a client id exist, in either order, and unbound at logout.
 * The tap tests check that an alarm payload reaches the home page as a nativeMessageClickTo call,
 * whether it comes through GeTui or as the "payload" extra of a new intent. A "yjtp" payload
 * instead opens TvMirrorScreenActivity for the TV's IP.
 */
package com.syvovio.superapp.getui;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTNotificationMessage;
import com.syvovio.gettuilib.GeTuiIntentService;
import com.syvovio.superapp.binddevice.activity.tvbind.TvMirrorScreenActivity;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.main.WebViewActivity;
import com.syvovio.superapp.usercenter.UserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.tv.TvStandIn;

/** GeTui push as the SDK delivers it to GeTuiIntentService: the client id, alias binding at login, notification taps. */
@RunWith(RobolectricTestRunner.class)
public class GeTuiManagerTest {

    /**
     * Shared alarm payload; its msgId 77 is what the home page's JS call is checked for.
     */
    private static final String ALARM = "{\"type\":\"alarm\",\"msgId\":\"77\"}";

    @Test
    public void loggedInUserIsBoundAsAliasOnceTheClientIdIsKnown() throws Exception {
        CloudServer server = cloud();
        MainActivity main = home();
        // Here the client id arrives before the login.
        GTIntentService.deliverClientId(RuntimeEnvironment.getApplication(), GeTuiIntentService.class, "gt-client-1");

        CloudState.User user = login(server);
        // Binding completes asynchronously, so it is awaited.
        await(() -> ("pro" + user.cid).equals(PushManager.getInstance().boundAlias()));

        UserCenter.getInstance().loginOut(main, false, true);
        // After logout the alias is cleared at once, so it is asserted without waiting.
        assertNull(PushManager.getInstance().boundAlias());
    }

    @Test
    public void userWhoLoggedInBeforeTheClientIdIsBoundWhenItArrives() throws Exception {
        CloudServer server = cloud();
        home();
        // Clears any alias left from the app's start-up, so the null check below reflects only
        // this test.
        PushManager.getInstance().unBindAlias(null, PushManager.getInstance().boundAlias(), false);
        // A null client id leaves the service without one, so the login that follows has nothing
        // to bind with.
        GTIntentService.deliverClientId(RuntimeEnvironment.getApplication(), GeTuiIntentService.class, null);
        CloudState.User user = login(server);
        // Lets 1.5 s pass so that a binding, if one were made, would show before the check that
        // none was.
        pass(1500);
        assertNull(PushManager.getInstance().boundAlias());

        // The client id arrives after the login, and the user already logged in is bound then.
        GTIntentService.deliverClientId(RuntimeEnvironment.getApplication(), GeTuiIntentService.class, "gt-client-2");
        await(() -> ("pro" + user.cid).equals(PushManager.getInstance().boundAlias()));
    }

    @Test
    public void tapBringsTheHomePageBackWithTheMessage() throws Exception {
        cloud();
        MainActivity main = home();
        // A web page above the home screen, so the test can see the tap close it.
        Activity onTop = open(WebViewActivity.class, new Intent().putExtra("url", "file:///android_asset/www/operation/index.html"));

        GTIntentService.deliverNotificationClicked(main, GeTuiIntentService.class, new GTNotificationMessage("告警", "门未关", ALARM));
        // A short pass lets the tap's posted work run before the finishing check.
        pass(100);

        assertTrue(onTop.isFinishing());
        await(() -> loaded(main).contains("nativeMessageClickTo"));
        assertTrue(loaded(main).contains("\"msgId\":\"77\""));
    }

    @Test
    public void vendorChannelTapComesAsThePayloadOfTheHomeScreensIntent() throws Exception {
        cloud();
        ActivityController<MainActivity> controller = homeScreen();
        MainActivity main = controller.get();
        // newIntent hands the running MainActivity an intent carrying the payload extra, as a
        // vendor channel's tap would.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("payload", ALARM));

        await(() -> loaded(main).contains("nativeMessageClickTo"));
    }

    @Test
    public void castTapOpensMirroringWhenTheTvAnswers() throws Exception {
        cloud();
        TvStandIn tv = TvStandIn.start();
        try {
            // Granted before the tap, so the cast flow is not stopped at a permission request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            MainActivity main = home();

            GTIntentService.deliverNotificationClicked(main, GeTuiIntentService.class, new GTNotificationMessage("投屏", "",
                    "{\"type\":\"yjtp\",\"ip\":\"" + TvStandIn.IP + "\",\"wifiMac\":\"" + tv.mac + "\",\"wifiName\":\"HomeWifi\"}"));

            // The TV answers asynchronously, so the test waits for the first started activity.
            await(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent mirror = shadowOf(main).getNextStartedActivity();
            assertEquals(TvMirrorScreenActivity.class.getName(), mirror.getComponent().getClassName());
            assertEquals(TvStandIn.IP, mirror.getStringExtra("tvIp"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the TV running for later
            // tests.
            tv.stop();
        }
    }
}
