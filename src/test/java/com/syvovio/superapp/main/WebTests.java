/*
 * Helpers shared by the web-screen tests, most of which pass straight through to DevControlTests,
 * so pages in WebViewActivity, HomePageActivity and LocalWebActivity are driven by the same bridge
 * code as device pages. cloud must run before login, because login goes through the net layer that
 * cloud sets up against the server it starts. The page builders return activities already set up
 * by Robolectric. Asynchronous results such as replies, toasts and loaded URLs only become visible
 * after idle or await runs the main looper.
 */
package com.syvovio.superapp.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elvalio.net.NetTests;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.devcontrol.DevControlTests;
import com.syvovio.superapp.devcontrol.DevControlTests.Reply;
import com.syvovio.superapp.usercenter.UserCenter;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/**
 * The web screens' tests: a page hosted in a screen sends its actions the way its script does
 * (cordova.exec(ok, fail, "ToNativeBridge", action, [json]) reaches ToNativeBridge.execute of the page's web
 * view) and the replies land in a Reply; plus the cloud stand-in, a logged-in user and what the screen shows.
 */
public final class WebTests {

    /**
     * The bundled page each screen here opens unless a test gives another URL; the home screen
     * appends a "#"-path to it.
     */
    public static final String HOME_ASSET = "file:///android_asset/www/operation/index.html";

    private WebTests() {
    }

    /** The cloud stand-in, with the app's net layer set up as at app start and its clock in step. */
    public static CloudServer cloud() throws InterruptedException {
        AppTestSupport.appStart();
        CloudServer server = CloudServer.start();
        // syncClock takes the server that is already running, so it has to come after start.
        NetTests.syncClock(server);
        return server;
    }

    /** The stand-in's first user logs in with a password, as the login page does. */
    public static CloudState.User login(CloudServer server) {
        CloudState.User user = server.state.users.get("10001");
        // The password is written into the server's user record before logging in, so the login
        // call and the server agree on it.
        user.password = "secret12";
        JSONObject[] result = new JSONObject[1];
        UserCenter.getInstance().login(user.phone, user.password, r -> result[0] = r);
        // The callback alone doesn't end the wait; UserCenter.isUserOnline must also be true, so a
        // result that leaves the user offline never ends it early.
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
        return DevControlTests.open(type, intent);
    }

    /** The last URL (or javascript:) the page's web view loaded. */
    public static String loaded(Activity activity) {
        return DevControlTests.loaded(activity);
    }

    /** The text of the toast shown last (the app's toasts have their own text view). */
    public static String toast() {
        return DevControlTests.toast();
    }

    /** A shown TextView in the activity's window with exactly this text. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** The latest dialog is showing with a TextView of exactly this text. */
    public static boolean dialogShows(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A null or hidden dialog answers false before any view is searched.
        return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
    }

    public static boolean shows(View v, String text) {
        return DevControlTests.shows(v, text);
    }

    /** The page's web view reports that the page has finished loading, as WebView does. */
    public static void pageFinished(Activity activity) {
        HmCordovaWebView w = webView(activity);
        // The URL reported is the one the view last loaded, and idle then runs whatever the
        // page-finished handler posted.
        shadowOf(w).getWebViewClient().onPageFinished(w, loaded(activity));
        idle();
    }

    public static HmCordovaWebView webView(Activity activity) {
        return DevControlTests.webView(activity);
    }

    /** cordova.exec(..., "ToNativeBridge", "sendDataToNative", [json]) */
    public static Reply send(Activity activity, String json) throws JSONException {
        return DevControlTests.send(activity, json);
    }

    /** cordova.exec(..., "ToNativeBridge", "initData", [json]) */
    public static Reply init(Activity activity, String json) throws JSONException {
        return DevControlTests.init(activity, json);
    }

    public static void idle() {
        // Runs only tasks already due on the main looper; delayed tasks need the clock advanced,
        // as the home-page test does with idleMainLooper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (Volley, RxJava and the app's handlers deliver there) until done or 10 s. */
    public static void await(BooleanSupplier done) {
        AppTestSupport.await(done);
    }
}
