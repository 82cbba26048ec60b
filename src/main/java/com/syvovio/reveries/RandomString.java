package com.syvovio.reveries;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 随机字母数字串，用作AES的IV
 */
class RandomString {
    private static final char[] SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

    private final Random random = new SecureRandom();
    private final char[] buf;

    public RandomString(int length) {
        buf = new char[length];
    }

    public synchronized String nextString() {
        for (int i = 0; i < buf.length; ++i)
            buf[i] = SYMBOLS[random.nextInt(SYMBOLS.length)];
        return new String(buf);
    }
}
