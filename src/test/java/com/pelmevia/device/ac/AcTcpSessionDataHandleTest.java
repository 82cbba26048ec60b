/*
 * Checks how AcTcpSessionDataHandle sorts air-conditioner replies into Handler messages. Each
 * reply is parsed by its msgtype and devtype and posted to the given Handler with a fixed what
 * code, so that AirCondition can wait for the right one. Plain text is passed on as custom data,
 * and replies of another device type or without a msgtype are dropped.
 */
package com.pelmevia.device.ac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** How air-conditioner replies are sorted into handler messages (what AirCondition waits on). */
@RunWith(RobolectricTestRunner.class)
public class AcTcpSessionDataHandleTest {

    @Test
    public void repliesBecomeMessages() {
        List<Message> got = new ArrayList<>();
        // The Handler runs on the main looper, so messages reach handleMessage only when the test
        // idles that looper.
        AcTcpSessionDataHandle handle = new AcTcpSessionDataHandle(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A Message is recycled once handleMessage returns, so the message and its Bundle
                // are copied before being kept.
                Message copy = Message.obtain(msg);
                copy.setData(new android.os.Bundle(msg.getData()));
                got.add(copy);
            }
        });
        // The order matters: the reply at position i must produce what 256 + i, so
        // "reinstantstatus" gives 256 and "reautoairfresh" gives 263.
        String[] types = {"reinstantstatus", "reportstatus", "getGroupSwitch", "reMulityModes", "repeopleadjust",
                "rechildenprotect", "restrainer", "reautoairfresh"};
        for (String type : types) {
            handle.AnalyzeReceivedMsg("{\"msgtype\":\"" + type + "\",\"devtype\":\"1281\",\"from\":\"A1\"}", "A1");
            // Idling after each send keeps the messages in the same order as the types.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Text that is not JSON becomes a TcpAcGetCustomData message with the text as obj.
        handle.AnalyzeReceivedMsg("custom text", "A1");
        // "ac0x0539", is repaired into a key
        handle.AnalyzeReceivedMsg("{\"msgtype\":\"reportstatus\",\"devtype\":\"1281\",\"ac0x0539\",\"1\"}", "A1");
        // dropped: other device type, no msgtype
        handle.AnalyzeReceivedMsg("{\"msgtype\":\"reportstatus\",\"devtype\":\"769\",\"from\":\"A1\"}", "A1");
        // With no msgtype, this reply gives no message.
        handle.AnalyzeReceivedMsg("{\"devtype\":\"1281\",\"from\":\"A1\"}", "A1");
        shadowOf(Looper.getMainLooper()).idle();

        // The eight types plus the custom text and the repaired report make 10 messages; the two
        // dropped replies add none.
        assertEquals(types.length + 2, got.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(256 + i, got.get(i).what);
            assertEquals("A1", got.get(i).getData().getString("from"));
        }
        assertEquals(AcTcpSessionDataHandle.TcpAcGetCustomData, got.get(types.length).what);
        assertEquals("custom text", got.get(types.length).obj);
        assertEquals(AcTcpSessionDataHandle.TcpAcStatusChangedMessage, got.get(types.length + 1).what);
    }
}
