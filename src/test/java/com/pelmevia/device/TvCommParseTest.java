/*
 * Checks TvCommParse, which turns a TV's binary frame into JSON text. frame builds frames in the
 * TV layout. A framed TV report is sent through MqttCloud and read back from REPORTS. dataParse is
 * also called directly to check how it handles short frames, cut frames and encrypted frames. The
 * family id set through setFamilyId is static and decides whether a decrypted command is kept.
 */
package com.pelmevia.device;

import static com.pelmevia.device.MqttTestSupport.await;
import static com.pelmevia.device.MqttTestSupport.reportFor;
import static org.junit.Assert.assertEquals;

import com.syvovio.reveries.Channel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.mqtt.MqttCloud;
import standin.mqtt.ShadowMqttJni;
import standin.mqtt.ShadowSmartPJni;
import standin.reveries.ShadowEncrypts;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSmartPJni.class, ShadowMqttJni.class, ShadowEncrypts.class},
        instrumentedPackages = {"com.syvovio.smartp", "com.syvovio.smartpmqtt", "com.syvovio.reveries"})
public class TvCommParseTest {

    /** A TV frame: two 4-byte header fields, the payload length, then msgId, cmd, text length and text (big-endian). */
    static byte[] frame(int msgId, int cmd, String text) {
        // The frame is 24 header bytes (six ints) plus the text. The third field counts the 12
        // bytes of msgId, cmd and text length plus the text; for "abc" that gives a 27-byte frame
        // whose length field is 15.
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(24 + data.length).putInt(0x43484950).putInt(1).putInt(12 + data.length)
                .putInt(msgId).putInt(cmd).putInt(data.length).put(data).array();
    }

    /** J19: a TV's framed report reaches the app as a DEVICE_STATUS_CHANGE action (command 306 reported as 3066). */
    @Test
    public void tvFrameBecomesStatusChange() throws Exception {
        MqttTestSupport.addOnline("J19-TV", "TV");

        // The frame bytes are handed over as the device's own report, so they pass through
        // MqttManager before they reach TvCommParse.
        MqttCloud.report("J19-TV", frame(7, 306, "{\"volume\":12}"));

        await(() -> reportFor("J19-TV") != null);
        JSONObject data = new JSONObject(reportFor("J19-TV")[2]).getJSONObject("data");
        assertEquals("DEVICE_STATUS_CHANGE", data.getString("action"));
        assertEquals(7, data.getInt("msgId"));
        assertEquals(3066, data.getInt("cmd"));
        assertEquals("{\"volume\":12}", data.getString("data"));
    }

    /** Short or cut frames stay raw text; encrypted commands 282/283 are decrypted and kept only for the family set. */
    @Test
    public void frameRules() throws Exception {
        assertEquals("hello", TvCommParse.dataParse(null, "hello".getBytes()));
        // At 26 bytes the whole header is present but only 2 of the 3 text bytes, so the declared
        // length cannot be met and the bytes come back as plain text.
        byte[] cut = Arrays.copyOf(frame(1, 300, "abc"), 26);
        assertEquals(new String(cut), TvCommParse.dataParse(null, cut));

        // Under ShadowEncrypts, Channel gives text that dataParse can decrypt for commands 282 and
        // 283.
        String secret = new Channel(null).encrypt("{\"deviceId\":\"42\",\"on\":1}");
        TvCommParse.setFamilyId("42");
        // The decrypted deviceId 42 matches the family id, so the JSON is kept with the decrypted
        // text under "data".
        JSONObject kept = new JSONObject(TvCommParse.dataParse(null, frame(2, 282, secret)));
        assertEquals("{\"deviceId\":\"42\",\"on\":1}", kept.getString("data"));
        TvCommParse.setFamilyId("43");
        // With family id 43 the same deviceId no longer matches, so the result is an empty string
        // and not raw text.
        assertEquals("", TvCommParse.dataParse(null, frame(2, 283, secret)));
    }
}
