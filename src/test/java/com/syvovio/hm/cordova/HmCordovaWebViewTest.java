/*
 * Drives HmCordovaWebView inside Robolectric web screens and checks what reaches the page and what
 * leaves it. The javascript it loads carries network status and native JSON. Page POSTs are
 * intercepted and re-sent by the app with signing headers. The file chooser answers the page's
 * file input from an activity result. WebTests helpers build the screens and the cloud and poll or
 * drain the main looper. The SharedPref and NetworkStatusManager singletons hold state across
 * steps, so the consent test puts its flag back at the end.
 */
package com.syvovio.hm.cordova;

import static com.syvovio.superapp.main.WebTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import cn.syvovio.utils.digest.SignUtil;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.main.HomePageActivity;
import com.syvovio.superapp.main.WebViewActivity;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** The Cordova web view every web screen uses: what it tells the page, the requests it signs, the file chooser. */
@RunWith(RobolectricTestRunner.class)
public class HmCordovaWebViewTest {

    @Test
    public void networkStateReachesThePageOnceItHasLoaded() throws Exception {
        // Consent is off first, so the first network message must hold only the status and no
        // Wi-Fi fields.
        SharedPref.getInstance().putBoolean("AgreePolicy", false);
        // Initialised before the screen is built, so a status already exists when the page
        // finishes loading.
        NetworkStatusManager.getInstance().init(RuntimeEnvironment.getApplication());
        WebViewActivity screen = webPage();
        HmCordovaWebView w = webView(screen);

        // Finishing the page both injects the request hook and triggers the first network message.
        pageFinished(screen);
        assertTrue("the request hook is put into the page",
                shadowOf(w).getLastEvaluatedJavascript().contains("H5RequestInterception"));
        // The status message arrives after pageFinished returns, not during it, so the test polls
        // for it.
        await(() -> loaded(screen).startsWith("javascript:netWorkChange("));
        String status = NetworkStatusManager.getInstance().getNetworkStatus().name();
        assertEquals("javascript:netWorkChange({\"status\":\"" + status + "\"})", loaded(screen));

        // Firing onLost on every registered network callback makes the view report the status as
        // OFF.
        ConnectivityManager cm = screen.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onLost(cm.getActiveNetwork());
        }
        // Runs the posted main-looper work, which loads the OFF message into the page.
        idle();
        assertEquals("javascript:netWorkChange({\"status\":\"OFF\"})", loaded(screen));

        SharedPref.getInstance().putBoolean("AgreePolicy", true);
        // With consent now granted, regaining window focus sends the status again, this time with
        // the Wi-Fi fields.
        w.onWindowFocusChanged(true);
        // The JSON is cut out between the netWorkChange( prefix and the closing parenthesis.
        JSONObject told = new JSONObject(loaded(screen).substring("javascript:netWorkChange(".length(), loaded(screen).length() - 1));
        assertTrue("after consent the Wi-Fi is told too", told.has("wifi_name") && told.has("wifi_mac"));
        // Removes the consent flag this test set, so the singleton does not keep it.
        SharedPref.getInstance().remove("AgreePolicy");
    }

    /** JSON pushed to the page reaches its JSON.parse as sent, quotes in its text too (a device named Tom's AC). */
    @Test
    public void jsonWithQuotesInItsTextReachesThePageAsSent() throws Exception {
        WebViewActivity screen = webPage();
        // The text holds a single quote and a nested escaped JSON string, and the javascript: URL
        // must carry both without ending its literal.
        String json = "[{\"action\":\"DEVICE_STATUS_CHANGE\",\"name\":\"Tom's AC\",\"data\":\"{\\\"power\\\":1}\"}]";
        webView(screen).sendJson(json);
        idle();

        String prefix = "javascript:DataTransport.onJSONfromNative(";
        assertTrue(loaded(screen).startsWith(prefix));
        String argument = loaded(screen).substring(prefix.length(), loaded(screen).length() - 1);
        // JSONTokener reads the argument as a literal. It equals the sent text only if the view
        // passed it as a quoted string whose decoded value is that exact JSON, and not as a raw
        // array.
        assertEquals(json, new JSONTokener(argument).nextValue());
    }

    /** A request the page's XHR makes. */
    private static WebResourceRequest request(String method, String url) {
        // The only header the request carries, as an XHR posting JSON would send it.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // Implements every WebResourceRequest getter with fixed values. isForMainFrame is false,
        // which marks the request as a subresource rather than a page navigation.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    @Test
    public void pagesApiRequestsAreSignedAndSentByTheApp() throws Exception {
        CloudServer server = cloud();
        CloudState.User user = login(server);
        // The route lambda cannot assign a local, so the call it receives is kept in a one-element
        // array.
        CloudServer.Call[] seen = new CloudServer.Call[1];
        // The route path has a /security segment that the page's URL lacks, so the call only
        // arrives if the app rewrites the path.
        server.route("appserver.example/security/saserver/api/family/list", call -> {
            seen[0] = call;
            return new JSONObject().put("code", "1000").put("data", new org.json.JSONArray().put("我的家"));
        });
        WebViewActivity screen = webPage();
        HmCordovaWebView w = webView(screen);
        String url = "https://appserver.example/saserver/api/family/list";
        // WebResourceRequest carries no POST body, so the page hands the body to this javascript
        // interface first, keyed by URL.
        H5RequestClass hook = (H5RequestClass) shadowOf(w).getJavascriptInterface("H5RequestInterception");
        hook.setRequestInfo(url, "{\"cid\":\"" + user.cid + "\"}");

        // Null from shouldInterceptRequest means the web view loads the request itself.
        assertNull("GET requests are left to the web view",
                shadowOf(w).getWebViewClient().shouldInterceptRequest(w, request("GET", url)));
        // For POST the view sends the stored body itself and wraps the server's answer as a local
        // response.
        WebResourceResponse response = shadowOf(w).getWebViewClient().shouldInterceptRequest(w, request("POST", url));

        assertEquals(200, response.getStatusCode());
        // The wildcard CORS header is what lets the page's XHR read the app-built response.
        assertEquals("*", response.getResponseHeaders().get("Access-Control-Allow-Origin"));
        assertEquals("1000", new JSONObject(read(response.getData())).getString("code"));
        assertEquals("POST", seen[0].method);
        assertEquals("{\"cid\":\"" + user.cid + "\"}", seen[0].body);
        assertEquals(user.token, seen[0].header("token"));
        assertTrue(seen[0].header("secat").startsWith("at"));
        // The expected sign is the signature of the rewritten path, then the call's time header,
        // then the user's secrt, with 0 as the second argument. Using the page's own path here
        // would fail.
        assertEquals("signed for the path it goes to", SignUtil.signature(
                "/security/saserver/api/family/list" + seen[0].header("time") + user.secrt, 0), seen[0].header("sign"));
    }

    /**
     * Collects the stream into one buffer and decodes it as UTF-8 only at the end, so a multibyte
     * character split across two 1024-byte reads stays intact.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        // Stops once read returns -1 at end of stream (or 0).
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The platform WebView's parsing of a file chooser result (Robolectric has no WebView provider). */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class PlatformFileChooserParams {
        /**
         * Replaces the static platform method, which would otherwise need a WebView provider.
         */
        @Implementation
        public static Uri[] parseResult(int resultCode, Intent data) {
            // Gives a one-element array only for RESULT_OK with a data Uri, and null for a cancel
            // or an empty result.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                    ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = PlatformFileChooserParams.class)
    public void fileInputOfThePageGetsThePickedPicture() {
        // HomePageActivity loads the HOME_ASSET page given in the "url" extra.
        HomePageActivity screen = com.syvovio.superapp.main.WebTests.open(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("url", HOME_ASSET));
        HmCordovaWebView w = webView(screen);
        Uri[][] picked = new Uri[1][];
        // A null answer becomes an empty array. That way picked[0] stays null only while nothing
        // has been answered, which the later assertion relies on.
        ValueCallback<Uri[]> input = value -> picked[0] = value == null ? new Uri[0] : value;
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            // The gallery intent the popup's pick button is expected to start for a result.
            public Intent createIntent() { return gallery; }
        };

        // Returning true means the view now owns the callback and must answer it later.
        assertTrue(shadowOf(w).getWebChromeClient().onShowFileChooser(w, input, params));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // Choosing the photo option closes the popup's role and starts the gallery for a result.
        popup.findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertNull("nothing is answered while the gallery is open", picked[0]);

        Uri photo = Uri.parse("content://media/external/images/media/42");
        // The result goes back to the screen for the recorded intent. The screen answers the
        // pending callback through parseResult above, giving the one picked Uri.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(1, picked[0].length);
        assertEquals(photo, picked[0][0]);
    }
}
