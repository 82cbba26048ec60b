package com.syvovio.superapp.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.net.HttpNetWorkInitProvider;
import com.elvalio.net.NetTests;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.superapp.devcontrol.DevControlTests;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.superapp.usercenter.UserCenter;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/**
 * The web screens' tests: a page hosted in a screen sends its actions the way its script does
 * (cordova.exec(ok, fail, "ToNativeBridge", action, [json]) reaches ToNativeBridge.execute of the page's web
 * view) and the replies land in a Reply; plus the cloud stand-in, a logged-in user and what the screen shows.
 */
public final class WebTests {

    public static final String HOME_ASSET = "file:///android_asset/www/operation/index.html";

    private WebTests() {
    }

    /** The cloud stand-in, with the app's net layer set up as at app start and its clock in step. */
    public static CloudServer cloud() throws InterruptedException {
        Robolectric.setupContentProvider(HttpNetWorkInitProvider.class, "com.syvovio.smarthome.httpnetwork");
        CloudServer server = CloudServer.start();
        NetTests.syncClock(server);
        return server;
    }

    /** The stand-in's first user logs in with a password, as the login page does. */
    public static CloudState.User login(CloudServer server) {
        CloudState.User user = server.state.users.get("10001");
        user.password = "secret12";
        JSONObject[] result = new JSONObject[1];
        UserCenter.getInstance().login(user.phone, user.password, r -> result[0] = r);
        await(() -> result[0] != null && UserCenter.isUserOnline);
        return user;
    }

    /** A page in WebViewActivity (its actions go to WebNativeUtility.commAction). */
    public static WebViewActivity webPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", HOME_ASSET);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** A page in LocalWebActivity, whose actions go to MainBusiness. */
    public static LocalWebActivity businessPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalWebActivity.class)
                .putExtra("data", "[\"OPENDOC\",\"" + HOME_ASSET + "\"]");
        return Robolectric.buildActivity(LocalWebActivity.class, intent).setup().get();
    }

    /** The activity the intent starts, created and resumed. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The last URL (or javascript:) the page's web view loaded. */
    public static String loaded(Activity activity) {
        return String.valueOf(shadowOf(webView(activity)).getLastLoadedUrl());
    }

    /** The text of the toast shown last (the app's toasts have their own text view). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        return t.getView() instanceof TextView ? String.valueOf(((TextView) t.getView()).getText())
                : ShadowToast.getTextOfLatestToast();
    }

    /** A shown TextView in the activity's window with exactly this text. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** The latest dialog is showing with a TextView of exactly this text. */
    public static boolean dialogShows(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
    }

    public static boolean shows(View v, String text) {
        if (!v.isShown()) {
            return false;
        }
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

    /** The page's web view reports that the page has finished loading, as WebView does. */
    public static void pageFinished(Activity activity) {
        HmCordovaWebView w = webView(activity);
        shadowOf(w).getWebViewClient().onPageFinished(w, loaded(activity));
        idle();
    }

    /** What the page's success / error callbacks receive. */
    public static final class Reply extends CallbackContext {
        public final List<PluginResult> results = new CopyOnWriteArrayList<>();

        Reply() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }

        public boolean answered() {
            return !results.isEmpty();
        }

        public PluginResult last() {
            return results.get(results.size() - 1);
        }

        public boolean ok() {
            return last().getStatus() == PluginResult.Status.OK.ordinal();
        }

        /** The reply as the page's callback gets it (JSON object). */
        public JSONObject json() throws JSONException {
            return new JSONObject(last().getMessage());
        }

        public String text() {
            return last().getStrMessage();
        }
    }

    public static HmCordovaWebView webView(Activity activity) {
        return DevControlTests.webView(activity);
    }

    /** The bridge plugin of the page in this activity, as Cordova's PluginManager makes it. */
    public static ToNativeBridge bridge(Activity activity) {
        try {
            Field f = HmCordovaWebView.class.getDeclaredField("mCordovaWebViewImpl");
            f.setAccessible(true);
            CordovaWebViewImpl impl = (CordovaWebViewImpl) f.get(webView(activity));
            return (ToNativeBridge) impl.getPluginManager().getPlugin("ToNativeBridge");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** cordova.exec(..., "ToNativeBridge", "sendDataToNative", [json]) */
    public static Reply send(Activity activity, String json) throws JSONException {
        return exec(activity, "sendDataToNative", json);
    }

    /** cordova.exec(..., "ToNativeBridge", "initData", [json]) */
    public static Reply init(Activity activity, String json) throws JSONException {
        return exec(activity, "initData", json);
    }

    private static Reply exec(Activity activity, String action, String json) throws JSONException {
        Reply reply = new Reply();
        bridge(activity).execute(action, new JSONArray().put(new JSONObject(json)), reply);
        idle();
        return reply;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (Volley, RxJava and the app's handlers deliver there) until done or 10 s. */
    public static void await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
