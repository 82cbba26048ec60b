/*
 * Holds one response in several forms at once: the raw string, a JSONObject or JSONArray, and
 * typed beans for app service, response data, device service and device type, plus code and
 * action. The RequestType is fixed at construction.
 */
package com.elvalio.net.bean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseWrapper {

	Appservice appservice;
	ResponseData data;
	DeviceService deviceService;

	String reponseData;

	JSONObject jsonObject;
	JSONArray jsons;


	String code;
	String action;


	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	/**
	 * Has a getter but no setter, so only code in this package can fill it.
	 */
	DeviceTypeData deviceType;
	public DeviceTypeData getDeviceType() {
		return deviceType;
	}

	public ResponseWrapper(RequestType requestType) {
		this.requestType = requestType;
	}

	public Appservice getAppservice() {
		return appservice;
	}

	/**
	 * Final and assigned only in the constructor, so it cannot change after creation.
	 */
	final RequestType requestType;

	public RequestType getRequestType() {
		return requestType;
	}
	public void setData(ResponseData data) {
		this.data = data;
	}
	public ResponseData getData() {
		return data;
	}
	public DeviceService getDeviceService() {
		return deviceService;
	}
	public void setDeviceService(DeviceService deviceService) {
		this.deviceService = deviceService;
	}
	public void setAppservice(Appservice appservice) {
		this.appservice = appservice;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getReponseData() {
		return reponseData;
	}
	public void setReponseData(String reponseData) {
		this.reponseData = reponseData;
	}
	public JSONArray getJsons() {
		return jsons;
	}
	public void setJsons(JSONArray jsons) {
		this.jsons = jsons;
	}
	public JSONObject getJsonObject() {
		return jsonObject;
	}
	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	/**
	 * Builds the string with fastjson's toJSONString on this object, so what it contains follows
	 * the bean's getters.
	 */
	@Override
	public String toString() {
		return com.alibaba.fastjson.JSONObject.toJSONString(this);
	}


}
