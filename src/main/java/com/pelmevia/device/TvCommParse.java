/*
 * Turns a binary frame from a device into a DEVICE_STATUS_CHANGE JSON string holding the message
 * id, command and payload text. Frames that are too short or whose length fields don't fit come
 * back as raw text. Commands 282 and 283 carry a payload that the shared Channel decrypts; it is
 * dropped, returning "", when its deviceId differs from the value last passed to setFamilyId.
 */
package com.pelmevia.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.reveries.Channel;

import org.json.JSONObject;

public class TvCommParse {

	private static final Channel mChannel = new Channel(null);
	private static String mFamilyId = "";
	
	public static void setFamilyId(String familyId) {
		mFamilyId = familyId;
	}

	public static String dataParse(Context context, byte[] data) {

		if (data.length <= 11) {
			return new String(data);
		}

		int offset = 0;
		// 跳过前两个 4 字节头字段
		offset += 4;

		offset += 4;

		int dataLen = bytes2Int(data, offset, false);
		offset += 4;

		// The body needs its own 12-byte header and must fit in the frame after the outer 12
		// bytes; otherwise the frame is returned as raw text.
		if (dataLen < 12 || data.length < (12 + dataLen)) {
			return new String(data);
		}

		byte[] contentb = new byte[dataLen];
		System.arraycopy(data, offset, contentb, 0, dataLen);

		offset = 0;
		int msgId = bytes2Int(contentb, offset, false);

		offset += 4;
		int cmd = bytes2Int(contentb, offset, false);

		offset += 4;
		int len = bytes2Int(contentb, offset, false);

		offset += 4;
		String dataStr = "";

		// A payload length that overruns the body leaves the data empty instead of failing.
		if (len > 0 && dataLen >= 12 + len) {
			dataStr = new String(contentb, offset, len);
		}

		if (cmd == 282 || cmd == 283) {
			dataStr = mChannel.decrypt(dataStr);
			
			JSONObject tmpObj = JsonUtil.getJsonObject(dataStr);
			if(tmpObj.has("deviceId")) {
				if(!tmpObj.optString("deviceId").equals(mFamilyId)) {
					return "";
				}
			}
			
		}

		JSONObject jo = JsonUtil.getJsonObject();
		JsonUtil.put(jo, "action", "DEVICE_STATUS_CHANGE");
		JsonUtil.put(jo, "msgId", msgId);
		if (cmd == 306) {
			// 306 命令以 3066 上报
			cmd = 3066;
		}
		JsonUtil.put(jo, "cmd", cmd);
		JsonUtil.put(jo, "data", dataStr);

		return jo.toString();
	}

	public static int bytes2Int(byte[] byteNum, int start, boolean bycl) {

		int ret = 0;

		for (int i = 0; i < 4; i++) {

			int cc = 0;
			if (bycl) {
				cc = i << 3;
			} else {
				cc = (3 - i) << 3;
			}

			// Masking with 0xFF << cc strips the sign extension of each byte. With bycl false the
			// first byte is most significant, so bytes 00 00 01 1A give 282.
			ret |= ((byteNum[i + start] << cc) & (0xFF << cc));
		}

		return ret;
	}

	public static String getUniqueId(Context mContext) {
		String androidId = Settings.Secure.getString(
				mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// When ANDROID_ID is missing, the device model is returned instead, so the id can repeat
		// across devices of one model.
		if (TextUtils.isEmpty(androidId)) {
			androidId = Build.MODEL;
		}
		return androidId;
	}
}
