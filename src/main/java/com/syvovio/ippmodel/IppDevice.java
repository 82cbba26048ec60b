/*
 * Abstract base for devices. The constructor stores identity, owner, access, network and type
 * data, the getters return those stored fields, and the few write operations call the native core
 * keyed by mDeviceID. Wifi setup and both command senders act only when mProtocolType equals
 * IppConstractData.IPP_LAN; otherwise the commands are dropped and setWifiSSIDAndPassword returns
 * -1. The class is Serializable and extends IppVersion.
 */
package com.syvovio.ippmodel;

import com.syvovio.ippjni.IppCoreJni;

import java.io.Serializable;
import java.util.List;

public abstract class IppDevice extends IppVersion implements Serializable {
	public int mDeviceID;// 设备id
	public long mFunctionID;// 设备的功能ID
	public String mName;
	public String mPosition;
	public String mAttrib;
	public int mType;
	public String status;

	// 判断是否是自己家的，还是别人授权的 3为别人家，2是自己家的
	int mctrlFlag;
	int mUserid;

	String mIP;

	public int getAuthorState() {
		return mctrlFlag;
	}

	public String getDeviceOwnerName() {
		return mUsername;
	}

	public String getDeviceIP() {
		return mIP;
	}

	public int getDeviceOwnerId() {
		return mUserid;
	}

	public String getSN() {
		return sn;
	}

	public String getDeviceTypeString() {
		return devicetype;
	}

	public int getDeviceType() {
		return mType;
	}

	String mUUID;
	int mProtocolType;
	String keyinfo;

	String sn;
	public String devicetype;

	IppDevice(String ip, String UserName, int mUserId, int thectrlFlag,
			int deviceID, long functionID, String UUID, String name,
			String position, String attrib, int ProtocolType, int type,
			String devicestatus, String keyinfostr, String mSn, String devicetypeStr) {
		mIP = ip;
		mUserid = mUserId;
		mUsername = UserName;
		mctrlFlag = thectrlFlag;
		mDeviceID = deviceID;
		mFunctionID = functionID;
		mUUID = UUID;
		mName = name;
		mPosition = position;
		mProtocolType = ProtocolType;
		mAttrib = attrib;
		mType = type;
		status = devicestatus;
		keyinfo = keyinfostr;
		sn = mSn;
		devicetype = devicetypeStr;
	}

	public int getDeviceID() {
		return mDeviceID;
	}

	public String getDeviceName() {
		return mName;
	}

	/**
	 * Forwards the rename to the native core and returns its result; mName itself is not changed
	 * here.
	 */
	public boolean setDeviceName(String mDeviceName) {
		return IppCoreJni.fnSetDeviceName(mDeviceID, mDeviceName);
	}

	public String getDevicePostion() {
		return mPosition;
	}

	public String getDeviceAttrible() {
		return mAttrib;
	}

	/**
	 * Returns the mUsers list itself, not a copy, so a caller that modifies it changes the
	 * device's list.
	 */
	public List<IppUser> getUserList() {
		return mUsers;
	}

	public String getUUID() {
		return mUUID;
	}

	public int setWifiSSIDAndPassword(String SSID, String Password) {
		if (this.mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnSetWIFISSIDAndPassword(mDeviceID, SSID,
					Password);
		} else
			return -1;
	}

	/**
	 * On a non-LAN device the command is discarded with no error reported, unlike
	 * setWifiSSIDAndPassword, which returns -1.
	 */
	public void sendCommand(String cmd) {
		if (this.mProtocolType == IppConstractData.IPP_LAN) {
			IppCoreJni.fnSendCommand(mDeviceID, cmd);
		} else
			return;
	}

	public void sendCommandByBinary(byte[] data) {
		if (this.mProtocolType == IppConstractData.IPP_LAN) {
			IppCoreJni.fnSendCommandByBinary(mDeviceID, data);
		} else
			return;
	}

	List<IppUser> mUsers;

	String mUsername;

	@Override
	public String toString() {
		String str = new String();
		str += " mDeviceID = " + mDeviceID;
		str += " mFunctionID = " + mFunctionID;
		// mUUID must be non-null here, since toString is called on it directly and a null would
		// throw NullPointerException.
		str += " mUUID = " + mUUID.toString() + "\n";
		str += " mName = " + mName + "\n";
		str += " mPosition = " + mPosition + "\n";
		str += " mAttrib = " + mAttrib + "\n";
		str += " mProtocolType = " + mProtocolType + "\n";
		str += " mType = " + mType + "\n";
		str += " status = " + status + "\n";
		str += " keyinfo = " + keyinfo + "\n";
		str += " sn = " + sn + "\n";
		str += " devicetype = " + devicetype;
		str += " mUsername  = "+mUsername;
		return str;
	}
}
