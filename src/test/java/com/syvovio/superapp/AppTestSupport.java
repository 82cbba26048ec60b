/*
 * Test helpers that start the app under Robolectric the way Android would. appStart creates the
 * HTTP content provider, and launcherIntent and launch resolve and build the launcher activity.
 * await and pass advance the main looper's clock while giving background threads a little real
 * time. toast, windows and find read what is on screen. WebPage plays the Cordova page: its
 * constructor takes the bridge secret from the chrome client's prompt. exec and later then call
 * native services over that secret and unpack the packed answer queue.
 */
package com.syvovio.superapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.net.HttpNetWorkInitProvider;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's start under Robolectric, for the start program and the tests that start the app: what Android does
 * at app start and Robolectric leaves to the caller, the launcher's intent, the windows on screen, and a page in
 * the Cordova web view calling native code as Cordova's www/cordova.js (cordova-android 10.1.1) does.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Android creates the manifest's content providers before any activity; Robolectric makes them on first use. */
    public static void appStart() {
        // The authority string has to match the provider's manifest entry, and this must run
        // before any activity that uses the HTTP layer is built.
        Robolectric.setupContentProvider(HttpNetWorkInitProvider.class, "com.syvovio.smarthome.httpnetwork");
    }

    /** The activity a launcher starts: MAIN / LAUNCHER resolved through the package manager. */
    public static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Only the app's own package is searched, and when several activities match, the first
        // result is taken.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        assertTrue("no launcher activity", !found.isEmpty());
        ActivityInfo a = found.get(0).activityInfo;
        // Builds a fresh explicit intent for the resolved class with the flags a home launcher
        // adds, rather than reusing the query intent.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(a.packageName, a.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /** Starts the launcher's activity: created, started, resumed and shown. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent intent = launcherIntent();
        // The class is loaded by the name the package manager resolved, so launch fails with
        // ClassNotFoundException or ClassCastException if the manifest names a missing class or a
        // non-activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper (Volley, RxJava and the app's handlers deliver there) until done or 10 s. */
    public static void await(BooleanSupplier done) {
        // The 10 s limit is wall-clock time, while each round moves the looper's clock 50 ms, so
        // looper time can run far ahead of real time.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            pass(50);
        }
        // Checks the condition once more, so a condition that turns true during the last round
        // still passes; otherwise the test fails here.
        assertTrue(done.getAsBoolean());
    }

    /** Lets ms go by for the app: its main looper and its other threads. */
    public static void pass(long ms) {
        // idleFor moves the paused main looper's clock forward by ms and runs every task due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            // Real sleep is capped at 20 ms, so pass(1200) advances the looper 1200 ms but waits
            // only about 20 ms for threads outside the looper.
            Thread.sleep(Math.min(ms, 20));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the toast shown last (the app's toasts show their own text view), null when none was. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        // The app's toasts carry their own TextView, whose text the shadow's getTextOfLatestToast
        // does not hold; other toasts fall back to the shadow's text.
        return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /** The windows on screen, bottom first: the activity's decor view, then dialogs and popups. */
    public static List<View> windows() {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            // Roots that are not shown, such as a dismissed dialog still registered, are left out.
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        // a dialog shown in onCreate is added before its activity's window
        roots.sort(Comparator.comparingInt(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type));
        return roots;
    }

    /** The first shown view in the windows on screen that matches, top window first. */
    public static <T extends View> T find(Class<T> type, Predicate<T> match) {
        List<View> roots = windows();
        // Walks the windows from the end of the list, so a dialog or popup is searched before the
        // activity beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            T v = find(roots.get(i), type, match);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> type, Predicate<T> match) {
        // A hidden view ends the search of its whole subtree, since none of its children can be
        // shown.
        if (!v.isShown()) {
            return null;
        }
        // Depth-first in child order: a matching parent is returned before any of its children is
        // tested.
        if (type.isInstance(v) && match.test(type.cast(v))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The page in a Cordova web view as Cordova's www/cordova.js drives the bridge: at load it takes the bridge secret
     * with prompt('', 'gap_init:3') (answers by evaluateJavascript), and it sends cordova.exec(success, fail, service,
     * action, args) through _cordovaNative.exec(secret, service, action, service + n, JSON.stringify(args)) on the web
     * view's JavaBridge thread; the answers that are ready come back with the call.
     */
    public static final class WebPage {
        private final WebView webView;
        private final ExposedJsApi nativeApi;
        private final int secret;
        private int callbackSeq;
        private String lastCallbackId;

        public WebPage(WebView webView) {
            this.webView = webView;
            // Cordova registers its ExposedJsApi on the web view under "_cordovaNative"; this
            // reads that object back from the shadow.
            nativeApi = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
            // The prompt result's callback is empty; the chrome client's answer is read back from
            // the result object itself.
            JsPromptResult prompt = new JsPromptResult(result -> { });
            // Requires a loaded page and a chrome client already set on the web view; callers
            // first run performSuccessfulPageLoadClientCallbacks.
            shadowOf(webView).getWebChromeClient().onJsPrompt(webView, shadowOf(webView).getLastLoadedUrl(), "",
                    "gap_init:3", prompt);
            // The chrome client answers "gap_init:3" with the secret as text; an unanswered prompt
            // makes parseInt throw NumberFormatException.
            secret = Integer.parseInt(prompt.getStringResult());
        }

        /** cordova.exec(..., service, action, [json]): the payload of the success answer, null when none came back. */
        public Object exec(String service, String action, JSONObject json) throws Exception {
            return exec(service, action, new JSONArray().put(json));
        }

        /** cordova.exec(..., service, action, args) */
        public Object exec(String service, String action, JSONArray arguments) throws Exception {
            // Ids count up per page across all services, so the first two calls to
            // "ToNativeBridge" get "ToNativeBridge0" and "ToNativeBridge1"; later only waits on
            // the most recent id.
            String callbackId = service + callbackSeq++;
            lastCallbackId = callbackId;
            String args = arguments.toString();
            // One-element arrays carry the result and any exception out of the lambda. join makes
            // the bridge thread's writes visible here.
            String[] packed = new String[1];
            Exception[] failed = new Exception[1];
            // The call runs on a separate thread named JavaBridge, so native code sees it off the
            // main thread as on a device. The caller blocks until it returns.
            Thread bridge = new Thread(() -> {
                try {
                    packed[0] = nativeApi.exec(secret, service, action, callbackId, args);
                } catch (Exception e) {
                    failed[0] = e;
                }
            }, "JavaBridge");
            bridge.start();
            bridge.join();
            if (failed[0] != null) {
                // An exception thrown by native code is rethrown on the test thread, where JUnit
                // reports it.
                throw failed[0];
            }
            return answer(packed[0], callbackId);
        }

        /**
         * The answer to the last exec that comes later, as Cordova hands it to the page: it runs
         * cordova.callbackFromNative('id', success, status, [payload], keepCallback) in the web view, or keeps it for
         * the page's next retrieveJsMessages. Null after 10 s.
         */
        public Object later() throws Exception {
            // The id is quoted into the pattern, and DOTALL lets the payload span lines. Group 2
            // is the payload between the brackets.
            Pattern answer = Pattern.compile("cordova\\.callbackFromNative\\('" + Pattern.quote(lastCallbackId)
                    + "',(true|false),\\d+,\\[(.*)\\],(true|false)\\);", Pattern.DOTALL);
            // Each round checks first and then moves the app on 50 ms, for up to 10 s of wall
            // time.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; pass(50)) {
                // Only the script evaluated last is inspected, so an answer followed by other
                // evaluated script before this check is not seen there.
                Matcher m = answer.matcher(String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()));
                if (m.find()) {
                    // The payload is wrapped in brackets so that any JSON value, including a bare
                    // string or number, parses as a one-element array.
                    return new JSONArray("[" + m.group(2) + "]").get(0);
                }
                // Answers Cordova queued instead of evaluating are fetched with the secret.
                // Messages for other ids or failures in that batch are read and dropped here.
                Object kept = answer(nativeApi.retrieveJsMessages(secret, false), lastCallbackId);
                if (kept != null) {
                    return kept;
                }
            }
            return null;
        }

        /**
         * Messages packed as "length message" ... ("*" at the end: more to fetch); a message is "J" + script, or
         * [S|F][keepCallback][status] callbackId payload (cordova.js' processMessage).
         */
        private static Object answer(String packed, String callbackId) throws Exception {
            // An empty queue, null or a lone "*" ends the loop. A trailing "*" after the last
            // message is reached the same way.
            while (packed != null && !packed.isEmpty() && !"*".equals(packed)) {
                int space = packed.indexOf(' ');
                // Trace: "23 S01 ToNativeBridge0 sok" gives length 23 and message "S01
                // ToNativeBridge0 sok", and the rest of the queue starts after it.
                int length = Integer.parseInt(packed.substring(0, space));
                String message = packed.substring(space + 1, space + 1 + length);
                packed = packed.substring(space + 1 + length);
                // "J" messages carry script for the page to run, not a callback answer, so they
                // are skipped.
                if (message.charAt(0) == 'J') {
                    continue;
                }
                // The first space after the status code ends it, and the next ends the id. In "S01
                // ToNativeBridge0 sok" that gives statusEnd 3 and idEnd 19, so the id is
                // "ToNativeBridge0" and the payload "sok".
                int statusEnd = message.indexOf(' ', 2);
                int idEnd = message.indexOf(' ', statusEnd + 1);
                // Only a success ('S') for the asked id is returned; a failure ('F') for it is
                // passed over, and the method returns null as if nothing had come back.
                if (message.charAt(0) == 'S' && callbackId.equals(message.substring(statusEnd + 1, idEnd))) {
                    return payload(message.substring(idEnd + 1));
                }
            }
            return null;
        }

        private static Object payload(String text) throws Exception {
            // The first character tags the payload type: "sok" gives "ok", "n2" gives 2.0, and
            // "t", "f" and "N" give true, false and null.
            switch (text.charAt(0)) {
                case 's':
                    return text.substring(1);
                case 't':
                    return true;
                case 'f':
                    return false;
                case 'N':
                    return null;
                case 'n':
                    return Double.valueOf(text.substring(1));
                default:
                    // Any other text is parsed as JSON, as an array when it starts with '[',
                    // otherwise as an object.
                    return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
            }
        }
    }
}
