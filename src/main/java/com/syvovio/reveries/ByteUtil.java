/*
 * Converts between bytes and hex strings, colon-separated MAC-style strings, and fixed-width
 * integers in either byte order. Each integer conversion comes in two forms, one using explicit
 * shift-and-mask loops and one using java.nio.ByteBuffer, and both forms give the same bytes for
 * the same value and endianness. Decoders that take an offset read exactly 2, 4 or 8 bytes from
 * that offset and throw if the array is shorter. The only state is a constant digit table, and the
 * private constructor prevents instances.
 */
package com.syvovio.reveries;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Locale;

/**
 * Byte utility
 * <br></br>
 */

class ByteUtil {

    /**
     * Indexed by a 4-bit nibble from 0 to 15, giving uppercase digits.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    private ByteUtil() {
    }

    public static String byteToHex(final byte b) {
        // Masking with 0xFF maps a negative byte to 0..255. toHexString is lowercase, so -1 yields
        // "ff", unlike the uppercase bytesToHex.
        String result = Integer.toHexString(b & 0xFF);
        // Pads a single digit: 10 gives "a", which becomes "0a".
        if (result.length() < 2) {
            result = "0" + result;
        }
        return result;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            // High nibble, then low nibble: v = 31 gives '1' from 31 >>> 4 and 'F' from 31 & 0x0F.
            // An empty array yields "".
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String printHexBinary(byte[] data) {
        StringBuilder r = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The & 0xF strips the sign extension of b >> 4: for b = -1, b >> 4 is -1 and the mask
            // leaves 15, giving 'F'.
            r.append(hexArray[(b >> 4) & 0xF]);
            r.append(hexArray[(b & 0xF)]);
        }
        return r.toString();
    }

    public static String printHexBinary(byte[] data, int offset, int len) {
        StringBuilder r = new StringBuilder(len * 2);
        // Reads data[offset] through data[offset + len - 1]; a range past the end throws
        // ArrayIndexOutOfBoundsException.
        for (int i = offset; i < offset + len; i++) {
            r.append(hexArray[(data[i] >> 4) & 0xF]);
            r.append(hexArray[(data[i] & 0xF)]);
        }
        return r.toString();
    }

    public static byte[] short2ByteArray(short v, boolean littleEndian) {
        byte[] array = new byte[2];
        for (int i = 0; i < 2; i++) {
            // Little endian puts the low byte first: 0x1234 gives {0x34, 0x12}, while big endian
            // gives {0x12, 0x34}.
            int offset = ((littleEndian ? i : (1 - i)) * 8);
            array[i] = (byte) ((v >> offset) & 0xFF);
        }
        return array;
    }

    /**
     * Writes into the caller's array at off and off + 1, which must exist.
     */
    public static void short2ByteArray(byte[] array, int off, short v, boolean littleEndian) {
        for (int i = 0; i < 2; i++) {
            int offset = ((littleEndian ? i : (1 - i)) * 8);
            array[off + i] = ((byte)(0xFF & (v >> offset)));
        }
    }

    public static byte[] byteArrayFromShort(short value, boolean littleEndian) {
        byte[] bValue = new byte[2];
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        // ByteBuffer defaults to big endian, so only the little-endian case sets an order.
        if (littleEndian) {
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        byteBuffer.putShort(value);
        byteBuffer.flip();
        byteBuffer.get(bValue);
        return bValue;
    }

    public static void int2ByteArray(byte[] array, int off, int v, boolean littleEndian) {
        for (int i = 0; i < 4; i++) {
            // Shifts are 0, 8, 16 and 24, reversed for big endian, so 0x01020304 in little endian
            // writes 04 03 02 01 starting at off.
            int offset = ((littleEndian ? i : (3 - i)) * 8);
            array[off + i] = ((byte)(0xFF & (v >> offset)));
        }
    }

    public static byte[] int2ByteArray(int v, boolean littleEndian) {
        byte[] array = new byte[4];
        for (int i = 0; i < 4; i++) {
            int offset = ((littleEndian ? i : (3 - i)) * 8);
            array[i] = (byte) ((v >> offset) & 0xFF);
        }
        return array;
    }

    public static byte[] byteArrayFromInt(int value, boolean littleEndian) {
        byte[] bValue = new byte[4];
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        if (littleEndian) {
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        byteBuffer.putInt(value);
        byteBuffer.flip();
        byteBuffer.get(bValue);
        return bValue;
    }

    public static void long2ByteArray(byte[] array, int off, long v, boolean littleEndian) {
        for (int i = 0; i < 8; i++) {
            int offset = ((littleEndian ? i : (7 - i)) * 8);
            array[off + i] = ((byte)(0xFF & (v >> offset)));
        }
    }

    public static byte[] long2ByteArray(long v, boolean littleEndian) {
        byte[] array = new byte[8];
        for (int i = 0; i < 8; i++) {
            int offset = ((littleEndian ? i : (7 - i)) * 8);
            array[i] = ((byte)(0xFF & (v >> offset)));
        }
        return array;
    }

    public static byte[] byteArrayFromLong(long value, boolean littleEndian) {
        byte[] bValue = new byte[8];
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        if (littleEndian) {
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        byteBuffer.putLong(value);
        byteBuffer.flip();
        byteBuffer.get(bValue);
        return bValue;
    }

    public static short shortFrom2Bytes(byte[] source, int off, boolean littleEndian) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(source, off, 2);
        if (littleEndian) {
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        return byteBuffer.getShort();
    }

    public static short bytes2Short(byte[] b, int off, boolean littleEndian) {
        short result = 0;
        for (int i = 0; i < 2; i++) {
            int offset = ((littleEndian ? i : (1 - i)) * 8);
            // Casting a byte to int sign-extends, so the mask keeps only that byte's eight bits.
            // For little endian {0xFF, 0x01}, i = 0 contributes 0xFF and i = 1 contributes 0x100,
            // giving 511. The compound |= narrows the result back to short.
            result |= (((int)b[off + i]) << offset) & (0xFF << offset);
        }

        return result;
    }

    public static int intFrom4Bytes(byte[] source, int off, boolean littleEndian) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(source, off, 4);
        if (littleEndian) {
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        return byteBuffer.getInt();
    }

    public static int bytes2Int(byte[] b, int off, boolean littleEndian) {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            int offset = ((littleEndian ? i : (3 - i)) * 8);
            result |= (((int)b[off + i]) << offset) & (0xFF << offset);
        }

        return result;
    }

    public static int bytes2Int(List<Byte> data, int off, boolean littleEndian) {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            int offset = ((littleEndian ? i : (3 - i)) * 8);
            // intValue sign-extends like the array version's cast, and the mask drops the extra
            // bits.
            result |= (data.get(off + i).intValue() << offset) & (255 << offset);
        }

        return result;
    }

    public static long bytes2Long(byte[] b, int off, boolean littleEndian) {
        long result = 0;
        for (int i = 0; i < 8; i++) {
            int offset = ((littleEndian ? i : (7 - i)) * 8);
            // The value and the mask are both long so shifts up to 56 keep the high bytes; Java
            // masks an int shift distance to its low five bits.
            result |= (((long)b[off + i]) << offset) & (0xFFL << offset);
        }

        return result;
    }

    public static long longFrom8Bytes(byte[] source, int off, boolean littleEndian) {
        // wrap sets the position to off, so getLong reads the eight bytes from there.
        ByteBuffer byteBuffer = ByteBuffer.wrap(source, off, 8);
        if (littleEndian) {
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        return byteBuffer.getLong();
    }
    
    public static String getLanMacString(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // Each byte adds a colon and two lowercase digits, so {0xAA, 0x0B} builds ":aa:0b",
            // and substring(1) drops the leading colon to give "AA:0B". With len 0 the builder is
            // empty and substring(1) throws StringIndexOutOfBoundsException.
            sb.append(':').append(String.format("%02x", b[i + off] & 0xFF));
        }
        return sb.substring(1).toUpperCase(Locale.ROOT);
    }

    public static String getP2pMacString(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(':').append(String.format("%02x", b[i + off] & 0xFF));
        }
        // Same format as getLanMacString but lowercase, so {0xAA, 0x0B} gives "aa:0b".
        return sb.substring(1).toLowerCase(Locale.ROOT);
    }

}
