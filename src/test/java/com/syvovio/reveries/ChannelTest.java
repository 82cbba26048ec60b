/*
 * Tests Channel's packet format and encryption, with ShadowEncrypts standing behind the crypto in
 * the reveries package. A packet is a 12-byte big-endian header (id, command, payload length, 4
 * bytes each) followed by the payload. receive reassembles packets from arbitrary stream chunks
 * and hands each whole one to the callback given to the constructor, recorded here as
 * "id|cmd|data".
 */
package com.syvovio.reveries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.reveries.ShadowEncrypts;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncrypts.class, instrumentedPackages = "com.syvovio.reveries")
public class ChannelTest {
    private final List<String> packages = new ArrayList<>();
    /**
     * Each delivered packet is recorded as id, command and payload joined by "|".
     */
    private final Channel channel = new Channel((id, cmd, data) -> packages.add(id + "|" + cmd + "|" + data));

    @Test
    public void bondPacketIsEncryptedAndReadBackByThePeer() throws Exception {
        byte[] bond = channel.bond(9, "family-1", "Home");
        // Reads the command from header bytes 6 and 7 as a big-endian 16-bit value.
        assertEquals(IppCmd.IPP_REQUEST_BONDED, bond[7] & 0xff | (bond[6] & 0xff) << 8);
        // The plain device id must not appear in the payload bytes after the header.
        assertTrue(new String(bond, 12, bond.length - 12).indexOf("family-1") < 0);

        channel.receive(bond, bond.length);
        assertEquals(1, packages.size());
        JSONObject payload = new JSONObject(packages.get(0).split("\\|", 3)[2]);
        assertEquals("family-1", payload.getString("deviceId"));
        assertEquals("Home", payload.getString("deviceName"));
        // The decrypted payload is delivered with id 9 and command 282.
        assertTrue(packages.get(0).startsWith("9|282|"));
    }

    @Test
    public void packetsCarryABigEndianHeaderAndArriveWholeFromAStream() {
        byte[] a = channel.pack(1, 0x106, "{\"flag\":0}");
        // Header bytes: id 1, command 0x106 (262), and payload length 10, which is the character
        // count of {"flag":0}.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0, 0, 1, 6, 0, 0, 0, 10}, Arrays.copyOf(a, 12));
        byte[] beat = channel.heartBeat(2);
        byte[] stream = Arrays.copyOf(a, a.length + beat.length);
        System.arraycopy(beat, 0, stream, a.length, beat.length);

        // The first chunk stops 3 bytes short of packet a, so no packet is delivered yet.
        channel.receive(stream, a.length - 3);
        assertTrue(packages.isEmpty());
        // The remaining 3 bytes plus the heartbeat complete both packets, which are delivered in
        // stream order, and nothing is left cached.
        channel.receive(Arrays.copyOfRange(stream, a.length - 3, stream.length), 3 + beat.length);
        assertEquals(Arrays.asList("1|262|{\"flag\":0}", "2|281|CHBeat"), packages);
        assertEquals(0, channel.getReceiveCacheSize());
        // unpack renders a packet as JSON with id, cmd and the payload as a string.
        assertEquals("{\"id\":1,\"cmd\":262,\"payload\":\"{\\\"flag\\\":0}\"}", channel.unpack(a).get(0));
    }

    @Test
    public void encryptionUsesAFreshIvAndBadCipherTextDecryptsToEmpty() {
        String first = channel.encrypt("{\"k\":1}");
        // The first 16 characters differ between two encryptions of the same text, so that prefix
        // is not fixed.
        assertNotEquals(first.substring(0, 16), channel.encrypt("{\"k\":1}").substring(0, 16));
        assertEquals("{\"k\":1}", channel.decrypt(first));
        assertEquals("abc", channel.decrypt(channel.encrypt("abc".getBytes())));
        // Text with a 16-character prefix but an invalid body, and text shorter than 16
        // characters, both decrypt to "" instead of throwing.
        assertEquals("", channel.decrypt("0123456789abcdefnot-a-cipher"));
        assertEquals("", channel.decrypt("short"));
    }

    @Test
    public void remoteKeysMapToKeyEventsVirtualKeysAndAppIntents() {
        // With the third flag false, payload bytes 12 to 14 are 0, the key and a flag byte: 0 when
        // the last argument is true and 1 when it is false.
        assertArrayEquals(new byte[]{0, 5, 0}, Arrays.copyOfRange(channel.remoteKey(1, 5, false, true), 12, 15));
        assertArrayEquals(new byte[]{0, 5, 1}, Arrays.copyOfRange(channel.remoteKey(1, 5, false, false), 12, 15));
        // With the third flag true, key 24 becomes a JSON payload with keyCode 2001, 25 bytes
        // long.
        assertEquals("{\"flag\":0,\"keyCode\":2001}", new String(Arrays.copyOfRange(channel.remoteKey(1, 24, true, false), 12, 37)));
        // Key 28 is sent as an IPP_START_INTENT command naming a package instead of a key event.
        byte[] intent = channel.remoteKey(1, 28, true, false);
        assertEquals(IppCmd.IPP_START_INTENT, intent[7] & 0xff | (intent[6] & 0xff) << 8);
        assertTrue(new String(intent, 12, intent.length - 12).contains("com.syvovio.chquicksearch"));
    }
}
