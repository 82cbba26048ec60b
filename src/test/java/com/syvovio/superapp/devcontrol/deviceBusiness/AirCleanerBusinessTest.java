/*
 * Opens the air cleaner's control page for a bound device and checks voice control end to end. The
 * voice action shows the speech tip, and the shared speechEngineHears helper feeds recognised text
 * into the AIUI agent. The reply's voicedata holds only the command: 帮我关闭净化器吧 comes back as 关闭净化器.
 */
package com.syvovio.superapp.devcontrol.deviceBusiness;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.devcontrol.ControlDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** The air cleaner's control page: voice control. */
@RunWith(RobolectricTestRunner.class)
public class AirCleanerBusinessTest {
    static final String SN = "AP01KJ40000000000000001";

    @Test
    public void spokenCommandComesBackAsTheVoiceData() throws Exception {
        CloudServer server = cloud();
        home();
        CloudState.User user = login(server);
        server.state.addDevice(SN, "KJ-400", "空气净化器", "AP", "净化器", "AIRCLEANER", "kl1");
        ControlDeviceActivity page = devicePage(server, user, SN, "AIRCLEANER");

        Reply voice = send(page, "{\"action\":\"ACTIVITY_VOICE_CONTROL\"}");
        assertShows(page.getString(R.string.speech_tips));
        AirconditionBusinessTest.speechEngineHears("帮我关闭净化器吧");
        await(voice::answered);

        assertEquals("关闭净化器", voice.json().getString("voicedata"));
    }
}
