/*
 * Turns raw strings received on the TCP session into android Handler messages, and parses order
 * and online-status JSON into request objects. AnalyzeReceivedMsg sends text without "msgtype"
 * straight on as custom data. Otherwise it reads msgtype, drops devtype "1281" messages, and maps
 * the known msgtype values to a message code with the raw string as obj. The two parse methods are
 * standalone helpers that throw JSONException when a required key is missing. Every result goes
 * through the one handler given at construction.
 */
package com.pelmevia.device.fridge;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelmevia.device.fridge.requestobject.ModelControl;
import com.pelmevia.device.fridge.requestobject.OrderObject;
import com.pelmevia.device.fridge.requestobject.ReceivedDeviceOnline;
import com.pelmevia.device.fridge.requestobject.TemptureControl;
import com.pelmevia.device.fridge.requestobject.TimeControl;
import com.pelmevia.xmpp.TcpSessionDataHandle;
import com.pelmevia.xmpp.util.JsonHelper;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FridgeTcpSessionDataHandle implements TcpSessionDataHandle {
	/**
	 * Receives every message this class produces; because it is set only in the constructor,
	 * messages are delivered on that Handler's looper thread.
	 */
	private final Handler handler;
	//#region TcpSocket Arguments
	private static final String REINSTANTSTATUS = "reinstantstatus";     
	private static final String IDENTITY_NEWS = "identityNews";
	/**
	 * msgtype values are compared ignoring case in AnalyzeReceivedMsg.
	 */
	private static final String STATUS_BROADCAST = "statusBroadCast";
	private static final String COLD_DOOR__3MIN_OPEN = "cold_door_3minutes_open";
	
	/**
	 * Values for Message.what. AnalyzeReceivedMsg itself only produces
	 * TcpFridgeStatusReceivedMessage, TcpFridgeNotClosedFault and TcpFridgeCustomData, or 0 for an
	 * unknown msgtype.
	 */
	public final static int TcpLoginSuccessMessage = 0x10000;
	public final static int TcpHeartSentuccessMessage = 0x10001;
	public final static int TcpOperationSuccessMessage = 0x10002;
	public final static int TcpFridgeStatusReceivedMessage = 0x10003;
	public final static int TcpCheckFridgeOnlineStatusReceivedMessage = 0x10004;
	public final static int TcpCheckFridgeOnlineStatusFailedMessage = 0x10005;
	public final static int TcpReStartCheckFridgeStatusdMessage = 0x10006;
	public final static int TcpFridgeNotClosedFault = 0x10008;
	public final static int TcpFridgeNotOpenFault = 0x10009;

	public final static int LocalFridgeAdded = 0x20000;
	public final static int LocalFridgeRemoved = 0x20001;
	
	public final static int HeartReConnectError = 0x90001;
	public final static int TcpXmppConnectionStatus = 0x90002;
	public final static int TcpWasherStatus = 0x90013;
	public final static int TcpFridgeCustomData = 0x90014; //Get Something Extra Data
	
//#endregion
	
// Initial Constructer!	
	public FridgeTcpSessionDataHandle(Handler msghandle) {
		this.handler = msghandle;
	}	

//Analyze JSON Message Methods	
	@Override
	public void AnalyzeReceivedMsg(String str,String dev) {
		String jsonString = str;
		String jsonstr = null;
		
		// Empty or null input produces no message at all.
		if (jsonString == null || jsonString.equals("")) {
			return;
		}
		Message msg = new Message();
		// This is a plain substring test, so non-JSON text, or JSON that only mentions "msgtype"
		// inside a value, takes the matching branch.
		if (!jsonString.contains("msgtype")) {
			msg.what = TcpFridgeCustomData;
			msg.obj = jsonString;
			handler.sendMessage(msg);
			return;
		}

		// If loading yields null, jsonstr stays null and the method returns at the null check
		// below without sending anything.
		JSONObject jsonObject = JsonHelper.loadJSON(jsonString);
		if (jsonObject != null) {
			try {
				jsonstr = jsonObject.getString("msgtype");
				if (jsonObject.has("devtype")) {
					String devtype = jsonObject.getString("devtype");
					// A devtype of "1281" (case-insensitive) is dropped silently. This happens
					// after msgtype is read but before any message is sent.
					if (devtype != null && devtype.equalsIgnoreCase("1281")){
						return;
					}
				}
			} catch (JSONException e5) {
				// Reached when msgtype or devtype fails to read. If msgtype reads now, the failure
				// was in devtype and the message is still dispatched. If msgtype fails again, the
				// raw string goes out as custom data, and the null check below stops a second
				// send.
				try {
					jsonstr = jsonObject.getString("msgtype");
				} catch (JSONException e) {
					e5.printStackTrace();
					msg.what = TcpFridgeCustomData;
					msg.obj = jsonString;
					handler.sendMessage(msg);
				} 
				e5.printStackTrace();
			}
		}
		if (jsonstr == null) {
			return;
		}
		if (jsonstr.equalsIgnoreCase(REINSTANTSTATUS)) {
			msg.what = TcpFridgeStatusReceivedMessage;
			msg.obj = jsonString;
			Log.e("SmartWIFI", "Message is para success!");
		} else if (jsonstr.equalsIgnoreCase(COLD_DOOR__3MIN_OPEN)) {
			// Unlike the status cases, obj stays null here, so the receiver gets only the code.
			msg.what = TcpFridgeNotClosedFault;
		} else if (jsonstr.equalsIgnoreCase(STATUS_BROADCAST)) {
			msg.what = TcpFridgeStatusReceivedMessage;
			msg.obj = jsonString;
		}
		// A recognised but unmatched msgtype still sends, with what 0 and obj null, because
		// Message fields default to those values.
		handler.sendMessage(msg);
	}
	
	
	//#region ParaOrderMethods
	public OrderObject paraWholeOrderObject(String str) throws JSONException{
		// door and fridgetype must be present or JSONException escapes. tempture and time are read
		// as strings and parsed again as JSON. If the outer load yields null, the result has an
		// empty model list and null tempture and time.
		String jsonString = str;
		OrderObject order = new OrderObject();
		TemptureControl tempture = new TemptureControl();
		TimeControl time = new TimeControl();
		JSONObject jsonObject = JsonHelper.loadJSON(jsonString);
		if (jsonObject != null) {
			order.door = jsonObject.getString("door");
			order.fridgetype = jsonObject.getString("fridgetype");
			JSONArray modekIndex = JsonHelper.getJSONArray(jsonObject, "model");
			// Null array entries are skipped, so model can be shorter than the array. For example,
			// entries {modeltype 2, value 1} and null give one ModelControl.
			for (int i = 0; i < JsonHelper.getArrayLength(modekIndex); i++) {
				ModelControl modelcontrol = new ModelControl();
				JSONObject modellistIndex = JsonHelper.getJSONObject(modekIndex, i);
				if (modellistIndex != null) {
					modelcontrol.modeltype = modellistIndex.getInt("modeltype");
					modelcontrol.value = modellistIndex.getInt("value");
					order.model.add(modelcontrol);
				}
			}
			JSONObject temptureIndex = JsonHelper.loadJSON(jsonObject.getString("tempture"));
			if (temptureIndex != null) {
				// Doubles are narrowed to float, so precision beyond float's is lost.
				tempture.value1 = (float) temptureIndex.getDouble("value1");
				tempture.value2 = (float) temptureIndex.getDouble("value2");
				tempture.value3 = (float) temptureIndex.getDouble("value3");
			}
			JSONObject timeIndex = JsonHelper.loadJSON(jsonObject.getString("time"));
			if (timeIndex != null) {
				time.start = timeIndex.getInt("start");
				time.end = timeIndex.getInt("end");
			}
			order.tempture = tempture;
			order.time = time;
		}
		return order;
	}

	/**
	 * Builds one entry per array index. A null element still adds an entry with null fields, so
	 * the list length always equals the array length. The "status" key is stored in the online
	 * field.
	 */
	public LinkedList<ReceivedDeviceOnline> paraDeviceOnlineObject(JSONArray headIndex) throws JSONException{
		LinkedList<ReceivedDeviceOnline> mylist = new LinkedList<ReceivedDeviceOnline>();
		for (int i = 0; i < JsonHelper.getArrayLength(headIndex); i++) {
			ReceivedDeviceOnline deviceonline = new ReceivedDeviceOnline();
			JSONObject objectIndex = JsonHelper.getJSONObject(headIndex, i);
			if (objectIndex != null) {
				deviceonline.devsn = objectIndex.getString("devsn");
				deviceonline.online = objectIndex.getString("status");
			}
			mylist.add(deviceonline);
		}
		return mylist;
	}
	//#endregion
}
