/* Stand-in for javaTEA (javaTEA.tea): the Tiny Encryption Algorithm (64-bit blocks, 128-bit key,
   delta 0x9E3779B9) over data zero-padded to whole blocks, with the cipher text as lowercase hex. */
package javaTEA;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class tea {

    private static final int DELTA = 0x9E3779B9;

    /** Encrypts data with the first 16 bytes of key (zero-padded if shorter); returns lowercase hex. */
    public static String hex_en(byte[] data, byte[] key, int rounds) {
        int[] k = keyWords(key);
        byte[] buf = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        for (int off = 0; off < buf.length; off += 8) {
            int v0 = readInt(buf, off);
            int v1 = readInt(buf, off + 4);
            int sum = 0;
            for (int i = 0; i < rounds; i++) {
                sum += DELTA;
                v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            }
            writeInt(buf, off, v0);
            writeInt(buf, off + 4, v1);
        }
        StringBuilder hex = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    /** Reverses hex_en and returns the UTF-8 text without the zero padding; null if hex is not valid cipher text. */
    public static String hex_de(String hex, byte[] key, int rounds) {
        if (hex == null || hex.length() % 16 != 0) {
            return null;
        }
        byte[] buf = new byte[hex.length() / 2];
        for (int i = 0; i < buf.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            buf[i] = (byte) ((hi << 4) | lo);
        }
        int[] k = keyWords(key);
        for (int off = 0; off < buf.length; off += 8) {
            int v0 = readInt(buf, off);
            int v1 = readInt(buf, off + 4);
            int sum = DELTA * rounds;
            for (int i = 0; i < rounds; i++) {
                v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
                v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                sum -= DELTA;
            }
            writeInt(buf, off, v0);
            writeInt(buf, off + 4, v1);
        }
        int end = buf.length;
        while (end > 0 && buf[end - 1] == 0) {
            end--;
        }
        return new String(buf, 0, end, StandardCharsets.UTF_8);
    }

    private static int[] keyWords(byte[] key) {
        byte[] k = Arrays.copyOf(key, 16);
        return new int[]{readInt(k, 0), readInt(k, 4), readInt(k, 8), readInt(k, 12)};
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
