/*
 * Drives voice input on the home page with VOICE_BACKGROUND_CONTROL start and stop actions.
 * Recognition results are fed in with AIUIAgent.dispatchEvent, and the test watches the JavaScript
 * loaded into the page. Whether recording is on is read from the private flag mIsRecording of the
 * AIUIUtil singleton. The first test follows two sessions: text fragments reaching the page, an
 * end of turn, a stop, and a fresh start with a new recognizeId. The second checks that a start
 * arriving after its stop leaves recording off, and that results then reach no page.
 */
package com.syvovio.superapp.utility.aiui;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;

import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.syvovio.superapp.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** The home page's voice input through the AIUI engine: recording, the recognised text to the page, and its stop. */
@RunWith(RobolectricTestRunner.class)
public class AIUIUtilTest {

    /** What the speech cloud hands back for one turn: text while speaking (iat), then the end of the turn (nlp). */
    private static AIUIEvent result(String sub, JSONObject content) throws Exception {
        // The cnt_id "0" in info matches the Bundle key used below, which ties the content entry
        // to its payload bytes.
        JSONObject info = new JSONObject().put("data", new JSONArray().put(new JSONObject()
                .put("params", new JSONObject().put("sub", sub))
                .put("content", new JSONArray().put(new JSONObject().put("cnt_id", "0")))));
        Bundle data = new Bundle();
        data.putByteArray("0", content.toString().getBytes(StandardCharsets.UTF_8));
        return new AIUIEvent(1, 0, 0, info.toString(), data);
    }

    private static JSONObject said(String text) throws Exception {
        // Nests the spoken text as text.ws[0].cw[0].w.
        return new JSONObject().put("text", new JSONObject().put("ws", new JSONArray()
                .put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", text))))));
    }

    private static boolean recording() {
        try {
            // mIsRecording is private, so it is read by reflection. Any reflective failure becomes
            // an AssertionError, so it fails the test instead of reading as false.
            java.lang.reflect.Field f = AIUIUtil.class.getDeclaredField("mIsRecording");
            f.setAccessible(true);
            return f.getBoolean(AIUIUtil.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void spokenTextReachesThePageAndStoppingEndsTheRecording() throws Exception {
        cloud();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity home = home();

        send(home, "{\"action\":\"VOICE_BACKGROUND_CONTROL\",\"key\":\"start\",\"recognizeId\":\"r1\"}");
        // Recording begins after start returns, so the test waits for the flag.
        await(AIUIUtilTest::recording);
        AIUIAgent.dispatchEvent(result("iat", said("打开客厅")));
        AIUIAgent.dispatchEvent(result("iat", said("的灯")));
        // The two "iat" fragments reach the page joined as "打开客厅的灯" in an aiuiRecognizeResult
        // call.
        await(() -> loaded(home).contains("aiuiRecognizeResult") && loaded(home).contains("打开客厅的灯"));
        // An "nlp" event with an empty semantic array ends the turn: the page gets isEnd true and
        // the recognizeId r1.
        AIUIAgent.dispatchEvent(result("nlp", new JSONObject().put("intent", new JSONObject().put("semantic", new JSONArray()))));
        await(() -> loaded(home).contains("\"isEnd\":true"));
        assertTrue(loaded(home).contains("\"recognizeId\":\"r1\""));

        // no data log of the engine on this phone: the stop must still go through
        send(home, "{\"action\":\"VOICE_BACKGROUND_CONTROL\",\"key\":\"stop\",\"recognizeId\":\"r1\"}");
        // Stop clears the flag before send returns, so no wait is needed here.
        assertTrue(!recording());

        // A new start after a stop records again, and its results carry the new recognizeId r2.
        send(home, "{\"action\":\"VOICE_BACKGROUND_CONTROL\",\"key\":\"start\",\"recognizeId\":\"r2\"}");
        await(AIUIUtilTest::recording);
        AIUIAgent.dispatchEvent(result("iat", said("关灯")));
        await(() -> loaded(home).contains("关灯") && loaded(home).contains("\"recognizeId\":\"r2\""));
    }

    @Test
    public void aStartArrivingAfterItsStopDoesNotRecord() throws Exception {
        cloud();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity home = home();

        // Stop is sent first and start second, both with the same recognizeId r3.
        send(home, "{\"action\":\"VOICE_BACKGROUND_CONTROL\",\"key\":\"stop\",\"recognizeId\":\"r3\"}");
        send(home, "{\"action\":\"VOICE_BACKGROUND_CONTROL\",\"key\":\"start\",\"recognizeId\":\"r3\"}");
        // pass waits 300 ms, time for a delayed start to set the flag if it were going to.
        pass(300);
        assertTrue(!recording());
        AIUIAgent.dispatchEvent(result("iat", said("开灯")));
        pass(200);

        // While not recording, the dispatched "iat" result reaches no page.
        assertTrue(!loaded(home).contains("aiuiRecognizeResult"));
    }
}
