/*
 * Sends home-page actions from a page hosted in LocalWebActivity and checks what MainBusiness does
 * with each. The actions cover device commands and online status over MQTT, settings and stored
 * data read back, which screen a control or add request opens, cloud posts and image saving. They
 * also cover shortcuts, speech, voice, scanning, log export and NFC. Most tests get the page from
 * businessPage and talk to it through send, whose Reply carries the answer; asynchronous work is
 * waited for with await and idle. Tests that touch global preferences or flags restore them.
 */
package com.syvovio.superapp.main;

import static com.syvovio.superapp.main.WebTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.util.Base64;

import com.syvovio.superapp.devcontrol.DevControlTests.Reply;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.AddDevActivity;
import com.syvovio.superapp.devcontrol.BleControlActivity;
import com.syvovio.superapp.devcontrol.BluetoothControlActivity;
import com.syvovio.superapp.devcontrol.ControlDeviceActivity;
import com.syvovio.superapp.login.LoginActivity;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.SpUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.pelmevia.device.MqttTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import standin.cloud.CloudServer;
import standin.device.GenericDeviceStandIn;
import standin.mqtt.MqttCloud;

/** The home page's actions (MainBusiness), sent by a page hosted in LocalWebActivity, the dispatcher's host there. */
@RunWith(RobolectricTestRunner.class)
public class MainBusinessTest {

    /**
     * Takes the next intent the page started and fails unless it targets type;
     * getNextStartedActivity consumes the intent, so each call sees the launch after the previous
     * one.
     */
    private static Intent started(LocalWebActivity page, Class<?> type) {
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void homeCommandReachesTheDeviceAndItsOnlineStateReachesThePage() throws Exception {
        cloud();
        String sn = "MB0000000000000000000001";
        // The device is added already online, and its object's state map shows what a command did
        // to it.
        GenericDeviceStandIn device = (GenericDeviceStandIn) MqttTestSupport.addOnline(sn, "HEATER");
        LocalWebActivity page = businessPage();
        // The page asks for device info first, as a page does on start, before any status pushes
        // are checked.
        init(page, "{\"action\":\"INVOKE_GET_DEVICEINFO\"}");

        // commandStr is a JSON string nested inside the action's JSON, so its quotes are escaped
        // twice; ordercode 1 with ordervalue "1" ends up as power "1" in the device's state.
        send(page, "{\"action\":\"HOME_SEND_COMMAND\",\"devSn\":\"" + sn + "\",\"commandStr\":\"{\\\"ordercode\\\":1,\\\"ordervalue\\\":\\\"1\\\"}\"}");
        await(() -> "1".equals(device.state.get("power")));

        // Taking the device offline on the MQTT side is pushed to the page as a DEVICE_STATUS call
        // to DataTransport.onJSONfromNative.
        MqttCloud.setOnline(sn, false);
        // The push arrives asynchronously, so the test waits until the last loaded javascript
        // names this sn before comparing the whole call.
        await(() -> loaded(page).contains("\"id\":\"" + sn + "\""));
        assertEquals("javascript:DataTransport.onJSONfromNative('{\"action\":\"DEVICE_STATUS\",\"id\":\"" + sn
                + "\",\"isOnLine\":false}')", loaded(page));
        // Coming back online pushes the same message with isOnLine true.
        MqttCloud.setOnline(sn, true);
        await(() -> loaded(page).contains("\"isOnLine\":true"));
    }

    @Test
    public void deviceStatusListsTheOnlineDevices() throws Exception {
        cloud();
        String sn = "MB0000000000000000000002";
        MqttTestSupport.addOnline(sn, "HEATER");
        // The reply text is a JSON array of the online devices, so it starts with [ and includes
        // the sn just added.
        String list = send(businessPage(), "{\"action\":\"GET_DEVICE_STATUS\"}").text();
        assertTrue(list, list.startsWith("[") && list.contains(sn));
    }

    @Test
    public void settingInfoAnswersTheMessageSwitchesAndTheVersion() throws Exception {
        LocalWebActivity page = businessPage();
        String cid = UserCenter.getInstance().getUserInfo().getCid();
        // Message switches are kept per user in a preferences file named with the cid. Turning
        // faultMessage off shows up as faulttoggle "false", while the service and system switches,
        // never written, answer "true".
        page.getSharedPreferences("isReceiveMessage_" + cid, Context.MODE_PRIVATE).edit()
                .putBoolean("faultMessage", false).commit();

        JSONObject data = send(page, "{\"action\":\"GET_SETTING_INFO\"}").json().getJSONObject("data");
        assertEquals("false", data.getString("faulttoggle"));
        assertEquals("true", data.getString("servicetoggle"));
        assertEquals("true", data.getString("systemtoggle"));
        // versionCode is the app's own version code, not a stored value.
        assertEquals(com.syvovio.superapp.utility.AppInfo.getVersionCode(), data.getInt("versionCode"));
    }

    @Test
    public void homeDataIsKeptForThePage() throws Exception {
        LocalWebActivity page = businessPage();
        // Type 1 stores the data object and answers ok; type 2 returns it, so the rooms array
        // comes back unchanged.
        assertTrue(send(page, "{\"action\":\"ACTION_HOME_DATA\",\"type\":1,\"data\":{\"rooms\":[\"客厅\"]}}").ok());
        JSONObject read = send(page, "{\"action\":\"ACTION_HOME_DATA\",\"type\":2}").json();
        assertEquals("客厅", read.getJSONArray("rooms").getString(0));
    }

    @Test
    public void privacyTypeOpensTheAgreementOrThePrivacyPage() throws Exception {
        LocalWebActivity page = businessPage();
        // Type policy opens the user agreement and type privacy opens the privacy policy, each in
        // WebViewActivity with its own title and URL.
        send(page, "{\"action\":\"ACTION_PRIVACY_TYPE\",\"type\":\"policy\"}");
        Intent policy = started(page, WebViewActivity.class);
        assertEquals("用户协议", policy.getStringExtra("title"));
        assertEquals("https://docs.example/app/protocol/", policy.getStringExtra("url"));

        send(page, "{\"action\":\"ACTION_PRIVACY_TYPE\",\"type\":\"privacy\"}");
        Intent privacy = started(page, WebViewActivity.class);
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        assertEquals("https://docs.example/app/privacy/", privacy.getStringExtra("url"));
    }

    @Test
    public void controlDeviceOpensTheDevicesControlScreen() throws Exception {
        LocalWebActivity page = businessPage();
        // deviceInfo is a JSON string inside the action, hence the double escaping.
        send(page, "{\"action\":\"ACTIVITY_CONTROL_DEVICE\",\"deviceInfo\":\"{\\\"sn\\\":\\\"AC01KFR35GW0000000000001\\\","
                + "\\\"typeId\\\":\\\"1\\\",\\\"categoryId\\\":\\\"AIRCONDITION\\\"}\"}");
        Intent control = started(page, ControlDeviceActivity.class);
        assertEquals("AC01KFR35GW0000000000001", control.getStringExtra("SN"));
        assertTrue(control.getBooleanExtra("iscontrol", false));
        // Besides starting the screen, the action stores the device in CommDataUtil as the current
        // control device.
        assertEquals("AC01KFR35GW0000000000001", CommDataUtil.getIns().getControlDevObj().getString("sn"));
    }

    @Test
    public void controlDeviceChoosesTheScreenByTheKindOfDevice() throws Exception {
        LocalWebActivity page = businessPage();
        // A typeId of 7 starts no screen at all.
        send(page, "{\"action\":\"ACTIVITY_CONTROL_DEVICE\",\"deviceInfo\":\"{\\\"sn\\\":\\\"G1\\\",\\\"typeId\\\":\\\"7\\\"}\"}");
        assertNull("typeId 7 and 8 have no control screen", shadowOf(page).getNextStartedActivity());

        // A deviceType of "3" inside deviceInfo picks BleControlActivity.
        send(page, "{\"action\":\"ACTIVITY_CONTROL_DEVICE\",\"deviceInfo\":\"{\\\"sn\\\":\\\"B1\\\",\\\"deviceType\\\":\\\"3\\\"}\"}");
        started(page, BleControlActivity.class);

        // For the beauty box, deviceType, deviceModel and deviceID sit on the action itself rather
        // than inside deviceInfo; they become the SN and MODEL extras of BluetoothControlActivity.
        send(page, "{\"action\":\"ACTIVITY_CONTROL_DEVICE\",\"deviceInfo\":\"{\\\"sn\\\":\\\"BB1\\\"}\","
                + "\"deviceType\":\"BEAUTYBOX\",\"deviceModel\":\"MX-1\",\"deviceID\":\"BB1\"}");
        Intent box = started(page, BluetoothControlActivity.class);
        assertEquals("BB1", box.getStringExtra("SN"));
        assertEquals("MX-1", box.getStringExtra("MODEL"));

        // A TV needs fine location first: without it, no screen starts and a dialog asks for the
        // permission; once it is granted, the same action opens ControlDeviceActivity.
        send(page, "{\"action\":\"ACTIVITY_CONTROL_DEVICE\",\"deviceInfo\":\"{\\\"sn\\\":\\\"TV1\\\",\\\"categoryId\\\":\\\"TV\\\"}\"}");
        assertNull("a TV first asks for the location permission", shadowOf(page).getNextStartedActivity());
        assertTrue(dialogShows("请授权应用定位权限以便可以扫描附近的电视设备"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        send(page, "{\"action\":\"ACTIVITY_CONTROL_DEVICE\",\"deviceInfo\":\"{\\\"sn\\\":\\\"TV1\\\",\\\"categoryId\\\":\\\"TV\\\"}\"}");
        assertEquals("TV1", started(page, ControlDeviceActivity.class).getStringExtra("SN"));
    }

    @Test
    public void virtualDeviceOpensTheDemoControlScreen() throws Exception {
        LocalWebActivity page = businessPage();
        // A virtual device opens ControlDeviceActivity for a result with request code 114, flagged
        // Virtual and typed by the action's key.
        assertTrue(send(page, "{\"action\":\"ACTIVITY_START_VIRTUAL_DEVICE\",\"key\":\"AIRCONDITION\","
                + "\"deviceInfo\":\"{\\\"sn\\\":\\\"VIRTUAL01\\\"}\"}").ok());
        ShadowActivity.IntentForResult demo = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ControlDeviceActivity.class.getName(), demo.intent.getComponent().getClassName());
        assertEquals(114, demo.requestCode);
        assertTrue(demo.intent.getBooleanExtra("Virtual", false));
        assertEquals("AIRCONDITION", demo.intent.getStringExtra("TYPE"));
    }

    @Test
    public void addDeviceOpensTheAddScreenForALoggedInUserElseTheLogin() throws Exception {
        CloudServer server = cloud();
        // With the user forced offline, binding a device goes to the login screen instead of the
        // add screen.
        UserCenter.isUserOnline = false;
        LocalWebActivity page = businessPage();
        send(page, "{\"action\":\"ACTIVITY_BIND_DEVICE\",\"netPairHelp\":true}");
        // nextStarted also looks at the application, because the login screen may be started from
        // there.
        assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());

        login(server);
        // The second try runs with a connected Wi-Fi network set as active on the shadow
        // ConnectivityManager.
        shadowOf(page.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        send(page, "{\"action\":\"ACTIVITY_BIND_DEVICE\",\"netPairHelp\":true,\"meshControllers\":[\"GW01\"]}");
        ShadowActivity.IntentForResult add = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AddDevActivity.class.getName(), add.intent.getComponent().getClassName());
        // The add screen opens for a result with request code 123 and ADD_TYPE 1. netPairHelp is
        // kept as GO_TO_NET_PAIR_HELP, and meshControllers is kept as a JSON array string under
        // family_mesh_controllers.
        assertEquals(123, add.requestCode);
        assertEquals(1, add.intent.getIntExtra("ADD_TYPE", -1));
        assertTrue(SharedPref.getInstance().getBoolean("GO_TO_NET_PAIR_HELP"));
        assertEquals("[\"GW01\"]", SharedPref.getInstance().getString("family_mesh_controllers"));
    }

    /** The next activity started, from this activity or (NEW_TASK) from the application. */
    private static Intent nextStarted(LocalWebActivity page) {
        Intent next = shadowOf(page).getNextStartedActivity();
        // Falls back to the application's shadow when the page itself started nothing; returns
        // null when neither did.
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void netPostGoesToTheUrlAndAnswersWithItsReply() throws Exception {
        CloudServer server = cloud();
        // ACTIVITY_NET_POST posts param to url and answers with the server's JSON reply.
        Reply post = send(businessPage(), "{\"action\":\"ACTIVITY_NET_POST\","
                + "\"url\":\"https://superapp.example/security/saserver/time/getTime\",\"param\":{}}");
        await(post::answered);
        JSONObject reply = post.json();
        assertEquals("1000", reply.getString("code"));
        // The returned time must be within 60000 ms, one minute, of the server's clock, which
        // leaves room for the round trip.
        assertTrue(Math.abs(reply.getLong("data") - server.state.now()) < 60000);
    }

    @Test
    public void savedImagesAreDownloadedForTheAlbum() throws Exception {
        CloudServer server = cloud();
        // A 4 by 4 PNG is served at the image URL so that the download returns real image bytes.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // gone.png gets no route here, so its download fails.
        server.route("images.example/share/1.png", call -> png.toByteArray());
        LocalWebActivity page = businessPage();

        Reply ok = send(page, "{\"action\":\"ACTIVITY_SAVE_IMAGES\",\"data\":[\"https://images.example/share/1.png\"]}");
        await(ok::answered);
        assertTrue(ok.ok());

        Reply failed = send(page, "{\"action\":\"ACTIVITY_SAVE_IMAGES\","
                + "\"data\":[\"https://images.example/share/1.png\",\"https://images.example/share/gone.png\"]}");
        await(failed::answered);
        // One failed URL among several makes the whole answer fail with the save-failure text.
        assertFalse(failed.ok());
        assertEquals("有图片保存失败", failed.text());
    }

    @Test
    public void settingsThePageKeepsAreSaved() throws Exception {
        LocalWebActivity page = businessPage();
        SpUtil sp = SpUtil.getInstance(page);
        // The finally block resets sShowLog and removes every key written, because both outlast
        // this test.
        try {
            send(page, "{\"action\":\"ACTION_SWITCH_LOG_MODE\",\"enable\":true}");
            assertTrue(SuperApplictacion.sShowLog);
            assertTrue(sp.getBoolean("sp_key_release_can_log", false));
            send(page, "{\"action\":\"SET_DOWNLOAD_APK_IN_WIFI\",\"data\":true}");
            assertTrue(sp.getBoolean("sp_key_wifi_download_apk_enable", false));
            send(page, "{\"action\":\"ACTION_SET_SPLASH_AD_SKIP\",\"data\":true}");
            assertTrue(sp.getBoolean("sp_key_splash_ad_skip_flag", false));

            send(page, "{\"action\":\"ACTION_SET_WEB_DEBUG_PATH\",\"mainUrl\":\"10.0.0.2:8080\",\"deviceUrl\":\"10.0.0.3:8080\"}");
            // The two debug addresses come back unchanged from ACTION_GET_WEB_DEBUG_PATH.
            JSONObject paths = send(page, "{\"action\":\"ACTION_GET_WEB_DEBUG_PATH\"}").json();
            assertEquals("10.0.0.2:8080", paths.getString("mainUrl"));
            assertEquals("10.0.0.3:8080", paths.getString("deviceUrl"));
        } finally {
            SuperApplictacion.sShowLog = false;
            for (String key : new String[]{"sp_key_release_can_log", "sp_key_wifi_download_apk_enable",
                    "sp_key_splash_ad_skip_flag", "SP_KEY_MAIN_IP_URL", "SP_KEY_DEVICE_IP_URL"}) {
                sp.remove(key);
            }
        }
    }

    @Test
    public void shortcutPutsTheDeviceOnTheHomeScreen() throws Exception {
        LocalWebActivity page = businessPage();
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The icon travels as a base64 PNG data URL; NO_WRAP keeps line breaks out of it.
        String dataUrl = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        JSONObject device = new JSONObject().put("sn", "SC0000000000000000000001").put("name", "客厅空调")
                .put("familyId", "1").put("icon", dataUrl);
        // Type 1 pins a shortcut whose id is the device's sn, whose label is its name, and whose
        // intent opens the app's control deep link with sn and familyId.
        send(page, new JSONObject().put("action", "ACTION_SHORTCUT").put("type", 1).put("device", device).toString());

        android.content.pm.ShortcutManager shortcuts = page.getSystemService(android.content.pm.ShortcutManager.class);
        android.content.pm.ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("SC0000000000000000000001", pinned.getId());
        assertEquals("客厅空调", pinned.getShortLabel().toString());
        assertEquals("syvovio://smarthome.app/control?sn=SC0000000000000000000001&familyId=1",
                pinned.getIntent().getDataString());
        // The success toast follows the pinning, so the test waits for it.
        await(() -> "创建成功".equals(toast()));
    }

    @Test
    public void textToSpeechAnswersWhenTheTextHasBeenSpoken() throws Exception {
        // The reply is answered once the text has been spoken, hence the await before checking ok.
        Reply reply = send(businessPage(), "{\"action\":\"ACTION_TEXT_TO_SPEECH\",\"type\":\"start\",\"text\":\"空调已打开\",\"isStream\":false}");
        await(reply::answered);
        assertTrue(reply.ok());
    }

    @Test
    public void voiceControlNeedsTheMicrophone() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalWebActivity.class)
                .putExtra("data", "[\"OPENDOC\",\"" + HOME_ASSET + "\"]");
        // A controller of its own is built so that this screen can be torn down after the denied
        // request.
        org.robolectric.android.controller.ActivityController<LocalWebActivity> asking =
                org.robolectric.Robolectric.buildActivity(LocalWebActivity.class, intent).setup();
        // Without RECORD_AUDIO the action answers at once with the text asking for the recording
        // permission.
        Reply denied = send(asking.get(), "{\"action\":\"VOICE_BACKGROUND_CONTROL\",\"key\":\"start\",\"recognizeId\":\"1\"}");
        assertEquals("请先开启录音权限", denied.text());
        // the permission request it started ends with the screen
        asking.pause().stop().destroy();

        // With the permission granted, starting voice control on a fresh page answers ok.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Reply granted = send(businessPage(), "{\"action\":\"VOICE_BACKGROUND_CONTROL\",\"key\":\"start\",\"recognizeId\":\"2\"}");
        assertTrue(granted.ok());
    }

    @Test
    public void scannedCodeAnswersThePageThatAskedForIt() throws Exception {
        LocalWebActivity page = businessPage();
        // The reply stays open while ScanQrCodeActivity runs for a result; the result's barcode
        // extra is then answered to the page as sn.
        Reply reply = send(page, "{\"action\":\"SCAN_ENCODE\",\"isCanBindDev\":false}");
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(com.syvovio.superapp.binddevice.activity.ScanQrCodeActivity.class.getName(),
                scan.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(scan.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("barcode", "SN0000000000000000000099"));
        // receiveResult delivers the result synchronously, so the reply can be read without
        // waiting.
        assertEquals("SN0000000000000000000099", reply.json().getString("sn"));
    }

    @Test
    public void exportLogSharesThePickedLogFile() throws Exception {
        LocalWebActivity page = businessPage();
        // the app's own log: SuperApplictacion logs its start through HmLogUtil
        java.io.File dir = page.getExternalFilesDir("HmLog");
        // The log is written asynchronously, so the test waits until the directory holds a
        // non-empty file.
        await(() -> dir.listFiles() != null && dir.listFiles().length > 0 && dir.listFiles()[0].length() > 0);
        java.io.File log = dir.listFiles()[0];
        assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("onCreate start"));
        send(page, "{\"action\":\"ACTION_EXPORT_LOG\"}");

        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog.getListView();
        // Finds the list position whose item text equals the log file's name; it stays -1 if that
        // file is not offered.
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (log.getName().equals(String.valueOf(list.getAdapter().getItem(i)))) {
                at = i;
            }
        }
        // Picking the file shares it through a chooser around an ACTION_SEND intent; its stream is
        // a content URI under the app's FileProvider authority, ending in the file name.
        list.performItemClick(null, at, at);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        android.net.Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.syvovio.smarthome.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/" + log.getName()));
    }

    @Test
    public void nfcSwitchChangesReachThePage() throws Exception {
        LocalWebActivity page = businessPage();
        init(page, "{\"action\":\"INVOKE_GET_DEVICEINFO\"}");
        // EXTRA_ADAPTER_STATE 3 is NfcAdapter.STATE_ON and 1 is STATE_OFF; each change reaches the
        // page as an nfcSwitch call with on set to true or false.
        page.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, 3));
        // idle delivers the broadcast and the resulting page call before the check.
        idle();
        assertEquals("javascript:nfcSwitch({\"on\":true})", loaded(page));
        page.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, 1));
        idle();
        assertEquals("javascript:nfcSwitch({\"on\":false})", loaded(page));
    }

    @Test
    public void nfcTagOfAnotherAccountShowsWhoBoundIt() throws Exception {
        LocalWebActivity page = businessPage();
        // The masked phone number from the page is put into the nfc_has_bind_content string as it
        // is.
        send(page, "{\"action\":\"ACTION_SHOW_NFC_OTHER_BIND\",\"phone\":\"138****0001\"}");
        String content = RuntimeEnvironment.getApplication().getString(R.string.nfc_has_bind_content, "138****0001");
        // Polls until a dialog showing exactly that text is up.
        await(() -> dialogShows(content));
    }
}
