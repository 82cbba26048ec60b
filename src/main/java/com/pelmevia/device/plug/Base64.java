/*
 * Delegates in one call to android.util.Base64, whose NO_WRAP flag omits line terminators.
 */
package com.pelmevia.device.plug;

/**
 * 插座指令的Base64编码（标准字符表，不换行）
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
