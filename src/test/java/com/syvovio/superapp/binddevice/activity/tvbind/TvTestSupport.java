/*
 * Shared helpers that tie the TV tests to the CloudServer, the app's net layer, the home
 * MainActivity and its Cordova bridge. start resets the user and the net layer, and login and
 * openHome build on it; openHome itself calls start and then login. await and idle advance
 * Robolectric's main looper in small steps against the wall clock, so the app's own threads get
 * real time to work. HomePage plays the web page: it feeds actions through ToNativeBridge and
 * captures what the app pushes back through a proxy CordovaWebView, while Reply collects each
 * action's plugin results.
 */
package com.syvovio.superapp.binddevice.activity.tvbind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.net.HttpNetWork;
import com.elvalio.net.HttpNetWorkInitProvider;
import com.elvalio.net.NetTests;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvMirrorScreenService;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvUdpUtil;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.lan.WifiHost;

/**
 * The TV tests' shared setup: the cloud stand-in with user 10001 logged in as the app does it, the phone on the home
 * Wi-Fi (Bluetooth off), the home page (MainActivity) and the web page's side of its Cordova bridge, and waiting
 * while the app's threads work. Test classes run with {@code @Config(shadows = TvTestSupport.BlockingSleep.class)}.
 */
public final class TvTestSupport {
    /**
     * login() gives user 10001 PASSWORD on the server before logging in with PHONE, so the pair
     * always matches.
     */
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "secret12";

    private TvTestSupport() {
    }

    /**
     * Android's SystemClock.sleep blocks the calling thread; Robolectric's only moves its clock, which makes the
     * app's background loops (e.g. TvUdpUtil's search broadcast every second) spin. Background threads sleep for
     * real here; the main thread keeps Robolectric's clock.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class BlockingSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            // On the main looper Robolectric's paused clock is kept, so the main thread's
            // scheduled work is timed by the looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(ms);
                return;
            }
            // The deadline is wall-clock, so an early wake-up sleeps again for what is left: for
            // 1000 ms, waking at 400 ms leads to a 600 ms sleep.
            long end = now() + ms;
            for (long left = ms; left > 0; left = end - now()) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    // SystemClock.sleep ignores interrupts
                }
            }
        }
    }

    /** The cloud stand-in and the app's net layer, as at app start, with the phone on the home Wi-Fi. */
    public static CloudServer start() throws InterruptedException {
        // a new process: no user from an earlier test, whose token a request of this one would still carry
        UserCenter.isUserOnline = false;
        // The net layer's user is cleared along with UserCenter's flag, so no token is left from
        // before.
        HttpNetWork.getInstance().userInfo = null;
        CloudServer server = CloudServer.start();
        // The net layer is set up through its content provider as at app start, after the server
        // is up.
        Robolectric.setupContentProvider(HttpNetWorkInitProvider.class, "com.syvovio.smarthome.httpnetwork");
        NetTests.syncClock(server);
        WifiHost.onHomeWifi(RuntimeEnvironment.getApplication());
        return server;
    }

    /** start(), then user 10001 logs in by password as the login page does it. */
    public static CloudServer login() throws InterruptedException {
        CloudServer server = start();
        // The password is set on the server before the login request is sent.
        server.state.users.get("10001").password = PASSWORD;
        boolean[] done = new boolean[1];
        // done is set whatever the callback receives, so a refused login also ends the wait.
        UserCenter.getInstance().login(PHONE, PASSWORD, json -> done[0] = true);
        await(() -> done[0], "login");
        return server;
    }

    /** Runs the main looper (Volley, RxJava and the app's timers deliver there) until done, at most 15 s. */
    public static void await(BooleanSupplier done, String what) {
        // Checked once before any idling, so a condition that already holds returns at once
        // without moving the looper.
        boolean ok = done.getAsBoolean();
        // The 15 s limit is wall-clock time: each round idles 50 ms of looper time and sleeps 30
        // ms for real, so a slow machine gets fewer rounds, not a later deadline.
        for (long end = now() + 15000; !ok && now() < end; ok = done.getAsBoolean()) {
            idle(50);
        }
        assertTrue("waited for " + what, ok);
    }

    /** Real time in ms (System.currentTimeMillis and nanoTime read Robolectric's clock in the sandbox). */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    /** Lets ms of app time pass on the main looper, in about as much real time. */
    public static void idle(long ms) {
        // ms is rounded up to whole 50 ms steps: idle(120) runs steps at 0, 50 and 100, so 150 ms
        // of looper time.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep between steps gives the app's background threads time to act
                // between looper steps.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The system hands the app the Wi-Fi network it asked for (ConnectivityManager.requestNetwork). */
    public static void grantWifiNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Iterates over a copy, so a callback that registers or unregisters during onAvailable
        // does not change the list being looped over.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(cm.getActiveNetwork());
        }
    }

    /** Ends what the TV link keeps between tests (its classes are process singletons). */
    public static void resetTvLink() {
        TvCommUtil.getInstance().disconnect();
        TvUdpUtil.getInstance().stopFind();
    }

    /** A blank, writable NDEF tag (NTAG215 size); what the phone writes to it is kept in written. */
    public static Tag writableTag(List<NdefMessage> written) {
        // Every INfcTag call is answered by this proxy; ndefWrite's second argument, the message,
        // is recorded.
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                (proxy, method, args) -> {
                    if ("ndefWrite".equals(method.getName())) {
                        written.add((NdefMessage) args[1]);
                    }
                    Class<?> type = method.getReturnType();
                    // boolean methods answer true and int methods 0, the NFC success code;
                    // everything else gets null.
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        Bundle ndef = new Bundle();
        // These extras are what Ndef reads to describe the tag: its maximum size, read-write state
        // and type.
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 496);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Tag tag = new Tag(new byte[]{4, 1, 2, 3, 4, 5, 6}, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 1, 0, service);
        // Robolectric's BasicTagTechnology.connect() only sets a flag; the NFC service would mark NDEF connected
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }

    /** The home page as the app shows it at start once the user agreed to the privacy policy, with the web page on
        it; then the user logs in (login()). */
    public static HomePage openHome() throws JSONException, InterruptedException {
        start();
        SharedPref.getInstance().putBoolean("AgreePolicy", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // init runs before login, so the page has asked for its start data and saved family 1
        // before user 10001 logs in.
        HomePage page = new HomePage(controller);
        page.init();
        login();
        return page;
    }

    /** The web page's side of the home page's Cordova bridge: what it sends (ToNativeBridge) and what it gets. */
    public static final class HomePage {
        public final ActivityController<MainActivity> controller;
        public final MainActivity activity;
        /** The JSON the app pushed to the page (DataTransport.onJSONfromNative). */
        public final List<String> messages = new CopyOnWriteArrayList<>();
        private final ToNativeBridge bridge = new ToNativeBridge();
        private final CordovaWebView webView;

        HomePage(ActivityController<MainActivity> controller) {
            this.controller = controller;
            this.activity = controller.get();
            // The proxy takes the place of the WebView: loadUrl calls are inspected, boolean
            // methods answer false and all others return null.
            webView = (CordovaWebView) Proxy.newProxyInstance(CordovaWebView.class.getClassLoader(),
                    new Class<?>[]{CordovaWebView.class}, (proxy, method, args) -> {
                        if ("loadUrl".equals(method.getName())) {
                            String url = (String) args[0];
                            String prefix = "javascript:DataTransport.onJSONfromNative('";
                            if (url.startsWith(prefix)) {
                                // Strips the prefix and the trailing "')":
                                // javascript:DataTransport.onJSONfromNative('{"a":1}') leaves
                                // {"a":1}.
                                messages.add(url.substring(prefix.length(), url.length() - 2));
                            }
                        }
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    });
            // Wires the bridge to this activity and the proxy web view, as Cordova does when it
            // loads a plugin.
            bridge.privateInitialize("ToNativeBridge", new CordovaInterfaceImpl(activity), webView, new CordovaPreferences());
        }

        /** What the page does once loaded: asks for the start data, then hands in the current family. */
        void init() throws JSONException {
            call("initData", new JSONObject().put("action", "INVOKE_GET_DEVICEINFO"));
            send(new JSONObject().put("action", "SAVE_FAMILY_INFO").put("familyInfo", new JSONObject()
                    .put("familyId", 1).put("familyName", "我的家").put("isMaster", false)));
        }

        /** A web action (sendDataToNative); the returned reply collects what the app answers. */
        public Reply send(JSONObject action) throws JSONException {
            return call("sendDataToNative", action);
        }

        private Reply call(String name, JSONObject action) throws JSONException {
            // Each call gets a new Reply, so one action's results never mix with another's.
            Reply reply = new Reply(webView);
            bridge.execute(name, new JSONArray().put(action), reply);
            return reply;
        }

        /** Messages pushed to the page whose "action" is action. */
        public List<JSONObject> messages(String action) {
            List<JSONObject> found = new ArrayList<>();
            for (String message : messages) {
                try {
                    // The pushed JSON sat inside a JavaScript string with its backslashes doubled;
                    // halving them makes it parse again.
                    JSONObject json = new JSONObject(message.replace("\\\\", "\\"));
                    if (action.equals(json.optString("action"))) {
                        found.add(json);
                    }
                } catch (JSONException ignored) {
                    // not JSON
                }
            }
            return found;
        }

        public void close() {
            controller.pause().stop().destroy();
        }
    }

    /** The page's callback of one web action: the results the app sent back, in order. */
    public static final class Reply extends CallbackContext {
        public final List<PluginResult> results = new CopyOnWriteArrayList<>();

        Reply(CordovaWebView webView) {
            super("page", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }

        public boolean answered() {
            return !results.isEmpty();
        }

        public boolean ok() {
            // Only the first result counts; getStatus is an int, so it is compared with the enum's
            // ordinal.
            return answered() && results.get(0).getStatus() == PluginResult.Status.OK.ordinal();
        }

        public String message() {
            return answered() ? results.get(0).getMessage() : null;
        }
    }

    /**
     * The mirroring page opened with open: RECORD_AUDIO is granted, the user agrees to the screen capture; returns
     * the start of the mirroring service it asked for.
     */
    public static Intent consentToMirroring(Intent open) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<TvMirrorScreenActivity> controller = Robolectric.buildActivity(TvMirrorScreenActivity.class, open).setup();
        TvMirrorScreenActivity page = controller.get();
        ShadowActivity.IntentForResult consent = shadowOf(page).getNextStartedActivityForResult();
        // The capture consent must be the system's media projection prompt.
        assertEquals("com.android.systemui.mediaprojection.permission.MediaProjectionPermissionActivity",
                consent.intent.getComponent().getClassName());
        // Answering RESULT_OK with an empty intent is the user's yes; the page then starts the
        // service and finishes.
        shadowOf(page).receiveResult(consent.intent, android.app.Activity.RESULT_OK, new Intent());
        assertTrue(page.isFinishing());
        // The recorded start intent is returned for runMirroring; the page itself is taken down.
        Intent start = shadowOf(page).getNextStartedService();
        controller.pause().stop().destroy();
        return start;
    }

    /** The mirroring service as Android runs it for start. */
    public static ServiceController<TvMirrorScreenService> runMirroring(Intent start) {
        // create, then startCommand with flags 0 and startId 1, the service's first start.
        return Robolectric.buildService(TvMirrorScreenService.class, start).create().startCommand(0, 1);
    }

    /** The casting float ball on activity's page, or null. */
    public static View floatBall(android.app.Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // The ball is added straight to the content view, so only its direct children are
            // searched.
            if (content.getChildAt(i) instanceof TvCastingFloatView) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    /** The text of the toast shown last (the app's toasts are a TextView), or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast's view is cast to TextView, as the app's toasts use one.
        return toast == null ? null : String.valueOf(((TextView) toast.getView()).getText());
    }

    /** Every text on the dialog shown last, or "" when none is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown last but is now dismissed counts as none.
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        return texts(dialog.getWindow().getDecorView());
    }

    /** The texts of the TextViews under view, one a line. */
    public static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            // Depth-first: a TextView adds its text and a newline, a group adds each child in
            // order, and any other view adds nothing.
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
