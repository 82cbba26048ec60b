/*
 * Robolectric tests of CommonWebActivity, run against the test cloud and MQTT devices. Each test
 * reaches the screen the way the app does: a WebViewActivity page sends ACTION_TO_CUSTOM_UI, and
 * the intent the page started is opened as the screen. The tests then check where a published UI
 * package is unpacked and loaded, what the page's bridge actions answer, how device commands and
 * status changes travel between page and device, and how back, finish and scanning end or reopen
 * the screen. The steps cloud, login, send, loaded and the others come from WebTests.
 */
package com.syvovio.superapp.main;

import static com.syvovio.superapp.main.WebTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvovio.base.util.Cst;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.base.util.Service;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.pelmevia.device.MqttTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.cloud.UiRoutes;
import standin.device.GenericDeviceStandIn;
import standin.mqtt.MqttCloud;

/** The custom-UI screen (pairing help and other device packages): its package from the cloud and its page's actions. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    /**
     * Path of the page inside a UI package; pagePath joins it to the folder the package was
     * unpacked into.
     */
    private static final String PAGE = "www/controllPage/html/index.html";

    /** The page of another screen asks for the custom UI of uiKey, as pairing help does. */
    private static CommonWebActivity openCustomUi(String uiKey, String sn) throws Exception {
        WebViewActivity page = webPage();
        // data is sent as a JSON string inside the action, not as a nested object.
        JSONObject data = new JSONObject().put("uiKey", uiKey).put("sn", sn);
        send(page, new JSONObject().put("action", "ACTION_TO_CUSTOM_UI").put("data", data.toString()).toString());
        // The started intent is taken from the queue and built into the screen by open.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), next.getComponent().getClassName());
        return open(CommonWebActivity.class, next);
    }

    private static String pagePath(Activity activity, CloudState.UiPackage ui) {
        return "file://" + activity.getExternalFilesDir("/UI/").getAbsolutePath() + "/" + ui.md5 + "/" + PAGE;
    }

    @Test
    public void customUiScreenLoadsTheKeysPackageFromTheCloud() throws Exception {
        CloudServer server = cloud();
        CloudState.UiPackage ui = UiRoutes.publish(server, "NET_PAIR_HELP", "5d41402abc4b2a76b9719d911017c592",
                PAGE, "<html><body>配网帮助</body></html>");

        CommonWebActivity screen = openCustomUi("NET_PAIR_HELP", "SN0000000000000000000001");
        // The package has to be fetched before it can be shown, so await polls until the screen
        // has loaded exactly that path.
        await(() -> pagePath(screen, ui).equals(loaded(screen)));
        assertEquals("<html><body>配网帮助</body></html>", new String(Files.readAllBytes(
                new File(pagePath(screen, ui).substring("file://".length())).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void pageGetsTheUserTheServicesAndTheSnToPair() throws Exception {
        CloudServer server = cloud();
        CloudState.User user = login(server);
        // No package is published for NET_PAIR_HELP_NONE here, yet the bridge still answers the
        // page.
        CommonWebActivity screen = openCustomUi("NET_PAIR_HELP_NONE", "SN0000000000000000000002");

        // The answer carries the logged-in user's cid and device token, the uiKey the screen was
        // opened with under data, the service base URL, and isNewApp true.
        JSONObject info = send(screen, "{\"action\":\"INVOKE_GET_DEVICEINFO\"}").json();
        assertEquals(user.cid, info.getString("cid"));
        assertEquals(user.deviceToken, info.getString("token"));
        assertEquals("NET_PAIR_HELP_NONE", info.getJSONObject("data").getString("uiKey"));
        assertEquals(Service.APP_SERVER_BASE, info.getJSONObject("service").getString("APP_SERVER_BASE"));
        assertTrue(info.getBoolean("isNewApp"));

        JSONObject netIn = send(screen, "{\"action\":\"ACTION_GET_NETINTYPE\"}").json();
        // The SN given when opening the screen is what ACTION_GET_NETINTYPE reports back as
        // deviceSn.
        assertEquals("SN0000000000000000000002", netIn.getString("deviceSn"));
    }

    @Test
    public void pageCommandsReachTheDeviceAndItsReportsReachThePage() throws Exception {
        cloud();
        String sn = "CW0000000000000000000003";
        // addOnline returns the device object for the SN, and its state map shows what the
        // commands did.
        GenericDeviceStandIn device = (GenericDeviceStandIn) MqttTestSupport.addOnline(sn, "HEATER");
        CommonWebActivity screen = openCustomUi("HEATER_UI", sn);

        send(screen, "{\"action\":\"ACTION_DEVICE_SN\",\"data\":{\"sn\":\"" + sn + "\"}}");
        // order is itself a JSON string escaped inside data; this test expects ordercode 1 with
        // ordervalue "1" to set the device's power to "1".
        send(screen, "{\"action\":\"INVOKE_SDK_FUNCTION\",\"data\":{\"order\":\"{\\\"ordercode\\\":1,\\\"ordervalue\\\":\\\"1\\\"}\"}}");
        await(() -> "1".equals(device.state.get("power")));
        // The device's report comes back to the page as a javascript: URL that calls
        // DataTransport.onJSONfromNative.
        await(() -> loaded(screen).contains("DEVICE_STATUS_CHANGE"));
        assertTrue(loaded(screen).startsWith("javascript:DataTransport.onJSONfromNative('"));
        assertTrue(loaded(screen).contains("reinstantstatus"));

        JSONObject list = new JSONObject().put("list", new org.json.JSONArray(
                send(screen, "{\"action\":\"DEVICE_LIST\"}").last().getMessage()));
        assertTrue(list.toString().contains(sn));

        // Going offline is pushed to the page as DEVICE_ONLINE_STATUS_CHANGE with onlineStatus 0;
        // the device is then set online again, as addOnline left it.
        MqttCloud.setOnline(sn, false);
        await(() -> loaded(screen).contains("DEVICE_ONLINE_STATUS_CHANGE"));
        JSONObject pushed = pushed(loaded(screen));
        assertEquals(0, pushed.getJSONObject("data").getInt("onlineStatus"));
        MqttCloud.setOnline(sn, true);
    }

    /** The JSON in javascript:DataTransport.onJSONfromNative('...') */
    private static JSONObject pushed(String js) throws Exception {
        // Takes the text between the first (' and the last '), so quotes inside the JSON do not
        // cut it short; each pair of backslashes then becomes one, e.g. f('{"t":"a\\"b"}') gives
        // {"t":"a\"b"}.
        String arg = js.substring(js.indexOf("('") + 2, js.lastIndexOf("')"));
        return new JSONObject(arg.replace("\\\\", "\\"));
    }

    @Test
    public void withoutAPackageTheScreenShowsTheNetworkError() throws Exception {
        cloud();
        CommonWebActivity screen = openCustomUi("NO_SUCH_UI", "SN0000000000000000000004");
        // No package exists for this key, so the screen ends on the network error text.
        await(() -> shows(screen, "网络异常"));
    }

    @Test
    public void backAsksTheLoadedPageElseClosesTheScreen() throws Exception {
        cloud();
        CommonWebActivity notLoaded = openCustomUi("NO_SUCH_UI", "SN0000000000000000000005");
        // Before the page has finished loading, back closes the screen.
        notLoaded.onBackPressed();
        assertTrue(notLoaded.isFinishing());

        CommonWebActivity screen = openCustomUi("NO_SUCH_UI", "SN0000000000000000000005");
        // Once the page reports it has finished, back is handed to it as javascript:requireBack()
        // and the screen stays open.
        pageFinished(screen);
        screen.onBackPressed();
        assertEquals("javascript:requireBack()", loaded(screen));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void controlFinishFromPairingHelpReportsBackToTheHomePage() throws Exception {
        cloud();
        SharedPref.getInstance().putBoolean("GO_TO_NET_PAIR_HELP", true);
        CommonWebActivity screen = openCustomUi("NO_SUCH_UI", "SN0000000000000000000006");
        // Opening the screen reads the flag and clears it.
        assertFalse("the flag is used once", SharedPref.getInstance().getBoolean("GO_TO_NET_PAIR_HELP"));
        send(screen, "{\"action\":\"ACTIVITY_CONTROL_FINISH\"}");
        assertTrue(screen.isFinishing());
        // Finishing reports Cst.FINISH_ACTIVITY as the result to the screen that started this one.
        assertEquals(Cst.FINISH_ACTIVITY, shadowOf(screen).getResultCode());
    }

    @Test
    public void scannedCodeReopensTheScreenWithTheNewPairingHelp() throws Exception {
        cloud();
        CommonWebActivity screen = openCustomUi("NO_SUCH_UI", "SN0000000000000000000007");
        send(screen, "{\"action\":\"SCAN_NO_CHECK_ENCODE\"}");
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        // 20008 is the request code the screen uses for this scan; the scanner's result comes back
        // with the scanned SN as barcode.
        assertEquals(20008, scan.requestCode);
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("barcode", "SN0000000000000000000008"));

        // The scanned SN is saved under TO_CUSTOM_UI_DATA with the key NET_PAIR_HELP_NEW, the
        // screen finishes, and a new CommonWebActivity is started for a result with
        // Cst.ADD_MANUAL.
        assertTrue(screen.isFinishing());
        JSONObject data = JsonUtil.getJsonObject(SharedPref.getInstance().getString("TO_CUSTOM_UI_DATA"));
        assertEquals("NET_PAIR_HELP_NEW", data.getString("uiKey"));
        assertEquals("SN0000000000000000000008", data.getString("sn"));
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CommonWebActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(Cst.ADD_MANUAL, next.requestCode);
    }
}
