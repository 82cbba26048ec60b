/*
 * Feeds seven replies to FridgeTcpSessionDataHandle.AnalyzeReceivedMsg and checks which become
 * messages on its handler, and with which what code. Status broadcasts and instant-status answers
 * become TcpFridgeStatusReceivedMessage, a door-open notice becomes TcpFridgeNotClosedFault, and
 * plain text becomes TcpFridgeCustomData. The remaining replies produce nothing.
 */
package com.pelmevia.device.fridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** How fridge replies are sorted into handler messages (what Fridge waits on). */
@RunWith(RobolectricTestRunner.class)
public class FridgeTcpSessionDataHandleTest {

    @Test
    public void repliesBecomeMessages() {
        List<Message> got = new ArrayList<>();
        FridgeTcpSessionDataHandle handle = new FridgeTcpSessionDataHandle(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles the original once
                // handleMessage returns.
                got.add(Message.obtain(msg));
            }
        });
        String status = "{\"msgtype\":\"statusBroadCast\",\"from\":\"F1\"}";
        handle.AnalyzeReceivedMsg(status, "F1");
        handle.AnalyzeReceivedMsg("{\"msgtype\":\"reinstantstatus\",\"from\":\"F1\"}", "F1");
        handle.AnalyzeReceivedMsg("{\"msgtype\":\"cold_door_3minutes_open\"}", "F1");
        // Text that is not JSON at all is passed on as custom data, with the text itself as obj.
        handle.AnalyzeReceivedMsg("raw data", "F1");
        // dropped: devtype 1281 (an air conditioner's frame), empty text, broken JSON
        handle.AnalyzeReceivedMsg("{\"msgtype\":\"reinstantstatus\",\"devtype\":\"1281\"}", "F1");
        handle.AnalyzeReceivedMsg("", "F1");
        handle.AnalyzeReceivedMsg("{\"msgtype\":", "F1");
        // The handle only queues messages; idling the main looper delivers them before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // Four of the seven replies produce a message, in the order they were sent.
        assertEquals(4, got.size());
        assertEquals(FridgeTcpSessionDataHandle.TcpFridgeStatusReceivedMessage, got.get(0).what);
        assertEquals(status, got.get(0).obj);
        assertEquals(FridgeTcpSessionDataHandle.TcpFridgeStatusReceivedMessage, got.get(1).what);
        assertEquals(FridgeTcpSessionDataHandle.TcpFridgeNotClosedFault, got.get(2).what);
        assertEquals(FridgeTcpSessionDataHandle.TcpFridgeCustomData, got.get(3).what);
        assertTrue("raw data".equals(got.get(3).obj));
    }
}
