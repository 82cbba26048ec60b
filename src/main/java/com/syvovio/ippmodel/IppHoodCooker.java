/*
 * Controls a range hood with cooktop burners. Except for getVerifyCode, each operation acts only
 * when the inherited mProtocolType equals IPP_LAN, calling IppCoreJni with mDeviceID. Any other
 * type falls through to false or null. Some setters mirror a successful value into local state,
 * either a hood field or a cooker entry chosen by Cooker_index. Those setters need hood or cooker
 * assigned beforehand. Status and time getters store the native result in status or hocotime
 * before returning it.
 */
package com.syvovio.ippmodel;

import com.syvovio.ippctrl.IHoodCookerFunsets;
import com.syvovio.ippjni.IppCoreJni;

import java.util.List;

/**
 * @ClassName: IppHoodCooker.java
 * @Description: 抽油烟机设备
 * 
 */
public class IppHoodCooker extends IppDevice implements IHoodCookerFunsets{

	/**
	 * Indexed by Cooker_index in setFireLevel, setFireTime and setLowFireTime. The index must be
	 * below the list size, or get throws IndexOutOfBoundsException after the device was already
	 * changed.
	 */
	public List<IppCooker> cooker; /*灶头*/
	/**
	 * Written by setWind, setIllumination and setWindBySmoke after a successful native call, so it
	 * must be non-null by then.
	 */
	public IppHood hood;
	public IppDtime hocotime;
	/**
	 * Shared by getStatus and getHighStatus, it holds whichever call ran last, including a null
	 * result.
	 */
	public IppHocoStatus status;
	public String verifyCode;

	String TAG = "HocoCtrl";

	public IppHoodCooker(String mDeviceName, String mNickName, int mDeviceID,
			int mDeviceType, int mOnLineStatus, long mFunctionID,
			String mMacAdddress, String mSetUpTime, String monitorETag,
			String key, int modClass, int modId, String timeCreate,
			String timezone, String driverRemoveable, String phoneNumber) {
		super(mDeviceName, mNickName, mDeviceID, mDeviceType, mOnLineStatus,
				mFunctionID, mMacAdddress, mSetUpTime, monitorETag, key,
				modClass, modId, timeCreate, timezone, driverRemoveable,
				phoneNumber);
	}

	@Override
	public boolean setWind(int Power){
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			// The device is updated first. Only on success does hood.mWindLevel change, so a
			// failed call leaves the cached level as it was.
			boolean result = IppCoreJni.fnHOCOSetWind(mDeviceID, Power);
			if(result){
				hood.mWindLevel = Power;
				return true;
			}
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}

		return false;
	}

	@Override
	public boolean setIllumination(int Illumination){
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			boolean result = IppCoreJni.fnHOCOSetIllumination(mDeviceID,Illumination);
			if(result){
				hood.mIllumination = Illumination;
				return true;
			}

		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean setWindBySmoke(int Power){
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			boolean result = IppCoreJni.fnHOCOSetWindBySmoke(mDeviceID, Power);
			if(result){
				hood.mWindBySmoke = Power;
				return true;
			}
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean setFireLevel(int Cooker_index,int Power){
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			boolean result = IppCoreJni.fnHOCOSetFireLevel(mDeviceID,Cooker_index,Power);
			if(result){
				// Cooker_index is both the native argument and the list position. For example,
				// index 1 sets the second cooker's mFireStatus to Power.
				cooker.get(Cooker_index).mFireStatus = Power;
				return true;
			}
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean setFireTime(int Cooker_index,List<IppCOTime> time,String recipe_id) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			boolean result = IppCoreJni.fnHOCOSetFireTime(mDeviceID, Cooker_index, time, recipe_id);
			if(result){
				// Stores the caller's list reference itself, so later edits to that list appear in
				// the cooker's time.
				cooker.get(Cooker_index).time = time;
				return true;
			}
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public IppDtime getTime(){
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			// hocotime is overwritten even when the native call returns null, and only a non-null
			// result is returned here.
			hocotime = IppCoreJni.fnHOCOGetTime(mDeviceID);
			if(hocotime!=null){
				return hocotime;
			}
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return null;
	}

	@Override
	public IppHocoStatus getStatus() {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			// status is assigned before the null check, so a null result replaces any earlier
			// snapshot.
			status = IppCoreJni.fnHOCOGetStatus(mDeviceID);
			if(status!=null){
				return status;
			}

		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return null;
	}


	@Override
	public boolean sendRecipe(String id) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			// The native success flag is returned directly, and no local state changes.
			return IppCoreJni.fnHOCOSendRecipe(mDeviceID, id);
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean verifyCodeSend(String rr) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			return IppCoreJni.fnHOCOVerifyCodeSend(mDeviceID, rr);
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean verifyCodeChange(String rr) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			return IppCoreJni.fnHOCOVerifyCodeChange(mDeviceID, rr);
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean setSSID(String ssid) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			return IppCoreJni.fnHOCOSetSSID(mDeviceID, ssid);
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean setBSSID(String bssid) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			return IppCoreJni.fnHOCOSetBSSID(mDeviceID, bssid);
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean setWifiPwd(String pwd) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			return IppCoreJni.fnHOCOSetWifiPwd(mDeviceID, pwd);
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean setActiveCode(String code) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			return IppCoreJni.fnHOCOSetActiveCode(mDeviceID, code);
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean setNickName(String name) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			return IppCoreJni.fnHOCOSetNickName(mDeviceID, name);
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean setWifiMode(int mode) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			return IppCoreJni.fnHOCOSetWifiMode(mDeviceID, mode);
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean setWindLeft(int Power) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			// Unlike setWind, this leaves hood.mWindLevel_left unchanged even on success.
			return IppCoreJni.fnHOCOSetWindLeft(mDeviceID, Power);
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean setWindRight(int Power) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			return IppCoreJni.fnHOCOSetWindRight(mDeviceID, Power);
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean setWindSync(int mode) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			return IppCoreJni.fnHOCOSetWindSync(mDeviceID, mode);
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean setSteamClean(int mode) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			return IppCoreJni.fnHOCOSetSteamClean(mDeviceID, mode);
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean setAutoClean(int mode) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			return IppCoreJni.fnHOCOSetAutoClean(mDeviceID, mode);
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public boolean setLowFireTime(int Cooker_index,List<IppCOTime> time,String recipe_id) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			// Writes the same cooker.time field as setFireTime, so whichever of the two succeeds
			// last determines what the cooker holds.
			boolean result = IppCoreJni.fnHOCOSetLowFireTime(mDeviceID, Cooker_index, time, recipe_id);
			if(result){
				cooker.get(Cooker_index).time = time;
				return true;
			}
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public String getVerifyCode(){
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			verifyCode = null;
		}
		// This native call runs for every protocol type. The result is cached in verifyCode and
		// returned when non-null.
		verifyCode = IppCoreJni.fnHOCOGetVerifyCode(mDeviceID);
		if(verifyCode!=null){
			return verifyCode;
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return null;
	}


	@Override
	public IppHocoStatus getHighStatus() {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			// Overwrites the same status field that getStatus uses.
			status = IppCoreJni.fnHOCOGetHighStatus(mDeviceID);
			if(status!=null){
				return status;
			}
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return null;
	}

	@Override
	public boolean setPower(int Power) {
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			return IppCoreJni.fnHOCOSetPower(mDeviceID, Power);
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return false;
	}

	@Override
	public String getPowerStatus(){
		if ((mProtocolType == IppConstractData.IPP_LAN)) {
			// The power status string passes through from the native layer unchanged.
			return IppCoreJni.fnHOCOGetPowerStatus(mDeviceID);
		}

		if ((mProtocolType == IppConstractData.IPP_WAN)) {
		}
		return null;
	}

}
