/*
 * Checks the exact JSON that FridgeTcpSessionCommand builds for login, heartbeat, online-check and
 * operation frames. It also checks that FridgeTcpSessionDataHandle parses an operation's
 * ordervalue and an online list back into request objects. The first test round-trips one
 * OrderObject through TcpOperationCommand and paraWholeOrderObject; the second maps each operation
 * type name to its ordercode.
 */
package com.pelmevia.device.fridge;

import static org.junit.Assert.assertEquals;

import com.pelmevia.device.fridge.requestobject.ModelControl;
import com.pelmevia.device.fridge.requestobject.OrderObject;
import com.pelmevia.device.fridge.requestobject.ReceivedDeviceOnline;
import com.pelmevia.device.fridge.requestobject.TemptureControl;
import com.pelmevia.device.fridge.requestobject.TimeControl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;

/** J31: the fridge session's login, heartbeat and online-check frames, and the order / online parsers. */
@RunWith(RobolectricTestRunner.class)
public class FridgeTcpSessionCommandTest {

    @Test
    public void framesAndParsers() throws Exception {
        FridgeTcpSessionCommand cmd = new FridgeTcpSessionCommand();
        // The expected strings are compared whole, so key order and quoted values such as
        // logintype "1" are part of what is checked.
        assertEquals("{\"msgtype\":\"login\",\"logintype\":\"1\",\"from\":\"F1\",\"target\":\"F1\"}", cmd.TcpLoginCommand("F1"));
        assertEquals("{\"msgtype\":\"heart\",\"hearttype\":\"0\",\"from\":\"F1\",\"target\":\"F1\"}", cmd.TcpHeartCommand("F1"));
        // The online-check frame is addressed to server and lists the fridge with devtype 769.
        assertEquals("{\"msgtype\":\"onlinedev\",\"target\":\"server\",\"from\":\"u1\",\"devs\":[{\"devtype\":\"769\",\"devsn\":\"F1\"}]}",
                cmd.TcpCheckFridageOnline("u1", "F1"));

        OrderObject order = new OrderObject();
        ModelControl model = new ModelControl();
        model.modeltype = 3;
        model.value = 1;
        order.model.add(model);
        TemptureControl temp = new TemptureControl();
        temp.setValue1(4.5f);
        order.tempture = temp;
        order.time = new TimeControl();
        order.door = "";
        order.fridgetype = "";
        // Type ColdTemp selects ordercode 1025; the order itself travels as the ordervalue object,
        // which the parser then reads back.
        JSONObject frame = new JSONObject(cmd.TcpOperationCommand("u1", "F1", order, "ColdTemp"));
        assertEquals(1025, frame.getInt("ordercode"));
        // The handle is built with a null handler; only its parsing methods are called here.
        OrderObject parsed = new FridgeTcpSessionDataHandle(null).paraWholeOrderObject(frame.getJSONObject("ordervalue").toString());
        assertEquals(3, parsed.model.get(0).modeltype);
        // The float 4.5 set through setValue1 must come back in value1 with zero tolerance, so it
        // has to survive the JSON round trip exactly.
        assertEquals(4.5f, ((TemptureControl) parsed.tempture).value1, 0f);

        LinkedList<ReceivedDeviceOnline> online = new FridgeTcpSessionDataHandle(null)
                .paraDeviceOnlineObject(new JSONArray("[{\"devsn\":\"F1\",\"status\":\"1\"},\"x\"]"));
        assertEquals("F1", online.get(0).devsn);
        assertEquals("1", online.get(0).online);
        assertEquals(2, online.size());
    }

    @Test
    public void orderCodes() throws Exception {
        FridgeTcpSessionCommand cmd = new FridgeTcpSessionCommand();
        OrderObject order = new OrderObject();
        // The arrays are parallel: workmodel and the unknown type other both give 1029, LowStart
        // gives 1281, and Camera gives 1028.
        String[] types = {"workmodel", "ColdTemp", "FreezeTemp", "ChangeTemp", "Camera", "resv", "LowStart", "other"};
        int[] codes = {1029, 1025, 1026, 1027, 1028, 1030, 1281, 1029};
        for (int i = 0; i < types.length; i++) {
            // An empty OrderObject is enough, since only the frame's ordercode is read.
            assertEquals(codes[i], new JSONObject(cmd.TcpOperationCommand("u1", "F1", order, types[i])).getInt("ordercode"));
        }
    }
}
