/*
 * Builds the UDP configuration packet for smart-socket devices: a fixed header, a length-prefixed
 * SSID and password, a table-driven CRC8 over those fields split into two nibble bytes, and a
 * fixed trailer. buildConfigPacket writes into a ByteBuffer, then reads back the bytes it has just
 * written and passes them to getCrc8.
 */
package com.ralrazo.utils.UdpService4SmartSocket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 给智慧插座设备提供的API
 */
public class ConfigwlHelper {
    // 魔数
    private static final byte MAGIC = 0x04;

    private static final byte[] __crc8_tbl = {
            0, -111, -29, 114, 7, -106, -28, 117, 14, -97, -19, 124, 9, -104, -22, 123,
            28, -115, -1, 110, 27, -118, -8, 105, 18, -125, -15, 96, 21, -124, -10, 103,
            56, -87, -37, 74, 63, -82, -36, 77, 54, -89, -43, 68, 49, -96, -46, 67,
            36, -75, -57, 86, 35, -78, -64, 81, 42, -69, -55, 88, 45, -68, -50, 95,
            112, -31, -109, 2, 119, -26, -108, 5, 126, -17, -99, 12, 121, -24, -102, 11,
            108, -3, -113, 30, 107, -6, -120, 25, 98, -13, -127, 16, 101, -12, -122, 23,
            72, -39, -85, 58, 79, -34, -84, 61, 70, -41, -91, 52, 65, -48, -94, 51,
            84, -59, -73, 38, 83, -62, -80, 33, 90, -53, -71, 40, 93, -52, -66, 47,
            -32, 113, 3, -110, -25, 118, 4, -107, -18, 127, 13, -100, -23, 120, 10, -101,
            -4, 109, 31, -114, -5, 106, 24, -119, -14, 99, 17, -128, -11, 100, 22, -121,
            -40, 73, 59, -86, -33, 78, 60, -83, -42, 71, 53, -92, -47, 64, 50, -93,
            -60, 85, 39, -74, -61, 82, 32, -79, -54, 91, 41, -72, -51, 92, 46, -65,
            -112, 1, 115, -30, -105, 6, 116, -27, -98, 15, 125, -20, -103, 8, 122, -21,
            -116, 29, 111, -2, -117, 26, 104, -7, -126, 19, 97, -16, -123, 20, 102, -9,
            -88, 57, 75, -38, -81, 62, 76, -35, -90, 55, 69, -44, -95, 48, 66, -45,
            -76, 37, 87, -58, -77, 34, 80, -63, -70, 43, 89, -56, -67, 44, 94, -49
    };

    /**
     * Starts from 0 and updates through the table once for each of the first length bytes; length
     * must not exceed ptr.length, or ptr[0] on the emptied copy throws. The caller's array is
     * unchanged because ptr is rebound to copies.
     */
    public static byte getCrc8(byte[] ptr, int length) {
        byte crc8 = 0;
        while (length-- != 0) {
            // Java bytes are signed, so the XOR can be negative; adding 256 and taking % 256 maps
            // it into 0..255, so crc 0 with byte 0x80 gives -128, then index 128.
            crc8 = __crc8_tbl[((crc8 ^ ptr[0]) + 256) % 256];

            // Each step copies the remaining array to drop the byte just used, so the cost grows
            // with the square of the length.
            ptr = Arrays
                    .copyOfRange(ptr, 1, ptr.length);
        }

        return crc8;
    }


    /* 构造UDP指令包
     * @param ssid : wifi ssid
     * @param key: wifi password
     * @return 整个构造的指令包(byte[] array)
     * -----------------------------------------------------------------
     * |  Header(8 x 0x04)  |  0x05 0x06 0x07 0x08                      |
     * -----------------------------------------------------------------
     * |     SSID Len(8)      |       SSID_VALUE                         |
     * -----------------------------------------------------------------
     * |     Password Len(8)  |       Password_VALUE                     |
     * -----------------------------------------------------------------
     * |  CRC8高4位  |  CRC8低4位  |  0x09 0x0a 0x0b 0x0c                  |
     * -----------------------------------------------------------------
     */
    public static byte[] buildConfigPacket(byte[] ssid, String key) {
        // The packet is 20 bytes plus the SSID and password, so more than 1004 bytes of both makes
        // put throw BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        int ssidLen = 0, keyLen = 0;
        for (int i = 0; i < 8; i++) buffer.put(MAGIC);

        buffer.put((byte) 0x05);
        buffer.put((byte) 0x06);
        buffer.put((byte) 0x07);
        buffer.put((byte) 0x08);

        //SSID
        if (ssid != null) ssidLen = ssid.length;
        // The length is cast to one byte, so 256 or more wraps around; a null or empty SSID writes
        // 0 and no value bytes.
        buffer.put((byte) ssidLen);
        if (ssidLen != 0) {
            buffer.put(ssid);
        }
        //Password
        if (key != null) keyLen = key.getBytes().length;
        // Uses the password's byte count in the platform default charset, not its character count.
        buffer.put((byte) keyLen);
        if (keyLen != 0) {
            buffer.put(key.getBytes());
        }


        // CRC8 覆盖从SSID长度开始到密码结束的部分
        int cs_len = buffer.position() - 12;
        ((Buffer) buffer).position(12);
        // Reading cs_len bytes from position 12 moves the position back to the end of the
        // password, so the CRC bytes append right after it; for SSID ab and password 1 the range
        // is positions 12 to 16 and cs_len is 5.
        byte[] cs = new byte[cs_len];
        buffer.get(cs);

        byte crc8 = getCrc8(cs, cs_len);
        // Masking before the shift drops the sign bits of the promoted byte, so a CRC of 0xA7
        // gives 0x0A and then 0x07.
        buffer.put((byte) ((crc8 & 0xf0) >> 4));
        buffer.put((byte) (crc8 & 0xf));


        buffer.put((byte) 0x09);
        buffer.put((byte) 0x0a);
        buffer.put((byte) 0x0b);
        buffer.put((byte) 0x0c);

        ((Buffer) buffer).flip();
        // After flip, remaining() is exactly the bytes written, so SSID ab with password 1 yields
        // 23 bytes.
        byte[] re = new byte[buffer.remaining()];
        buffer.get(re);
        return re;
    }
}
