/*
 * Process-wide map from device sn to key; adding the same sn again replaces the earlier key.
 */
package com.pelmevia.device.encrypt;

import java.util.HashMap;

/**
 * 按设备sn保存通信密钥
 */
public class EncryptUtil {

	private static final HashMap<String, String> encryptKeyMap = new HashMap<String, String>();

	public static synchronized void addEncryptKeyWithSn(String sn, String key) {
		encryptKeyMap.put(sn, key);
	}
}
