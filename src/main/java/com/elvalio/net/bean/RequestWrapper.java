/*
 * Builds one outgoing request: a fixed RequestType, a payload, a params map, an action name, JSON
 * parameters and an optional DeviceClient. The login token is static and shared by every instance.
 */
package com.elvalio.net.bean;

import com.elvalio.net.HttpNetWork;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestWrapper {


	Object data;
	Map<String, Object> params;
	String action="defult";
	final RequestType requestType;
	DeviceClient deviceClient;
	JSONObject objectParams;

	Map<String, JSONObject> objectParamsMap;

	public RequestWrapper(RequestType requestType) {
		this.requestType = requestType;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
	/**
	 * Creates a HashMap on first use. A repeated key overwrites the earlier value.
	 */
	public void setParam(String key, Object value){
		if(params == null){
			params = new HashMap<String, Object>();
		}
		params.put(key, value);
	}

	public String getAction() {
		return action;
	}

	/**
	 * Also stores the action under the "action" param, except for "cuc/userSystem/sendSMSCode".
	 * Calling setParams afterwards replaces the map and drops that entry.
	 */
	public void setAction(String action) {
		if(!"cuc/userSystem/sendSMSCode".equals(action)){
			setParam("action", action);
		}
		this.action = action;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public RequestType getRequestType() {
		return requestType;
	}


	public DeviceClient getDeviceClient() {
		return deviceClient;
	}
	/**
	 * Stores the same object as both the payload and the device client.
	 */
	public void setDevice(DeviceClient data) {
		this.data = data;
		this.deviceClient = data;
	}
	static String token = "nouserlogin";
	public static void setToken(String token) {
		RequestWrapper.token = token;
	}

	/**
	 * Returns the token from the HttpNetWork instance's userInfo when userInfo is non-null.
	 * Otherwise it returns the static token, which is "nouserlogin" until setToken is called.
	 */
	public static String getToken() {
		if(HttpNetWork.getInstance().userInfo != null){
			return HttpNetWork.getInstance().userInfo.getToken();
		}else{
			return token;
		}

	}

	public JSONObject getObjectParams() {
		return objectParams;
	}
	public void setObjectParams(JSONObject objectParams) {
		this.objectParams = objectParams;
	}

	public Map<String, JSONObject> getObjectParamsMap() {
		return objectParamsMap;
	}

	/**
	 * A null argument becomes an empty HashMap, but the field stays null until this setter is
	 * called.
	 */
	public void setObjectParamsMap(Map<String, JSONObject> objectParamsMap) {
		this.objectParamsMap = objectParamsMap == null ? new HashMap<String, JSONObject>() : objectParamsMap ;
	}
}
