/*
 * Runs the whole app once as a scripted walk-through rather than as an assertion test. start()
 * seeds the CloudServer's state and the MQTT devices, launches the launcher activity, advances
 * time with AppTestSupport.pass, and replays the user's taps and the page's bridge calls in the
 * order a real start makes them. Every bridge call goes through call, coreAndroid or net, which
 * send it with WebPage.exec and print both the request and the answer. At each stage, screen()
 * prints every visible window through walk and draws the windows into a PNG through screenshot.
 * pageUrl and pageUrls are filled as each web view loads, because walk and pageTexts read them
 * later.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.login.LoginActivity;
import com.syvovio.superapp.login.LoginTests;
import com.pelmevia.device.MqttManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.device.AirConditionerStandIn;
import standin.device.ZigBeeGatewayStandIn;
import standin.mqtt.MqttCloud;
import standin.tv.TvStandIn;

/**
 * The start command (README, "The start"): the app started under Robolectric with the stand-ins of stubs/ running,
 * as a phone starts it from the launcher, and what each screen shows printed, with a screenshot in target/start/.
 * It goes on as a user would: agrees to the privacy terms, goes through the guide and shows the home page, whose
 * calls to native code (the page's script does not run in Robolectric's WebView) are made as Cordova's www/cordova.js
 * (copied in from cordova-android by the build) makes them. -Dstart.agree=false stops at the first screen.
 * Its name is outside surefire's test patterns, so `mvn test` does not run it; run it with
 * mvn -B -ntp -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * A path relative to the working directory, so under Maven it lands in the module's target
     * folder; the folder is created only when a screenshot is actually written.
     */
    private static final File OUT = new File("target/start");
    /**
     * Taken once when the test instance is built, so every report line goes to whatever System.out
     * was at that moment.
     */
    private final PrintStream out = System.out;
    /**
     * The home page's URL, set once the user agrees; pageTexts reads its HTML for the report.
     */
    private String pageUrl;
    /** The page each web view loaded (its later loads are javascript: URLs). */
    private final Map<View, String> pageUrls = new HashMap<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        out.println();
        out.println("== The app under Robolectric (Android SDK " + android.os.Build.VERSION.SDK_INT + ") ==");
        out.println("application " + app.getClass().getName() + " created (HOME_UI_KEY " + SuperApplictacion.HOME_UI_KEY + ")");
        AppTestSupport.appStart();
        out.println("content provider com.elvalio.net.HttpNetWorkInitProvider created, as Android does at app start");

        CloudServer cloud = CloudServer.start();
        // The server's seeded user 10001 owns every device that the loop below moves into family
        // 1.
        CloudState.User user = cloud.state.users.get("10001");
        // the user's family: an air conditioner, a fridge, a plug, a boiler, a ZigBee gateway and an IR blaster online
        // on the MQTT stand-in, a BLE humidifier
        for (String[] d : new String[][]{{"AC01KFR35GW0000000000001", "AIRCONDITION", "1"}, {"FR01BCD5080000000000001X", "FRIDGE", "2"},
                {"AC01KKCZ10A0000000000001", "SMARTSOCKET", "1"}, {"WH01JLHW2000000000000001", "WALLHUNGGASBOILERS", "2"},
                {"JS08007001000000000000B1", null, "2"}, {GATEWAY, "GATEWAY", "1"},
                {"IR02BWIR3010000000000001", "HW-ZFQ", "1"}}) {
            // Each serial must already exist in the server's seeded state; the loop only changes
            // that device's owner, family and room in place.
            CloudState.Device device = cloud.state.devices.get(d[0]);
            device.cid = user.cid;
            device.familyId = 1;
            device.roomId = Integer.parseInt(d[2]);
            if (d[1] != null) {
                MqttCloud.addDevice(d[0], d[1]);
            }
        }
        // a door sensor put in pairing mode next to the gateway
        ((ZigBeeGatewayStandIn) MqttCloud.getDevice(GATEWAY)).join("00124B0001A2B3C5", "ZB-DS01");
        TvStandIn tv = TvStandIn.start();
        out.println("stand-ins: cloud on 127.0.0.1:" + cloud.port() + " (the JVM's HTTP/HTTPS proxy); user " + user.cid
                + " " + user.phone + " with " + cloud.state.devicesOf(user.cid).size() + " devices in his family, 6 of them"
                + " on the MQTT stand-in, a ZigBee door sensor waiting to join the gateway; TV " + tv.name + " on "
                + TvStandIn.IP + ":" + TvStandIn.CONTROL_PORT);

        Intent launcher = AppTestSupport.launcherIntent();
        out.println("launcher: " + launcher.getAction() + " " + launcher.getCategories() + " -> " + launcher.getComponent().flattenToShortString());
        Activity activity = AppTestSupport.launch().get();
        // the splash's ad request and the privacy dialog
        for (int i = 0; i < 20; i++) {
            AppTestSupport.pass(50);
        }
        screen("1-start", "First screen: " + activity.getClass().getSimpleName());

        // Any value other than true (case ignored) stops here, so -Dstart.agree=no also ends after
        // the first screen. finish still runs on this path.
        if (!Boolean.parseBoolean(System.getProperty("start.agree", "true"))) {
            finish(tv);
            return;
        }
        HmCordovaWebView webView = activity.findViewById(R.id.webView);
        // the page loads as a WebView loads it (onPageStarted ... onPageFinished); later javascript: URLs don't reload it
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        TextView agree = AppTestSupport.find(TextView.class, v -> v.getId() == R.id.policy_agree);
        out.println("> the user taps \"" + agree.getText() + "\"");
        agree.performClick();
        // The URL is read right after the tap because agreeing is what loads the page. It is kept
        // both for pageTexts and so that walk can name this web view.
        pageUrl = shadowOf(webView).getLastLoadedUrl();
        pageUrls.put(webView, pageUrl);
        shadowOf(webView).performNoPageLoadClientCallbacks();
        AppTestSupport.pass(50);

        // what the page's scripts do once it is loaded: www/cordova.js takes the bridge secret, and once Cordova is
        // ready tells CoreAndroid (messageChannel, show); then the page's deviceready handler (www/operation/index.html)
        out.println("page loaded: " + pageUrl + "; its script calls native code through the Cordova bridge:");
        AppTestSupport.WebPage page = new AppTestSupport.WebPage(webView);
        // Same order as cordova.js uses: messageChannel before show, and both before the page's
        // own ToNativeBridge calls.
        coreAndroid(page, "messageChannel");
        coreAndroid(page, "show");
        // This answer is kept and printed only after the home page screen, as the data the page
        // started with.
        Object init = call(page, "initData", "INVOKE_GET_DEVICEINFO");
        call(page, "sendDataToNative", "GET_DEVICE_STATUS");
        call(page, "sendDataToNative", "ACTION_WEB_PAGE_MOUNTED");
        for (int i = 0; i < 30; i++) {
            AppTestSupport.pass(50);
        }
        screen("2-agreed", "After agreeing: the home page has loaded under the splash / guide");

        // The iv_next view is looked up again after each tap. The loop ends once none is on
        // screen, and each step passes 500 so the guide can change page.
        View next = AppTestSupport.find(View.class, v -> v.getId() == R.id.iv_next);
        while (next != null) {
            out.println("> the user taps \"" + next.getContentDescription() + "\"");
            next.performClick();
            AppTestSupport.pass(500);
            next = AppTestSupport.find(View.class, v -> v.getId() == R.id.iv_next);
        }
        // The close control may not be there, so it is tapped only when it is found.
        TextView close = AppTestSupport.find(TextView.class, v -> v.getId() == R.id.tv_close);
        if (close != null) {
            out.println("> the user taps \"" + close.getText() + "\"");
            close.performClick();
        }
        for (int i = 0; i < 20; i++) {
            AppTestSupport.pass(50);
        }
        screen("3-home", "Home page");
        out.println("(Robolectric's WebView draws no page, so the page is blank in the screenshot)");
        out.println("page texts (from its HTML; its script does not run in Robolectric's WebView):");
        // pageTexts returns an empty list for a URL that is not a file URL, and then no texts are
        // listed.
        for (String text : pageTexts(pageUrl)) {
            out.println("    " + text);
        }
        out.println("init data the bridge answered (INVOKE_GET_DEVICEINFO): " + init);

        // the page's 登录 button (login()), then the login screen the app opens
        out.println("> the user taps \"登录\"");
        call(page, "sendDataToNative", "ACTIVITY_LOGIN");
        // Sending ACTIVITY_LOGIN makes the app start the login screen; openStartedLogin takes that
        // started activity.
        LoginActivity login = LoginTests.openStartedLogin();
        screen("4-login", "Login screen");
        out.println("> the user types " + user.phone + ", taps the code button, agrees, slides and keys in the SMS code");
        LoginTests.askSmsCode(login, user.phone);
        LoginTests.keyInSms(login, user.phone);
        // page.later() yields the bridge's deferred answer to ACTIVITY_LOGIN, read only after the
        // SMS code has been keyed in.
        out.println("    ACTIVITY_LOGIN answered: " + page.later());
        LoginTests.closeLogin();
        // Device info is asked for again only once MqttManager reports its MQTT login, so the
        // second answer reflects the logged-in state.
        AppTestSupport.await(() -> MqttManager.getMqttManager().isLoginMQTT());
        call(page, "initData", "INVOKE_GET_DEVICEINFO");

        // the page's loadFamily(): the family and its devices from the cloud, handed to native, then listed
        JSONObject family = net(page, FAMILY_LIST_URL, new JSONObject()).getJSONObject(0);
        call(page, "sendDataToNative", new JSONObject().put("action", "SAVE_FAMILY_INFO").put("familyInfo", family));
        JSONArray devices = net(page, FAMILY_DEVS_URL, new JSONObject().put("familyId", family.getInt("familyId")));
        call(page, "sendDataToNative", new JSONObject().put("action", "ACTIVITY_FAMILY_DEVS").put("familyDevs", devices));
        Object online = call(page, "sendDataToNative", "GET_DEVICE_STATUS");
        out.println("the page's device list (" + family.getString("familyName") + "):");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject d = devices.getJSONObject(i);
            // A device counts as online when the cloud marks it so or when its serial appears
            // anywhere in the text of the GET_DEVICE_STATUS answer. A null answer becomes "null",
            // which matches no serial.
            boolean on = d.getBoolean("onlineState") || String.valueOf(online).contains(d.getString("sn"));
            out.println("    " + d.getString("roomName") + " " + d.getString("name") + "  " + (on ? "在线" : "离线"));
        }

        // a tap on the air conditioner's row sends its own info
        JSONObject ac = devices.getJSONObject(0);
        out.println("> the user taps \"" + ac.getString("name") + "\"");
        call(page, "sendDataToNative", new JSONObject().put("action", "ACTIVITY_CONTROL_DEVICE").put("deviceInfo", ac.toString()));
        // getNextStartedActivity takes the intent off the queue. The class comes from the intent's
        // component, so whichever control activity the app chose is built and set up.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        Activity control = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class),
                opened).setup().get();
        WebView controlView = control.findViewById(R.id.webView);
        // Waits until index.html is the last URL loaded, then passes 500 more before recording
        // that URL for walk and firing the page's load callbacks.
        AppTestSupport.await(() -> String.valueOf(shadowOf(controlView).getLastLoadedUrl()).endsWith("index.html"));
        AppTestSupport.pass(500);
        pageUrls.put(controlView, shadowOf(controlView).getLastLoadedUrl());
        shadowOf(controlView).performSuccessfulPageLoadClientCallbacks();
        AppTestSupport.WebPage devicePage = new AppTestSupport.WebPage(controlView);
        call(devicePage, "initData", "INVOKE_GET_DEVICEINFO");
        out.println("> the user switches the air conditioner on (the device page's setPower)");
        // An SDK call is a functions array of {name, ParameterList}, where each parameter is a
        // value string with its type; here it is setPower with value 1 of type INT.
        call(devicePage, "sendDataToNative", new JSONObject().put("action", "INVOKE_SDK_FUNCTION").put("functions", new JSONArray()
                .put(new JSONObject().put("name", "setPower").put("ParameterList", new JSONArray().put(new JSONObject()
                        .put("value", "1").put("type", "INT"))))));
        out.println("    INVOKE_SDK_FUNCTION answered: " + devicePage.later());
        // The power is read from the MQTT device itself, so it shows whether the command reached
        // the device and not only what the bridge answered.
        out.println("    the air conditioner (stand-in) reports power " + ((AirConditionerStandIn) MqttCloud.getDevice(ac.getString("sn")))
                .get(AirConditionerStandIn.POWER) + " in its status frame to the page (DEVICE_STATUS_CHANGE)");
        screen("5-device", "Device page: " + control.getClass().getSimpleName());
        finish(tv);
    }

    /**
     * Static, so start() can use it even though it is declared after that method.
     */
    private static final String GATEWAY = "GW02ZIGBEEGATEWAY0000001";
    /**
     * These hosts are answered by the CloudServer, which the report line in start() names as the
     * JVM's HTTP/HTTPS proxy.
     */
    private static final String FAMILY_LIST_URL = "https://superapp.homecloud.example/security/saserver/family/queryFamilyList";
    private static final String FAMILY_DEVS_URL = "https://superapp.homecloud.example/security/saserver/ewc2/family/getAllDev";

    /** The page's post(): ACTIVITY_UTILITY NET_POST to the cloud, its answer's dataList. */
    private JSONArray net(AppTestSupport.WebPage page, String url, JSONObject data) throws Exception {
        // The answer must be a JSONObject holding DATA.dataList; anything else throws
        // ClassCastException or JSONException and ends the run.
        JSONObject json = new JSONObject().put("action", "ACTIVITY_UTILITY").put("key", "NET_POST").put("URL", url).put("DATA", data);
        page.exec("ToNativeBridge", "sendDataToNative", json);
        Object answer = page.later();
        out.println("    sendDataToNative " + json + " -> " + answer);
        return ((JSONObject) answer).getJSONObject("DATA").getJSONArray("dataList");
    }

    /** cordova.exec(success, fail, "ToNativeBridge", action, [{action: pageAction}]) as the page sends it. */
    /** cordova.exec(success, fail, "CoreAndroid", action, []) as cordova.js sends it. */
    private void coreAndroid(AppTestSupport.WebPage page, String action) throws Exception {
        Object answer = page.exec("CoreAndroid", action, new JSONArray());
        out.println("    CoreAndroid " + action + " [] -> " + (answer == null ? "(no answer)" : "\"" + answer + "\""));
    }

    /**
     * Wraps a bare page action as {action: pageAction} and sends it to ToNativeBridge through the
     * overload below.
     */
    private Object call(AppTestSupport.WebPage page, String action, String pageAction) throws Exception {
        return call(page, action, new JSONObject().put("action", pageAction));
    }

    private Object call(AppTestSupport.WebPage page, String action, JSONObject json) throws Exception {
        // A null answer is printed as (no answer) and is still returned as null to the caller.
        Object answer = page.exec("ToNativeBridge", action, json);
        out.println("    " + action + " " + json + " -> " + (answer == null ? "(no answer)" : answer));
        return answer;
    }

    /**
     * Called on both ways out of start(), after -Dstart.agree=false and at the end, so the TV and
     * cloud servers are stopped either way.
     */
    private void finish(TvStandIn tv) {
        tv.stop();
        CloudServer.stop();
        out.println("screenshots in " + OUT.getAbsolutePath());
        out.println();
    }

    /** The visible texts and buttons of each window on screen, and a screenshot of them. */
    private void screen(String name, String title) throws Exception {
        out.println();
        out.println("== " + title + " ==");
        List<View> windows = AppTestSupport.windows();
        for (View root : windows) {
            out.println(windowName(root) + ":");
            walk(root, false);
        }
        screenshot(name, windows);
    }

    private static String windowName(View root) {
        // A window belongs to a dialog when it is that dialog's decor view. Any other window is
        // named by its layout title, which assumes WindowManager.LayoutParams.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().getDecorView() == root) {
                return "dialog " + dialog.getClass().getName();
            }
        }
        return "window " + ((WindowManager.LayoutParams) root.getLayoutParams()).getTitle();
    }

    /**
     * Prints the view tree depth first and skips hidden views together with all their children.
     * inButton carries a clickable ancestor downward, so every text inside it prints as [button].
     */
    private void walk(View v, boolean inButton) {
        if (!v.isShown()) {
            return;
        }
        // Robolectric's WebView holds no page content, so the URL recorded in pageUrls is printed
        // in its place, and its children are not walked.
        if (v instanceof WebView) {
            out.println("    [web page] " + pageUrls.getOrDefault(v, "(nothing loaded)"));
            return;
        }
        // && binds tighter than ||, so a view counts as a button when it is inside one, is a
        // Button, or is clickable with a listener.
        boolean button = inButton || v instanceof Button || v.isClickable() && v.hasOnClickListeners();
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        // The content description is used only for the outermost button that has no text. For
        // example, an image arrow described as Next prints [button] Next, while views inside a
        // button never print their descriptions.
        if ((text == null || text.length() == 0) && button && !inButton) {
            text = v.getContentDescription();
        }
        if (text != null && text.toString().trim().length() > 0) {
            out.println("    " + (button ? "[button] " : "") + text.toString().trim().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                walk(((ViewGroup) v).getChildAt(i), button);
            }
        }
    }

    /** Draws the windows, bottom first, dimming behind dialogs, into target/start/name.png. */
    private void screenshot(String name, List<View> windows) throws Exception {
        // The bottom window sets the bitmap size; an empty window list throws here.
        View screen = windows.get(0);
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.BLACK);
        for (View root : windows) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            // The dim covers everything drawn so far and goes down before the dialog itself is
            // drawn; a dimAmount of 0.6 gives alpha 153.
            if (root != screen && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            // Robolectric puts every window at 0,0: place it by its gravity as the window manager does
            Rect at = new Rect();
            // Example: a CENTER window of 600x400 on a 720x1280 bitmap gets left 60 and top 440,
            // with lp.x and lp.y added as offsets.
            Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, shot.getWidth(), shot.getHeight()),
                    lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        // The windows are drawn before this check either way; only the PNG file is skipped when
        // the canvas records calls instead of pixels.
        if (!canDraw()) {
            out.println("(no screenshot: Robolectric cannot draw views here)");
            return;
        }
        OUT.mkdirs();
        File file = new File(OUT, name + ".png");
        try (FileOutputStream png = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        out.println("screenshot: " + file.getPath() + " (" + shot.getWidth() + "x" + shot.getHeight() + ")");
    }

    /** Whether this host's graphics draw pixels (Robolectric's native graphics) or only record the calls. */
    private static boolean canDraw() {
        Bitmap probe = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        new Canvas(probe).drawColor(Color.RED);
        // Under graphics that only record calls, the pixel read back is not the red just drawn.
        return probe.getPixel(1, 1) == Color.RED;
    }

    /** The texts and buttons of the loaded page's HTML, without its head, scripts and hidden elements. */
    private static List<String> pageTexts(String url) throws Exception {
        List<String> texts = new ArrayList<>();
        String html;
        if (url != null && url.startsWith("file:///android_asset/")) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(url.substring(22))) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } else if (url != null && url.startsWith("file://")) {
            try (InputStream in = new FileInputStream(url.substring(7))) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } else {
            return texts;
        }
        // (?s) lets the dot span line breaks in both patterns. An element with a hidden attribute
        // is cut only up to the first closing tag of the same name, so a nested element of that
        // name ends the cut early.
        html = html.replaceAll("(?s)<head>.*?</head>|<script.*?</script>|<style.*?</style>", "")
                .replaceAll("(?s)<(\\w+)[^>]*\\shidden(?=[\\s>])[^>]*>.*?</\\1>", "");
        // Only h1, h2, p, button and span contents are kept, with inner tags stripped. For
        // example, <p>Hi <span>you</span></p> gives the single text Hi you, because the p match
        // consumes the span.
        Matcher m = Pattern.compile("(?s)<(h1|h2|p|button|span)[^>]*>(.*?)</\\1>").matcher(html);
        while (m.find()) {
            String text = m.group(2).replaceAll("<[^>]*>", "").trim();
            if (!text.isEmpty()) {
                texts.add(("button".equals(m.group(1)) ? "[button] " : "") + text);
            }
        }
        return texts;
    }
}
