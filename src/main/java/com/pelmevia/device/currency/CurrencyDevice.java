/*
 * Sends raw commands to one device through an MqttManager and turns the asynchronous replies into
 * blocking calls. Replies travel from CurencyTcpSessionDataHandle to CurencyMessageHandler on the
 * supplied HandlerThread, which stores the text in tmdata, informs status listeners and wakes
 * waiting senders. sendSyncRawCommand waits on one of four rotating lock slots until a reply or a
 * 10-second timeout task wakes it. Call order matters: setHandlerThread, then init, then
 * setDeviceSN, before any command.
 */
package com.pelmevia.device.currency;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.syvovio.ippservice.IppCoreService;
import com.hm.logutil.HmLogUtil;
import com.pelmevia.device.DeviceAalertListener;
import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.DeviceInterface;
import com.pelmevia.device.ICommand;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.OnDevicePropertyChange;
import com.pelmevia.device.OnDeviceStatusChange;
import com.pelmevia.device.data.DeviceStatus;
import com.pelmevia.device.encrypt.EncryptUtil;

import java.util.ArrayList;

public class CurrencyDevice implements DeviceInterface {
	private static final String TAG = "CurrencyDevice";
	public String userID;
	protected String SN = "";
	protected MqttManager mqttManager;
	protected CurencyTcpSessionDataHandle tcpSessionHandler;
	protected CurencyMessageHandler msgHandler;
	protected HandlerThread devHandlerThread;
	/**
	 * Number of lock slots; each sync request takes the next slot with its own lock, wait flag and
	 * result flag.
	 */
	protected static int REQUEST_NUM=4;
	protected Object[] syncLock = new Object[REQUEST_NUM];
	protected boolean[] isWaitOperation = new boolean[REQUEST_NUM];
	protected boolean[] operateSuccess = new boolean[REQUEST_NUM];

	/**
	 * Last reply text; each sync request clears it and handleMessage fills it.
	 */
	protected String tmdata;
	protected Context mainAppContext;
	int curtReqeust=0;
	final int COMMAND_OVER_TIME = 10000;// 请求超时时间
	protected ArrayList<OnDeviceStatusChange> onStatusListenerList = new ArrayList<OnDeviceStatusChange>();



	public CurrencyDevice() {
		super();
		for (int i = 0; i < REQUEST_NUM; i++) {
			syncLock[i] = new Object();
			isWaitOperation[i] = false;
			operateSuccess[i] = false;
		}
	}

	@Override
	public void init(Object mqttManager) {
		if (mqttManager instanceof MqttManager) {
			this.mqttManager = (MqttManager) mqttManager;
			if (null != devHandlerThread) {
				msgHandler = new CurencyMessageHandler(devHandlerThread.getLooper());
				tcpSessionHandler = new CurencyTcpSessionDataHandle(msgHandler);
			}
		}
	}

	@Override
	public void release() {
	}

	@Override
	public void setDeviceSN(String SN) {
		this.SN = SN;
		mqttManager.addChatListener(tcpSessionHandler, SN);
	}
	@Override
	public void setDeviceSNWithUuid(String SN, String uuid) {
		this.SN = SN;
		// Subscribes by uuid, while SN keeps the serial that handleMessage matches against the
		// sender.
		mqttManager.addChatListener(tcpSessionHandler, uuid);
	}
	@Override
	public void setUserID(String userID) {
		this.userID = userID;
	}

	@Override
	public void setContext(Context context) {
		mainAppContext = context;
	}

	@Override
	public void setHandlerThread(HandlerThread thread) {
		this.devHandlerThread = thread;
	}

	/**
	 * Returns the reply text, or "" when the request timed out, failed or had a null command,
	 * because sendSyncRawCommand clears tmdata first; exceptions are only logged.
	 */
	public String getSyncDeviceStatus(String command) {

		try {
			sendSyncRawCommand(command, SN);
		} catch (Exception e) {
			HmLogUtil.d(TAG, "getSyncDeviceStatus", e.getMessage());
		}
		return tmdata;

	}

	/**
	 * Uses the stored SN; any exception becomes false.
	 */
	public boolean sendSyncRawCommand(String command) {
		try {
			return sendSyncRawCommand(command, SN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	@Override
	public boolean sendSyncRawCommand(String command, String desSN) throws Exception {
		// The counter starts at 0, so successive calls use slots 1, 2, 3, 0, 1 and so on.
		curtReqeust++;
		curtReqeust=curtReqeust%REQUEST_NUM;
		final int  requestIndex=curtReqeust;
		// Cleared before the null check, so even a rejected call leaves tmdata empty.
		tmdata = "";
		HmLogUtil.d(TAG, "sendSyncRawCommand", "sn:" + desSN, "command:" + command);
		if (command == null || desSN == null)
			return false;
		// 超时后唤醒等待中的请求并标记失败
		final Runnable timeoutTask = new Runnable() {
			@Override
			public void run() {
				synchronized (syncLock[requestIndex]) {
					// A false flag means the wait already ended, so a late timeout must neither
					// mark the slot nor wake a later request on it.
					if (!isWaitOperation[requestIndex]) {
						return;
					}
					operateSuccess[requestIndex] = false;
					syncLock[requestIndex].notify();
				}
			}
		};
		// Needs msgHandler from init; the task runs on the same thread as handleMessage, so the
		// two never interleave.
		msgHandler.postDelayed(timeoutTask, COMMAND_OVER_TIME);

		synchronized (syncLock[requestIndex]) {
			try {
				// Set under the lock before sending so the timeout task sees an active wait;
				// wait() releases the lock until a notify.
				isWaitOperation[requestIndex] = true;
				mqttManager.sendCommand(command, desSN);
				syncLock[requestIndex].wait();
				isWaitOperation[requestIndex] = false;
				msgHandler.removeCallbacks(timeoutTask);
				boolean result=operateSuccess[requestIndex] ;
				// Reset so the next request on this slot starts from failure.
				operateSuccess[requestIndex] = false;
				return result;
			} catch (InterruptedException e) {
				e.printStackTrace();
				isWaitOperation[requestIndex] = false;
				operateSuccess[requestIndex] = false;
				return operateSuccess[requestIndex];
			}

		}
	}

	@Override
	public void sendAsyncRawCommand(String command, String SN) throws Exception {
		// Null or empty command or SN is dropped; no reply is awaited.
		if (TextUtils.isEmpty(command) || TextUtils.isEmpty(SN))
			return;
		mqttManager.sendCommand(command, SN);
	}

	public class CurencyMessageHandler extends Handler {

		protected CurencyMessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message momsg) {
			// Only messages whose sender equals SN, ignoring case, are handled; others wake no
			// one.
			if (momsg.getData() != null && momsg.getData().getString("from", "").equalsIgnoreCase(SN)) {

				tmdata = momsg.getData().getString("data");

				if (null != tmdata && !tmdata.equals("")) {
					DeviceStatus deviceStatusCall = new DeviceStatus();
					deviceStatusCall.setDeviceSN(SN);
					deviceStatusCall.setRawDeviceStatus(tmdata);
					for (OnDeviceStatusChange listener : onStatusListenerList) {
						listener.onStatusChange(deviceStatusCall);
					}
					// Every slot is notified and marked successful, so any reply ends all pending
					// waits; notifying before setting the flag is harmless because the waiter
					// resumes only after this block exits.
					for (int i = 0; i < REQUEST_NUM; i++) {
						synchronized (syncLock[i]) {
							syncLock[i].notify();
							operateSuccess[i] = true;
						}
					}
				} else {
					// An empty reply still ends all waits, but as failures.
					for (int i = 0; i < REQUEST_NUM; i++) {

						synchronized (syncLock[i]) {
							syncLock[i].notify();
							operateSuccess[i] = false;
						}
					}
				}
			}
		}

	}

	@Override
	public void setEncryptKey(String SN, String EncryptKey) {
		EncryptUtil.addEncryptKeyWithSn(SN, EncryptKey);
	}

	@Override
	public void registerDeviceStatusListener(OnDeviceStatusChange l) {
		// Null and already-registered listeners are ignored, so each one is called once per reply.
		if (null != l && !onStatusListenerList.contains(l)) {
			onStatusListenerList.add(l);
		}
	}

	@Override
	public void unRegisterDeviceStatusListener(OnDeviceStatusChange l) {
		if (null != l) {
			onStatusListenerList.remove(l);
		}
	}

	/**
	 * No status is cached here; replies reach callers through getSyncDeviceStatus or registered
	 * listeners.
	 */
	@Override
	public DeviceStatus getDeviceStatus() {
		return null;
	}

	@Override
	public void connectDevice(String sn) {
	}

	@Override
	public boolean cmdDeviceUpdate() {
		return false;
	}

	@Override
	public boolean cmdDeviceUpdate(String version) {
		return false;
	}

	@Override
	public boolean isForceUpdate() {
		return false;
	}

	@Override
	public String getDeviceVersion() {
		return null;
	}

	@Override
	public String getDeviceUpdateInfo() {
		return null;
	}

	@Override
	public boolean isChooseUpdate() {
		return false;
	}

	@Override
	public void setIPPServerBinder(IppCoreService.IppCoreBinder ippServer) {
	}

	@Override
	public DeviceCategory getDeviceCategory() {
		return null;
	}

	@Override
	public void registerDevicePropertyListener(OnDevicePropertyChange listener) {
	}

	@Override
	public void unRegisterDevicePropertyListener(OnDevicePropertyChange listener) {
	}

	@Override
	public void setDeviceAlertLisenter(DeviceAalertListener l) {
	}

	@Override
	public String getDeviceNewVersion() {
		return null;
	}

	@Override
	public boolean sendCommand(ICommand command) {
		return false;
	}

	@Override
	public void Deviceinfo(String deviceinfo) {
	}

	@Override
	public void setIPPDevList() {
	}

	@Override
	public boolean setAutoMode(Integer mode) {
		return false;
	}

	@Override
	public boolean setPower(Integer on) {
		return false;
	}

}
