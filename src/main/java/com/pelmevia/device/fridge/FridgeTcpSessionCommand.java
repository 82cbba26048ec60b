/*
 * Builds the JSON request strings sent over the fridge TCP session. Each method fills one request
 * object and serializes it with the shared Gson instance. Login and heartbeat use the device code
 * as both sender and target. An operation wraps the caller's OrderObject in a WholeOrderObject
 * whose order code is picked from the operation type. Status and online-check requests carry only
 * addressing or a device serial, and no method depends on another having run first.
 */
package com.pelmevia.device.fridge;

import com.google.gson.Gson;
import com.pelmevia.device.fridge.requestobject.CheckDeviceOnlineObject;
import com.pelmevia.device.fridge.requestobject.DeviceOnlineObject;
import com.pelmevia.device.fridge.requestobject.GetFridgeStatusObject;
import com.pelmevia.device.fridge.requestobject.OrderObject;
import com.pelmevia.device.fridge.requestobject.WholeOrderObject;
import com.pelmevia.xmpp.model.TcpHeart;
import com.pelmevia.xmpp.model.TcpLogin;

public class FridgeTcpSessionCommand {
	
	/**
	 * One Gson instance reused by every method; it holds no per-request state.
	 */
	Gson gson = new Gson();
	
	public String TcpLoginCommand(String Devcode){
		TcpLogin tcplogin = new TcpLogin();
		tcplogin.msgtype = "login";
		tcplogin.from = Devcode;
		tcplogin.target = Devcode;
		// The login type "1" and the heart type "0" below are sent as strings, so they serialize
		// quoted.
		tcplogin.logintype = "1";
		
		return gson.toJson(tcplogin);
	}
	
	public String TcpHeartCommand(String Devcode){
		TcpHeart tcphert = new TcpHeart();
		tcphert.msgtype = "heart";
		tcphert.from = Devcode;
		tcphert.target = Devcode;
		tcphert.hearttype = "0";
		
		return gson.toJson(tcphert);
	}
	
	/**
	 * oprateType is dereferenced at once, so a null type throws NullPointerException before any
	 * JSON is built.
	 */
	public String TcpOperationCommand(String from,String target,OrderObject value,String oprateType){
		WholeOrderObject controlorder = new WholeOrderObject();
		// Matching ignores case, so "COLDTEMP" maps like "ColdTemp". An unmatched type keeps the
		// constructor's default code 1029, which is the same as "workmodel".
		if (oprateType.equalsIgnoreCase("workmodel")) {
			controlorder.ordercode = 1029;				
		} else if (oprateType.equalsIgnoreCase("ColdTemp")) {
			controlorder.ordercode = 1025;							
		} else if (oprateType.equalsIgnoreCase("FreezeTemp")) {
			controlorder.ordercode = 1026;				
		} else if (oprateType.equalsIgnoreCase("ChangeTemp")) {
			controlorder.ordercode = 1027;							
		} else if (oprateType.equalsIgnoreCase("LowStart")) {				
			// Written in hex, unlike its neighbours: 0x0501 is 1281 and 0x0410 is 1040 in decimal,
			// and they serialize as those decimals.
			controlorder.ordercode = 0x0501;								
		}else if (oprateType.equalsIgnoreCase("LowEnd")) {
			controlorder.ordercode = 0x0410;
		}else if (oprateType.equalsIgnoreCase("Camera")) {
			controlorder.ordercode = 1028;
		}else if (oprateType.equalsIgnoreCase("resv")) {
			controlorder.ordercode = 1030;
		}
		// The whole OrderObject is nested under ordervalue, so its model list, tempture and time
		// appear as sub-objects, and a null value serializes per Gson's null handling.
		controlorder.ordervalue = value;
		controlorder.from = from;
		controlorder.target = target;
				
		return gson.toJson(controlorder);
	}
	
	public String TcpGetFridgeCommand(String from,String target){
		
		GetFridgeStatusObject statusobject = new GetFridgeStatusObject();
		statusobject.from = from;
		statusobject.target = target;
		
		return gson.toJson(statusobject);
	}
	
	public String TcpCheckFridageOnline(String from,String Devsn){
		CheckDeviceOnlineObject checkonline = new CheckDeviceOnlineObject();
		DeviceOnlineObject deviceonline = new DeviceOnlineObject();
		deviceonline.devsn = Devsn;		
		checkonline.from = from;
		// Exactly one device entry is sent, and its devtype is already "769" from the
		// DeviceOnlineObject constructor.
		checkonline.devs.add(deviceonline);

		return gson.toJson(checkonline);
	}
}
