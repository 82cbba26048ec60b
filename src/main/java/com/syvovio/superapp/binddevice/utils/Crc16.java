/*
 * Small helpers for a hex string of bytes and a CRC-16 over a string's characters, with polynomial
 * 0x1021 and initial value 0. ComputeChecksum returns the 16-bit result as four uppercase hex
 * digits, low byte first.
 */
package com.syvovio.superapp.binddevice.utils;

public class Crc16 {

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        // Null or empty input returns null. Otherwise each byte gives two uppercase digits, for
        // example {0x0A, 0xFF} gives "0AFF".
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString().toUpperCase();
    }

    public static String ComputeChecksum(String text) {
        short crc = 0;
        char[] whole = text.toCharArray();
        for (int c1 = 0; c1 < whole.length; c1++) {
            // The compound assignment narrows back to a short, so only the low 8 bits of each char
            // affect the CRC.
            crc ^= ((int) whole[c1]) << 8;
            for (int i = 0; i < 8; i++) {
                crc = ((crc & 0x8000) != 0) ? (short) ((crc << 1) ^ 0x1021)
                        : (short) (crc << 1);
            }
        }
        byte[] result = new byte[2];
        // Low byte first: a CRC of 0x1234 becomes "3412".
        result[0] = (byte) (crc & 0xff);
        result[1] = (byte) ((crc >> 8) & 0xff);
        return bytesToHexString(result);
    }
}
