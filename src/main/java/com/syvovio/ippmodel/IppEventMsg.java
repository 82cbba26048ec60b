/*
 * Wraps one device update delivered through onUpdateValuesList: device ID, event number and type,
 * a message, and a map of changed values from Integer keys to Double values.
 */
package com.syvovio.ippmodel;

import java.util.HashMap;

/**
 * 通过接口onUpdateValuesList(List <IppEventMsg> UpdateList)返回数据包装类
 *
 */
public class IppEventMsg {
	
	public IppEventMsg(int deviceID,int eventNum,int eventType,String msg,HashMap<Integer,Double> valueUpdate){
		mDeviceID = deviceID;
		mEventNum = eventNum;
		mEventType = eventType;
		mMsg = msg;
		mValueUpdate = valueUpdate;
	}
	
	public int getDeviceID(){
		return mDeviceID;
	}

	public int getEventNum() {
		return mEventNum;
	}

	public int getEventType() {
		return mEventType;
	}

	public String getEventMessage(){
		return mMsg;
	}

	int		mDeviceID;// 设备ID 设备唯一标识
	int		mEventNum;// 设备属性改变的消息属性标志
	int		mEventType;// 设备属性改变的消息类型标志
	String	mMsg;// 设备属性改变的消息
	/**
	 * Public and stored exactly as passed to the constructor, so holders of that map share it.
	 */
	public HashMap<Integer,Double>	mValueUpdate;// 设备属性改变列表
}
