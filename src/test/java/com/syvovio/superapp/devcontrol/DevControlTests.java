/*
 * Holds the helpers shared by the device-page tests. A test calls cloud() first, which clears the
 * app's singletons and what earlier runs left behind, then starts the CloudServer. Next it calls
 * home() or homeScreen() to put up MainActivity, then login(). Pages are opened with open() or
 * devicePage(). send() and init() reach the page's ToNativeBridge plugin by reflection and call it
 * as cordova.exec would, with a Reply collecting the callbacks, while loaded(), toast() and
 * onScreen() read what the app showed. login() waits for the device SDK only when a MainActivity
 * is already in ActivityUtils.list, so home() has to come before it for that wait.
 */
package com.syvovio.superapp.devcontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.net.HttpNetWork;
import com.elvalio.net.NetTests;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.nfc.TvNfcPopupUtil;
import com.syvovio.superapp.utility.aiui.AIUIUtil;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.binddevice.activity.mqttdevice.DeviceListManager;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.AppInfo;
import com.syvovio.superapp.utility.Constant;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.mqtt.MqttCloud;
import com.pelmevia.device.MqttManager;

/**
 * The app as the device pages, push and helper tests meet it: the cloud stand-in, a logged-in user, the home
 * screen past splash and privacy, and a page in a Cordova web view sending its actions through ToNativeBridge.
 */
public final class DevControlTests {

    private DevControlTests() {
    }

    /** The process singletons that keep the Context or state of the app they were made with. */
    private static final String[][] SINGLETONS = {
            {"com.syvovio.superapp.utility.cache.SharedPref", "instance"},
            {"com.syvovio.superapp.utility.SpUtil", "sSpUtil"},
            {"com.syvovio.superapp.utility.CommDataUtil", "mInstance"},
            {"com.syvovio.superapp.utility.InNetStatUtil", "instance"},
            {"com.syvovio.superapp.binddevice.utils.WifiGlobalManager", "mInstance"},
            {"com.syvovio.superapp.usercenter.UserCenter", "sInstance"},
            {"com.syvovio.superapp.login.LoginManager", "sInstance"},
            {"com.syvovio.superapp.getui.GeTuiManager", "sInstance"},
            {"com.syvovio.superapp.jgpush.JPushManager", "mJPushManager"},
            {"com.clj.fastble.BleManager", "instance"},
            {"com.syvovio.superapp.widget.NfcEmptyPopupView", "mNfcEmptyPopupView"},
            {"com.syvovio.superapp.widget.NfcSceneResultView", "mNfcSceneResultView"},
    };

    /**
     * A new start of the app's process as far as its singletons go, with the cloud stand-in running, the app's net
     * layer set up as at app start and its clock in step with the cloud's.
     */
    public static CloudServer cloud() throws Exception {
        // f.set(null, null) works only on static fields, and it throws on a static final one even
        // after setAccessible.
        for (String[] s : SINGLETONS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // the popups the earlier app left open (the popup keeper itself is final)
        for (Field f : TvNfcPopupUtil.class.getDeclaredFields()) {
            // Only instance fields of object type that are not Lists are cleared. Primitive fields
            // keep their values and lists are left as they are.
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
                    && !java.util.List.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                // The fields are cleared on the single instance that getTvNfcPopupUtil returns.
                f.set(TvNfcPopupUtil.getTvNfcPopupUtil(), null);
            }
        }
        // the voice engine of the earlier app was left recording
        for (String f : new String[]{"mIsRecording", "mStopRecognizeId", "mOnVoiceRecognizeListener"}) {
            Field field = AIUIUtil.class.getDeclaredField(f);
            field.setAccessible(true);
            // mIsRecording goes back to false; the recognize id and the listener go back to null.
            field.set(AIUIUtil.getInstance(), field.getType() == boolean.class ? (Object) false : null);
        }
        // Sends Robolectric's log output to standard out.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // This login and activity state is static and lies outside SINGLETONS, so it is reset by
        // hand: user offline, no user info on the HTTP layer, no remembered activities, and no
        // permission dialog marked as showing.
        UserCenter.isUserOnline = false;
        HttpNetWork.getInstance().userInfo = null;
        ActivityUtils.list.clear();
        PermissionUtil.resetPermissionShowing();
        // each login gets a new device token from the cloud, which the device centre then takes
        UserCenter.getInstance().registerLoginListener((isLogin, userInfo, cid, token) -> {
            // Only logins are passed on to MqttCloud; logouts are ignored.
            if (isLogin) {
                MqttCloud.addUser(cid, token);
            }
        });
        // Runs after all the resets above, so the app's start-up code works on cleared singletons
        // and static state.
        AppTestSupport.appStart();
        CloudServer server = CloudServer.start();
        NetTests.syncClock(server);
        return server;
    }

    /** The stand-in's first user logs in with a password, as the login page does. */
    public static CloudState.User login(CloudServer server) {
        // Looked up before logging in. It is null when no home screen is up, and then the wait for
        // the device SDK below is skipped.
        MainActivity main = (MainActivity) ActivityUtils.list.stream().filter(a -> a instanceof MainActivity).findFirst().orElse(null);
        // 10001 is the key of the user logged in here. The password is overwritten so the login
        // below knows it.
        CloudState.User user = server.state.users.get("10001");
        user.password = "secret12";
        // A one-element array lets the lambda hand its result out.
        JSONObject[] result = new JSONObject[1];
        UserCenter.getInstance().login(user.phone, user.password, r -> result[0] = r);
        // Both have to hold: the callback has answered and UserCenter.isUserOnline is set.
        await(() -> result[0] != null && UserCenter.isUserOnline);
        if (main != null) {
            // the home screen's login listener connects the device SDK
            await(() -> user.cid.equals(MqttCloud.loggedInCid()) && MqttManager.getMqttManager().isLoginMQTT());
        }
        return user;
    }

    /** The page asks for the device list again (REFRESH_DEVICE_LIST): the SDK hands over the device centre's list. */
    public static void deviceListChanged() {
        MqttManager.getMqttManager().smartPJniDevAdd("");
    }

    /**
     * The control page of the user's device sn, bound to him in family 1 and online (an MQTT stand-in of mqttType),
     * opened as the home page opens it, its UI package (the air conditioner's) loaded.
     */
    public static ControlDeviceActivity devicePage(CloudServer server, CloudState.User user, String sn, String mqttType)
            throws Exception {
        // sn has to be in the cloud's device records already; otherwise d is null and the next
        // line throws.
        CloudState.Device d = server.state.devices.get(sn);
        d.cid = user.cid;
        d.familyId = 1;
        MqttCloud.addDevice(sn, mqttType);
        deviceListChanged();
        await(() -> DeviceListManager.getDeviceBySn(sn) != null);
        // type is always AIRCONDITION, whatever mqttType says.
        CommDataUtil.getIns().setControlDevObj(new JSONObject().put("sn", sn).put("type", "AIRCONDITION"));
        ControlDeviceActivity page = open(ControlDeviceActivity.class, new Intent().putExtra("SN", sn).putExtra("iscontrol", true));
        await(() -> loaded(page).endsWith("/www/controllPage/html/index.html"));
        return page;
    }

    /** The launcher's screen of a user who agreed to the privacy policy and saw the guide, its page started. */
    public static MainActivity home() throws Exception {
        return homeScreen().get();
    }

    public static ActivityController<MainActivity> homeScreen() throws Exception {
        // Written before the activity is built. The version code stored is the app's own, as for a
        // user who has already seen this version's guide.
        SharedPref.getInstance().putBoolean("AgreePolicy", true);
        SharedPref.getInstance().putInt(Constant.VERSION_CODE, AppInfo.getVersionCode());
        // Built from the launcher intent and taken through create, start and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppTestSupport.launcherIntent()).setup();
        // what the home page does when it starts: it asks for its data, then tells it is shown
        init(main.get(), "{\"action\":\"INVOKE_GET_DEVICEINFO\"}");
        send(main.get(), "{\"action\":\"ACTION_WEB_PAGE_MOUNTED\"}");
        return main;
    }

    /** The activity the intent starts, created and resumed. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void await(BooleanSupplier done) {
        AppTestSupport.await(done);
    }

    public static void pass(long ms) {
        AppTestSupport.pass(ms);
    }

    /** The last URL (or javascript: call) the activity's page loaded. */
    public static String loaded(Activity activity) {
        // String.valueOf turns a page that loaded nothing into the text "null", so the endsWith
        // and contains checks fail instead of throwing.
        return String.valueOf(shadowOf(webView(activity)).getLastLoadedUrl());
    }

    /** The text of the toast shown last. */
    public static String toast() {
        return AppTestSupport.toast();
    }

    /** A shown TextView with this text in the views under v. */
    public static boolean shows(View v, String text) {
        // isShown also needs every parent to be visible, so a hidden view and everything under it
        // are skipped.
        if (!v.isShown()) {
            return false;
        }
        // Compares the whole text, not a part of it.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A shown TextView with this text in any window on screen. */
    public static boolean onScreen(String text) {
        // Every window root is searched, so dialogs and popups outside the activity's own window
        // count too.
        for (View root : AppTestSupport.windows()) {
            if (shows(root, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The page's answers: what its success / error callbacks receive. As in Cordova, a callback is done with its
     * first answer unless that answer keeps it: later answers are dropped.
     */
    public static final class Reply extends CallbackContext {
        /**
         * A CopyOnWriteArrayList, so a test can read results while answers are still being added.
         */
        public final List<PluginResult> results = new CopyOnWriteArrayList<>();
        private boolean done;

        Reply() {
            // Cordova's success and error methods end in sendPluginResult, which is overridden
            // below, so results are captured there rather than sent to a web view.
            super("test", null);
        }

        @Override
        public synchronized void sendPluginResult(PluginResult pluginResult) {
            // Example: an OK result with keepCallback true is stored and leaves the callback open;
            // a following result without keepCallback is stored and closes it; a third result is
            // dropped.
            if (done) {
                return;
            }
            results.add(pluginResult);
            done = !pluginResult.getKeepCallback();
        }

        public boolean answered() {
            return !results.isEmpty();
        }

        public PluginResult last() {
            // Throws on an empty list, so call it only once answered() is true.
            return results.get(results.size() - 1);
        }

        public boolean ok() {
            // Status is compared as an ordinal because PluginResult keeps its status as an int.
            return last().getStatus() == PluginResult.Status.OK.ordinal();
        }

        public JSONObject json() throws JSONException {
            // Parses the message of the last result; text() gives its plain string form.
            return new JSONObject(last().getMessage());
        }

        public String text() {
            return last().getStrMessage();
        }
    }

    public static HmCordovaWebView webView(Activity activity) {
        // Searched depth-first from the decor view, so the first HmCordovaWebView in the window's
        // tree is used; the result is null when there is none.
        return find(activity.getWindow().getDecorView());
    }

    private static HmCordovaWebView find(View v) {
        if (v instanceof HmCordovaWebView) {
            return (HmCordovaWebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                HmCordovaWebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** cordova.exec(ok, fail, "ToNativeBridge", "sendDataToNative", [json]) of the page in the activity. */
    public static Reply send(Activity activity, String json) throws JSONException {
        return exec(activity, "sendDataToNative", json);
    }

    /** cordova.exec(ok, fail, "ToNativeBridge", "initData", [json]) */
    public static Reply init(Activity activity, String json) throws JSONException {
        return exec(activity, "initData", json);
    }

    private static Reply exec(Activity activity, String action, String json) throws JSONException {
        Reply reply = new Reply();
        // The JSON text goes in as the only element of the args array, as cordova.exec passes it.
        bridge(activity).execute(action, new JSONArray().put(new JSONObject(json)), reply);
        // Runs the main looper until idle, so work the plugin posted has run before the reply is
        // returned. Answers that come later need await(reply::answered).
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** The bridge plugin of the page, as Cordova's PluginManager makes it. */
    private static ToNativeBridge bridge(Activity activity) {
        try {
            // mCordovaWebViewImpl is read by reflection; a renamed field shows up as an
            // AssertionError.
            Field f = HmCordovaWebView.class.getDeclaredField("mCordovaWebViewImpl");
            f.setAccessible(true);
            CordovaWebViewImpl impl = (CordovaWebViewImpl) f.get(webView(activity));
            // Returns the plugin registered under the service name ToNativeBridge, so the calls
            // above go through the page's own bridge.
            return (ToNativeBridge) impl.getPluginManager().getPlugin("ToNativeBridge");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void assertShows(String text) {
        // Fails with the missing text in the message.
        assertTrue("not on screen: " + text, onScreen(text));
    }
}
