/*
 * Follows the app's first start through MainActivity: the launcher intent, the splash, the privacy
 * dialog and its links, what agreeing and disagreeing do, the home page's initData answer, and the
 * update offer once the page has mounted. Each test begins with cleared preferences, a fresh app
 * start and a running cloud server, so the privacy dialog appears on launch. tap clicks a dialog
 * button by its view id. WebPage.exec calls the Cordova bridge the way the page's JavaScript
 * would.
 */
package com.syvovio.superapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.syvovio.base.networkstatus.NetworkStatus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.base.networkstatus.OnNetworkStatusListener;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.view.UpdateTipsDialog;
import com.syvovio.superapp.entry.PolicyDialog;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.Constant;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The home page's asset URL, which the web view loads after the policy is agreed.
     */
    private static final String HOME = "file:///android_asset/www/operation/index.html";

    private CloudServer cloud;

    @Before
    public void freshInstall() {
        // nothing agreed or seen yet; SharedPref is a process singleton that outlives earlier tests in this JVM
        SharedPref.getInstance().clear();
        AppTestSupport.appStart();
        cloud = CloudServer.start();
    }

    @After
    public void noRelease() {
        // Clears any release a test published so that the next test's update check does not see
        // it.
        cloud.state.appRelease = null;
    }

    private static MainActivity launch() throws Exception {
        // The cast holds because the launcher intent resolves to MainActivity, as
        // startsFromLauncher checks.
        return (MainActivity) AppTestSupport.launch().get();
    }

    private static void tap(int id) {
        // Looks the view up through AppTestSupport.find rather than through the activity, since
        // the agree and disagree buttons live in the policy dialog.
        AppTestSupport.find(TextView.class, v -> v.getId() == id).performClick();
    }

    /** The launcher's MAIN / LAUNCHER intent resolves to MainActivity, which starts with the splash over the home page. */
    @Test
    public void startsFromLauncher() throws Exception {
        assertEquals(MainActivity.class.getName(), AppTestSupport.launcherIntent().getComponent().getClassName());

        MainActivity activity = launch();

        assertFalse(activity.isFinishing());
        // The splash is up right after launch, before any consent has been given.
        assertTrue(activity.mSplashAndAdImgView.isShowing());
    }

    /** On the first start the privacy dialog shows its text with two links: the privacy policy and the user agreement. */
    @Test
    public void privacyDialogShowsWithItsLinks() throws Exception {
        MainActivity activity = launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PolicyDialog && dialog.isShowing());
        TextView hint = dialog.findViewById(R.id.policy_hint);
        Spanned text = (Spanned) hint.getText();
        // The hint text is a Spanned with a ClickableSpan over each title; their order in the text
        // puts the privacy policy link first and the user agreement second.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // Clicking the agreement span opens WebViewActivity with the agreement's address in the
        // url extra.
        links[1].onClick(hint);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://static.example/app/protocol/", opened.getStringExtra("url"));
    }

    /** Agreeing keeps the consent, runs getPolicyInit (NetworkStatusManager follows the host's network) and loads the home page. */
    @Test
    public void agreeInitsAndLoadsHomePage() throws Exception {
        MainActivity activity = launch();
        HmCordovaWebView webView = activity.findViewById(R.id.webView);
        List<NetworkStatus> told = new ArrayList<>();
        // Collects every status the manager reports after registration, so that the test can check
        // it heard exactly one.
        OnNetworkStatusListener listener = told::add;
        NetworkStatusManager.getInstance().registerNetworkStatusChangeLisener(listener);

        tap(R.id.policy_agree);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(SharedPref.getInstance().getBoolean("AgreePolicy"));
        assertTrue(SuperApplictacion.getApplication().isInitPolicy);
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Calling onLost on every callback registered with the shadow ConnectivityManager
        // simulates losing the network; agreeing is expected to have registered
        // NetworkStatusManager's callback among them.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onLost(cm.getActiveNetwork());
        }
        // pass(10) lets the status change be delivered before the listener is removed; removing it
        // before the assert keeps it from lingering into later tests.
        AppTestSupport.pass(10);
        NetworkStatusManager.getInstance().unregisterNetworkStatusChangeLisner(listener);
        // A single OFF means the loss was reported once and no other status reached the listener.
        assertEquals("[OFF]", told.toString());
    }

    /** The home page's initData call (INVOKE_GET_DEVICEINFO through the Cordova bridge) answers with the init data. */
    @Test
    public void pageInitDataAnswers() throws Exception {
        MainActivity activity = launch();
        HmCordovaWebView webView = activity.findViewById(R.id.webView);
        tap(R.id.policy_agree);

        // Calls the initData method of ToNativeBridge with the action and returns the parsed
        // answer.
        JSONObject init = (JSONObject) new AppTestSupport.WebPage(webView)
                .exec("ToNativeBridge", "initData", new JSONObject().put("action", "INVOKE_GET_DEVICEINFO"));

        // Nobody is logged in on a fresh install, so auto login is off and userInfo is an empty
        // object.
        assertFalse(init.getBoolean("isAutoLogin"));
        assertEquals(AppUtil.getStatusBarHeight(activity), init.getInt("statusBarHeight"));
        assertEquals("1.0.0", init.getString("appVersion"));
        assertEquals(SuperApplictacion.HOME_UI_KEY, init.getString("operationKey"));
        assertEquals(0, init.getJSONObject("userInfo").length());
    }

    /** Once the guide was seen, the page's mounted call ends the splash, and the update check offers the cloud's newer release. */
    @Test
    public void pageMountedEndsSplashThenUpdateIsOffered() throws Exception {
        CloudState.AppRelease release = new CloudState.AppRelease();
        release.versionCode = 2;
        release.versionName = "1.1.0";
        release.upgradeType = "1";
        release.content = "修复已知问题";
        release.url = "https://static.example/app/SmartHome_2.apk";
        cloud.state.appRelease = release;
        // A stored VERSION_CODE marks the guide as seen, so mounting ends the splash instead of
        // showing the guide; release code 2 has to be above the app's own version code for the
        // dialog to appear.
        SharedPref.getInstance().putInt(Constant.VERSION_CODE, 1);
        MainActivity activity = launch();
        HmCordovaWebView webView = activity.findViewById(R.id.webView);
        tap(R.id.policy_agree);

        // ACTION_WEB_PAGE_MOUNTED sent through sendDataToNative is what ends the splash and starts
        // the update check.
        new AppTestSupport.WebPage(webView).exec("ToNativeBridge", "sendDataToNative",
                new JSONObject().put("action", "ACTION_WEB_PAGE_MOUNTED"));

        // The update check goes to the cloud asynchronously, so the test polls until the update
        // dialog is the latest one.
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateTipsDialog);
        assertFalse(activity.mSplashAndAdImgView.isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // V followed by the release's versionName, 1.1.0.
        assertEquals("版本：V1.1.0", ((TextView) update.findViewById(R.id.tv_update_version)).getText().toString());
    }

    /** Disagreeing closes the app: nothing is kept, getPolicyInit does not run and no page loads. */
    @Test
    public void disagreeClosesApp() throws Exception {
        MainActivity activity = launch();
        HmCordovaWebView webView = activity.findViewById(R.id.webView);

        tap(R.id.policy_disagree);

        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(SharedPref.getInstance().getBoolean("AgreePolicy"));
        assertFalse(SuperApplictacion.getApplication().isInitPolicy);
        // The web view has no URL at all, because loading the home page waits for consent.
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }
}
