/*
 * Wraps the tea library with a fixed class key, UTF-8 encoding and 16 rounds. encrypt passes the
 * UTF-8 bytes of its input to tea.hex_en. decrypt passes the input string as given to tea.hex_de.
 * Both use the same KEY and ROUND and return null if UTF-8 is unavailable.
 */
package com.elvalio.net.utility;

import java.io.UnsupportedEncodingException;

import javaTEA.tea;

public class TEA {
    private final static String CHARSET = "UTF-8";
    private final static String KEY = "TEA_KEY_PLACEHOLDER";
    private final static int ROUND = 16;

    public static String encrypt(String strHex) {
        byte[] data = null;
        byte[] key = null;
        try {
            data = strHex.getBytes(CHARSET);
            key = KEY.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return tea.hex_en(data, key, ROUND);
    }

    public static String decrypt(String strHex) {
        byte[] key = null;
        try {
            key = KEY.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        String ret = tea.hex_de(strHex, key, ROUND);
        return ret;
    }
}
