/*
 * Static helpers that drive the login flows under Robolectric. startCloud and restart clear the
 * app's static singletons and the net layer before a CloudServer starts, so each test begins as a
 * fresh process would. Screens are reached through the intents the app started (next consumes
 * Robolectric's started-activity queue) and are then driven through the shown BaseFragment's
 * views, the latest dialog and the main looper, which pass and await run forward. The outside
 * parties are played by feeding results into GYManager, codes into CloudState, and a built intent
 * into WXEntryActivity. Home and Recorder play the H5 page: Home calls the ToNativeBridge plugin
 * and records CommonEvents from the bus, and Recorder keeps the plugin's answer.
 */
package com.syvovio.superapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elvalio.net.HttpNetWork;
import com.elvalio.net.NetTests;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyPreloginResult;
import com.hm.logutil.HmLogUtil;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.smarthome.R;
import com.syvovio.smarthome.wxapi.WXEntryActivity;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.login.fragment.BaseFragment;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.usercenter.HeardPictuere;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.eventbus.BusProvider;
import com.syvovio.superapp.binddevice.bean.CommonEvent;
import com.blankj.rxbus.RxBus;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.cloud.CloudState.User;

/**
 * Shared steps of the login tests: a fresh app with the cloud stand-in, the home page's bridge, the login screens
 * driven as a user drives them (typing, tapping, the consent dialog, the slider, the number keyboard), and the
 * outside parties the tests play (the SMS inbox, GeTui's one-key SDK, WeChat).
 */
public class LoginTests {
    /**
     * Package name that installWechat registers, and that wechatRequestScope and wechatAuthorizes
     * match against started intents and the message's app package.
     */
    public static final String WECHAT = "com.tencent.mm";

    /**
     * Starts the cloud stand-in and the net layer as the app does at start. The login singletons outlive a test in
     * this JVM, so they are dropped, as a new process would start without them.
     */
    public static CloudServer startCloud() throws Exception {
        // Singletons are dropped before the cloud and the app start, so appStart builds new ones
        // instead of reusing an earlier test's; the clock is synced only after the net layer is
        // up.
        restart();
        CloudServer server = CloudServer.start();
        AppTestSupport.appStart();
        NetTests.syncClock(server);
        return server;
    }

    /** The app's process ends and starts again: its singletons are gone, its saved settings stay. */
    public static void restart() throws Exception {
        // Each pair names a class and its static instance field, which is cleared through
        // reflection; if a field is renamed, getDeclaredField throws NoSuchFieldException and
        // every test that calls restart fails until the pair is updated.
        for (String[] singleton : new String[][]{{LoginManager.class.getName(), "sInstance"},
                {UserCenter.class.getName(), "sInstance"}, {HeardPictuere.class.getName(), "mHeardPictuere"},
                {NetworkStatusManager.class.getName(), "sInstance"}}) {
            Field f = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // HttpNetWork's own instance is not in the list above and is kept, so its login user and
        // safe time stamp are cleared one by one, along with the online flag.
        UserCenter.isUserOnline = false;
        HttpNetWork.getInstance().userInfo = null;
        HttpNetWork.getInstance().mSafeTimeStamp = 0;
        // Overwrites whatever pre-login result an earlier test delivered with a failed one (code
        // -1 and no result).
        GYManager.deliverPreLoginResult(false, new GYResponse(-1, "{}", null), null);
    }

    /** Idles the main looper (and lets background replies arrive) until done or 10 s have passed. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        NetTests.await(done);
    }

    /** Lets the main looper run for the given time (timers, delayed posts). */
    public static void pass(long millis) {
        // Advances the looper's virtual clock, so timers due within millis fire without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A registered user (password "secret12") who has logged in on this phone with his password. */
    public static User loggedIn(CloudServer server, String phone) throws InterruptedException {
        // An existing account for the phone is reused, otherwise the cloud creates one; either way
        // its password is set to secret12 so that the login below matches.
        User user = server.state.userByPhone(phone) != null ? server.state.userByPhone(phone) : server.state.newUser(phone);
        user.password = "secret12";
        // A one-element array serves as the flag because the callback lambda can only capture
        // effectively final locals; await polls it while the looper runs.
        boolean[] done = new boolean[1];
        UserCenter.getInstance().login(phone, "secret12", response -> done[0] = true);
        await(() -> done[0]);
        // The callback only shows that a reply came; isUserOnline is what shows that the login
        // succeeded.
        assertTrue(UserCenter.isUserOnline);
        return user;
    }

    /** A user who has logged in on this phone with an SMS code. */
    public static User smsLoggedIn(CloudServer server, String phone) throws InterruptedException {
        boolean[] done = new boolean[1];
        UserCenter.getInstance().getSmsCode(phone, response -> done[0] = true);
        await(() -> done[0]);
        // The flag is reset before the second request; otherwise the await after it would return
        // at once because of the first reply.
        done[0] = false;
        // sms waits for the code CloudState recorded for this phone, so the login uses exactly the
        // code the cloud sent.
        UserCenter.getInstance().loginByPhoneSmsCode(phone, sms(phone), response -> done[0] = true);
        await(() -> done[0]);
        assertTrue(UserCenter.isUserOnline);
        return server.state.userByPhone(phone);
    }

    // ---- the home page ----

    /** The home page with its H5 bridge, privacy policy already agreed. */
    public static class Home {
        public final MainActivity activity;
        /**
         * Taken from the web view's Cordova plugin manager, so send and initData call the same
         * plugin instance that the page's JavaScript reaches.
         */
        private final ToNativeBridge bridge;
        /**
         * Every CommonEvent posted on the bus since this Home was built, in arrival order; events
         * posted before the subscription are not here.
         */
        private final List<CommonEvent> events = new ArrayList<>();

        Home(MainActivity activity) throws Exception {
            this.activity = activity;
            HmCordovaWebView web = activity.findViewById(R.id.webView);
            // mCordovaWebViewImpl is private to HmCordovaWebView, hence reflection; the plugin is
            // looked up by the same name the page passes to cordova.exec.
            Field f = HmCordovaWebView.class.getDeclaredField("mCordovaWebViewImpl");
            f.setAccessible(true);
            bridge = (ToNativeBridge) ((CordovaWebView) f.get(web)).getPluginManager().getPlugin("ToNativeBridge");
            // what the home activity forwards to its page (MainActivity.onCommonEvent)
            BusProvider.getBus().subscribe(this, new RxBus.Callback<CommonEvent>() {
                @Override
                public void onEvent(CommonEvent event) {
                    events.add(event);
                }
            });
        }

        /** The data of the last event of this name the page was told of, null while none was. */
        public Object told(String action) {
            // Walks backward so that, when an action was posted several times, the latest data
            // wins: events A(1), B, A(2) give told("A") = 2.
            for (int i = events.size() - 1; i >= 0; i--) {
                if (action.equals(events.get(i).getActionName())) {
                    return events.get(i).getData();
                }
            }
            return null;
        }

        /** The page sends an action (cordova.exec(.., "ToNativeBridge", "sendDataToNative", [json])). */
        public Recorder send(String json) throws Exception {
            // A new Recorder for each call, so each answer is read from the call that produced it.
            Recorder page = new Recorder();
            bridge.execute("sendDataToNative", new JSONArray().put(new JSONObject(json)), page);
            // Gives answers and events posted to the main looper time to arrive before the caller
            // reads them.
            pass(100);
            return page;
        }

        /** The page asks for its start data (initData INVOKE_GET_DEVICEINFO). */
        public JSONObject initData() throws Exception {
            Recorder page = new Recorder();
            bridge.execute("initData", new JSONArray().put(new JSONObject().put("action", "INVOKE_GET_DEVICEINFO")), page);
            // The message is read right after execute with no looper run, so this relies on the
            // bridge answering initData at once; a null message makes the JSONObject constructor
            // throw.
            return new JSONObject(page.message());
        }
    }

    public static Home home() throws Exception {
        // Saved before launch, so MainActivity starts with the agreement already stored.
        SharedPref.getInstance().putBoolean("AgreePolicy", true);
        MainActivity main = (MainActivity) AppTestSupport.launch().get();
        // Runs the start-up work the activity posted before Home is built and looks up its bridge.
        pass(500);
        return new Home(main);
    }

    // ---- the login screen ----

    /** The login screen the app opened last, opened for real. */
    public static LoginActivity openStartedLogin() throws InterruptedException {
        // The intent the app actually started is used, so any extras the app set reach the screen
        // built from it.
        Intent intent = next(LoginActivity.class.getName());
        loginScreen = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        pass(300);
        return loginScreen.get();
    }

    /**
     * The controller of the last screen opened by openStartedLogin; it is null until then and
     * replaced on each call, so closeLogin always ends the latest one.
     */
    private static ActivityController<LoginActivity> loginScreen;

    /** The system takes the finished login screen down. */
    public static void closeLogin() {
        // Robolectric does not run the lifecycle when an activity calls finish, so the finish is
        // asserted here and pause, stop and destroy are then driven by hand.
        assertTrue(loginScreen.get().isFinishing());
        loginScreen.pause().stop().destroy();
        pass(100);
    }

    /** The next screen the app started of the given class; others started before it are passed over. */
    public static Intent next(String className) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            // Each poll drains the started-activity queue; intents of other classes are consumed
            // and lost, so a later call to next cannot find them.
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        // await returns after its time limit even when nothing matched, so a missing screen has to
        // be reported here.
        if (found[0] == null) {
            fail("not started: " + className);
        }
        return found[0];
    }

    /** The SMS login screen, opened the way LoginManager opens it. */
    public static LoginActivity smsLoginScreen() throws InterruptedException {
        // Started from the application context; openStartedLogin then takes the resulting intent
        // from the started-activity queue and builds the screen from it.
        LoginManager.getInstance().gotoSmsLogin(RuntimeEnvironment.getApplication());
        return openStartedLogin();
    }

    /** The login page on show. */
    public static BaseFragment shown(LoginActivity activity) {
        // The first fragment, in the manager's order, that is not hidden and is a BaseFragment;
        // null when there is none, which view and text then turn into a NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f instanceof BaseFragment) {
                return (BaseFragment) f;
            }
        }
        return null;
    }

    public static void assertShown(Class<?> page, LoginActivity activity) {
        BaseFragment shown = shown(activity);
        // Simple names are compared so that a failure prints readable page names, with null when
        // no page is shown.
        assertEquals(page.getSimpleName(), shown == null ? null : shown.getClass().getSimpleName());
    }

    public static View view(LoginActivity activity, int id) {
        // requireView throws while the page has no view yet, so a lookup fails right away instead
        // of returning null.
        return shown(activity).requireView().findViewById(id);
    }

    public static String text(LoginActivity activity, int id) {
        View v = view(activity, id);
        // An id that names a container rather than a TextView is read through its tv_error_tip
        // child; a view with neither makes getText throw on null.
        TextView text = v instanceof TextView ? (TextView) v : v.findViewById(R.id.tv_error_tip);
        return String.valueOf(text.getText());
    }

    /** The text of a LoginEditView of the shown page. */
    public static String input(LoginActivity activity, int loginEditId) {
        // The id names a LoginEditView wrapper, and the actual EditText is its et_input child.
        return String.valueOf(((EditText) view(activity, loginEditId).findViewById(R.id.et_input)).getText());
    }

    /** Types into a LoginEditView of the shown page. */
    public static void type(LoginActivity activity, int loginEditId, String text) {
        EditText input = view(activity, loginEditId).findViewById(R.id.et_input);
        // setText runs the field's text watchers once for the whole text, not once per key as real
        // typing would.
        input.setText(text);
    }

    public static void tap(LoginActivity activity, int id) {
        View v = view(activity, id);
        // isShown also checks every ancestor's visibility, so a button inside a hidden page or
        // layout cannot be tapped; the failure message names the id by its resource entry name.
        assertTrue("cannot tap " + activity.getResources().getResourceEntryName(id), v.isShown() && v.isEnabled());
        v.performClick();
        pass(100);
    }

    /** The text of an error tip of the shown page, null while it is hidden. */
    public static String tip(LoginActivity activity, int errorTipId) {
        // A hidden tip reads as null, so a test can assert both that a tip is absent and what a
        // shown tip says.
        return visible(activity, errorTipId) ? text(activity, errorTipId) : null;
    }

    public static boolean visible(LoginActivity activity, int id) {
        return view(activity, id).getVisibility() == View.VISIBLE;
    }

    /** The dialog on show. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so it must also be showing; showing checks
        // the same thing without failing.
        assertTrue("no dialog on show", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** The text of a view of the dialog on show. */
    public static String dialogText(int id) {
        return String.valueOf(((TextView) dialog().findViewById(id)).getText());
    }

    /** Whether a dialog holding this view is on show. */
    public static boolean showing(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Unlike dialog, this never fails: it is false when there is no dialog, when it is
        // dismissed or when it lacks the view, which lets await poll on it.
        return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
    }

    /** Taps "agree" on the privacy dialog on show. */
    public static void agreePrivacy() {
        dialog().findViewById(R.id.policy_agree).performClick();
        pass(100);
    }

    /** Drags the slide-verify thumb to the end and lets the dialog close. */
    public static void slide() throws InterruptedException {
        // Waits because the slider can appear after the tap that asked for it has returned, for
        // example right after askSmsCode agrees to the terms.
        await(() -> showing(R.id.slide_verify_view));
        Dialog dialog = dialog();
        // Runs the looper once more before the bar's size is read, so the dialog's pending work
        // has run.
        pass(100);
        View bar = dialog.findViewById(R.id.slide_verify_view);
        // A drag along the bar's middle: down at x = 1, then a move and an up at the full width,
        // 50 ms apart; on a bar 600 pixels wide the thumb goes from 1 to 600.
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        // 1100 ms of looper time covers the dialog's close and the work the app does after it.
        pass(1100);
    }

    /** Keys digits in on the page's number keyboard. */
    public static void keyIn(LoginActivity activity, String digits) {
        // Each index equals its digit, so keys[c - '0'] maps '7' to key_7; digits must hold only 0
        // to 9, since any other character gives an index outside the array.
        int[] keys = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
                R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};
        View keyboard = view(activity, R.id.view_keyboard);
        for (char c : digits.toCharArray()) {
            keyboard.findViewById(keys[c - '0']).performClick();
        }
        pass(100);
    }

    /** Types a phone number on the shown page, taps "get code", agrees to the terms if asked, slides. */
    public static void askSmsCode(LoginActivity activity, String phone) throws InterruptedException {
        type(activity, R.id.et_phone_number, phone);
        tap(activity, R.id.btn_get_sms);
        // The terms dialog is handled only if it appears; slide then waits for the slider in
        // either case.
        await(() -> showing(R.id.policy_agree) || showing(R.id.slide_verify_view));
        if (showing(R.id.policy_agree)) {
            agreePrivacy();
        }
        slide();
    }

    /** Waits for the SMS code the phone receives next and keys it in. */
    public static void keyInSms(LoginActivity activity, String phone) throws InterruptedException {
        keyIn(activity, sms(phone));
    }

    /** The SMS code the phone received last (waits for one). */
    public static String sms(String phone) throws InterruptedException {
        // lastSmsCode is static state in CloudState, looked up per phone; the await ends at once
        // if a code was already recorded earlier in the test.
        await(() -> CloudState.lastSmsCode(phone) != null);
        String code = CloudState.lastSmsCode(phone);
        // await gives up after its time limit without failing, so this assertion is what reports
        // that no code came.
        assertNotNull("no SMS reached " + phone, code);
        return code;
    }

    /** A code that is not the one sent. */
    public static String wrongCode(String phone) throws InterruptedException {
        // Any code other than the one sent will do: a sent 000000 gives 111111, and any other sent
        // code gives 000000.
        return "000000".equals(sms(phone)) ? "111111" : "000000";
    }

    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast's view is cast to TextView; null is returned while no toast has been shown.
        return toast == null ? null : String.valueOf(((TextView) toast.getView()).getText());
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // ---- GeTui one-key login ----

    /** GeTui's SDK starts and the operator pre-fetches the number (the home page started LoginManager.init). */
    public static void oneKeyReady(String maskedPhone) {
        // The init result comes first, then the pre-login result, both with code 30000; pass then
        // gives the app 600 ms of looper time to act on them.
        GYManager.deliverInitResult(true, new GYResponse(30000, "{}", null));
        GYManager.deliverPreLoginResult(true, new GYResponse(30000, "{}", null),
                new GyPreloginResult(maskedPhone, "中国移动提供认证服务", "中国移动认证服务条款", "https://wap.operator.example/contract.html"));
        pass(600);
    }

    /** The operator confirms the number of this phone: GeTui's login result with a token the cloud checks. */
    public static void oneKeyConfirms(String phone) {
        // The token comes from CloudState for this phone, so the cloud can match it back to the
        // number; the looper is not run here, so the caller has to pass or await afterwards.
        GYManager.deliverLoginResult(true, new GYResponse(30000,
                "{\"data\":{\"token\":\"" + CloudState.oneKeyToken(phone) + "\"}}", "gyuid-" + phone));
    }

    /** GeTui's login fails with this error code (-20301: the user left the operator's page). */
    public static void oneKeyFails(int errorCode) {
        // The error code goes into the response JSON under errorCode.
        GYManager.deliverLoginResult(false, new GYResponse(-1, "{\"errorCode\":" + errorCode + "}", null));
        pass(100);
    }

    // ---- WeChat ----

    /** WeChat's public certificate, which the WeChat SDK checks an installed WeChat against. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** WeChat is installed on the phone. */
    public static void installWechat() {
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        // The package carries WECHAT_CERT as its only signature, so a signature check on the
        // installed WeChat package finds it.
        info.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        // Registered with the shadow package manager, so for the rest of the test lookups of
        // com.tencent.mm find it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The authorization request the app sent to WeChat last (its scope). */
    public static String wechatRequestScope() {
        Intent intent;
        // Drains the started-activity queue as next does, consuming the intents it passes over;
        // returns null when no intent targets the WeChat package.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && WECHAT.equals(intent.getComponent().getPackageName())) {
                return intent.getStringExtra("_wxapi_sendauth_req_scope");
            }
        }
        return null;
    }

    /**
     * The user authorizes the app in WeChat: WeChat hands the app an auth code for this openId, opening the app's
     * WXEntryActivity with its signed message, as the WeChat app does.
     */
    public static void wechatAuthorizes(String code, String openId) throws Exception {
        // The code is registered with CloudState first, so when the app sends it to the cloud it
        // is exchanged for this openId.
        CloudState.wechatCode(code, openId);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "wechat_sdk";
        Bundle extras = new Bundle();
        // toBundle writes the response's own fields; the extras added after it form the message
        // envelope around them.
        resp.toBundle(extras);
        // content, sdkVersion and WECHAT go both into the extras and into the checksum call below,
        // which is why they are held in one place.
        String content = "weixin://sendresp";
        int sdkVersion = 0x27000d00;
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putString("_mmessage_content", content);
        extras.putInt("_mmessage_sdkVersion", sdkVersion);
        extras.putString("_mmessage_appPackage", WECHAT);
        extras.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, WECHAT));
        extras.putInt("_wxapi_command_type", 1);
        // An explicit intent to the app's own WXEntryActivity; setup runs the activity's start and
        // pass lets the work it posted continue.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras);
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        pass(100);
    }

    // ---- the page's callback ----

    /** A page's callback: what the native side answered. */
    public static class Recorder extends CallbackContext {
        /**
         * Only the last result is kept; a later sendPluginResult overwrites an earlier one.
         */
        public PluginResult result;

        public Recorder() {
            // Callback id page and no web view: answers are never forwarded to a page, only stored
            // here.
            super("page", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            // Each answer is logged before it is stored, so a test log shows everything the native
            // side replied.
            HmLogUtil.d("Recorder", "answer " + pluginResult.getStatus() + " " + pluginResult.getMessage());
            result = pluginResult;
        }

        public boolean done() {
            return result != null;
        }

        public boolean ok() {
            // getStatus returns the status as an int, so it is compared with the enum constant's
            // ordinal.
            return result != null && result.getStatus() == PluginResult.Status.OK.ordinal();
        }

        public String message() {
            return result == null ? null : result.getMessage();
        }

        public JSONObject json() throws Exception {
            // Throws while no answer has been recorded or when the message is not a JSON object.
            return new JSONObject(message());
        }
    }
}
