/*
 * Declares the platform calls in the groups the section comments show: account and server setup,
 * friends, device binding and authorisation, messaging, and TV programmes. Many calls take the
 * user name first and report a boolean or a String. Lists come back as FriendTO, IppDevice,
 * FavouriteProgram or RemoteOrderChannel.
 */
package com.syvovio.ippctrl;

import com.syvovio.ippmodel.FavouriteProgram;
import com.syvovio.ippmodel.FriendTO;
import com.syvovio.ippmodel.IppDevice;
import com.syvovio.ippmodel.IppUser;
import com.syvovio.ippmodel.RemoteOrderChannel;

import java.util.List;

/**
 * IPP平台接口：账号、好友、设备绑定、消息和电视节目
 */
public interface IIppPlatform {

    // 账号
    public boolean checkUser(String userName);
    public String userRegistByPhone(String userName, String stbType, String userPhone, String uiSource);
    /**
     * The first parameter accepts a user name or a phone number, and a bind captcha goes with the
     * login. getDeviceBindStatus takes the same name and captcha pair and also returns an IppUser.
     */
    public IppUser loginByUserName(String userNameOrPhoneNumber, String password, String bindCaptcha, String stbType, String version);
    public boolean loginOut();
    public boolean changePwd(String userPhone, String oldPwd, String newPwd);
    public boolean deleteAccount(String userName);
    public String getPhoneMD(String phone);
    public boolean sendSMS(String phoneNo, String msg);
    /**
     * The address, port and type are all passed as text.
     */
    public boolean setPlatformIP(String ip, String port, String type);

    // 好友
    public List<FriendTO> getFriendsList(String userName);
    public String toBeFriendRequest(String userName, String friendName, String message);
    /**
     * Takes a requestId besides both names, while toBeFriendRequest returns a String.
     */
    public boolean confirmFriendRequest(String userName, String friendName, String requestId);
    public boolean deleteFriend(String userName, String friendName);
    /**
     * The Nofity calls return nothing and take an array of entries, unlike getFriendsList and the
     * getDevice lists.
     */
    public void getFriendListNofity(String[] friendList);

    // 设备绑定与授权
    public String deviceInitBinding(String userName, String srcCode, String deviceID, String deviceName, String mobilePhone);
    public boolean deviceNoBinding(String userName, String deviceID);
    /**
     * Granting takes an int authorType; cancelling takes an authoCode instead.
     */
    public boolean deviceAutho(String userName, String deviceID, String friendName, String autoCode, int authorType);
    public boolean deviceCancleAutho(String userName, String deviceID, String friendName, String authoCode);
    public boolean updateDevBindCaptcha(String userName, int captchaType, String captcha);
    public IppUser getDeviceBindStatus(String userName, String bindCaptcha);
    /**
     * All four device lists are looked up by user name alone.
     */
    public List<IppDevice> getDevice4Owner(String userName);
    public List<IppDevice> getDevice4User(String userName);
    public List<IppDevice> getDeviceAuthFromFriend(String userName);
    public List<IppDevice> getDeviceAuthToFriend(String userName);
    public void getDeviceListNofity(String[] devices);

    // 消息
    public boolean sendIPPMessage(String userName, int IPPHttpType, int messageTypeId, String targetUser, String dstDeviceCode, String msgBody);
    /**
     * Takes the same arguments as sendIPPMessage plus an alarmTime string.
     */
    public boolean sendIPPTimingMessage(String userName, int IPPHttpType, int messageTypeId, String targetUser, String dstDeviceCode, String msgBody, String alarmTime);
    /**
     * Sizes come both as a String fileSize and as the ints voiceSize and voiceLength.
     */
    public String sendVoiceMsg(String deviceCode, String receive, String remotePath, String localPath, String fileSize, byte[] type1, int voiceSize, int voiceLength, int type2);
    public boolean fnACConnectMina(String serverURL);
    public boolean sendJsonToMina(String jsonString);
    public String fnACSetJsonString(String userName, String jsonStr);

    // 电视节目
    public String requestSameView(String userName, String deviceID, String friendName);
    /**
     * Pairs with requestSameView: the same device and friend arguments plus an int result.
     */
    public String responseSameView(String userName, int result, String deviceID, String friendName);
    public String requestAuto(String deviceCode, String currentChannel, String userName, int timeRange);
    public boolean sendChangeTVChannel(String deviceCode, String receive, String originChannel, String targetChannel, String path);
    public String getTVChannel(String userName);
    /**
     * The two calls move one user's FavouriteProgram list in opposite directions: one takes the
     * list, the other returns it.
     */
    public boolean upgrateFavoriteProgramList(String userName, List<FavouriteProgram> favoriteProgram);
    public List<FavouriteProgram> downgrateFavoriteProgramList(String userName);
    /**
     * Orders are keyed by deviceId, appCode, appName and programId; only adding an order takes a
     * date.
     */
    public boolean addOrderProgramme(String deviceId, int appCode, String appName, String programId, String date);
    public boolean deleteOrder(String deviceId, int appCode, String appName, String programId);
    public List<RemoteOrderChannel> getOrderList(String deviceId);
}
