/*
 * Adapts the IIppPlatform interface to the static IppCoreJni calls. Each override passes its
 * arguments in the same order to the IppCoreJni method of the same name, except fnACConnectMina
 * and sendIPPTimingMessage, and returns any result unchanged. No override reads or writes the
 * instance fields, so an instance keeps no state between calls, and any order the calls need is
 * set by IppCoreJni. Lists, users and strings come back exactly as IppCoreJni gives them, with no
 * null check, retry or conversion here.
 */
package com.syvovio.ippctrl;

import com.syvovio.ippjni.IppCoreJni;
import com.syvovio.ippmodel.FavouriteProgram;
import com.syvovio.ippmodel.FriendTO;
import com.syvovio.ippmodel.IppDevice;
import com.syvovio.ippmodel.IppUser;
import com.syvovio.ippmodel.RemoteOrderChannel;

import java.util.List;

public class IppPlatform implements IIppPlatform {
	IppUser mCurUser;
	int mCurUserID;
	/**
	 * Starts as null, so any code that reads it must handle null until a list is assigned.
	 */
	List<IppDevice> mDevices = null;

	/**
	 * Public and not set by any method here; setPlatformIP hands its address straight to
	 * IppCoreJni instead of storing it in this field.
	 */
	public String mIP;
	

	@Override
	public List<FriendTO> getFriendsList(String userName) {
		return IppCoreJni.getFriendsList(userName);
	}

	@Override
	public String toBeFriendRequest(String userName, String friendName, String message) {
		return IppCoreJni.toBeFriendRequest(userName, friendName, message);
	}

	@Override
	public boolean confirmFriendRequest(String userName, String friendName, String requestId) {
		return IppCoreJni.confirmFriendRequest(userName, friendName, requestId);
	}

	/**
	 * The binding result is a String from IppCoreJni, not a boolean, so callers must read success
	 * or failure from its content.
	 */
	@Override
	public String deviceInitBinding(String userName, String srcCode, String deviceID, String deviceName, String mobilePhone) {
		return IppCoreJni.deviceInitBinding(userName, srcCode, deviceID, deviceName, mobilePhone);
	}
	
	@Override
	public boolean deviceAutho(String userName, String deviceID, String friendName, String autoCode, int authorType) {
		return IppCoreJni.deviceAutho(userName, deviceID, friendName, autoCode, authorType);
	}
	

	@Override
	public List<IppDevice> getDevice4Owner(String userName) {
		return IppCoreJni.getDevice4Owner(userName);
	}
	@Override
	public List<IppDevice> getDevice4User(String userName) {
		return IppCoreJni.getDevice4User(userName);
	}

	@Override
	public boolean setPlatformIP(String ip, String port, String type) {
		// The port and type stay Strings and are neither parsed nor checked here, so a malformed
		// value reaches IppCoreJni as given.
		return IppCoreJni.setPlatformIP(ip, port, type);
	}

	@Override
	public String getPhoneMD(String phone) {
		return IppCoreJni.getPhoneMD(phone);
	}

	@Override
	public boolean deviceNoBinding(String userName, String deviceID) {
		return IppCoreJni.deviceNoBinding(userName, deviceID);
	}

	@Override
	public boolean deleteFriend(String userName, String friendName) {
		return IppCoreJni.deleteFriend(userName, friendName);
	}

	@Override
	public boolean loginOut() {
		return IppCoreJni.loginOut();
	}

	@Override
	public boolean deviceCancleAutho(String userName, String deviceID, String friendName, String authoCode) {
		return IppCoreJni.deviceCancleAutho(userName, deviceID, friendName, authoCode);
	}

	@Override
	public boolean changePwd(String userPhone, String oldPwd, String newPwd) {
		return IppCoreJni.changePwd(userPhone, oldPwd, newPwd);
	}

	@Override
	public String requestSameView(String userName, String deviceID, String friendName) {
		return IppCoreJni.requestSameView(userName, deviceID,friendName);
	}

	@Override
	public String responseSameView(String userName, int result, String deviceID, String friendName) {
		return IppCoreJni.responseSameView(userName, result, deviceID, friendName);
	}

	/**
	 * timeRange is passed as an int with no range check, so zero or negative values go through
	 * unchanged.
	 */
	@Override
	public String requestAuto(String deviceCode, String currentChannel, String userName, int timeRange) {
		return IppCoreJni.requestAuto(deviceCode, currentChannel,userName, timeRange);
	}

	/**
	 * type1 goes across as the caller's own array object, not a copy made in this method.
	 */
	@Override
	public String sendVoiceMsg(String deviceCode, String receive, String remotePath, String localPath, String fileSize,
			byte[] type1, int voiceSize, int voiceLength, int type2) {
		return IppCoreJni.sendVoiceMsg(deviceCode, receive, remotePath, localPath, fileSize, type1, voiceSize, voiceLength, type2);
	}

	@Override
	public boolean sendChangeTVChannel(String deviceCode, String receive, String originChannel, String targetChannel,
			String path) {
		return IppCoreJni.sendChangeTVChannel(deviceCode, receive, originChannel, targetChannel, path);
	}

	/**
	 * Returns nothing, so this call cannot report whether IppCoreJni accepted the friend list.
	 */
	@Override
	public void getFriendListNofity(String[] friendList) {
		IppCoreJni.getFriendListNofity(friendList);
	}

	/**
	 * Like getFriendListNofity, this passes the array straight through and gives the caller no
	 * result.
	 */
	@Override
	public void getDeviceListNofity(String[] devices) {
		IppCoreJni.getDeviceListNofity(devices);
	}

	@Override
	public boolean updateDevBindCaptcha(String userName, int captchaType, String captcha) {
		return IppCoreJni.updateDevBindCaptcha(userName, captchaType, captcha);
	}

	@Override
	public String userRegistByPhone(String userName, String stbType, String userPhone, String uiSource) {
		return IppCoreJni.userRegistByPhone(userName, stbType, userPhone, uiSource);
	}

	/**
	 * The returned IppUser is not kept in mCurUser or mCurUserID, so a caller that needs the
	 * logged-in user later must hold on to it.
	 */
	@Override
	public IppUser loginByUserName(String userNameOrPhoneNumber, String password, String bindCaptcha, String stbType, String version) {
		return IppCoreJni.loginByUserName(userNameOrPhoneNumber, password, bindCaptcha, stbType, version);
	}

	@Override
	public boolean deleteAccount(String userName) {
		return IppCoreJni.deleteAccount(userName);
	}

	@Override
	public boolean checkUser(String userName) {
		return IppCoreJni.checkUser(userName);
	}

	@Override
	public boolean sendIPPMessage(String userName, int IPPHttpType, int messageTypeId, String targetUser, String dstDeviceCode, String msgBody) {
		return IppCoreJni.sendIPPMessage(userName, IPPHttpType, messageTypeId, targetUser, dstDeviceCode, msgBody);
	}

	@Override
	public String fnACSetJsonString(String userName, String jsonStr) {
		return IppCoreJni.fnACSetJsonString(userName, jsonStr);
	}

	@Override
	public String getTVChannel(String userName) {
		return IppCoreJni.getTVChannel(userName);
	}

	@Override
	public List<IppDevice> getDeviceAuthFromFriend(String userName) {
		return IppCoreJni.getDeviceAuthFromFriend(userName);
	}

	@Override
	public List<IppDevice> getDeviceAuthToFriend(String userName) {
		return IppCoreJni.getDeviceAuthToFriend(userName);
	}

	/**
	 * The interface name and the IppCoreJni name differ: this forwards to connectMina, which a
	 * search for fnACConnectMina in IppCoreJni would miss.
	 */
	@Override
	public boolean fnACConnectMina(String serverURL) {
		return IppCoreJni.connectMina(serverURL);
	}

	@Override
	public boolean sendJsonToMina(String jsonString) {
		return IppCoreJni.sendJsonToMina(jsonString);
	}

	@Override
	public IppUser getDeviceBindStatus(String userName, String bindCaptcha) {
		return IppCoreJni.getDeviceBindStatus(userName, bindCaptcha);
	}

	@Override
	public boolean sendSMS(String phoneNo, String msg) {
		return IppCoreJni.sendSMS(phoneNo, msg);
	}

	/**
	 * The caller's list is passed by reference without being copied here, so the upload and the
	 * caller share the same list object.
	 */
	@Override
	public boolean upgrateFavoriteProgramList(String userName, List<FavouriteProgram> favoriteProgram) {
		return IppCoreJni.upgrateFavoriteProgramList(userName, favoriteProgram);
	}

	@Override
	public List<FavouriteProgram> downgrateFavoriteProgramList(String userName) {
		return IppCoreJni.downgrateFavoriteProgramList(userName);
	}

	/**
	 * This forwards to IppCoreJni.sendTimingMessage, not a method named sendIPPTimingMessage, and
	 * it matches sendIPPMessage with alarmTime added at the end as a String.
	 */
	@Override
	public boolean sendIPPTimingMessage(String userName, int IPPHttpType, int messageTypeId, String targetUser,
			String dstDeviceCode, String msgBody, String alarmTime) {
		return IppCoreJni.sendTimingMessage(userName, IPPHttpType, messageTypeId, targetUser, dstDeviceCode, msgBody, alarmTime);
	}

	@Override
	public boolean addOrderProgramme(String deviceId, int appCode, String appName, String programId, String date) {
		return IppCoreJni.addOrderProgramme(deviceId, appCode, appName, programId, date);
	}

	@Override
	public boolean deleteOrder(String deviceId, int appCode, String appName, String programId) {
		return IppCoreJni.deleteOrder(deviceId, appCode, appName, programId);
	}

	/**
	 * Orders are looked up by device id, not by user name, unlike most list queries in this class.
	 */
	@Override
	public List<RemoteOrderChannel> getOrderList(String deviceId) {
		return IppCoreJni.getOrderList(deviceId);
	}

}
