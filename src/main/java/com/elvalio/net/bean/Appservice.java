/*
 * Envelope for one server reply: a code and message, one AppData item, three AppData lists and a
 * ConfigureInfo list. Each is null unless filled, because no field has an initial value.
 */
package com.elvalio.net.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Appservice {
	/**
	 * code and message have getters but no setters here, so nothing in this class writes them.
	 */
	String code;
	AppData data;
	String message;
	ArrayList<AppData> dataList;
	List<AppData> itemList;
	ArrayList<AppData> foodMaterialList;
    List<ConfigureInfo> configList;

	public String getCode() {
		return code;
	}

	public AppData getData() {
		return data;
	}

	public void setData(AppData data) {
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	

	public ArrayList<AppData> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<AppData> dataList) {
		this.dataList = dataList;
	}

	public List<AppData> getItemList() {
		return itemList;
	}

	public void setItemList(List<AppData> itemList) {
		this.itemList = itemList;
	}

	/**
	 * @return the foodMaterialList
	 */
	public ArrayList<AppData> getFoodMaterialList() {
		return foodMaterialList;
	}

	/**
	 * @param foodMaterialList the foodMaterialList to set
	 */
	public void setFoodMaterialList(ArrayList<AppData> foodMaterialList) {
		this.foodMaterialList = foodMaterialList;
	}

    public List<ConfigureInfo> getConfigList() {
        return configList;
    }

    public void setConfigList(List<ConfigureInfo> configList) {
        this.configList = configList;
    }

    public String toJSONString() {
		// fastjson serializes through the getters, and nested AppData values go through AppData's
		// own getters. For example, an item whose devPic is null is written with devPic as "".
		return JSONObject.toJSONString(this);
	}
}
