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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.mqtt.MqttCloud;
import standin.tv.TvStandIn;

/**
 * The start command (README, "The start"): the app started under Robolectric with the stand-ins of stubs/ running,
 * as a phone starts it from the launcher, and what each screen shows printed, with a screenshot in target/start/.
 * It goes on as a user would: agrees to the privacy terms, goes through the guide and shows the home page, whose
 * calls to native code (the page's script does not run in Robolectric's WebView) are made as www/cordova.js makes
 * them. -Dstart.agree=false stops at the first screen.
 * Its name is outside surefire's test patterns, so `mvn test` does not run it; run it with
 * mvn -B -ntp -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static final File OUT = new File("target/start");
    private final PrintStream out = System.out;
    private String pageUrl;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        out.println();
        out.println("== The app under Robolectric (Android SDK " + android.os.Build.VERSION.SDK_INT + ") ==");
        out.println("application " + app.getClass().getName() + " created (HOME_UI_KEY " + SuperApplictacion.HOME_UI_KEY + ")");
        AppTestSupport.appStart();
        out.println("content provider com.elvalio.net.HttpNetWorkInitProvider created, as Android does at app start");

        CloudServer cloud = CloudServer.start();
        CloudState.User user = cloud.state.users.get("10001");
        MqttCloud.addUser(user.cid, user.deviceToken);
        for (CloudState.Device d : cloud.state.devices.values()) {
            // the online ones: the others wait to be added
            if (d.online && ("AIRCONDITION".equals(d.dyBigCode) || "FRIDGE".equals(d.dyBigCode))) {
                d.cid = user.cid;
                d.familyId = 1;
                MqttCloud.addDevice(d.sn, d.dyBigCode);
            }
        }
        TvStandIn tv = TvStandIn.start();
        out.println("stand-ins: cloud on 127.0.0.1:" + cloud.port() + " (the JVM's HTTP/HTTPS proxy); user " + user.cid
                + " " + user.phone + " with " + cloud.state.devicesOf(user.cid).size() + " devices online on the MQTT stand-in;"
                + " TV " + tv.name + " on " + TvStandIn.IP + ":" + TvStandIn.CONTROL_PORT);

        Intent launcher = AppTestSupport.launcherIntent();
        out.println("launcher: " + launcher.getAction() + " " + launcher.getCategories() + " -> " + launcher.getComponent().flattenToShortString());
        Activity activity = AppTestSupport.launch().get();
        // the splash's ad request and the privacy dialog
        for (int i = 0; i < 20; i++) {
            AppTestSupport.pass(50);
        }
        screen("1-start", "First screen: " + activity.getClass().getSimpleName());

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
        pageUrl = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).performNoPageLoadClientCallbacks();
        AppTestSupport.pass(50);

        // what the page's script does once it is loaded (www/operation/index.html, www/cordova.js)
        out.println("page loaded: " + pageUrl + "; its script calls native code through the Cordova bridge:");
        AppTestSupport.WebPage page = new AppTestSupport.WebPage(webView);
        Object init = call(page, "initData", "INVOKE_GET_DEVICEINFO");
        call(page, "sendDataToNative", "GET_DEVICE_STATUS");
        call(page, "sendDataToNative", "ACTION_WEB_PAGE_MOUNTED");
        for (int i = 0; i < 30; i++) {
            AppTestSupport.pass(50);
        }
        screen("2-agreed", "After agreeing: the home page has loaded under the splash / guide");

        View next = AppTestSupport.find(View.class, v -> v.getId() == R.id.iv_next);
        while (next != null) {
            out.println("> the user taps \"" + next.getContentDescription() + "\"");
            next.performClick();
            AppTestSupport.pass(500);
            next = AppTestSupport.find(View.class, v -> v.getId() == R.id.iv_next);
        }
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
        for (String text : pageTexts(pageUrl)) {
            out.println("    " + text);
        }
        out.println("init data the bridge answered (INVOKE_GET_DEVICEINFO): " + init);
        finish(tv);
    }

    /** cordova.exec(success, fail, "ToNativeBridge", action, [{action: pageAction}]) as the page sends it. */
    private Object call(AppTestSupport.WebPage page, String action, String pageAction) throws Exception {
        JSONObject json = new JSONObject().put("action", pageAction);
        Object answer = page.exec("ToNativeBridge", action, json);
        out.println("    " + action + " " + json + " -> " + (answer == null ? "(no answer)" : answer));
        return answer;
    }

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
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().getDecorView() == root) {
                return "dialog " + dialog.getClass().getName();
            }
        }
        return "window " + ((WindowManager.LayoutParams) root.getLayoutParams()).getTitle();
    }

    private void walk(View v, boolean inButton) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof WebView) {
            out.println("    [web page] " + (pageUrl == null ? "(nothing loaded)" : pageUrl));
            return;
        }
        boolean button = inButton || v instanceof Button || v.isClickable() && v.hasOnClickListeners();
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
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
        View screen = windows.get(0);
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.BLACK);
        for (View root : windows) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root != screen && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            // Robolectric puts every window at 0,0: place it by its gravity as the window manager does
            Rect at = new Rect();
            Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, shot.getWidth(), shot.getHeight()),
                    lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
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
        html = html.replaceAll("(?s)<head>.*?</head>|<script.*?</script>|<style.*?</style>", "")
                .replaceAll("(?s)<(\\w+)[^>]*\\shidden(?=[\\s>])[^>]*>.*?</\\1>", "");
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
