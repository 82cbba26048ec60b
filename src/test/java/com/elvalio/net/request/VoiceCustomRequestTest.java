/*
 * Asks the local CloudServer for the air-conditioner voice command list through the VOICE_LIST
 * route, and checks the array it returns: four entries, with a known first command.
 */
package com.elvalio.net.request;

import static com.elvalio.net.NetTests.call;
import static org.junit.Assert.assertEquals;

import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** The voice command list, fetched from the fixed voice server address. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCustomRequestTest {

    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
    }

    @Test
    public void theAirConditionerVoiceListArrivesAsTheReplyDataArray() throws Exception {
        CloudServer.start();
        RequestWrapper wrapper = new RequestWrapper(RequestType.VOICE_LIST);
        // This action keeps its leading slash, unlike the SUPERAPP action paths in these tests,
        // which have none.
        wrapper.setAction("/airconlist");

        // getJsons gives the reply's data array directly, so its length is the number of commands
        // the server holds.
        JSONArray list = call(wrapper).getJsons();
        assertEquals(4, list.length());
        assertEquals("打开空调", list.getJSONObject(0).getString("command"));
    }
}
