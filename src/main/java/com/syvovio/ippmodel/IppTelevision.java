/*
 * Models a networked television. Each operation is forwarded to a native IppCoreJni call keyed by
 * mDeviceID, and the device state is mirrored in fields. Getters store the native result in the
 * matching field before returning it. Setters change a field only when the native call returns
 * true. Many methods branch on mProtocolType: IPP_LAN calls native code directly. IPP_WAN finds an
 * entry in IppCoreJni.getNativeIppDevices() with the same UUID and device ID, casts it to
 * IppTelevision and repeats the call on it. Any other protocol gives false or -1.
 */
package com.syvovio.ippmodel;

import com.syvovio.ippctrl.ITelevisonFunSets;
import com.syvovio.ippjni.IppCoreJni;

import java.util.List;

/**
 * IppTelevision
 * 智能电视类，设备操作都通过此类触发
 */
@SuppressWarnings("unused")
public class IppTelevision extends IppDevice implements ITelevisonFunSets{

    /**电视开关状态 开&关*/
     int mPowerMode ;
	/** 电视音量 范围为:0--100*/
     int  mVolume;

	/** 电视静音状态 开&关*/
     int mMute;
	
	/** 图像模式 标准 动态 个人 柔和 */
     int mPictureMode;
	
	/** 音效模式 标准 音乐 电影 个人 */
     int mSoundMode;

	/** 3D模式 2D 侧排左右 上下 横排左右 */
     int mMode;

	/**电视频道ID*/
     public int mChannelID;
  
	/**  显示分辨率 */
     public String mDisplay;

	/**电视频道名称*/
     String mChannelName;

	/**亮度 范围 0---100*/
    int mBrightNess;

	/** 对比度 范围 0---100*/
    int mContrast;
	/** 信号源 */
    int mSignalSRC;
     /**
      * 3D depth value, refreshed by get3DDeep on LAN and changed by set3DDeep only after native
      * success.
      */
     int m3DDeep;
     /**
      * Sleep setting, written by setSleep on LAN success; toString reads it, and no getter here
      * refreshes it.
      */
     int mSleep ;
     
    /**
     * Written and read through setRoomMode and getRoomMode, which call the native zoom-mode
     * functions.
     */
    int mZoomMode ;
    /**
     * 构造函数
     * <电视开关状态> <电视音量> <电视静音状态> <图像模式> <音效模式> <3D模式> <电视频道ID>
     * <显示分辨率> <电视频道名称> <UUID>
     */
    public IppTelevision(int mPowerMode,int mVolume, int mMute, int mPictureMode,int mSoundMode, int mMode,
    		              int mChannelID,
                          int mProductType, long mFunctionID,String mIpAddress,String mMacAddress,String mHostName,
                          String mSerialNumber, int mPort, int mTimeOut,
                          String mDisplay, String mChannelName, String mFirmwareVersion,
                         String mModelName, String mVendorName, String mLocation,
                         int mBrightNess, int mContrast,int mSignalSRC,int m3DDeep,int mSleep,int mZoomMode,
                         int mDeviceID,String mDeviceType,int mProtocolType,String mUUID) {
       // Java requires the super call first. The base class holds mUUID, mDeviceID, mProtocolType
       // and mFunctionID, which every native call and WAN lookup below relies on.
       super(mUUID, mDeviceType, mProtocolType, mDeviceID, mProductType, 
        		mFunctionID, mIpAddress, mMacAddress, mHostName, mSerialNumber, 
        		mPort, mTimeOut, mFirmwareVersion, mModelName, mVendorName,
        		mLocation);
        
        // Values are stored exactly as given, with no range check, so a volume outside 0–100 is
        // kept as passed until a getter overwrites it.
        this.mPowerMode = mPowerMode;
        this.mVolume = mVolume;
        this.mMute = mMute;
        this.mPictureMode = mPictureMode;
        this.mSoundMode = mSoundMode;
        this.mMode = mMode;
        this.mChannelID = mChannelID;
        this.mDisplay = mDisplay;
        this.mChannelName = mChannelName;
        this.mBrightNess = mBrightNess;
        this.mContrast = mContrast;
        this.mSignalSRC = mSignalSRC;
        this.m3DDeep = m3DDeep;
        this.mSleep=mSleep ;
        this.mZoomMode=mZoomMode;
    }

   /**
	 * 获取有效的静音状态
	 * @return 静音状态 开&关
	 */
	public int getMute() {
		// The assignment inside return caches whatever the native call gives, unchecked, and
		// returns that same value.
		return (mMute=IppCoreJni.fnTVGetMute(mDeviceID));
	}

	/**
	 * 获取有效的图像模式
	 * @return 图像模式 标准 动态 个人 柔和
	 */
	public int getPicMode() {
		return (mPictureMode=IppCoreJni.fnTVGetPicMode(mDeviceID));
	}

	/**
	 * 获取有效的音效模式
	 * @return 音效模式 标准 音乐 电影 个人
	 */
	public int getSoundMode() {
		return (mSoundMode=IppCoreJni.fnTVGetSoundMode(mDeviceID));
	}

	/**
	 * 获取有效的播放模式
	 * @return 播放模式 2D 左右 上下
	 */
	public int getMode() {
		// getMode and set3DMode share mMode, so either one overwrites the other's last value.
		return (mMode=IppCoreJni.fnTVGetMode(mDeviceID));
	}
	
    /**
     * Refreshes mChannelID from the device. addChannel and subChannel do not touch it, so call
     * this after them to see the new channel.
     */
    public int getChannelID() {
		return (mChannelID=IppCoreJni.fnTVGetChannelID(mDeviceID));
	}

	
	public boolean setInputString(String string,int flag){
		// Passes the text and flag straight through, with no protocol check and no cached state.
		return(IppCoreJni.fnTVSetString(mDeviceID, string,flag)) ;
	}

	/**
	 * 设置静音状态
	 * @param status 静音开关状态
	 * @return 设置结果
	 */
	public boolean setMute(int status) {
		// The cache is updated only on success, so a failed call leaves the previous mMute in
		// place.
		if(IppCoreJni.fnTVSetMute(mDeviceID, status))
		{
			this.mMute=status ;
			return true ;
		}
		else
		  return false ;
	}

	
	/**
	 * 设置电视图像模式
	 * @param picMode 图像模式
	 * @return 设置结果
	 */
	public boolean setPicMode(int picMode) {
		// Same pattern as setMute: mPictureMode changes only when the native call returns true.
		if(IppCoreJni.fnTVSetPicMode(mDeviceID,picMode))
		{
			this.mPictureMode=picMode ;
			return true ;
		}
		else
			return false ;
	}


	/**
	 * 设置电视音效模式
	 * @param soundMode 音效模式
	 * @return 设置结果
	 */
	public boolean setSoundMode(int soundMode) {
		if(IppCoreJni.fnTVSetSoundMode(mDeviceID,soundMode))
		{
			this.mSoundMode=soundMode ;
			return true ;
		}
		else
			return false ;
	}

	
	/**
	 * 设置电视3D播放模式
	 * @param mode 3D播放模式
	 * @return 设置结果
	 */
	public boolean set3DMode(int mode) {
		// Updates mMode, the same field getMode refreshes.
		if( IppCoreJni.fnTVSet3DMode(mDeviceID,mode))
		{
			this.mMode=mode ;
			return true ;
		}
		else
			return false ;
	}
 
	/**
	 * 查询当前操作是否可用
	 * @param typeTobeFind 检测的操作类型
	 * @param AllTypePossess 设备支持的全部操作类型
	 * @return 该操作是否支持
	 */
	public boolean isFunctionEnable(long typeTobeFind,long AllTypePossess){
		// This is true only when every requested bit is set in mFunctionID. Example: mFunctionID
		// 0b0101 with typeTobeFind 0b0100 gives true, and with typeTobeFind 0b0010 gives false.
		return ((typeTobeFind & mFunctionID)==typeTobeFind);
	};
	
	/**
	 * 设置电视电源开关状态
	 * @param powerMode 待设置的设备开关状态
	 * @return 是否设置成功
	 */
	public boolean setPowerMode(int powerMode){
		// Uses IppCoreJni.setPowerMode rather than an fnTV-prefixed call, and caches powerMode
		// only on success.
		if( IppCoreJni.setPowerMode(mDeviceID,powerMode))
		{
			this.mPowerMode=powerMode ;
			return true ;
		}
		else
			return false ;
	}
	/**
	 * 获取电视开关状态
	 * @return 开关&状态
	 */
	public int getPowerMode(){
		return (mPowerMode=IppCoreJni.getPowerMode(mDeviceID));
	}
	/**
	 * 获得当前电视分辨率
	 */
	public String getDisplay(){
		return  (mDisplay=IppCoreJni.fnTVGetDisplay(mDeviceID));
	}
	
	/**
	 * 增加音量
	 * @param value 
	 */
	public boolean addVolume(int value){
		// Returns the native result only. mVolume is left unchanged, and getVolume does not cache
		// it either.
		return(IppCoreJni.fnTVAddVolume(mDeviceID, value)) ;
	}
	
	/**
	 * 减少音量
	 * @param value
	 */
	public boolean subVolume(int value){
		return(IppCoreJni.fnTVSubVolume(mDeviceID, value)) ;
	}
	
	public boolean addChannel(int value){
		// Steps the channel by value on the device. mChannelID is not updated here.
		return(IppCoreJni.fnTVAddChannel(mDeviceID, value)) ;
	}
	
	public boolean subChannel(int value){
		return(IppCoreJni.fnTVSubChannel(mDeviceID, value)) ;
	}
	/**
	 * 模拟电视遥控器
	 * @param value
	 * @param flag
	 * @return
	 */
	 
	 public boolean setTVKey(int value,int flag ){
		 // WAN requests are routed to the matching device in the native list. Here the match is on
		 // UUID plus devicetype, not on mDeviceID as in the other methods. If no entry matches,
		 // the result is false. If the matched entry is not an IppTelevision, the cast throws
		 // ClassCastException.
		 if(mProtocolType==IppConstractData.IPP_WAN)
		    {
		    	List<IppDevice> taDevices=IppCoreJni.getNativeIppDevices() ;
		    	for(int i=0;i<taDevices.size();i++)
		    	{
		    		IppDevice taDevice=taDevices.get(i) ;
		    		if(taDevice.mUUID.equals(mUUID) && taDevice.devicetype.equals(devicetype))
		    		{
		    			IppTelevision mIppTV=(IppTelevision)taDevice ;
		    			return(mIppTV.setTVKey(value, flag)) ;
		    		}
		    	}
		    	return false ;
		    }
		    else
				 if(mProtocolType==IppConstractData.IPP_LAN)
		         return(IppCoreJni.fnTVSetKey(mDeviceID, value,flag)) ;
		    else 
		    	return false ;
	 };
	/**
	 * 
	 * @param x
	 * @param y
	 * @param flag
	 * @return
	 */
	 
	 public boolean setTVMouse(int x ,int y,int flag){
		 // Mouse input is sent only over LAN. WAN and other protocols get false without any
		 // lookup.
		 if(mProtocolType==IppConstractData.IPP_LAN)
	           return(IppCoreJni.fnTVSetMouse(mDeviceID, x,y,flag)) ;
		 else
		    return false ;
	 };
	
	 public boolean setBrightness(int value ){
		 if(mProtocolType==IppConstractData.IPP_WAN)
		    {
		    	List<IppDevice> taDevices=IppCoreJni.getNativeIppDevices() ;
		    	for(int i=0;i<taDevices.size();i++)
		    	{
		    		IppDevice taDevice=taDevices.get(i) ;
		    		// The match needs both the same UUID and the same mDeviceID. The first such
		    		// entry in list order wins.
		    		if(taDevice.mUUID.equals(mUUID) && taDevice.mDeviceID==mDeviceID)
		    		{
		    			IppTelevision mIppTV=(IppTelevision)taDevice ;
		    			return(mIppTV.setBrightness(value)) ;
		    		}
		    	}
		    	return false ;	 
		    }
		    else
				 if(mProtocolType==IppConstractData.IPP_LAN)
				{
					// mBrightNess is cached only when the device accepts the value, so
					// getBrightness on a non-LAN device may still return an older value.
					boolean result =IppCoreJni.fnTVSetBrightNess(mDeviceID, value) ;
					if(result)
					{
						mBrightNess=value ;
						return true ;
					}
					else
						return false ;
				}
		    else 
		    	return false ;
	 };
	 /**
	  * Same routing as setBrightness. On LAN success the value is cached in mContrast.
	  */
	 public boolean setContrast(int value ){
		 if(mProtocolType==IppConstractData.IPP_WAN)
		    {
		    	List<IppDevice> taDevices=IppCoreJni.getNativeIppDevices() ;
		    	for(int i=0;i<taDevices.size();i++)
		    	{
		    		IppDevice taDevice=taDevices.get(i) ;
		    		if(taDevice.mUUID.equals(mUUID) && taDevice.mDeviceID==mDeviceID)
		    		{
		    			IppTelevision mIppTV=(IppTelevision)taDevice ;
		    			return(mIppTV.setContrast(value)) ;
		    		}
		    	}
		    	return false ;	 
		    }
		    else
				 if(mProtocolType==IppConstractData.IPP_LAN)
				 {
                   boolean result=IppCoreJni.fnTVSetContrast(mDeviceID, value) ;
					if(result)
					{
						mContrast=value ;
						return true ;
					}
					else
						return false ;
				 }
		    else 
		    	return false ;
	 };
	 
	 /**
	  * Despite the name, this drives the zoom mode: the LAN path calls fnTVSetZoomMode and caches
	  * into mZoomMode.
	  */
	 public boolean setRoomMode(int value ){
		 if(mProtocolType==IppConstractData.IPP_WAN)
		    {
		    	List<IppDevice> taDevices=IppCoreJni.getNativeIppDevices() ;
		    	for(int i=0;i<taDevices.size();i++)
		    	{
		    		IppDevice taDevice=taDevices.get(i) ;
		    		if(taDevice.mUUID.equals(mUUID) && taDevice.mDeviceID==mDeviceID)
		    		{
		    			IppTelevision mIppTV=(IppTelevision)taDevice ;
		    			return(mIppTV.setRoomMode(value)) ;
		    		}
		    	}
		    	return false ;	 
		    }
		    else
				 if(mProtocolType==IppConstractData.IPP_LAN)
				 {
					 boolean result =IppCoreJni.fnTVSetZoomMode(mDeviceID, value) ;
					 if(result)
					 {
						 mZoomMode=value ;
						 return true ;
					 }
					 else
						 return false ;
				 }
		else 
		    	return false ;
	 };
	 
	 /**
	  * Same routing as setBrightness. On LAN success the value is cached in mSignalSRC.
	  */
	 public boolean setSignalSrc(int value ){
		 if(mProtocolType==IppConstractData.IPP_WAN)
		    {
		    	List<IppDevice> taDevices=IppCoreJni.getNativeIppDevices() ;
		    	for(int i=0;i<taDevices.size();i++)
		    	{
		    		IppDevice taDevice=taDevices.get(i) ;
		    		if(taDevice.mUUID.equals(mUUID) && taDevice.mDeviceID==mDeviceID)
		    		{
		    			IppTelevision mIppTV=(IppTelevision)taDevice ;
		    			return(mIppTV.setSignalSrc(value)) ;
		    		}
		    	}
		    	return false ;	 
		    }
		    else
				 if(mProtocolType==IppConstractData.IPP_LAN)
		{
			boolean result=IppCoreJni.fnTVSetSignalSRC(mDeviceID, value) ;
			if(result)
			{   
				mSignalSRC=value ;
				return true ;
			}
			else
				return false ;
		}
		 else 
		    	return false ;
	 };
	 
	 /**
	  * 获取3D景深信息
	  * @return
	  */
	 public int get3DDeep(){
		 if(mProtocolType==IppConstractData.IPP_WAN)
		    {
		    	List<IppDevice> taDevices=IppCoreJni.getNativeIppDevices() ;
		    	for(int i=0;i<taDevices.size();i++)
		    	{
		    		IppDevice taDevice=taDevices.get(i) ;
		    		if(taDevice.mUUID.equals(mUUID) && taDevice.mDeviceID==mDeviceID)
		    		{
		    			IppTelevision mIppTV=(IppTelevision)taDevice ;
		    			return(mIppTV.get3DDeep()) ;
		    		}
		    	}
		    	// -1 signals that no matching device was found on the WAN path. Callers must tell
		    	// it apart from a real depth value.
		    	return -1 ;	 
		    }
		    else
				 if(mProtocolType==IppConstractData.IPP_LAN)
		{
			// Only LAN refreshes the field from the device.
			this.m3DDeep=IppCoreJni.fnTVGet3DDeep(mDeviceID) ;
		}
		 // For a protocol other than LAN or WAN, the cached value from the constructor or the last
		 // set3DDeep is returned without any query.
		 return m3DDeep ;
	 }
	 /**
	  * Returns -1 if no WAN match is found. LAN refreshes mBrightNess. Any other protocol returns
	  * the cached value.
	  */
	 public int getBrightness(){
		 if(mProtocolType==IppConstractData.IPP_WAN)
		    {
		    	List<IppDevice> taDevices=IppCoreJni.getNativeIppDevices() ;
		    	for(int i=0;i<taDevices.size();i++)
		    	{
		    		IppDevice taDevice=taDevices.get(i) ;
		    		if(taDevice.mUUID.equals(mUUID) && taDevice.mDeviceID==mDeviceID)
		    		{
		    			IppTelevision mIppTV=(IppTelevision)taDevice ;
		    			return(mIppTV.getBrightness()) ;
		    		}
		    	}
		    	return -1 ;	 
		    }
		    else
				 if(mProtocolType==IppConstractData.IPP_LAN)
					 mBrightNess =IppCoreJni.fnTVGetBrightNess(mDeviceID) ;
          // Reached by the LAN path after refresh, and by unknown protocols with the stale cached
          // value.
          return mBrightNess ;
	 };
	 /**
	  * Same three-way result as getBrightness, using mContrast.
	  */
	 public int getContrast(){
		 if(mProtocolType==IppConstractData.IPP_WAN)
		    {
		    	List<IppDevice> taDevices=IppCoreJni.getNativeIppDevices() ;
		    	for(int i=0;i<taDevices.size();i++)
		    	{
		    		IppDevice taDevice=taDevices.get(i) ;
		    		if(taDevice.mUUID.equals(mUUID) && taDevice.mDeviceID==mDeviceID)
		    		{
		    			IppTelevision mIppTV=(IppTelevision)taDevice ;
		    			return(mIppTV.getContrast()) ;
		    		}
		    	}
		    	return -1 ;	 
		    }
		    else
				 if(mProtocolType==IppConstractData.IPP_LAN)
					 mContrast=IppCoreJni.fnTVGetContrast(mDeviceID) ;
          return mContrast ;
	 	 };
	 /**
	  * Returns mZoomMode, the field setRoomMode writes. Same -1 and caching rules as
	  * getBrightness.
	  */
	 public int getRoomMode(){
		 if(mProtocolType==IppConstractData.IPP_WAN)
		    {
		    	List<IppDevice> taDevices=IppCoreJni.getNativeIppDevices() ;
		    	for(int i=0;i<taDevices.size();i++)
		    	{
		    		IppDevice taDevice=taDevices.get(i) ;
		    		if(taDevice.mUUID.equals(mUUID) && taDevice.mDeviceID==mDeviceID)
		    		{
		    			IppTelevision mIppTV=(IppTelevision)taDevice ;
		    			return(mIppTV.getRoomMode()) ;
		    		}
		    	}
		    	return -1 ;	 
		    }
		    else
				 if(mProtocolType==IppConstractData.IPP_LAN)
					 this.mZoomMode =IppCoreJni.fnTVGetZoomMode(mDeviceID) ;
          return mZoomMode ;
	 	 };
	 	 /**
	 	  * Same three-way result as getBrightness, using mSignalSRC.
	 	  */
	 	 public int getSignalSrc(){
	 		 if(mProtocolType==IppConstractData.IPP_WAN)
			    {
			    	List<IppDevice> taDevices=IppCoreJni.getNativeIppDevices() ;
			    	for(int i=0;i<taDevices.size();i++)
			    	{
			    		IppDevice taDevice=taDevices.get(i) ;
			    		if(taDevice.mUUID.equals(mUUID) && taDevice.mDeviceID==mDeviceID)
			    		{
			    			IppTelevision mIppTV=(IppTelevision)taDevice ;
			    			return(mIppTV.getSignalSrc()) ;
			    		}
			    	}
			    	return -1 ;	 
			    }
			    else
					 if(mProtocolType==IppConstractData.IPP_LAN)
						 mSignalSRC=IppCoreJni.fnTVGetSignalSRC(mDeviceID) ;
	      return mSignalSRC ;
		 	 };
		 	 
		 	 public String getChannelName(){
		 		 if(mProtocolType==IppConstractData.IPP_WAN)
				    { 
				    	// Unlike the other WAN paths, no list lookup is done: the cached name from
				    	// the constructor or an earlier LAN read is returned.
				    	return mChannelName;	 
				    }
				    else
						 if(mProtocolType==IppConstractData.IPP_LAN)
				         this.mChannelName=IppCoreJni.fnTVGetChannelNAME(mDeviceID) ;
		      return mChannelName ;
			 	 };
			 	 
			 	/**
			 	 * value is passed through to the native getter. The result is returned directly
			 	 * and never stored in mVolume. -1 covers both a missing WAN match and unknown
			 	 * protocols.
			 	 */
			 	public  int getVolume(int value){
			 		 if(mProtocolType==IppConstractData.IPP_WAN)
					    {
					    	List<IppDevice> taDevices=IppCoreJni.getNativeIppDevices() ;
					    	for(int i=0;i<taDevices.size();i++)
					    	{
					    		IppDevice taDevice=taDevices.get(i) ;
					    		if(taDevice.mUUID.equals(mUUID) && taDevice.mDeviceID==mDeviceID)
					    		{
					    			IppTelevision mIppTV=(IppTelevision)taDevice ;
					    			return(mIppTV.getVolume(value)) ;
					    		}
					    	}
					    	return -1 ;	 
					    }
					    else
							 if(mProtocolType==IppConstractData.IPP_LAN)
					         return(IppCoreJni.fnTVGetVolume(mDeviceID,value)) ;
					    else 
					    	return -1 ;
				 	 };
			 	 
			 	 public boolean set3DDeep(int value){
			 		 if(mProtocolType==IppConstractData.IPP_WAN)
					    {
					    	List<IppDevice> taDevices=IppCoreJni.getNativeIppDevices() ;
					    	for(int i=0;i<taDevices.size();i++)
					    	{
					    		IppDevice taDevice=taDevices.get(i) ;
					    		if(taDevice.mUUID.equals(mUUID) && taDevice.mDeviceID==mDeviceID)
					    		{
					    			IppTelevision mIppTV=(IppTelevision)taDevice ;
					    			return(mIppTV.set3DDeep(value)) ;
					    		}
					    	}
					    	return false ;
					    }
					    else
							 if(mProtocolType==IppConstractData.IPP_LAN)
							 {
                                  // On LAN success the depth is cached, so a later get3DDeep on a
                                  // non-LAN device returns this value.
                                  boolean result=IppCoreJni.fnTVSet3DDeep(mDeviceID,value) ;
                                  if(result)
                                  { 
                                	  this.m3DDeep=value ;
                                	  return true ;
                                  }
                                  else
                                	  return false ;
							 }
					    else 
					    	return false ;
					 
				 };
				 /**
				  * 
				  * @param value
				  * @return
				  */
				 public boolean setSleep(int value){
				        if(mProtocolType==IppConstractData.IPP_WAN)
					    {
					    	List<IppDevice> taDevices=IppCoreJni.getNativeIppDevices() ;
					    	for(int i=0;i<taDevices.size();i++)
					    	{
					    		IppDevice taDevice=taDevices.get(i) ;
					    		if(taDevice.mUUID.equals(mUUID) && taDevice.mDeviceID==mDeviceID)
					    		{
					    			IppTelevision mIppTV=(IppTelevision)taDevice ;
					    			return(mIppTV.setSleep(value)) ;
					    		}
					    	}
					    	return false ;
					    }
					    else
							 if(mProtocolType==IppConstractData.IPP_LAN)
							 {
                                 // On success mSleep is cached. Failure or an unknown protocol
                                 // leaves it unchanged and returns false.
                                 boolean result=IppCoreJni.fnTVSetSleepMode(mDeviceID, value) ;

                                 if(result)
                                 {
                                	 this.mSleep=value ;
                                	 return true ;
                                 }
                                 else
                                	 return false ;
                                
							 }
					 else 
					    	return false ;

				 }
		 	 
				/**
				 * 将电视设备状态信息显示出来
				 */
				@Override
				public String toString() {
					// Shows only the cached fields, without querying the device, so values may lag
					// behind the TV. The base class text is appended last, after a newline.
					String string="mPowerMode = " +mPowerMode  ;				       
					string= string +" mVolume " +mVolume ;						
					string= string +" mMute "+mMute ;
					string= string + "mPictureMode "+mPictureMode ;
					string= string +  "\n mSoundMode "+mSoundMode ;				
					string= string + " mMode "+mMode ;			
					string= string + " mChannelID "+mChannelID ;			
					string= string + " String mDisplay "+mDisplay ;	
					string= string + "\n mChannelName " +mChannelName ;	
					string= string + " mBrightNess "+mBrightNess ;
					string= string + " mContrast "+mContrast ;
					string= string +" mSignalSRC "+mSignalSRC ;	
					string= string + "\n m3DDeep ="+m3DDeep ;	
					string= string + " mSleep = "+this.mSleep ;
					string= string + " mZoomMode ="+this.mZoomMode ;
					string= string + "\n "+super.toString() ;	
					return string;
				}

				@Override
				public boolean moveCursor(int status){
					// Cursor movement is supported only over LAN. Otherwise false is returned
					// without a native call.
					if(mProtocolType==IppConstractData.IPP_LAN)
				         return(IppCoreJni.fnTVMovecursor(mDeviceID, status)) ;
					else
						return false;
				} 

				@Override
				public boolean deleteString(int type){
					// Same LAN-only rule as moveCursor.
					if(mProtocolType==IppConstractData.IPP_LAN)
				         return(IppCoreJni.fnTVDeleteString(mDeviceID, type)) ;
					else
						return false;
				}
				
				@Override
				public boolean fnTVGetScreen(int top,int left)
				{
					// Same LAN-only rule as moveCursor. top and left are passed through unchanged.
					if(mProtocolType==IppConstractData.IPP_LAN)
				        return(IppCoreJni.fnTVGetScreen(mDeviceID, top,left)) ;
					else 
						return false;
					
				}
				
				@Override
				public boolean setMode(int mode){
					
					// No protocol check and no caching. mMode is not updated here, unlike
					// set3DMode.
					return(IppCoreJni.fnTVSetMode(mDeviceID, mode)) ;
					
				}

				@Override
				public boolean addOrderProgramme(int channelID, int startTime) {
					// Sends the booking to the device keyed by channel and start time. deleteOrder
					// takes the same pair.
					return(IppCoreJni.fnTVaddOrderProgramme(mDeviceID, channelID,startTime));
				}

				@Override
				public boolean deleteOrder(int channelID, int startTime) {
					// Removes a booking using the same channelID and startTime pair that
					// addOrderProgramme takes.
					return(IppCoreJni.fnTVDeleteOrder(mDeviceID, channelID,startTime));
					
				}

				@Override
				public boolean changeChannel(String name, String iconPath) {
					return(IppCoreJni.fnTVChangeChannel(mDeviceID, name,iconPath) );
					
				}

				@Override
				public IPPDTVChannelInfo[] getSortedEPGInfo(int type,int channelID,
						Integer beginTime) {
					// Returns the native array as is. beginTime is a boxed Integer handed through
					// unchanged.
					return(IppCoreJni.fnTVGetSortedEPGInfo(mDeviceID,0,type,channelID,beginTime));
				}

				@Override
				public boolean seekshow(int type,int channelIndex,int languageIndex) {
					return(IppCoreJni.fnTVSeek(mDeviceID,type,channelIndex,languageIndex));
					
				}

				@Override
				public IPPDTVChannelInfo[] getEPGInfo(int channelID,
						int beginTime, Integer languageIndex) {
					// Returns the native array directly, with no protocol check. languageIndex is
					// passed through as a boxed Integer.
					return(IppCoreJni.fnTVGetEPGInfo(mDeviceID, channelID, beginTime, languageIndex));
					
				}

				@Override
				public boolean requiredBind() 
				{
					return(IppCoreJni.fnTVrequiredBind(mDeviceID));
				}

				@Override
				public boolean loginFromTV(String phonenum, String lid,
						String vcdoe, String vctype, String version) 
				{
					// All five strings are passed unchanged to native code, with no checks here.
					return (IppCoreJni.fnTVloginFromTV(mDeviceID, phonenum, lid, vcdoe, vctype, version));
				}

				@Override
				public boolean showPhoneCtrl(String nickname) 
				{
					return(IppCoreJni.fnTVshowPhoneCtrl(mDeviceID, nickname));
				}

	}
