/*
 * Sets out the contract that each device object returned by DeviceFactory meets. It covers
 * identity and encryption-key setup, status and property listeners, firmware version queries and
 * update commands, and power and auto-mode control. It also covers sending raw commands or
 * ICommand objects. Setters take the environment the device works in: an Android Context, a
 * HandlerThread and an IppCoreService binder.
 */
package com.pelmevia.device;

import android.content.Context;
import android.os.HandlerThread;

import com.syvovio.ippservice.IppCoreService;
import com.pelmevia.device.data.DeviceStatus;

public interface DeviceInterface {


	public void setDeviceSN(String deviceID);


	public void setDeviceSNWithUuid(String deviceID, String uuid);

	public DeviceStatus getDeviceStatus();

	public DeviceCategory getDeviceCategory();

	public boolean isForceUpdate();

	public void init(Object o);

	/**
	 * Status and property listeners each come as a register and unregister pair.
	 */
	public void registerDeviceStatusListener(OnDeviceStatusChange listener);
	public void unRegisterDeviceStatusListener(OnDeviceStatusChange listener);
	public void registerDevicePropertyListener(OnDevicePropertyChange listener);
	public void unRegisterDevicePropertyListener(OnDevicePropertyChange listener);

	public boolean isChooseUpdate();

	public String getDeviceVersion();

	public String getDeviceNewVersion();

	public String getDeviceUpdateInfo();

	public boolean cmdDeviceUpdate(String version);

	/**
	 * Overload without a target version, beside the version-taking form above.
	 */
	public boolean cmdDeviceUpdate();

	void Deviceinfo(String deviceinfo);

	public boolean setAutoMode(Integer modeItem);

	public void release();

	public boolean setPower(Integer power);

	void setIPPServerBinder(IppCoreService.IppCoreBinder ippServerBinderCenter);

    void setContext(Context context);

	void setHandlerThread(HandlerThread handler);

    void setEncryptKey(String sn, String encryptKey);

	void connectDevice(String sn);

	public void setIPPDevList();

	/**
	 * The synchronous form returns a boolean and the asynchronous form returns nothing; both
	 * declare Exception, so callers must handle it.
	 */
	public boolean sendSyncRawCommand(String type, String rawCMD) throws Exception;

	public void sendAsyncRawCommand(String type, String rawCMD) throws Exception;

	public boolean sendCommand(ICommand iCommand);

	public void setUserID(String userID);

	void setDeviceAlertLisenter(DeviceAalertListener deviceAalertListener);
}
