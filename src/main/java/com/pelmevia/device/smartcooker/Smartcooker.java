/*
 * Drives a cooker device on top of CurrencyDevice. Connecting sends a fixed raw command, and
 * incoming messages reach a handler that init builds on the device's handler thread. The handler
 * caches the latest data for each sender. When the sender matches this device's SN, it also
 * notifies status listeners and wakes every sync lock. The binder given to setIPPServerBinder is
 * kept here so that device lookups can run. init must run after devHandlerThread exists, or no
 * handler is installed.
 */
package com.pelmevia.device.smartcooker;

import android.os.Looper;
import android.os.Message;

import com.syvovio.ippmodel.IppDevice;
import com.syvovio.ippmodel.IppHoodCooker;
import com.syvovio.ippservice.IppCoreService;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.OnDeviceStatusChange;
import com.pelmevia.device.currency.CurencyTcpSessionDataHandle;
import com.pelmevia.device.currency.CurrencyDevice;
import com.pelmevia.device.data.DeviceStatus;

import java.util.HashMap;
import java.util.List;

public class Smartcooker extends CurrencyDevice {

	/**
	 * Latest raw data for each sender id. The handler creates this map on the first message, so
	 * getDeviceCache returns null until then.
	 */
	private HashMap<String, String> DeviceStatus;
	IppCoreService.IppCoreBinder thisIpp;

	@Override
	public void setIPPServerBinder(
			com.syvovio.ippservice.IppCoreService.IppCoreBinder binder) {
		// Kept locally because getIppDevice reads it; until it is set, every lookup returns null.
		thisIpp = binder;
		super.setIPPServerBinder(binder);
	}

	@Override
	public void sendAsyncRawCommand(String data, String SN) throws Exception {
		super.sendAsyncRawCommand(data, SN);
	}

	@Override
	public void connectDevice(String SN) {
		try {
			super.connectDevice(SN);
			// Sent only after super.connectDevice returns; an exception from either call is
			// printed, not thrown to the caller.
			sendAsyncRawCommand("0801000400FF03111111000400000000", SN);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean sendSyncRawCommand(String data, String SN)
			throws Exception {
		return super.sendSyncRawCommand(data, SN);
	}

	public boolean setWifiPasswad(String wifiPasswad) {
		// This device's SN is used as the UUID in the lookup, so it returns true only when a
		// hood cooker has a UUID equal to it.
		IppDevice ippDevice = getIppDevice(SN);
		if (ippDevice instanceof IppHoodCooker) {
			IppHoodCooker ppHoodCooker = (IppHoodCooker) ippDevice;
			return ppHoodCooker.setWifiPwd(wifiPasswad);
		}
		return false;
	}

	/**
	 * Scans the list and returns the first device whose UUID equals the argument exactly; returns
	 * null when there is no binder or no match.
	 */
	public IppDevice getIppDevice(String UUID) {
		if (thisIpp != null) {
			List<IppDevice> ippDevices = thisIpp.getIppDevices();
			for (IppDevice ippDevice : ippDevices) {
				if (ippDevice.getUUID().equals(UUID)) {
					return ippDevice;
				}
			}
		}
		return null;
	}

	private class SmartcookerMessageHandler extends CurencyMessageHandler {

		SmartcookerMessageHandler(Looper mLooper) {
			super(mLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:

				if (DeviceStatus == null) {
					DeviceStatus = new HashMap<String, String>();
				}

				if (msg.getData() != null) {

					// A message without a "from" key is stored under the empty id.
					String id = msg.getData().getString("from", "");
					String data = msg.getData().getString("data");
					DeviceStatus.put(id, data);
				}
				// Only messages from this device, compared ignoring case, update status and
				// release waiters.
				if (msg.getData() != null
						&& msg.getData()
								.getString("from", "")
								.equalsIgnoreCase(
										Smartcooker.super.SN)) {

					tmdata = msg.getData().getString("data");
					DeviceStatus ds = new DeviceStatus();
					ds.setDeviceSN(SN);
					ds.setRawDeviceStatus(tmdata);
					for (OnDeviceStatusChange onStatusChange : onStatusListenerList) {
						onStatusChange.onStatusChange(ds);
					}

					// Every slot below REQUEST_NUM is notified and marked successful, not only the
					// slot that sent a request.
					for (int i = 0; i < REQUEST_NUM; i++) {

						synchronized (syncLock[i]) {
							syncLock[i].notify();
							operateSuccess[i] = true;
						}
					}
				}
				break;
			}

		}

	}

	@Override
	public void init(Object mqttManager) {
		if (mqttManager instanceof MqttManager) {
			super.mqttManager = (MqttManager) mqttManager;
			if (devHandlerThread != null) {
				msgHandler = new SmartcookerMessageHandler(
						devHandlerThread.getLooper());
				tcpSessionHandler = new CurencyTcpSessionDataHandle(msgHandler);
			}
		}
	}

	public String getDeviceCache(String deviceSN) {
		return DeviceStatus == null ? null : DeviceStatus.get(deviceSN);
	}

}
