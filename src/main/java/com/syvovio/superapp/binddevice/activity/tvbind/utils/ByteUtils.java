/*
 * Converts between bytes and text or fixed-width numbers: hex strings, colon-separated MAC
 * strings, and short, int and long values read from or written to byte arrays in either byte
 * order. Most number conversions come in two forms: one uses shifts and masks by hand and one uses
 * java.nio.ByteBuffer, whose default order is big-endian and is switched to little-endian only
 * when the flag is true. The class holds no state beyond a constant hex table, so its static
 * methods can be called from any thread.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Locale;

public class ByteUtils {

    /**
     * Private so the class is used only through its static methods.
     */
    private ByteUtils() {
    }

    /**
     * 单个字节转换为16进制字符串
     */
    public static String byteToHex(byte b) {
        // Masking with 0xFF turns the signed byte into 0..255 first; without it a negative byte
        // such as 0xF0 would give "fffffff0". The result uses lowercase letters, unlike the
        // table-based methods below.
        String res = Integer.toHexString(b & 0xFF);
        // Pads single digits: 0x0A gives "a" and becomes "0a".
        if (res.length() < 2) {
            res = "0" + res;
        }
        return res;
    }

    /**
     * Upper-case digit table indexed by a 4-bit value, shared by bytesToHex and both
     * printHexBinary overloads.
     */
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * 字节数组转16进制字符串
     *
     * @param bytes 源数组
     * @return 转为后的字符串
     */
    public static String bytesToHex(byte[] bytes) {
        // Each byte yields exactly two characters, so an empty array gives an empty string.
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Example: byte 0xAB gives v = 171; v >>> 4 = 10 picks 'A' and v & 0x0F = 11 picks
            // 'B'.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * byte数组转16进制字符串
     */
    public static String printHexBinary(byte[] bytes) {
        final StringBuilder hex = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            // Masking with 0xF0 before shifting keeps the high nibble in 0..15 even for negative
            // bytes, so the output matches bytesToHex.
            hex.append(hexArray[(b & 0xF0) >> 4]).append(hexArray[b & 0x0F]);
        }
        return hex.toString();
    }

    /**
     * byte数组转16进制字符串
     */
    public static String printHexBinary(byte[] bytes, int offset, int length) {
        final StringBuilder hex = new StringBuilder(2 * length);
        // Reads bytes[offset] through bytes[offset + length - 1]; that range must lie inside the
        // array or an ArrayIndexOutOfBoundsException is thrown.
        for (int i = offset; i < offset + length; ++i) {
            hex.append(hexArray[(bytes[i] & 0xF0) >> 4]).append(hexArray[bytes[i] & 0x0F]);
        }
        return hex.toString();
    }

    /**
     * short 转换为字节数组
     *
     * @param value    short类型
     * @param littleEd ture:小字节序  false:大端序
     * @return 字节数组
     */
    public static byte[] short2ByteArray(short value, boolean littleEd) {
        byte[] buffer = new byte[2];
        int temp;
        for (int i = 0; i < 2; i++) {
            // Little-endian puts the least significant byte at index 0, big-endian at index 1; the
            // position times 8, via << 3, is the shift. Example: 0x1234 little-endian gives {0x34,
            // 0x12}, big-endian gives {0x12, 0x34}.
            temp = littleEd ? i : 1 - i;
            temp = (temp << 3);
            buffer[i] = (byte) ((value >> temp) & 0xFF);
        }
        return buffer;
    }

    /**
     * short 转换为字节数组
     *
     * @param target   数组
     * @param offset   位置
     * @param value    short类型
     * @param littleEd true:小字节序  false:大端序
     */
    public static void short2ByteArray(byte[] target, int offset, short value, boolean littleEd) {
        int temp;
        for (int i = 0; i < 2; i++) {
            temp = littleEd ? i : 1 - i;
            temp = temp << 3;
            // Writes target[offset] and target[offset + 1]; the array must have room for both.
            target[offset + i] = (byte) ((value >> temp) & 0xFF);
        }
    }

    /**
     * Short转Byte
     *
     * @param value    要转换的short值
     * @param littleEd 是否小字节序
     */
    public static byte[] byteArrayFromShort(short value, boolean littleEd) {
        final int len = Short.BYTES;

        // A fresh buffer starts big-endian, so only the little-endian case needs an explicit
        // order.
        ByteBuffer intBuf = ByteBuffer.allocate(len);
        if (littleEd) {
            intBuf.order(ByteOrder.LITTLE_ENDIAN);
        }
        intBuf.putShort(value);
        // flip resets the position to 0 after putShort so get copies the two bytes just written.
        intBuf.flip();
        byte[] array = new byte[len];
        intBuf.get(array);
        return array;
    }

    /**
     * int 转换为字节数组
     *
     * @param target   目标数组
     * @param offset   偏移量
     * @param value    int类型数值
     * @param littleEd true:小字节序  false:大端序
     */
    public static void int2ByteArray(byte[] target, int offset, int value, boolean littleEd) {
        int temp;
        for (int i = 0; i < 4; i++) {
            // Same scheme over four bytes: 0x01020304 is written as 01 02 03 04 big-endian and 04
            // 03 02 01 little-endian, starting at offset.
            temp = littleEd ? i : 3 - i;
            temp = temp << 3;  //换算成偏移量
            target[offset + i] = (byte) ((value >> temp) & 0xFF);
        }
    }

    /**
     * int 转换为字节数组
     *
     * @param value    int类型数值
     * @param littleEd true:小字节序  false:大端序
     */
    public static byte[] int2ByteArray(int value, boolean littleEd) {
        byte[] buffer = new byte[4];
        int temp;
        for (int i = 0; i < 4; i++) {
            temp = littleEd ? i : 3 - i;
            temp = temp << 3;  //换算成偏移量
            buffer[i] = (byte) ((value >> temp) & 0xFF);
        }
        return buffer;
    }

    /**
     * Integer转Byte
     *
     * @param value    要转换的int值
     * @param littleEd 是否小字节序
     */
    public static byte[] byteArrayFromInt(int value, boolean littleEd) {
        final int len = Integer.BYTES;

        ByteBuffer intBuf = ByteBuffer.allocate(len);
        if (littleEd) {
            intBuf.order(ByteOrder.LITTLE_ENDIAN);
        }
        intBuf.putInt(value);
        intBuf.flip();
        byte[] array = new byte[len];
        intBuf.get(array);
        return array;
    }

    /**
     * long 转换为字节数组
     *
     * @param target   目标数组
     * @param offset   偏移量
     * @param value    long类型数值
     * @param littleEd true:小字节序  false:大端序
     */
    public static void long2ByteArray(byte[] target, int offset, long value, boolean littleEd) {
        int temp;
        for (int i = 0; i < 8; i++) {
            // Shifts run from 0 to 56; value is a long, so shifts of 32 or more move real bits
            // instead of wrapping as they would on an int.
            temp = littleEd ? i : 7 - i;
            temp = temp << 3;  //换算成偏移量
            target[offset + i] = (byte) ((value >> temp) & 0xFF);
        }
    }

    /**
     * long型转byte数组
     *
     * @param value    要转换的long值
     * @param littleEd 是否小字节序
     */
    public static byte[] long2ByteArray(long value, boolean littleEd) {
        byte[] b = new byte[8];
        int temp;
        for (int i = 0; i < 8; i++) {
            temp = littleEd ? i : 7 - i;
            temp <<= 3;
            b[i] = (byte) ((value >> temp) & 0xFF);
        }
        return b;
    }

    /**
     * Long转Byte
     *
     * @param value    要转换的long值
     * @param littleEd 是否小字节序
     */
    public static byte[] byteArrayFromLong(long value, boolean littleEd) {
        final int len = Long.BYTES;

        ByteBuffer longBuf = ByteBuffer.allocate(len);
        if (littleEd) {
            longBuf.order(ByteOrder.LITTLE_ENDIAN);
        }
        longBuf.putLong(value);
        longBuf.flip();
        byte[] array = new byte[len];
        longBuf.get(array);
        return array;
    }

    /**
     * 字节数组转Short
     */
    public static short shortFrom2Bytes(byte[] bytes, int offset, boolean littleEd) {
        // wrap sets the position to offset and the limit to offset + 2, so getShort reads exactly
        // those bytes; a range past the array end throws IndexOutOfBoundsException.
        ByteBuffer intBuf = ByteBuffer.wrap(bytes, offset, Short.BYTES);
        if (littleEd) {
            intBuf.order(ByteOrder.LITTLE_ENDIAN);
        }
        return intBuf.getShort();
    }

    /**
     * 字节数组转Short
     */
    public static short bytes2Short(byte[] bytes, int offset, boolean littleEd) {
        byte b1;
        short i = 0x0000;
        int move;
        short mask = (short) 0x00ff;

        for (int p = 0; p < Short.BYTES; p++) {
            b1 = bytes[offset + p];
            move = (littleEd ? p : (Short.BYTES - 1 - p)) << 3; //换算成偏移量
            // The mask is needed because b1 is sign-extended when shifted: byte 0x80 at shift 0
            // becomes 0xFFFFFF80, and masking with 0x00FF keeps only 0x80. The compound assignment
            // narrows the int result back to short.
            i |= (b1 << move) & (mask << move);
        }
        return i;
    }


    /**
     * 字节(数组)转换为Integer(int)
     */
    public static int intFrom4Bytes(byte[] bytes, int offset, boolean littleEd) {
        ByteBuffer intBuf = ByteBuffer.wrap(bytes, offset, Integer.BYTES);
        if (littleEd) {
            intBuf.order(ByteOrder.LITTLE_ENDIAN);
        }
        return intBuf.getInt();
    }


    /**
     * 字节(数组)转换为Integer(int)
     */
    public static int bytes2Int(byte[] bytes, int offset, boolean littleEd) {
        byte b0;
        int i = 0x00000000;
        int move;
        int mask = 0x000000ff;

        for (int p = 0; p < Integer.BYTES; p++) {
            b0 = bytes[offset + p];
            move = (littleEd ? p : (Integer.BYTES - 1 - p)) << 3; //换算成偏移量
            // Example with big-endian bytes FF 00 00 01: p=0 shifts by 24 and masks to 0xFF000000,
            // p=3 adds 0x01, giving 0xFF000001.
            i |= (b0 << move) & (mask << move);
        }
        return i;
    }

    /**
     * 字节(数组)转换为Integer(int)
     *
     * @param bytes    字节数组
     * @param offset   偏移量
     * @param littleEd true:小字节序  false:大端序
     */
    public static int bytes2Int(List<Byte> bytes, int offset, boolean littleEd) {
        byte b0;
        int i = 0x00000000;
        int move;
        int mask = 0x000000ff;

        for (int p = 0; p < Integer.BYTES; p++) {
            // Each element is unboxed, so a null entry in the list throws NullPointerException.
            b0 = bytes.get(offset + p);
            move = (littleEd ? p : (Integer.BYTES - 1 - p)) << 3; //换算成偏移量
            i |= (b0 << move) & (mask << move);
        }
        return i;
    }


    /**
     * 字节(数组)转换为Long(long)
     *
     * @param bytes    字节数组
     * @param offset   偏移量
     * @param littleEd true:小字节序  false:大端序
     */
    public static long bytes2Long(byte[] bytes, int offset, boolean littleEd) {

        byte b0;
        long i = 0x0000000000000000L;
        int move;
        long mask = 0x00000000000000ffL;

        for (int p = 0; p < Long.BYTES; p++) {
            b0 = bytes[offset + p];
            move = (littleEd ? p : (Long.BYTES - 1 - p)) << 3; //换算成偏移量
            // The cast to long comes before the shift because an int shift uses only the low five
            // bits of the distance, so a shift of 32 would act as 0.
            i |= ((long) b0 << move) & (mask << move);
        }
        return i;
    }


    /**
     * 字节(数组)转换为Long(long)
     *
     * @param bytes    字节数组
     * @param offset   偏移量
     * @param littleEd true:小字节序  false:大端序
     */
    public static long longFrom8Bytes(byte[] bytes, int offset, boolean littleEd) {

        // Same windowing as shortFrom2Bytes, but eight bytes must be available from offset.
        ByteBuffer intBuf = ByteBuffer.wrap(bytes, offset, Long.BYTES);
        if (littleEd) {
            intBuf.order(ByteOrder.LITTLE_ENDIAN);
        }
        return intBuf.getLong();


    }

    /**
     * Produces upper-case pairs joined by colons, e.g. bytes 0A 1B with length 2 give "0A:1B".
     */
    public static String getLanMacString(byte[] mac, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each pair is prefixed with ':' and substring(1) cuts the leading one; with length 0
            // the builder is empty and substring(1) throws StringIndexOutOfBoundsException.
            sb.append(':').append(String.format("%02x", (mac[i + offset] & 0xFF)));
        }
        return sb.substring(1).toUpperCase(Locale.ROOT);
    }

    public static String getP2pMacString(byte[] mac, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(':').append(String.format("%02x", (mac[i + offset] & 0xFF)));
        }
        // Same format as getLanMacString but lower-case, e.g. "0a:1b".
        return sb.substring(1).toLowerCase(Locale.ROOT);
    }


}
