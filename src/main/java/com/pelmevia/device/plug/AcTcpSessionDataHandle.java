/*
 * Filters incoming session messages down to device type "1281", accepting plain or Base64-wrapped
 * JSON, and forwards each accepted message to the Handler given at construction. The sender always
 * goes into the bundle under "from". Only "reorder" messages also carry what =
 * TcpSocketReorderMessage and the final JSON text as obj; other accepted messages arrive with what
 * left at 0.
 */
package com.pelmevia.device.plug;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.pelmevia.xmpp.TcpSessionDataHandle;
import com.pelmevia.xmpp.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AcTcpSessionDataHandle implements TcpSessionDataHandle {

	private final Handler ahandler;

	public AcTcpSessionDataHandle(Handler handler) {
		ahandler = handler;
	}
	private static final String SOCKET_STATUS = "reorder"; //插座状态

	public static final int TcpSocketReorderMessage = 0x105;  //插座状态

	@Override
	public void AnalyzeReceivedMsg(String jsonString, String from) {
		if (jsonString == null || jsonString.equals("")) return;

		// Turns a comma after the "ac0x0539" key into a colon so the text parses as JSON.
		if (jsonString.contains("\"ac0x0539\",")) {
			jsonString = jsonString.replace("\"ac0x0539\",", "\"ac0x0539\":");
		}

		JSONObject jsonObject = JsonHelper.loadJSON(jsonString);
		if (jsonObject == null) {
			// Deal with the data encapsulated by Base64.
			byte[] result;
			try {
				result = Base64.decode(jsonString.getBytes(), Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				return;
			}
			jsonString = new String(result);
			jsonObject = JsonHelper.loadJSON(jsonString);
			if (jsonObject == null) {
				return;
			}
		}
		String msgType = null;
		String decType = null;
		try {

			msgType = jsonObject.getString("msgtype");
			if (msgType.equalsIgnoreCase(SOCKET_STATUS)) {
				decType = jsonObject.getString("type");
			} else {
				decType = jsonObject.getString("devtype");
			}

			// For "reorder" messages the id comes from "type", otherwise from "devtype"; a missing
			// key throws JSONException and drops the message.
			if (decType == null || !decType.equalsIgnoreCase("1281")) return;
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("from", from);
		msg.setData(data);
		// msgType is always set here; a parse failure returned above.
		if (msgType == null) return;
		if (msgType.equals(SOCKET_STATUS)) {
			Log.e("AcTcpSessionDataHandle", "SOCKET_STATUS");
			msg.what = TcpSocketReorderMessage;
			msg.obj = jsonString;
		}
		ahandler.sendMessage(msg);
	}
}
