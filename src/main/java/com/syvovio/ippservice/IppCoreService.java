/*
 * Runs as a bound Android service whose binder gives clients native device queries through
 * IppCoreJni and platform operations forwarded to an IppPlatform built in onBind. Events from the
 * native core arrive on one shared IppEvent object and are relayed to whichever IIppEvent the
 * client registered. Native start and stop run on a dedicated HandlerThread. onBind creates that
 * thread and its handler, registerEventHandler queues the init message, and onUnbind queues the
 * deinit message. onBind therefore has to run before registerEventHandler, because the handler
 * does not exist until then.
 */
package com.syvovio.ippservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.syvovio.ippctrl.IIppCore;
import com.syvovio.ippctrl.IIppPlatform;
import com.syvovio.ippctrl.IppPlatform;
import com.syvovio.ippjni.IppCoreJni;
import com.syvovio.ippmodel.FavouriteProgram;
import com.syvovio.ippmodel.FriendTO;
import com.syvovio.ippmodel.IIppEvent;
import com.syvovio.ippmodel.IPPMsg;
import com.syvovio.ippmodel.IppDevice;
import com.syvovio.ippmodel.IppEventMsg;
import com.syvovio.ippmodel.IppHocoStatus;
import com.syvovio.ippmodel.IppUser;
import com.syvovio.ippmodel.IppVersion;
import com.syvovio.ippmodel.RemoteOrderChannel;
import com.syvovio.ippmodel.VoiceMsg;

import java.util.ArrayList;
import java.util.List;

public class IppCoreService extends Service {
	String TAG = "IppCoreService";

	/**
	 * Returned from every onBind call; clients in the same process can cast the IBinder to this
	 * class (or call getService) to reach both the core and the platform methods directly.
	 */
	public class IppCoreBinder extends Binder implements IIppCore, IIppPlatform {
		/**
		 * Device cache that only getIppDevices() fills; the filtered lookups fetch it only while
		 * it is still null, so otherwise they keep seeing the list from the last full fetch.
		 */
		List<IppDevice> mDevices = null;

		@Override
		public List<IppDevice> getIppDevices() {
			// Each call replaces the cached list with a fresh native query.
			mDevices = IppCoreJni.getNativeIppDevices();
			return mDevices;
		}

		@Override
		public boolean registerEventHandler(IBinder et) {
			// The cast only succeeds when the passed object itself implements IIppEvent, as it
			// does for a caller in the same process; otherwise it throws ClassCastException. The
			// listener is stored in a static field shared by every service instance.
			eventif = (IIppEvent) et;
			// Triggers native core initialisation on the event thread; mHandler is only set in
			// onBind, so this requires a prior bind.
			mHandler.obtainMessage(EventHandler.EVENT_IPP_START).sendToTarget();
			return true;
		}

		@Override
		public List<IppDevice> getIppDevices(int deviceType) {
			List<IppDevice> list = new ArrayList<IppDevice>();
			// Example: if the cache holds devices of types 1, 2, 1 and deviceType is 1, the loop
			// returns a new list with the first and third devices; the cache itself is not
			// modified.
			if (mDevices == null) {
				getIppDevices();
			}
			int i = 0;
			for (i = 0; i < mDevices.size(); i++) {
				IppDevice dev = mDevices.get(i);
				if (dev.getDeviceType() == deviceType) {
					list.add(dev);
				}
			}
			return list;
		}

		public IppCoreBinder getService() {
			return this;
		}

		@Override
		public IppDevice getIppDevice(int localDeviceId) {
			if (mDevices == null) {
				getIppDevices();
			}
			int i = 0;
			for (i = 0; i < mDevices.size(); i++) {
				IppDevice dev = mDevices.get(i);
				if (dev.getDeviceID() == localDeviceId) {
					return dev;
				}
			}
			return null;
		}

		@Override
		public IppVersion getVersion() {
			return IppCoreJni.getVersion();
		}

		// *************************platform********************************
		public List<FriendTO> getFriendsList(String userID) {
			return mPlat.getFriendsList(userID);
		}

		public String toBeFriendRequest(String userID, String friendID,
				String reserve) {
			return mPlat.toBeFriendRequest(userID, friendID, reserve);
		}

		public boolean confirmFriendRequest(String userID, String friendID,
				String reserve) {
			return mPlat.confirmFriendRequest(userID, friendID, reserve);
		}

		public boolean deleteFriend(String userID, String phoneNumber) {
			return mPlat.deleteFriend(userID, phoneNumber);
		}

		public String deviceInitBinding(String userID, String phoneNumber,
				String deviceID, String deviceSecurityCode, String reserve) {
			return mPlat.deviceInitBinding(userID, phoneNumber, deviceID,
					deviceSecurityCode, reserve);
		}

		public boolean deviceNoBinding(String userID, String deviceID) {
			return mPlat.deviceNoBinding(userID, deviceID);
		}

		public boolean deviceAutho(String userID, String deviceID,
				String authoTo, String reserve, int bForever) {
			return mPlat.deviceAutho(userID, deviceID, authoTo, reserve,
					bForever);
		}

		public boolean deviceCancleAutho(String userID, String deviceID,
				String authoTo, String reserve) {
			return mPlat.deviceCancleAutho(userID, deviceID, authoTo, reserve);
		}

		public List<IppDevice> getDevice4User(String userID) {
			return mPlat.getDevice4User(userID);
		}

		public List<IppDevice> getDevice4Owner(String userID) {
			return mPlat.getDevice4Owner(userID);
		}

		public boolean loginOut() {
			return mPlat.loginOut();
		}

		public boolean updateDevBindCaptcha(String deviceID, int bindCaptchaType,
				String captcha) {
			return mPlat.updateDevBindCaptcha(deviceID, bindCaptchaType,
					captcha);
		}

		public boolean changePwd(String username, String oldpwd, String newpwd) {
			return mPlat.changePwd(username, oldpwd, newpwd);
		}

		public void getDeviceListNofity(String[] sender) {
			mPlat.getDeviceListNofity(sender);
		}

		public void getFriendListNofity(String[] sender) {
			mPlat.getFriendListNofity(sender);
		}

		public String userRegistByPhone(String phoneNumber, String pwd,
				String deviceID, String reserve) {
			return mPlat.userRegistByPhone(phoneNumber, pwd, deviceID, reserve);
		}

		public String getPhoneMD(String phoneNumber) {
			return mPlat.getPhoneMD(phoneNumber);
		}

		public IppUser loginByUserName(String name, String pwd,
				String deviceID, String param1, String param2) {
			return mPlat.loginByUserName(name, pwd, deviceID, param1, param2);
		}

		public boolean deleteAccount(String name) {
			return mPlat.deleteAccount(name);
		}

		public boolean sendIPPMessage(String userID, int msgType,
				int msgSubType, String expirationTime, String IPPMsg,
				String receiverID) {
			return mPlat.sendIPPMessage(userID, msgType, msgSubType,
					expirationTime, IPPMsg, receiverID);
		}

		public boolean sendChangeTVChannel(String userID, String receiverID,
				String channelID, String channelName, String reserve) {
			return mPlat.sendChangeTVChannel(userID, receiverID, channelID,
					channelName, reserve);
		}

		public boolean sendJsonToMina(String jsonstr) {
			return mPlat.sendJsonToMina(jsonstr);
		}

		public boolean setPlatformIP(String ip, String port, String reserve) {
			return mPlat.setPlatformIP(ip, port, reserve);
		}

		public String requestSameView(String senderID, String messageID,
				String reserve) {
			return mPlat.requestSameView(senderID, messageID, reserve);
		}

		public String responseSameView(String reserve1, int allow,
				String messageID, String reserve2) {
			return mPlat.responseSameView(reserve1, allow, messageID, reserve2);
		}

		public String requestAuto(String senderID, String messageID,
				String reserve, int allow) {
			return mPlat.requestAuto(senderID, messageID, reserve, allow);
		}

		public String sendVoiceMsg(String sendID, String receiverID,
				String sendTime, String format, String txtmsg, byte[] tbyte,
				int samplerate, int samplebit, int duration) {
			return mPlat.sendVoiceMsg(sendID, receiverID, sendTime, format,
					txtmsg, tbyte, samplerate, samplebit, duration);
		}

		public boolean checkUser(String username) {
			return mPlat.checkUser(username);
		}

		public boolean sendSMS(String phoneNumber, String sms) {
			return mPlat.sendSMS(phoneNumber, sms);
		}

		public boolean upgrateFavoriteProgramList(String userid,
				List<FavouriteProgram> programList) {
			return mPlat.upgrateFavoriteProgramList(userid, programList);
		}

		public List<FavouriteProgram> downgrateFavoriteProgramList(String userid) {
			return mPlat.downgrateFavoriteProgramList(userid);
		}

		public boolean sendIPPTimingMessage(String phoneNumber,
				int msgType, int msgSubType, String expirationTime,
				String IPPMsg, String receiverID, String when) {
			return mPlat.sendIPPTimingMessage(phoneNumber, msgType, msgSubType,
					expirationTime, IPPMsg, receiverID, when);
		}

		public boolean addOrderProgramme(String userID, int type,
				String programName, String programId, String reserve) {
			return mPlat.addOrderProgramme(userID, type, programName,
					programId, reserve);
		}

		public boolean deleteOrder(String userID, int type, String sender,
				String where) {
			return mPlat.deleteOrder(userID, type, sender, where);
		}

		public List<RemoteOrderChannel> getOrderList(String userID) {
			return mPlat.getOrderList(userID);
		}

		public String fnACSetJsonString(String channel, String json) {
			return mPlat.fnACSetJsonString(channel, json);
		}

		public String getTVChannel(String userID) {
			return mPlat.getTVChannel(userID);
		}

		@Override
		public boolean fnACConnectMina(String ip) {
			return mPlat.fnACConnectMina(ip);
		}

		@Override
		public List<IppDevice> getDeviceAuthToFriend(String userID) {
			return mPlat.getDeviceAuthToFriend(userID);
		}

		@Override
		public List<IppDevice> getDeviceAuthFromFriend(String userID) {
			return mPlat.getDeviceAuthFromFriend(userID);
		}

		public IppUser getDeviceBindStatus(String PhoneNumber, String deviceID) {
			return mPlat.getDeviceBindStatus(PhoneNumber, deviceID);
		}

		@Override
		public void setWLANIP(String ip) {
			
		}
	}

	/**
	 * Callback object handed to the native core in initCore; each method passes the event to the
	 * registered client listener when one is set and silently drops it otherwise.
	 */
	public class IppEvent implements IIppEvent {
		@Override
		public void onUpdateValuesList(List<IppEventMsg> eventMsgs) {
			if (eventif != null)
				eventif.onUpdateValuesList(eventMsgs);
		}

		@Override
		public void onDeviceRemove(int localDeviceId) {
			Log.v(TAG, "onDeviceRemove" + localDeviceId);
			if (eventif != null) {
				eventif.onDeviceRemove(localDeviceId);
			}
		}

		@Override
		public void onDeviceAdd(IppDevice newDevice) {
			// The device ID is logged before the listener check, so newDevice must be non-null
			// even when no client is registered.
			Log.v(TAG, "onDeviceAdd" + newDevice.getDeviceID());
			if (eventif != null) {
				eventif.onDeviceAdd(newDevice);
			}
		}

		@Override
		public void onDeviceEventUpdate(int localDevicesId, int localEventId) {
			Log.v(TAG, "onDeviceEventUpdate");
			if (eventif != null) {
				eventif.onDeviceEventUpdate(localDevicesId, localEventId);
			}
		}

		@Override
		public void onIPPDeviceSetAck(IppDevice device, int optType,
				int statusCode) {
			if (eventif != null) {
				eventif.onIPPDeviceSetAck(device, optType, statusCode);
			}
		}

		@Override
		public void onIPPNetworkDisconnect() {
			if (eventif != null) {
				eventif.onIPPNetworkDisconnect();
			}
		}

		/**
		 * This overload passes nothing on to the client; only the byte-array overload below is
		 * relayed.
		 */
		@Override
		public void onDeviceEvent(IppDevice device, String jsonBody, int size) {
		}

		@Override
		public void onDeviceEvent(IppDevice device, byte[] head) {
			if (eventif != null) {
				eventif.onDeviceEvent(device, head);
			}
		}

		public void onDeviceEventReport(IppDevice device, int zoneNumber,
				int infoNumber, String info) {
			if (eventif != null)
				eventif.onDeviceEventReport(device, zoneNumber, infoNumber, info);

		}

		public void onSendVoiceMsgResponse(int statusCode, boolean timestamp) {
			if (eventif != null)
				eventif.onSendVoiceMsgResponse(statusCode, timestamp);
		}

		public void onRecvVoiceMsg(com.syvovio.ippmodel.VoiceMsg msg) {
			if (eventif != null)
				eventif.onRecvVoiceMsg(msg);
		}

		public void onIPPDeviceChannelChange(String msgID, String cmdName,
				String result, String errName) {
			if (eventif != null)
				eventif.onIPPDeviceChannelChange(msgID, cmdName, result,
						errName);
		}

		public void onKickOff(String cmdName, int result, String errName) {
			if (eventif != null)
				eventif.onKickOff(cmdName, result, errName);
		}

		public void onFriendOnline(String friendID, boolean online) {
			if (eventif != null)
				eventif.onFriendOnline(friendID, online);
		}

		public void onDeviceOnline(String devID, String devOnwer, int devType,
				boolean online) {
			if (eventif != null)
				eventif.onDeviceOnline(devID, devOnwer, devType, online);
		}

		public void onMsgReceived(IPPMsg msg) {
			// Only a non-null message is logged, but the message is forwarded to the listener even
			// when it is null.
			if (msg != null)
				Log.v(TAG, msg.toString());
			if (eventif != null)
				eventif.onMsgReceived(msg);
		}

		public void onMinaReturn(String json) {
			if (eventif != null)
				eventif.onMinaReturn(json);
		}

		@Override
		public void onGetScreen(int mediaID, byte[] bitmap) {
			if (eventif != null)
				eventif.onGetScreen(mediaID, bitmap);
		}

		public void OnStatusReport(String deviceID, String jsonStr) {
			if (eventif != null)
				eventif.OnStatusReport(deviceID, jsonStr);
		}

		@Override
		public void OnSendHocoStatus(int iStoveId, IppHocoStatus Info) {
			if (eventif != null)
				eventif.OnSendHocoStatus(iStoveId, Info);
		}

		@Override
		public void OnErrorSend(int iStoveId, int iSubPos, int wErrorNum) {
			if (eventif != null)
				eventif.OnErrorSend(iStoveId, iSubPos, wErrorNum);
		}

		@Override
		public void OnSendCookerTotalTime(int iStoveID, int iTotalTime,
				int iTotalCookingTime) {
			if (eventif != null)
				eventif.OnSendCookerTotalTime(iStoveID, iTotalTime,
						iTotalCookingTime);
		}

		@Override
		public void OnSendCookerTimeLeft(int iStoveID, int iTimeLeft,
				int cookerIndex) {
			if (eventif != null)
				eventif.OnSendCookerTimeLeft(iStoveID, iTimeLeft, cookerIndex);
		}

		@Override
		public void OnSendHighHocoStatus(int iStoveId, IppHocoStatus Info) {
			if (eventif != null)
				eventif.OnSendHighHocoStatus(iStoveId, Info);
		}
	}

	/**
	 * Created together with the service instance, so all binds receive this same binder and share
	 * its device cache.
	 */
	IppCoreBinder mBinder = new IppCoreBinder();
	IppPlatform mPlat = null;
	/**
	 * Static and assigned only in registerEventHandler; nothing in this class resets it, so it
	 * keeps the last registered listener across unbind and across service instances in the same
	 * process.
	 */
	static IIppEvent eventif;
	/**
	 * Created on the first onBind in the process and then reused, so the native core always gets
	 * the same callback object even when the service is recreated.
	 */
	static IppEvent ippevent;
	/**
	 * Bound to the looper of the thread started in onBind; it is replaced on each bind.
	 */
	private EventHandler mHandler;

	@Override
	public IBinder onBind(Intent arg0) {
		Log.w(TAG, "onBind thread:" + Thread.currentThread().getName());
		mPlat = new IppPlatform();
		if (ippevent == null)
			ippevent = new IppEvent();
		// A separate thread keeps native init and deinit off the main thread that runs the service
		// lifecycle callbacks and off the binder caller's thread.
		HandlerThread eventThread = new HandlerThread("eventThread");
		eventThread.start();
		mHandler = new EventHandler(eventThread.getLooper());
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.w(TAG, "onUnbind ");
		mPlat = null;
		// This message goes to the same looper as the start message, and a looper handles messages
		// in the order they were queued, so a pending init always finishes before this deinit
		// runs.
		mHandler.obtainMessage(EventHandler.EVENT_IPP_STOP).sendToTarget();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	private class EventHandler extends Handler {
		private HandlerThread eventThread;

		public EventHandler(Looper looper) {
			super(looper);
		}

		/**
		 * These codes serve only as msg.what values compared in handleMessage below; they only
		 * need to differ from each other.
		 */
		public static final int EVENT_IPP_START = 16;
		public static final int EVENT_IPP_STOP = 17;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_IPP_START:
				Log.d(TAG, "handle ipp core init "
						+ Thread.currentThread().getId());
				// Passing the shared ippevent sends every native callback through IppEvent to the
				// client listener.
				IppCoreJni.initCore(ippevent);// init core
				Log.d(TAG, "handle ipp core init finished");
				break;
			case EVENT_IPP_STOP:
				Log.d(TAG, "handle ipp core deinit "
						+ Thread.currentThread().getId());
				IppCoreJni.deinitCore();
				// Quitting ends the event thread once deinit returns; messages sent to this
				// handler afterwards are not delivered, so a later bind has to create a new thread
				// and handler, which onBind does.
				this.getLooper().quit();
				Log.d(TAG, "handle ipp core deinit finished");
				break;
			}
		}
	}
}
