/*
 * Switches a plug on through Plug.sendSyncRawCommand and reads its state back through
 * getSyncSocketStatus. The plug under test is the one MqttTestSupport registers as online with
 * serial J17-P.
 */
package com.pelmevia.device.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.MqttTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.device.PlugStandIn;
import standin.mqtt.ShadowMqttJni;
import standin.mqtt.ShadowSmartPJni;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSmartPJni.class, ShadowMqttJni.class}, instrumentedPackages = {"com.syvovio.smartp", "com.syvovio.smartpmqtt"})
public class PlugTest {

    /** J17: the plug is switched with a Base64 "reorder" frame and its status query answers with the new state. */
    @Test
    public void switchAndQuery() throws Exception {
        PlugStandIn device = (PlugStandIn) MqttTestSupport.addOnline("J17-P", "SMARTSOCKET");
        Plug plug = (Plug) MqttManager.getMqttManager().getDevice(DeviceCategory.SMARTSOCKET, false, "");
        plug.setDeviceSN("J17-P");

        // The order sets code 1 to value 1 with type 1281, from web to J17-P. It is sent
        // Base64-encoded, with the target serial passed again as a second argument.
        String on = "{\"msgtype\":\"reorder\",\"type\":\"1281\",\"ordertype\":\"0\",\"ordercode\":1,\"ordervalue\":\"1\",\"from\":\"web\",\"target\":\"J17-P\"}";
        assertTrue(plug.sendSyncRawCommand(Base64.encode(on.getBytes()), "J17-P"));
        // The query frame comes from SocketTcpSessionCommand.TcpGetGroupSwitchCommand. Its answer
        // must be a reorder reply whose ordervalue 1 matches the device's power now being 1.
        JSONObject status = new JSONObject(plug.getSyncSocketStatus(new SocketTcpSessionCommand().TcpGetGroupSwitchCommand("web", "J17-P")));

        assertEquals(1, device.power);
        assertEquals("reorder", status.getString("msgtype"));
        assertEquals("1", status.getString("ordervalue"));
    }
}
