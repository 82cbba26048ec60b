/*
 * Drives a smart socket through an MQTT manager: commands go out through mqttManager.sendCommand,
 * and parsed replies come back as Messages on AcMessageHandler, which runs on the looper of a
 * HandlerThread supplied beforehand. Synchronous calls block the caller on syncLock for up to 20
 * seconds, while AcMessageHandler or a delayed timeout task on the same handler sets the shared
 * result fields and notifies the waiter. AcData.Scncode holds the current device serial. It is set
 * when a device is bound or connected, filters incoming messages, and keys lookups in the
 * per-serial AcDeviceInfo map. Calls must run in this order: setContext, setHandlerThread, init
 * with an MqttManager, then setDeviceSN or connectDevice. The update check posts app and device
 * versions to an HTTP service and passes the result to property listeners.
 */
package com.pelmevia.device.plug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.ippservice.IppCoreService;
import com.elvalio.net.HttpNetWork;
import com.pelmevia.device.DeviceAalertListener;
import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.DeviceInterface;
import com.pelmevia.device.DeviceProperty;
import com.pelmevia.device.ICommand;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.OnDevicePropertyChange;
import com.pelmevia.device.OnDeviceStatusChange;
import com.pelmevia.device.ac.data.AcData;
import com.pelmevia.device.ac.data.AcDeviceInfo;
import com.pelmevia.device.ac.data.deviceupgrade.DeviceUpdateObject;
import com.pelmevia.device.ac.data.deviceupgrade.UpdateReturn;
import com.pelmevia.device.data.DeviceStatus;
import com.pelmevia.device.encrypt.EncryptUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug implements DeviceInterface {

    /**
     * Needed by init and checkDeviceUpdate; release sets it back to null.
     */
    private Context mainAppContext;
    private MqttManager mqttManager;
    /**
     * Must be set before init, because its looper is used to build msgHandler there.
     */
    private HandlerThread devHandlerThread;
    private Handler mainHandler;
 
    /**
     * Created only when init receives an MqttManager and devHandlerThread is already set; the send
     * methods and timeouts post to it.
     */
    private AcMessageHandler msgHandler;     
    private AcTcpSessionDataHandle tcpSessionHandler;

	/**
	 * Guards operateSuccess, isWaitOperation and socketMulityModeJson, which both the calling
	 * thread and the handler thread touch.
	 */
	private final Object syncLock = new Object();
	/**
	 * Result of the current synchronous command: set true by message 261 and false by a timeout or
	 * SEND_COMMAND_EXCEPTION. It is reset after each read so a stale success is not reused by the
	 * next call.
	 */
	private boolean operateSuccess = false;
	/**
	 * True only while a caller is inside syncLock.wait, so a timeout task that fires outside that
	 * window changes nothing.
	 */
	private boolean isWaitOperation = false;
	/**
	 * Raw payload of the latest 261 message, taken and cleared by getDeviceStatusForSocket.
	 */
	private String socketMulityModeJson;
	private final ArrayList<OnDeviceStatusChange> onStatusListenerList = new ArrayList<OnDeviceStatusChange>();
	private final ArrayList<OnDevicePropertyChange> propertyListenerList = new ArrayList<OnDevicePropertyChange>();
	/**
	 * Keyed by device serial; the update getters look it up with AcData.Scncode.
	 */
	private final HashMap<String, AcDeviceInfo> acDeviceInfoMap = new HashMap<String, AcDeviceInfo>();
	private static final String AC_DEVICE_TYPE = "100";
	private static final String PLATFORM = "0";
	/**
	 * In milliseconds; used both as the wait bound and as the delay of each timeout task.
	 */
	private static final int COMMAND_OVER_TIME = 20000; // 20s
	/**
	 * Message code shared by the send failure paths and AcMessageHandler, where it sets
	 * operateSuccess false and wakes a waiter.
	 */
	private static final int SEND_COMMAND_EXCEPTION = 6;
	/**
	 * Matched as raw text in the response, in addition to the parsed resultcode field.
	 */
	private static final String RESULT_ERROR = "\"resultcode\":\"err\"";
	private static final String TAG = "Plug";
	private String userID;

    /**
     * 添加接口初始化
     */
	public void init(Object object) {
		// setContext must have been called first, otherwise mainAppContext is null here.
		Looper mainLooper = mainAppContext.getMainLooper();
		mainAppContext.getApplicationContext();

		mainHandler = new Handler(mainLooper) {
			@Override
			public void handleMessage(Message msg) {
            }
        };

		// Only an MqttManager argument sets up messaging; any other object leaves mqttManager and
		// the handlers as they were.
		if (object instanceof MqttManager) {
            mqttManager = (MqttManager) object;
			if (devHandlerThread != null) {
                // The thread should already be started, since HandlerThread.getLooper returns null
                // for a thread that is not alive.
                msgHandler = new AcMessageHandler(devHandlerThread.getLooper());
                // The session handler gets msgHandler so that replies it parses arrive as Messages
                // on the handler thread.
                tcpSessionHandler = new AcTcpSessionDataHandle(msgHandler);
        	}
		}
	}

    /**
	 * 初始化设备上下文，设备的上下文不能为空
	 */
	public void setContext(Context ctx) {
		mainAppContext = ctx;
    }
         
	
	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setHandlerThread(HandlerThread thread) {
		devHandlerThread = thread;
	}

    public void release() {
        mainAppContext = null;
	}

	

    /**
	 * 电器和app的SN绑定
	 */
	public void setDeviceSN(String scnCode) {
		Log.d("Plug", "setDeviceSN !"+System.currentTimeMillis());
        // The global serial is set before the listener is registered, so replies from this device
        // pass the "from" filter in AcMessageHandler.
        AcData.Scncode = scnCode;
        mqttManager.addChatListener(tcpSessionHandler, scnCode);
	}


	/**
	 * The uuid is ignored; only sn is bound.
	 */
	public void setDeviceSNWithUuid(String sn, String uuid) {
		setDeviceSN(sn);
	}

    /**
	 * msg to device sync
	 */
	public boolean sendSyncRawCommand(String rawmsg, String sn)
			throws Exception {

		Log.i("mqtt", "Plug sendSyncRawCommand sn:" + sn + " command:" + rawmsg);
		boolean retStatus = false;

		// Null input returns false without sending anything.
		if (rawmsg == null || sn == null) {
			return retStatus;
		}

		// start time progress
		Runnable timeoutTask = new Runnable() {
			@Override
			public void run() {
				// notify the sync lock
				synchronized (syncLock) {
					if (isWaitOperation) {
						operateSuccess = false;
						syncLock.notify();
					}
				}
			}
		};

		// wait the response
		synchronized (syncLock) {
			try {
				// Sending and posting happen while syncLock is held, so a reply handled on the
				// handler thread blocks on the lock and cannot notify before wait starts. An
				// exception from sendCommand propagates out of the method.
				mqttManager.sendCommand(rawmsg, sn);
				msgHandler.postDelayed(timeoutTask, COMMAND_OVER_TIME);
				isWaitOperation = true;
				// wait also returns by itself after 20 s. The result is then whatever
				// operateSuccess holds, which is false unless a reply set it.
				syncLock.wait(COMMAND_OVER_TIME);
				isWaitOperation = false;

				// Drops the pending timeout so it does not stay queued after this call.
				msgHandler.removeCallbacks(timeoutTask);
				// Example: a 261 reply after 3 s sets operateSuccess to true, so the call returns
				// true and resets the flag. With no reply within 20 s it returns false.
				retStatus = operateSuccess;
				operateSuccess = false;
			} catch (InterruptedException e) {
				 e.printStackTrace();
				isWaitOperation = false;
				operateSuccess = false;
			}
		}

		return retStatus;
	}

    /**
	 * msg to device async
	 */
	public void sendAsyncRawCommand(final String msg, String wmsn)
			throws Exception {
		// Null or empty input is dropped silently, and the caller cannot tell.
		if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(wmsn)) {
			 
			return;
		}
		
		mqttManager.sendCommand(msg, wmsn);
	}	

	/**
	 * 根据sn获取该设备的信息
	 */
	public AcDeviceInfo getAcDeviceInfo(String sn) {
		AcDeviceInfo deviceInfo = null;
		// A null or unknown sn both give null.
		if (sn != null) {
			deviceInfo = acDeviceInfoMap.get(sn);
		}
		
		return deviceInfo;
	}

	/**
	 * 注册设备属性改变监听
	 */
	public void registerDevicePropertyListener(OnDevicePropertyChange listener) {
		// Listeners are compared with contains, so a second registration of an equal listener is
		// ignored.
		if (listener != null && !propertyListenerList.contains(listener)) {
			propertyListenerList.add(listener);
		}
	}
	
	/**
	 * 取消注册设备属性改变监听
	 */
	public void unRegisterDevicePropertyListener(OnDevicePropertyChange listener) {
		if (listener != null) {
			propertyListenerList.remove(listener);
		}
	}

    public void setIPPServerBinder(IppCoreService.IppCoreBinder mIappBinder) {
    }

	public void connectDevice(String sn) {
		// instanceof also rejects a null sn
		if (sn instanceof String) {
			// The chat command runs first, setting AcData.Scncode and registering the listener
			// before the status request goes out. The boolean results are discarded.
			sendCommand(new CreateAcChatCmd(sn));
			sendCommand(new RequestSocketStatusCmd(sn));
		}
	}

	/**
	 * Refers to the current device; returns false when the map has no entry for it.
	 */
	public boolean isForceUpdate() {
		boolean annal = false;

		AcDeviceInfo acDeviceInfo = getAcDeviceInfo(AcData.Scncode);
		if (acDeviceInfo != null) {
			annal = acDeviceInfo.isForceUpdate();
		}

		return annal;
	}

	public boolean isChooseUpdate() {
		boolean annal = false;

		AcDeviceInfo acDeviceInfo = getAcDeviceInfo(AcData.Scncode);
		if (acDeviceInfo != null) {
			annal = acDeviceInfo.isChooseUpdate();
		}

		return annal;
	}

	/**
	 * Returns an empty string when the current device has no entry.
	 */
	public String getDeviceNewVersion() {
		AcDeviceInfo acDeviceInfo = getAcDeviceInfo(AcData.Scncode);
		String hardVersion = "";
		if (acDeviceInfo != null) {
			hardVersion = acDeviceInfo.getDeviceNewVersion();
		}

		return hardVersion;
	}
	
	private void checkDeviceUpdate(AcDeviceInfo acDeviceInfo) {
		String version = "";
		try {
			// If the package lookup fails, version stays "" and an empty softVersion is sent.
			PackageManager e = mainAppContext.getPackageManager();
			PackageInfo info = e.getPackageInfo(mainAppContext.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		DeviceUpdateObject body = new DeviceUpdateObject();
		body.pkgName = mainAppContext.getPackageName();
        // Strips every "V" and "v"; for example, "V1.2.3" becomes "1.2.3".
        body.softVersion = version.replace("V", "").replace("v", "");
        body.hardVersion = acDeviceInfo.getDeviceVersion();
        body.serialNumber = acDeviceInfo.getAcsn();
        body.socType = acDeviceInfo.getSocType();
        // The device model is derived from the serial by ACHandling.
        body.deviceModel = ACHandling.getDeviceTypeFromSn(acDeviceInfo.getAcsn());
        body.deviceType = AC_DEVICE_TYPE;
        body.platform = PLATFORM;

        String jsonString = JsonUtil.toJson(body);
        String json = null;
		try {
			// URL-encodes the JSON so the whole body travels as a single query parameter.
			json = URLEncoder.encode(jsonString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
        String URL = "https://update.example:8080/whiteupdate/fileapi/getFileURL?json=" + json;
        // Captured here so the response is applied to this device even if AcData.Scncode changes
        // before the reply arrives.
        final String deviceSN = body.serialNumber;

        HttpNetWork.getInstance().requestData(URL, null,  
                new Response.Listener<String>() {
					String sn = deviceSN;
					public void onResponse(String response) {
                        if ((null != response)) {
                            try {
                            	JSONObject object = new JSONObject(response);
                            	// A server error is detected either through the parsed resultcode
                            	// field or through the raw substring.
                            	if(!object.optString("resultcode").equalsIgnoreCase("err") && !response.contains(RESULT_ERROR)) {
                            		// These two codes only log, so listeners are not notified for
                            		// them.
                            		if(object.optString("code").equalsIgnoreCase("0x10000")) {
                            			Log.d(TAG, "Request Device Info failed !");
                            		} else if(object.optString("code").equalsIgnoreCase("3008")) {
                            			Log.d(TAG, "Request Device Info failed !");
                            		} else {
                            			// Any other top-level code is parsed as a full
                            			// UpdateReturn.
                            			UpdateReturn ret = JsonUtil.fromJson(response, UpdateReturn.class);
                                		AcDeviceInfo deviceInfo = acDeviceInfoMap.get(sn);
                                		
                                		if(ret.code.equalsIgnoreCase("0x00010")) {
                                			// the device is latest version
                                			Log.d(TAG, "设备已经是最新版本 !");
                                		} else if(ret.code.equalsIgnoreCase("0x00016")) {
                                			// the device model param is error
                                			Log.d(TAG, "设备型号传参错误 !");
                                		} else if(ret.code.equalsIgnoreCase("0x00014")) {
                                			// nothing to apply for this code
                                			
                                		} else {
                                			try {
                                				// Missing data or an unknown serial leaves the
                                				// stored flags unchanged.
                                				if(ret.data != null && deviceInfo != null) {
                                					deviceInfo.setUpdateURL(ret.data.fileURL);
                                					deviceInfo.setDeviceNewVersion(ret.data.hardVersion);
                                					// upgradeType "1" marks an optional update; any
                                					// other value marks a forced one.
                                					if(ret.data.upgradeType.equalsIgnoreCase("1")) {
                                						deviceInfo.setChooseUpdate(true);
                                						deviceInfo.setForceUpdate(false);
                                					} else {
                                						deviceInfo.setChooseUpdate(false);
                                						deviceInfo.setForceUpdate(true);
                                					}
                                				}
                                			} catch (Exception e) {
                									e.printStackTrace();
                							}
                                		}
                                		// notify device property change for update
        								for(OnDevicePropertyChange listener : propertyListenerList) {
        									// Runs for every code in this branch, including the
        									// latest-version case, and deviceInfo is null when the
        									// map has no entry for the serial.
        									listener.onPropertyChange(DeviceProperty.AC_DEVICE_UPDATE, deviceInfo);
        								}
                            		}
                            	} else {
                            		// request server data error
                            		Log.d(TAG, "Request Device Info failed !");
                            	}
                            } catch (JSONException e) {
								e.printStackTrace();
							}
                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                    }
                }
                );
	}

	/**
	 * When there is no entry, a fresh AcDeviceInfo holding only the serial is serialized, so
	 * callers still receive a JSON object.
	 */
	public String getDeviceUpdateInfo() {
		String json = null;
		AcDeviceInfo acDeviceInfo = getAcDeviceInfo(AcData.Scncode);
		if (acDeviceInfo != null) {
			json = JsonUtil.toJson(acDeviceInfo);
		} else {
			acDeviceInfo = new AcDeviceInfo();
			acDeviceInfo.setAcsn(AcData.Scncode);
			json = JsonUtil.toJson(acDeviceInfo);
		}

		return json;
	}

	/**
	 * Returns null when getDeviceStatusForSocket gives no status.
	 */
	public String getSyncSocketStatus(String macAdderss) {
		String info = null;
		DeviceStatus deviceStatus = getDeviceStatusForSocket(macAdderss);
		if(deviceStatus != null) {
			info = deviceStatus.getRawDeviceStatus();
		}
		return info;
	}

	/**
	 * Uses the same wait pattern as sendSyncRawCommand, but the result is the 261 payload, and the
	 * timeout clears the payload instead of the flag.
	 */
	public DeviceStatus getDeviceStatusForSocket(String macAdderss) {
		// get device info for socket
		try {
			Runnable timeoutTask = new Runnable() {
				@Override
				public void run() {
					// notify the sync lock
					synchronized (syncLock) {
						if (isWaitOperation) {
							socketMulityModeJson = null;
							syncLock.notify();
						}
					}
				}
			};
			DeviceStatus ds = null;

			// wait the response
			synchronized (syncLock) {
				try {
					// The argument itself is sent as the command text to the current device.
					mqttManager.sendCommand(macAdderss, AcData.Scncode);
					msgHandler.postDelayed(timeoutTask, COMMAND_OVER_TIME);
					isWaitOperation = true;
					syncLock.wait(COMMAND_OVER_TIME);
					isWaitOperation = false;
					msgHandler.removeCallbacks(timeoutTask);

					// Null means a timeout, or a 261 message whose obj was not a String.
					if (socketMulityModeJson == null) {
						return ds;
					}

					// handle response data
					String jsonStr = socketMulityModeJson;
					// Cleared so the next call cannot return this payload again.
					socketMulityModeJson = null;
					ds = new DeviceStatus();
					ds.setRawDeviceStatus(jsonStr);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return ds;
		} catch (Exception e) {
			// Any failure is posted to msgHandler as SEND_COMMAND_EXCEPTION, and the caller gets
			// null.
			Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
			msgHandler.sendMessage(msg);
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void registerDeviceStatusListener(OnDeviceStatusChange listener) {
			// Uses the same duplicate check as the property listener list.
			if (listener != null && !onStatusListenerList.contains(listener)) {
				onStatusListenerList.add(listener);
			}
	}

	@Override
	public void unRegisterDeviceStatusListener(OnDeviceStatusChange listener) {
			if (listener != null) {
				onStatusListenerList.remove(listener);
			}
	}

	public DeviceCategory getDeviceCategory() {
		return DeviceCategory.SMARTSOCKET;
	}

	@Override
	public void setDeviceAlertLisenter(DeviceAalertListener lisenter) {
		
	}

	@Override
	public DeviceStatus getDeviceStatus() {
		return null;
	}

	@Override
	public void Deviceinfo(String sn) {
		
	}

	@Override
	public void setIPPDevList() {
		
	}

	@Override
	public String getDeviceVersion() {
		return null;
	}

	@Override
	public boolean setPower(Integer value) {
		return false;
	}

	@Override
	public boolean setAutoMode(Integer value) {
		return false;
	}

	@Override
	public boolean sendCommand(ICommand command) {
		// Runs the command on the caller's thread; a null command returns false.
		if(command != null) {
			return command.execute();
		}
		
		return false;
	}

    /**
     * Created lazily by CreateAcChatCmd the first time it runs.
     */
    public MyMessageListener messageListener;

	/**
	 * Binds a serial the way setDeviceSN does, but rejects a null or empty sn and reports whether
	 * it bound it.
	 */
	public class CreateAcChatCmd implements ICommand{

        String sn;

        public CreateAcChatCmd (String sn) {
            this.sn = sn;
        }

        @Override
        public boolean execute() {
            boolean status = false;

            if(this.sn != null && !this.sn.equals("")) {
                AcData.Scncode= this.sn;

                if (messageListener == null) {
                    messageListener = new MyMessageListener();
                }

                mqttManager.addChatListener(tcpSessionHandler, sn);

                status = true;
            }

            return status;
        }
    }
	
	/**
	 * Builds a group-switch request for the serial and sends it; returns true only if the send did
	 * not throw.
	 */
	class RequestSocketStatusCmd implements ICommand{
		
		String sn;

		public RequestSocketStatusCmd (String sn) {
			this.sn = sn;
		}

		@Override
		public boolean execute() {
			boolean status = false;
			
			if(this.sn != null && !this.sn.equals("")) {
				SocketTcpSessionCommand cmd = new SocketTcpSessionCommand();
				try {
					// userID is passed as it stands and is null if setUserID was never called.
					String rawTcpMsg = cmd.TcpGetGroupSwitchCommand(userID, sn);
					mqttManager.sendCommand(rawTcpMsg, sn);
					
					status = true;
				} catch (Exception e) {
					// A send failure is posted to msgHandler as SEND_COMMAND_EXCEPTION, and the
					// command returns false.
					Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
					msgHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
				
			return status;
		}
		
	}

    //接收消息的回调
    class MyMessageListener implements MessageListener {
        @Override
        public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
            // Messages without a body are skipped.
            if (message.getBody() != null) {
                String fromStr = message.getFrom();
                // The sender id is the From address up to "@"; for example, "abc@host/res" gives
                // "abc". A From without "@" makes substring throw.
                tcpSessionHandler.AnalyzeReceivedMsg(message.getBody(), fromStr.substring(0, fromStr.indexOf("@")));
                Log.v("Plug", "AC MyMessageListener receive message:" + message.getBody());
            }
        }
    }

 
	/**
	 * Runs on devHandlerThread and turns parsed replies into results for the blocked synchronous
	 * calls.
	 */
	class AcMessageHandler extends Handler {
		 AcMessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			
			if(bundle == null) {
				return;
			}
			// Messages whose "from" differs from the current serial, ignoring case, are dropped so
			// replies from other devices do not wake a waiter. A missing "from" reads as "".
			String intent_from = bundle.getString("from", "");
			
			if(!intent_from.equalsIgnoreCase(AcData.Scncode)) {
				return;
			}

			switch (msg.what) {
			// socket current state notify
			case 261: {
				// Cleared first, so a non-String obj leaves null, which getDeviceStatusForSocket
				// treats like a timeout.
				socketMulityModeJson = null;
				if (msg.obj instanceof String) {
					socketMulityModeJson = (String) msg.obj;
				}
				// Marks success and wakes the blocked caller.
				synchronized (syncLock) {
					operateSuccess = true;
					syncLock.notify();
				}			
			}
				break;
			case SEND_COMMAND_EXCEPTION: {
				// notify the sync lock
				synchronized (syncLock) {
					// Makes a waiting sendSyncRawCommand return false right away instead of after
					// the full timeout.
					operateSuccess = false;
					syncLock.notify();
				}
			}
				break;
			default:
				break;
			}

		}
	};

	public void setEncryptKey(String sn, String encryptKey) {
		// Stores the key per serial in EncryptUtil.
		EncryptUtil.addEncryptKeyWithSn(sn, encryptKey);
	}

	@Override
	public boolean cmdDeviceUpdate() {
		return false;
	}

	@Override
	public boolean cmdDeviceUpdate(String params) {
		return false;
	}

}
