/*
 * Feeds reorder replies to AcTcpSessionDataHandle.AnalyzeReceivedMsg, both Base64-encoded and
 * plain. Both must become TcpSocketReorderMessage messages whose obj is the decoded JSON and whose
 * data bundle names the sender under from.
 */
package com.pelmevia.device.plug;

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

/** The plug's replies: Base64-wrapped or plain "reorder" frames of type 1281 become 0x105 messages. */
@RunWith(RobolectricTestRunner.class)
public class AcTcpSessionDataHandleTest {

    @Test
    public void reorderReplies() {
        List<Message> got = new ArrayList<>();
        AcTcpSessionDataHandle handle = new AcTcpSessionDataHandle(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles it after handleMessage
                // returns.
                got.add(Message.obtain(msg));
            }
        });
        String status = "{\"msgtype\":\"reorder\",\"type\":\"1281\",\"ordervalue\":\"1\"}";
        // Base64 is resolved without an import, so it is the plug package's own class; the encoded
        // frame must come out decoded, equal to status.
        handle.AnalyzeReceivedMsg(Base64.encode(status.getBytes()), "P1");
        shadowOf(Looper.getMainLooper()).idle();
        handle.AnalyzeReceivedMsg(status, "P1");
        shadowOf(Looper.getMainLooper()).idle();
        // dropped: another type, Base64 of text that is not JSON
        handle.AnalyzeReceivedMsg("{\"msgtype\":\"reorder\",\"type\":\"769\"}", "P1");
        handle.AnalyzeReceivedMsg(Base64.encode("not json".getBytes()), "P1");
        shadowOf(Looper.getMainLooper()).idle();

        // Only the two type-1281 frames produce messages, and both carry the same decoded text.
        assertEquals(2, got.size());
        assertEquals(AcTcpSessionDataHandle.TcpSocketReorderMessage, got.get(0).what);
        assertEquals(status, got.get(0).obj);
        assertEquals("P1", got.get(0).getData().getString("from"));
        assertEquals(status, got.get(1).obj);
    }
}
