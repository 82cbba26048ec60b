/*
 * Models a refrigerator device whose operations forward to native IppCoreJni calls keyed by the
 * mDeviceID inherited from IppDevice. Cached fields hold the values given to the constructor. The
 * three temperature setters write to the device first and update their cached field only when the
 * native call reports success. Most getters, including those for the set temperatures, read from
 * the native layer instead of the cache. getPowerMode and toString read the cached fields.
 */
package com.syvovio.ippmodel;

import com.syvovio.ippctrl.IFridgeFunSets;
import com.syvovio.ippjni.IppCoreJni;

/**
 * @ClassName: IppFridge.java
 * @Description: 冰箱设备
 * 
 */
public class IppFridge extends IppDevice implements IFridgeFunSets {

	// 冰箱冷藏温度
	float mColdTemprature;
	// 冰箱冷冻温度
	float mFreezeTemprature;
	// 变温室温度
	float mVariableTemprature;
	// 冰箱节能模式
	int mPowerMode;
	// 冰箱存放的食物变量
	int[] mFoods;

	/**
	 * Device identity goes to IppDevice. mFoods keeps the caller's array reference. toString
	 * iterates it, so a null array makes toString throw.
	 */
	public IppFridge(int mPowerMode, float mColdTemprature,
					 float mFreezeTemprature, float mVariableTemprature, int[] mFoods,
					 int mOnLineStatus, long mFunctionID, String mMacAdddress,
					 String mSetUpTime, String monitorETag, String key, int modClass,
					 int modId, String timeCreate, String timezone,
					 String driverRemoveable, String phoneNumber, int mDeviceType,
					 String mNickName, int mDeviceID, String mDeviceName) {
		super(mDeviceName, mNickName, mDeviceID, mDeviceType, mOnLineStatus,
				mFunctionID, mMacAdddress, mSetUpTime, monitorETag, key,
				modClass, modId, timeCreate, timezone, driverRemoveable,
				phoneNumber);
		this.mPowerMode = mPowerMode;
		this.mColdTemprature = mColdTemprature;
		this.mFoods = mFoods;
		this.mFreezeTemprature = mFreezeTemprature;
		this.mVariableTemprature = mVariableTemprature;
	}

	@Override
	public boolean setWorkMode(int mode, int value) {
		// mode and value pass unchanged to the native layer, and its success flag is returned as
		// is.
		return IppCoreJni.setIBWorkMode(mDeviceID, mode, value);
	}

	@Override
	public int getSensorColdTemprature() {
		// Sensor readings are fetched from the device on each call and are never stored in the
		// cached temperature fields.
		int value = IppCoreJni.getIBSensorColdTemprature(mDeviceID);
		return value;
	}

	@Override
	public int getSensorFreezeTemprature() {
		int value = IppCoreJni.getIBSensorFreezeTemprature(mDeviceID);
		return value;
	}

	@Override
	public int getSensorVariableTemprature() {
		int value = IppCoreJni.getIBSensorVariableTemprature(mDeviceID);
		return value;
	}

	@Override
	public int getIndoorTemprature() {
		int value = IppCoreJni.getIBIndoorTemprature(mDeviceID);
		return value;
	}

	@Override
	public boolean setHighTimeStart(int hour, int minute) {
		// hour and minute are not range-checked here; validation, if any, happens in the native
		// call.
		return IppCoreJni.setIBHighTimeStart(mDeviceID, hour, minute);
	}

	@Override
	public boolean setHighTimeEnd(int hour, int minute) {
		return IppCoreJni.setIBHighTimeEnd(mDeviceID, hour, minute);
	}

	@Override
	public boolean setLowTimeStart(int hour, int minute) {
		return IppCoreJni.setIBLowTimeStart(mDeviceID, hour, minute);
	}

	@Override
	public boolean setLowTimeEnd(int hour, int minute) {
		return IppCoreJni.setIBLowTimeEnd(mDeviceID, hour, minute);
	}

	@Override
	public int getWorkMode(int mode) {
		return IppCoreJni.getIBWorkMode(mDeviceID, mode);
	}

	@Override
	public int[] getDoorStatus() {
		// The array comes straight from the native layer and is not stored on this object.
		return IppCoreJni.getIBDoorStatus(mDeviceID);
	}

	@Override
	public boolean setWIFISSID(String wifisssid) {
		// Network credentials are only forwarded to the device, and nothing is kept locally.
		return IppCoreJni.setIBWIFISSID(mDeviceID, wifisssid);
	}

	@Override
	public boolean setWIFIPASSWORD(String wifipwd) {
		return IppCoreJni.setIBWIFIPASSWORD(mDeviceID, wifipwd);
	}

	@Override
	public boolean setACTIVECODE(String activecode) {
		return IppCoreJni.setIBACTIVECODE(mDeviceID, activecode);
	}

	@Override
	public int getLowTimeStart() {
		return IppCoreJni.getIBLowTimeStart(mDeviceID);
	}

	@Override
	public int getLowTimeEnd() {
		return IppCoreJni.getIBLowTimeEnd(mDeviceID);
	}

	@Override
	public boolean setColdTemprature(int cold) {
		// Uses the package-private overload with this device's own ID. On success the int is
		// widened into the float cache, so 4 becomes 4.0f. On failure the previous cached value
		// stays.
		boolean mIsSuccess = setColdTemprature(mDeviceID, cold);
		if (mIsSuccess) {
			mColdTemprature = cold;
		}
		return mIsSuccess;
	}

	@Override
	public boolean setFreezeTemprature(int freeze) {
		// Same write-then-cache order as setColdTemprature. A failed write leaves
		// mFreezeTemprature unchanged.
		boolean mIsSuccess = setFreezeTemprature(mDeviceID, freeze);
		if (mIsSuccess) {
			mFreezeTemprature = freeze;
		}
		return mIsSuccess;
	}

	@Override
	public boolean setVariableTemprature(int variable) {
		// Same write-then-cache order. Only a successful native write changes mVariableTemprature.
		boolean mIsSuccess = setVariableTemprature(mDeviceID, variable);
		if (mIsSuccess) {
			mVariableTemprature = variable;
		}
		return mIsSuccess;
	}

	@Override
	public boolean setPowerMode(int values) {
		return false;
	}

	@Override
	public int getColdTemprature() {
		// Reads the device's current setting, not mColdTemprature, so it reflects changes made
		// through other paths.
		return IppCoreJni.getIBColdTemprature(mDeviceID);
	}

	@Override
	public int getFreezeTemprature() {
		return IppCoreJni.getIBFreezeTemprature(mDeviceID);
	}

	@Override
	public int getVariableTemprature() {
		return IppCoreJni.getIBVariableTemprature(mDeviceID);
	}

	@Override
	public int getPowerMode() {
		// Only the constructor assigns mPowerMode in this class, so this returns the
		// construction-time value.
		return mPowerMode;
	}

	/**
	 * 设置冷藏温度
	 */
	boolean setColdTemprature(int deviceID, int cold) {
		// Performs the raw native write with an explicit device ID and leaves the cache untouched.
		// The public setter handles caching.
		return IppCoreJni.setIBColdTemprature(deviceID, cold);
	}

	/**
	 * 设置冷冻温度
	 */
	boolean setFreezeTemprature(int deviceID, int freeze) {
		return IppCoreJni.setIBFreezeTemprature(deviceID, freeze);
	}

	/**
	 * 设置变温室
	 */
	boolean setVariableTemprature(int deviceID, int variable) {
		return IppCoreJni.setIBVariableTemprature(deviceID, variable);
	}

	@Override
	public boolean isFunctionEnable(long functionID, long mcurentSub) {
		// Bitmask test that is true only when every bit of functionID is set in mFunctionID. For
		// example, mFunctionID 0b1011 with functionID 0b0011 gives true, and with 0b0100 gives
		// false. A functionID of 0 always gives true.
		if ((mFunctionID & functionID) == functionID) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Builds a space-prefixed list, so {3, 7} becomes " 3 7". An empty array yields an empty
		// string.
		String foods = new String();
		for (int i = 0; i < mFoods.length; i++) {
			foods = foods + " " + mFoods[i];
		}
		// The parent's description comes first, and the fridge fields follow on a new line.
		String DeviceInfo = super.toString();
		DeviceInfo += "\n";
		DeviceInfo = DeviceInfo + "mColdTemprature = " + mColdTemprature
				+ "  mPowerMode = " + mPowerMode + "mFreezeTemprature = "
				+ mFreezeTemprature + "mVariableTemprature = "
				+ mVariableTemprature + "foods " + foods;
		return DeviceInfo;
	}

}
