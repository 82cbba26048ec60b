/*
 * Models a media renderer device: each control or query is forwarded to the native core by
 * mDeviceID and its result returned unchanged. The constructor passes the shared device fields to
 * IppDevice and keeps a local playback snapshot of time, state, speed, volume, duration, URI and
 * media info. Only setVolume and getCurrentDuration refresh that snapshot afterwards; the other
 * getters query the native side on every call.
 */
package com.syvovio.ippmodel;

import com.syvovio.ippctrl.IMediaRendererSets;
import com.syvovio.ippjni.IppCoreJni;

public class IppDMR extends IppDevice implements IMediaRendererSets{
	/**
	 * The cached mVol changes only when the native call reports success, so a failed set keeps the
	 * previous value.
	 */
	public boolean setVolume(int volume){
		boolean bSucec = IppCoreJni.fnSetDmrVolume(mDeviceID, volume);
		if(bSucec){
			mVol = volume;
		}
		return bSucec;
	}
	
	public boolean setAVURI(String uri,String hashCode){
		return IppCoreJni.fnSetDmrURI(mDeviceID, uri);
	}
	
	/**
	 * play, pause and stop all call fnSetDmrState and differ only in the state code passed: 1, 2
	 * and 3.
	 */
	public boolean play(int speed){
		return IppCoreJni.fnSetDmrState(mDeviceID, 1);
	}
	
	public boolean pause(){
		return IppCoreJni.fnSetDmrState(mDeviceID, 2);
	}
	
	public boolean stop(){
		return IppCoreJni.fnSetDmrState(mDeviceID, 3);
	}
	
	public boolean seek(int SekMode){
		return IppCoreJni.fnSetDmrTime(mDeviceID, SekMode);
	}
	
	/**
	 * Queries the native side directly instead of returning the cached mVol.
	 */
	public int getVolume(){
		return IppCoreJni.fnGetDmrVolume(mDeviceID);
	}
	
	public String getMediaInfo(){
		return IppCoreJni.fnGetDmrPlayInfo(mDeviceID);
	}
	
	public int getPlayBackPosition(){
		return IppCoreJni.fnGetDmrTime(mDeviceID);
	}

	@Override
	public String getAVURI(){
		return IppCoreJni.fnGetDmrURI(mDeviceID);
	}

	/**
	 * 获取当前影片时长
	 */
	public int getCurrentDuration(){
		mDuration = IppCoreJni.fnGetDmrDuration(mDeviceID);
		return mDuration; 
	}

	/**
	 * These interface methods, and getProtocol, getTransport and getPlayMode, return fixed values
	 * (false or -1) without calling native code.
	 */
	@Override public boolean next() {
		return false;
	}

	@Override public boolean previous() {
		return false;
	}
	
	@Override public int getProtocol() {
		return -1;
	}

	@Override public int getTransport() {
		return -1;
	}
	
	/**
	 * 创建DMR设备，并保存其播放信息
	 * 	int mTime;
		int mPlayState;// 当前播放状态
		float mSpeed;// 播放速度
		int mVol;// 当前音量
		int mDuration;// 当前影片时长
		String mUri;
		String mMediaInfo;
	 */
	public IppDMR(int deviceID, long functionID,String UUID, String name, String postion,String attrib,int protocolType,int type,int time, int playState, int volume,int duration, float playSpeed,String playInfo,String Uri,String status,String keyinfo,String sn,String devicetypeStr,int ctrlFlag,String username,int userid,String ip) {
		// The super call reorders arguments: ip, username, userid and ctrlFlag come first in
		// IppDevice's constructor, though last in this one.
		super(ip,username,userid,ctrlFlag,deviceID, functionID, UUID, name,postion,attrib,protocolType,type,status,keyinfo ,sn ,devicetypeStr);
		
		mTime = time;
		mVol = volume;
		mPlayState = playState;
		mSpeed = playSpeed;
		mMediaInfo = playInfo;
		mUri = Uri;
		mDuration = duration;

	}
	
	@Override
	public String toString() {
		return super.toString()+'\n'+
		" mTime = "+mTime+" mPlayState = "+mPlayState+" mSpeed = "+mSpeed+" mVol = "+mVol + "  "+
		mUri+"   "+mMediaInfo;
	}

	/**
	 * Each picture-adjustment method below passes its int argument straight to a matching native
	 * call and returns that call's result.
	 */
	public boolean ZoomInOut(int angle){
		return IppCoreJni.fnDmrZoomInOut(mDeviceID, angle);
	}
    
	public boolean Rotate(int angle){
		return IppCoreJni.fnDmrRotate(mDeviceID, angle);
	}
    
	public boolean Horizontaltranslation(int angle){
		return IppCoreJni.fnDmrHorizontaltranslation(mDeviceID, angle);
	}

	public boolean Verticaltranslation(int angle){
		return IppCoreJni.fnDmrVerticaltranslation(mDeviceID, angle);
	}

	public boolean Verticalsliding(int angle){
		return IppCoreJni.fnDmrVerticalsliding(mDeviceID, angle);
	}
    
	public boolean Horizontalsliding(int angle){
		return IppCoreJni.fnDmrHorizontalsliding(mDeviceID, angle);
	}
    
	public boolean Imagetransformation(int angle){
		return IppCoreJni.fnDmrImagetransformation(mDeviceID, angle);
	}
	
	@Override public boolean setPICURI(String pictureUrl,
			byte[] pictureSource, int appPrivateParameterType) {
		return IppCoreJni.fnSetDmrPICURI(mDeviceID, pictureUrl, pictureSource, appPrivateParameterType);
	}

	@Override public int getPlayMode() {
		return -1;
	};
	
	/**
	 * Package-private playback snapshot filled by the constructor and printed by toString.
	 */
	int mTime;
	int mPlayState;
	float mSpeed;
	int mVol;
	int mDuration;
	String mUri;
	String mMediaInfo;
}
