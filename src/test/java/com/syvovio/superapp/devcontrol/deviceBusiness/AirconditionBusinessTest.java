/*
 * Covers the air conditioner's control page actions, one per test, each starting from acPage,
 * which sets up the cloud, the home screen and a login and then opens the device page. Actions are
 * sent as JSON the way the page's script would send them, and replies are read back as text or
 * JSON. Weather goes through the saved city in shared preferences or through CitySelectActivity.
 * Voice control goes through events dispatched into AIUIAgent, and unbinding is checked in the
 * cloud state. speechEngineHears and tapRow are package-visible so the other device tests can
 * reuse them.
 */
package com.syvovio.superapp.devcontrol.deviceBusiness;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.devcontrol.CitySelectActivity;
import com.syvovio.superapp.devcontrol.ControlDeviceActivity;
import com.syvovio.superapp.devcontrol.audio.AudioRecordActivity;
import com.syvovio.superapp.uimanager.WebNativeUtility;
import com.syvovio.superapp.utility.AppInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** The air conditioner's control page: weather, voice control, voice command list, unbinding and its other actions. */
@RunWith(RobolectricTestRunner.class)
public class AirconditionBusinessTest {
    static final String SN = "AC01KFR35GW0000000000001";

    /**
     * Filled by acPage and read afterwards to check the device's cid after unbinding and the
     * user's password.
     */
    private CloudServer server;
    private CloudState.User user;

    private ControlDeviceActivity acPage() throws Exception {
        server = cloud();
        home();
        user = login(server);
        return devicePage(server, user, SN, "AIRCONDITION");
    }

    /** The speech engine hands back one result: the recognised text (iat), then the end of the turn (nlp). */
    static void speechEngineHears(String text) throws Exception {
        // The iat result nests the words as text.ws[0].cw[0].w; the nlp result that follows
        // carries the same text as intent.text and ends the turn.
        AIUIAgent.dispatchEvent(result("iat", new JSONObject().put("text", new JSONObject()
                .put("ws", new org.json.JSONArray().put(new JSONObject().put("cw", new org.json.JSONArray()
                        .put(new JSONObject().put("w", text))))))));
        AIUIAgent.dispatchEvent(result("nlp", new JSONObject().put("intent", new JSONObject().put("text", text))));
    }

    private static AIUIEvent result(String sub, JSONObject content) throws Exception {
        // Each event names its kind in data[0].params.sub and points to its payload through
        // content[0].cnt_id, which is the Bundle key where the JSON bytes are stored, always "0"
        // here.
        JSONObject info = new JSONObject().put("data", new org.json.JSONArray().put(new JSONObject()
                .put("params", new JSONObject().put("sub", sub))
                .put("content", new org.json.JSONArray().put(new JSONObject().put("cnt_id", "0")))));
        Bundle data = new Bundle();
        data.putByteArray("0", content.toString().getBytes(StandardCharsets.UTF_8));
        return new AIUIEvent(1, 0, 0, info.toString(), data);
    }

    @Test
    public void weatherOfTheChosenCityAndChoosingAnotherCity() throws Exception {
        ControlDeviceActivity page = acPage();
        // commit rather than apply, so the city is written before the weather action reads it.
        page.getSharedPreferences("SHARED_PRE", Context.MODE_PRIVATE).edit().putString("SELECTED_CITY", "深圳市").commit();

        Reply weather = init(page, "{\"action\":\"ACTIVITY_GET_WEATHER\"}");
        await(weather::answered);
        // The reply wraps its fields in data; the checks pin city, cond, temp, windDirect and
        // pmValue for the saved city.
        JSONObject data = new JSONObject(weather.text()).getJSONObject("data");
        assertEquals("深圳市", data.getString("city"));
        assertEquals("晴", data.getString("cond"));
        assertEquals("28", data.getString("temp"));
        assertEquals("东南风", data.getString("windDirect"));
        assertEquals("35", data.getString("pmValue"));

        // A weather action sent after init opens the city picker for a result, where init answered
        // with the saved city's weather.
        assertTrue(send(page, "{\"action\":\"ACTIVITY_GET_WEATHER\"}").ok());
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CitySelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        CitySelectActivity cities = open(CitySelectActivity.class, pick.intent);
        // The picker lists provinces first; picking one retitles the screen with the province and
        // lists its cities, and picking a city saves it as SELECTED_CITY and finishes.
        tapRow(cities, "浙江省");
        assertEquals("浙江省", ((TextView) cities.findViewById(R.id.tv_title)).getText().toString());
        tapRow(cities, "杭州市");
        assertTrue(cities.isFinishing());
        assertEquals("杭州市", page.getSharedPreferences("SHARED_PRE", Context.MODE_PRIVATE).getString("SELECTED_CITY", null));

        // The picker's result intent is passed back by hand, since the two activities are built
        // separately in this test.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        await(() -> loaded(page).contains("ACTIVITY_GET_WEATHER") && loaded(page).contains("杭州市"));
    }

    @Test
    public void weatherWithoutACityOrALocationFails() throws Exception {
        ControlDeviceActivity page = acPage();
        // Clearing the static city leaves no saved city and no location, so init fails with the
        // location-failure message.
        WebNativeUtility.mCity = null;

        Reply weather = init(page, "{\"action\":\"ACTIVITY_GET_WEATHER\"}");

        assertFalse(weather.ok());
        assertEquals("定位失败！", weather.text());
    }

    @Test
    public void spokenCommandComesBackAsTheVoiceData() throws Exception {
        ControlDeviceActivity page = acPage();
        // The microphone permission is granted before the voice action, which records audio.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        Reply voice = send(page, "{\"action\":\"ACTIVITY_VOICE_CONTROL\"}");
        assertShows(page.getString(R.string.speech_tips));
        speechEngineHears("帮我打开空调吧");
        await(voice::answered);

        assertEquals("打开空调", voice.json().getString("voicedata"));

        // the engine ended the recording with the turn: a second command is heard
        Reply again = send(page, "{\"action\":\"ACTIVITY_VOICE_CONTROL\"}");
        speechEngineHears("关闭空调");
        await(again::answered);
        assertEquals("关闭空调", again.json().getString("voicedata"));
    }

    @Test
    public void unbindingClosesThePageWithResult114() throws Exception {
        ControlDeviceActivity page = acPage();

        send(page, "{\"action\":\"ACTIVITY_DEVICE_UNWRAP\"}");

        // Unbinding finishes the page with result code 114 and clears the device's cid in the
        // cloud state, so the device is no longer bound.
        await(page::isFinishing);
        assertEquals(114, shadowOf(page).getResultCode());
        assertNull(server.state.devices.get(SN).cid);
    }

    @Test
    public void voiceCommandListComesFromTheVoiceService() throws Exception {
        ControlDeviceActivity page = acPage();

        Reply list = send(page, "{\"action\":\"ACTIVITY_GET_VOICELIST\"}");
        await(list::answered);

        JSONObject reply = list.json();
        // The reply names the script function getAirController and carries the device SN, with the
        // command list as its data string.
        assertEquals("getAirController", reply.getString("functionName"));
        assertEquals(SN, reply.getString("sn"));
        assertTrue(reply.getString("data").contains("空调调到二十六度"));
    }

    @Test
    public void versionAndSafePasswordChecks() throws Exception {
        ControlDeviceActivity page = acPage();

        Reply version = init(page, "{\"action\":\"ACTIVITY_COMPARE_VERSION\"}");
        // The compare-version reply reports the app's own version code under the key android.
        assertEquals(AppInfo.getVersionCode(), new JSONObject(version.text()).getInt("android"));

        // The password is checked against the one the cloud holds for the logged-in user; any
        // other string gives result false.
        assertTrue(send(page, "{\"action\":\"SAFE_PASSWORD_CHECKOUT\",\"password\":\"" + user.password + "\"}").json().getBoolean("result"));
        assertFalse(send(page, "{\"action\":\"SAFE_PASSWORD_CHECKOUT\",\"password\":\"wrong\"}").json().getBoolean("result"));
    }

    @Test
    public void voiceEntryRecorderOpensWithThePagesEntries() throws Exception {
        ControlDeviceActivity page = acPage();
        // Storage and microphone are both granted so that the action opens the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        String entries = "{\"action\":\"ACTIVITY_AUDIO_RECORDER\",\"index\":0,\"deviceSN\":\"" + SN + "\","
                + "\"audioDetail\":[{\"audioName\":\"开机\",\"audioExplain\":\"请说：开机\"}]}";

        send(page, entries);

        Intent recorder = shadowOf(page).getNextStartedActivity();
        assertEquals(AudioRecordActivity.class.getName(), recorder.getComponent().getClassName());
        // The action's JSON, entry list included, is passed on as the jsonStr extra that
        // AudioRecordActivity reads.
        assertEquals("开机", new JSONObject(recorder.getStringExtra("jsonStr")).getJSONArray("audioDetail")
                .getJSONObject(0).getString("audioName"));
    }

    /** Taps the row of the activity's list that shows text. */
    static void tapRow(Activity activity, String text) {
        // The list is found by walking the view tree, and a row matches when the adapter item's
        // string form equals the text.
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // Fails with the missing row's text instead of leaving the picker open.
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null when
     * there is none.
     */
    private static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
