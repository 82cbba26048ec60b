/*
 * Declares three native string functions backed by the "reveries" library, which is loaded once
 * when the class initialises.
 */
package com.syvovio.reveries;

class Encrypts {

    static {
        System.loadLibrary("reveries"); // 加载动态库
    }

    public static native String aesCbcEncryptNative(String data, String key, String iv);

    public static native String aesCbcEncryptFromBase64Native(String data, String key, String iv);

    public static native String aesCbcDecryptNative(String data, String key, String iv);
}
