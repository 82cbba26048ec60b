/*
 * Callback interface through which device, friend, message and network events reach the
 * implementer. It covers device add, remove and online changes, value updates, status reports,
 * cooker timing, screen captures, text and voice messages, and acknowledgements of settings.
 */
package com.syvovio.ippmodel;

import java.util.List;

public interface IIppEvent {
	//返回结果
	public void onMinaReturn(String msg);
	
	public void onDeviceEventUpdate(int nDeviceID,int nValueID);
	
	//刷新数据返回的监听
	public void onUpdateValuesList(List<IppEventMsg> UpdateList);
	
	//状态上报的监听
	public void OnStatusReport(String SN,String statusInfo);
	
	//对方下线或者重名
	public void onKickOff(String username,int type,String message);
	
	public void onFriendOnline(String userName,boolean bOnline);
	
	public void onDeviceRemove(int nDeviceID);
	
	/**
	 * Additions hand over the whole IppDevice, while onDeviceRemove above passes only an ID, so a
	 * removal has to be matched by mDeviceID.
	 */
	public void onDeviceAdd(IppDevice device);
	
	//设备上下线的监听
	public void onDeviceOnline(String UUID,String ip,int port,boolean bOnline);
	
	/**
	 * The two onDeviceEvent overloads differ in payload: this one carries the event data as raw
	 * bytes, the next a named event with one integer parameter.
	 */
	public void onDeviceEvent(IppDevice device, byte[] pszEventData);
	
	public void onDeviceEvent(IppDevice device,String EventName,int nParam);
	
	//液晶屏画面抓拍返回 
	public void onGetScreen(int nSequence,byte[] Screen_image);
	
	public void OnSendHocoStatus(int deviceId, IppHocoStatus status);
	
	public void OnSendHighHocoStatus(int deviceId, IppHocoStatus status);
	
	public void OnErrorSend(int nType,int nFlag,int TaskId);
	
	public void onIPPDeviceChannelChange(String SN,String sourceChannelName,String destChannelName,String colorName);
	
	public void onIPPDeviceSetAck(IppDevice ippDevice,int ippSet,int result);
	
	public void OnSendCookerTimeLeft(int deviceId, int cookerIndex, int timeLeft);
	
	public void OnSendCookerTotalTime(int deviceId, int cookerIndex, int totalTime);
	
	public void	onDeviceEventReport(IppDevice device,int nEventSource, int nEventTime, String nEventType);
	
	public void onMsgReceived(IPPMsg ippMsg);
	
	//onIPPNetWorkDisconnect类接口的同事不要做任何事。退出登录业务逻辑
	public void onIPPNetworkDisconnect();
	
	public void onSendVoiceMsgResponse(int result,boolean bEcho);
	
	public void onRecvVoiceMsg(VoiceMsg voiceMsg);
	
}
