/* Picture stand-in for the H.264 a real encoder or TV makes: access units in Annex-B form (start codes,
   SPS + PPS + IDR slice for a key frame, a non-IDR slice otherwise) whose slice bytes only number the frame.
   They have the shape a muxer and a receiver look at (NAL types, key frames), not a decodable picture.
   Small enough (under 512 bytes) for Robolectric's default MediaCodec buffers. */
package standin.cast;

import java.io.ByteArrayOutputStream;

public final class FakeH264 {
    private static final byte[] START_CODE = {0, 0, 0, 1};
    private static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1F, (byte) 0xDA, 0x01, 0x40, 0x16, (byte) 0xE8};
    private static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
    private static final int SLICE_SIZE = 128;

    private FakeH264() {
    }

    /** Frame number index; every 30th (from 0) is a key frame. */
    public static boolean isKeyFrame(int index) {
        return index % 30 == 0;
    }

    public static byte[] accessUnit(int index) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean key = isKeyFrame(index);
        if (key) {
            out.write(START_CODE, 0, 4);
            out.write(SPS, 0, SPS.length);
            out.write(START_CODE, 0, 4);
            out.write(PPS, 0, PPS.length);
        }
        out.write(START_CODE, 0, 4);
        out.write(key ? 0x65 : 0x41);
        for (int i = 0; i < SLICE_SIZE; i++) {
            // 不出现 00 00 0x，避免被当成起始码
            out.write(0x80 | ((index + i) & 0x7F));
        }
        return out.toByteArray();
    }
}
