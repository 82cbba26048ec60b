/*
 * Runs network setup for a device chosen in the UI and reports each step as a Message to the
 * Handler given at construction. It first records the phone's current Wi-Fi, then derives the
 * device category, request type, PIN and setup type from a DeviceInfo. After that it either joins
 * the device's own hotspot on a background thread or searches for the device on the LAN.
 * isWifiExist only configures, while findDeviceNew also binds, either right away for an invite
 * code or "nb" type, or after a LAN search succeeds. Much of the state is held in static fields
 * shared with other classes, and getIntentParam snapshots the instance state for the next screen.
 */
package com.pelmevia.controler;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ralrazo.bean.DeviceInfo;
import com.ralrazo.bindmananger.BindBean;
import com.ralrazo.utils.BindTypeCategory;
import com.ralrazo.utils.FindDeviceUtil;
import com.ralrazo.utils.WifiConnect;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.bean.RequestType;
import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.IppManager;
import com.pelmevia.device.softap.IppDeviceOnlineListener;

import java.util.List;

public class ConfigNetWorkControler {
    private static final String TAG = "ConfigNetWorkControler";

    public static DeviceCategory deviceType;
    public static RequestType requestDeviceType;//用于绑定的requstType
    private final WifiConnect conn;
    private final Context context;
    private final Handler handler;

    /**
     * Network the phone was on before joining the device hotspot; filled only through
     * setCurrentWIFI.
     */
    String LocalSSID;
    /**
     * Value from conn.checkNetStatus, captured together with LocalSSID in switchWifi.
     */
    private int netid;
    private String SN;
    private boolean hasPassword;
    public static String PIN;
    private String mInvitCode;
    private String cid;

    public static String deviceName;
    public static String statusCommand;
    public static String confingType;

    /**
     * Set true only on some hotspot and kl branches below and passed on through getIntentParam.
     */
    private boolean isOptimizeFlag = false;
    private boolean needBind = false;  //是否需要绑定
    /**
     * True while a LAN search runs; success clears it so a later failed() callback does not post
     * 30013.
     */
    boolean needConfig; //加个boolean变量，是否配网失败
    private final BindDeviceControler bindDeviceUtil;

    /**
     * Reset to -1 at each entry point and set by ippOnlineListener when the device reports online.
     */
    public static int deviceId = -1;//设备ID
    public static boolean isIntegration = false;//是否是复合模块
    public ConfigNetWorkControler(WifiConnect conn, String lOCALSSID, Handler handler, Context context) {
        this.context = context;
        this.conn = conn;
        this.handler = handler;
        bindDeviceUtil = new BindDeviceControler(context);

    }

    /**
     * The stored SSID and net id are replaced only when the phone is on neither the stored network
     * nor the device hotspot. For example, with LocalSSID "HomeNet" and SN "ABC123", being on
     * "ABC123" keeps "HomeNet", while being on "Office" stores "Office".
     */
    public void switchWifi() {
        HmLogUtil.d(TAG, "switchWifi SN=" + SN + ", " + conn.isWifiOpen + ", " + conn.getCurrentSSID() + ", " + LocalSSID);
        if (conn.isWifiOpen) {
            hasPassword = conn.hasPassWord();
            if (!conn.getCurrentSSID().equals(LocalSSID) && !conn.getCurrentSSID().equals(SN)) {
                setCurrentWIFI();
                setCurrentNetId();
            }
        }

    }


    public void setCurrentWIFI() {
        if (conn.isWifiOpen) {
            LocalSSID = conn.getCurrentSSID();
        }
    }

    /*
     * method：获取当前wifi netid
     */
    public  void setCurrentNetId() {
        if (conn.isWifiOpen) {
            netid = conn.checkNetStatus();
        }
    }

    /*
     * method：去除wifi SSID中的引号
     * */
    public String dropQuotation(String str) {
        // Null or empty input returns null. If the first and last characters match, every double
        // quote in the string is removed, so "\"Dev_01\"" becomes Dev_01; otherwise the string is
        // returned unchanged, so "abc" stays as is.
        String temp = null;
        if (TextUtils.isEmpty(str)) {
            return temp;
        } else {
            Character begin = str.charAt(0);
            Character end = str.charAt(str.length() - 1);
            if (begin.equals(end)) {
                return str.replaceAll("\"", "");
            } else {
                return str;
            }
        }
    }

    //判断wifi是否存在
    public void isWifiExist(final String SN, final boolean needbind,
                            String password, final boolean isFaultProcess, DeviceInfo deviceInfo) {
        //获取当前连接的wifi名称，该名称不是设备的SN
        this.SN = SN;
        // Runs before any hotspot join so that LocalSSID still names the phone's own network.
        switchWifi();
        deviceId = -1;//初始化
        this.needBind = needbind;
        String types = deviceInfo.getNet_mode_code();
        String bigCode = deviceInfo.getDy_big_code();
        // An empty category defaults to FRIDGE; a name not in DeviceCategory makes valueOf throw,
        // and nothing here catches it.
        if (TextUtils.isEmpty(bigCode)) {
            bigCode = "FRIDGE";
        }
        // Any non-zero value counts as a composite module.
        isIntegration = deviceInfo.getIs_integration() != 0;
        statusCommand = deviceInfo.getStatus_commond();
        // Updates the static requestDeviceType and, for most categories, deviceType.
        switchDeviceType(DeviceCategory.valueOf(bigCode));
        // Stores the raw setup type, which may be empty; only the local copy defaults to "sof"
        // below.
        confingType = types;
        PIN = deviceInfo.getHotspot();
        // The PIN ends up as the user's password if one was given, otherwise the hotspot value,
        // otherwise a fixed default.
        setPIN(PIN, password);
        deviceName = deviceInfo.getDm_name();
        //发个消息更新UI，显示设备名称
        handleMessage(143, deviceName);
        if (types.isEmpty()) types = "sof";
        needBind=false;
        // valueOf throws for a name that is not a BindTypeCategory constant.
        switch (BindTypeCategory.valueOf(types)){
            // These types set the optimise flag before taking the hotspot path; the default
            // branch, which includes "sof", takes the same path without the flag.
            case sof2:
            case newac:
            case sof3:
                isOptimizeFlag = true;
                handleMessage(141, null);
                if (needBind)
                    setSoftIpConfig(SN, isFaultProcess);
                else
                    setSoftIpConfigOnly(isFaultProcess);
                break;
            case kl1:
            case kl2:
            case kl3:
            case kl4:
            case kl5:
            case kl6:
            case kl7:
            case kl8:
                // kl types skip the hotspot and search for the device on the LAN instead.
                SimpleConfig(SN);
                break;
            default:
                handleMessage(141, null);
                if (needBind)
                    setSoftIpConfig(SN, isFaultProcess);
                else
                    setSoftIpConfigOnly(isFaultProcess);
                break;
        }
    }

    /**
     * It reads the static PIN, which both callers assign from the device's hotspot value just
     * before calling. For example, a password "abc" gives "abc", while an empty password with an
     * empty hotspot value gives the fixed default.
     */
    public void setPIN(String PIN, String password) {
        //有输入密码，用输入的密码
        //没用输入密码，返回设备的固定密码
        //没用输入密码而且没有PIN码，用默认密码
        if (TextUtils.isEmpty(password)) {
            ConfigNetWorkControler.PIN = TextUtils.isEmpty(ConfigNetWorkControler.PIN) ? "4000000000" : ConfigNetWorkControler.PIN;
        } else
            ConfigNetWorkControler.PIN = password;
    }

    /**
     * 即连即断,只是连接到softap
     */
    void setSoftIpConfigOnly(final boolean isFaultProcess) {

        // Scanning and connecting run off the calling thread; results come back only as messages
        // to the handler.
        new Thread(() -> {
            try {
                handleMessage(140, null);
                conn.startScan();
                // For sof2 no scan list is checked, and control drops straight to the 141/149
                // failure messages below.
                if (!confingType.equals(BindTypeCategory.sof2.toString())) {
                    List<ScanResult> connList = conn.getConfig();

                    // An empty scan result reports 151 instead of the usual 149 failure.
                    if (connList == null || connList.size() <= 0) {
                        handleMessage(141, null);
                        handleMessage(151, null);
                        return;
                    }
                    for (ScanResult one : connList) {
                        if (TextUtils.isEmpty(one.SSID)) continue;
                        // The match is case-insensitive and uses containment, so an SSID
                        // "\"hm-abc123\"" matches SN "ABC123".
                        if (dropQuotation(one.SSID).toUpperCase().contains(SN.toUpperCase())) { //忽略大小写
                            HmLogUtil.d(TAG, "setSoftIpConfigOnly wifi列表有这个sn：" + SN);
                            // Joins the network named by SN with PIN as the WPA key; a callback
                            // value of 0 means success.
                            conn.connect(SN, PIN, WifiConnect.WifiCipherType.WIFICIPHER_WPA, type -> {
                                if (type == 0) {
                                    //ipp初始化
                                    initIppSever();
                                    HmLogUtil.d(TAG, "setSoftIpConfigOnly 热点连接成功: " + SN);
                                    handleMessage(141, null);
                                    Message msg = new Message();
                                    msg.what = 125;
                                    handler.sendMessage(msg);
                                } else {//连接失败，提示配网失败
                                    handleMessage(141, null);
                                    handleMessage(149, null);
                                }
                            });
                            // Only the first matching SSID is tried, and returning here stops the
                            // fallback failure messages from also being sent.
                            return;
                        }
                    }
                    HmLogUtil.d(TAG, "setSoftIpConfigOnly WiFi列表没有这个sn：" + SN);
                }
                handleMessage(141, null);
                handleMessage(149, null);

            } catch (Exception e) {
                e.printStackTrace();
                handleMessage(141, null);
                handleMessage(149, null);
            }
        }).start();


    }

    /*
     * method:配置softIP
     */
    void setSoftIpConfig(final String SN, final boolean isFaultProcess) {
        // Same flow as setSoftIpConfigOnly, but the SSID match is case-sensitive. An empty scan
        // posts 150, a failure posts 148, and success starts IPP and posts 127.
        handleMessage(141, null);
        // After this, getIntentParam reports needBind as false.
        needBind = false;
        new Thread(() -> {
            try {
                handleMessage(140, null);
                conn.startScan();
                if (!confingType.equals(BindTypeCategory.sof2.toString())) {
                    List<ScanResult> connList = conn.getConfig();
                    if (connList == null || connList.size() <= 0) {
                        handleMessage(141, null);
                        handleMessage(150, null);
                        return;
                    }
                    for (ScanResult one : connList) {
                        if (TextUtils.isEmpty(one.SSID)) continue;
                        if (dropQuotation(one.SSID).contains(SN)) {
                            HmLogUtil.d(TAG, "setSoftIpConfig wifi列表有这个sn：" + SN);
                            conn.connect(SN, PIN, WifiConnect.WifiCipherType.WIFICIPHER_WPA, type -> {
                                if (type == 0) {
                                    //连接成功
                                    HmLogUtil.d(TAG, "setSoftIpConfig 热点连接成功: " + SN);
                                    // The listener is registered before startIpp so an early
                                    // online report can still set deviceId.
                                    initIppSever();
                                    IppManager.getInstance().startIpp();
                                    handleMessage(141, null);
                                    Message msg = new Message();
                                    msg.what = 127;
                                    handler.sendMessage(msg);
                                } else {//连接失败，提示配网失败
                                    handleMessage(141, null);
                                    handleMessage(148, null);
                                }
                            });
                            return;
                        }
                    }
                    HmLogUtil.d(TAG, "setSoftIpConfig WiFi列表没有这个sn：" + SN);
                }
                handleMessage(141, null);
                handleMessage(148, null);
            } catch (Exception e) {
                e.printStackTrace();
                handleMessage(141, null);
                handleMessage(148, null);
            }
        }).start();
    }

    private void initIppSever() {
        IppManager.getInstance().registerDevicOnLineListener(ippOnlineListener);
    }

    /**
     * 设备上下线回调
     */
    IppDeviceOnlineListener ippOnlineListener = new IppDeviceOnlineListener() {
        @Override
        public void onDeviceOnLine(String id, String sn) {
            HmLogUtil.d(TAG, "onDeviceOnLine: " + sn);
            // Throws NumberFormatException for a non-numeric id, and nothing here catches it.
            deviceId = Integer.parseInt(id);
        }

        @Override
        public void onDeviceOffLine(String id, String sn) {
            HmLogUtil.d(TAG, "onDeviceOffLine: " + sn);
        }
    };

    /**
     * 一键配网
     **/
    void SimpleConfig(final String SN) {
        // The search ends in one of two ways: success clears needConfig, posts 141, binds if
        // needBind is set and stops the search, while failure stops the search and posts 30013
        // only if no success came first.
        needConfig = true;
        final FindDeviceUtil con = FindDeviceUtil.getInstance(context);
        con.findDeviceInLan(new FindDeviceUtil.OnReceivingPackageListener() {
            @Override
            public void success() {     //搜到设备
                needConfig = false;
                handleMessage(141, null);
                // findDeviceNew sets needBind to true, so on that path a successful search leads
                // straight into binding.
                if (needBind)
                    simpleBand(SN);
                con.stopFinding();
            }

            @Override
            public void failed() {
                con.stopFinding();
                if (needConfig) {
                    //配置失败，重置
                    handleMessage(141, null);
                    Message msg = new Message();
                    msg.what = 30013;
                    handler.sendMessage(msg);
                }
            }
        }, SN, conn, 6);
    }

    void simpleBand(final String SN) {
        // Binding results arrive on the same handler, because BindDeviceControler posts to the
        // handler passed here.
        handleMessage(140, null);
        bindDeviceUtil.bindDeviceNew(SN, cid, requestDeviceType, PIN, mInvitCode, handler);//简易版一键绑定接口
    }

    public void findDeviceNew(final DeviceInfo deviceInfo, final String SN, String cid,
                              String password, String invitCode, boolean isFaultProcess) {
        try {
            this.cid = cid;
            this.SN = SN;
            deviceId = -1;//初始化
            mInvitCode = invitCode;
            // Unlike isWifiExist, the "sof" default below is applied before confingType is stored,
            // so confingType is never empty on this path.
            String types = deviceInfo.getNet_mode_code();
            PIN = deviceInfo.getHotspot();
            setPIN(PIN, password);
            deviceName = deviceInfo.getDm_name();
            //发个消息更新UI，显示设备名称
            handleMessage(143, deviceName);
            String bigCode = deviceInfo.getDy_big_code();
            if (TextUtils.isEmpty(bigCode)) {
                bigCode = "FRIDGE";
            }
            isIntegration = deviceInfo.getIs_integration() != 0;
            statusCommand = deviceInfo.getStatus_commond();
            switchDeviceType(DeviceCategory.valueOf(bigCode));
            if (types.isEmpty()) types = "sof";
            confingType = types;
            needBind = true;

            HmLogUtil.d(TAG, "findDeviceNew", SN, types);

            // A non-empty invite code binds at once and skips all network setup.
            if (invitCode != null && invitCode.length() > 0)
                bindDeviceUtil.bindDeviceNew(SN, cid, requestDeviceType, PIN, mInvitCode, handler);
            else {
                // The "nb" type also binds directly without network setup.
                if (types.equals("nb")){//NB类型直接绑定
                    bindDeviceUtil.bindDeviceNew(SN, cid, requestDeviceType, PIN, mInvitCode, handler);
                }else {
                    //根据不同的设备类型进行不同的操作
                    switch (BindTypeCategory.valueOf(types)){
                        // Unlike isWifiExist, "sof" is listed explicitly here and also sets the
                        // optimise flag.
                        case sof2:
                        case newac:
                        case sof3:
                        case sof:
                            handleMessage(141, null);
                            isOptimizeFlag = true;
                            //进行热点配网之前一定要获取当前的wifi信息
                            switchWifi();
                            setSoftIpConfig(SN, isFaultProcess);
                            break;
                        // kl1 to kl5 refresh the Wi-Fi snapshot and set the flag before the LAN
                        // search, while kl6 to kl8 do neither.
                        case kl1:
                        case kl2:
                        case kl3:
                        case kl4:
                        case kl5:
                            isOptimizeFlag = true;
                            //进行简易配网之前一定要获取当前的wifi信息
                            switchWifi();
                            SimpleConfig(SN);
                            break;
                        case kl6:
                        case kl7:
                        case kl8:
                            SimpleConfig(SN);
                            break;
                        default:
                            handleMessage(141, null);
                            switchWifi();
                            setSoftIpConfig(SN, isFaultProcess);
                            break;
                    }
                }
            }
        } catch (NullPointerException e) {
            // Only NullPointerException is caught, for example from a null DeviceInfo or a null
            // setup type; it posts 141 and then 142 with a text telling the user the server did
            // not respond. Other exceptions, such as from an unknown enum name, propagate to the
            // caller.
            Log.e("PH---", "发生的异常=： " + e.getMessage());
            handleMessage(141, null);
            handleMessage(142,
                    "服务器未响应，请检查网络");
        }

    }

    /**
     * 类型判断
     */
    public static RequestType switchDeviceType(DeviceCategory code) {
        // A null category, BIG_CATEGORY and the default branch all set DEVICE and leave deviceType
        // as it was. Every other listed category sets both fields, for example AIRCLEANER gives
        // DEVICE_AC.
        if (code == null) {
            requestDeviceType = RequestType.DEVICE;
        } else {
            if (code == DeviceCategory.BIG_CATEGORY) {
                requestDeviceType = RequestType.DEVICE;
            } else {
                switch (code) {
                    case FRIDGE:
                        deviceType = DeviceCategory.FRIDGE;
                        requestDeviceType = RequestType.DEVICE;
                        break;
                    case AIRCONDITION:
                        deviceType = DeviceCategory.AIRCONDITION;
                        requestDeviceType = RequestType.DEVICE_AC;
                        break;
                    case AIRCLEANER:
                        deviceType = DeviceCategory.AIRCLEANER;
                        requestDeviceType = RequestType.DEVICE_AC;
                        break;
                    case WASHER:
                        deviceType = DeviceCategory.WASHER;
                        requestDeviceType = RequestType.DEVICE;
                        break;
                    case HEATER:
                        deviceType = DeviceCategory.HEATER;
                        requestDeviceType = RequestType.DEVICE_HEATER;
                        break;
                    case SWEEPER:
                        deviceType = DeviceCategory.SWEEPER;
                        requestDeviceType = RequestType.DEVICE;
                        break;
                    case TV:
                        deviceType = DeviceCategory.TV;
                        requestDeviceType = RequestType.DEVICE;
                        break;
                    case SMARTSOCKET:
                        deviceType = DeviceCategory.SMARTSOCKET;
                        requestDeviceType = RequestType.DEVICE_AC;
                        break;
                    case HEALTH_BOX:
                        deviceType = DeviceCategory.HEALTH_BOX;
                        requestDeviceType = RequestType.DEVICE;
                        break;
                    case DISHWASHER:
                        deviceType = DeviceCategory.DISHWASHER;
                        requestDeviceType = RequestType.DEVICE;
                        break;
                    case WATERPURIFIER:
                        deviceType = DeviceCategory.WATERPURIFIER;
                        requestDeviceType = RequestType.DEVICE_WATERPURIFIER;
                        break;
                    case SMARTCOOKER:
                        deviceType = DeviceCategory.SMARTCOOKER;
                        requestDeviceType = RequestType.DEVICE_SMARTCOOKER;
                        break;
                    case WALLHUNGGASBOILERS:
                        deviceType = DeviceCategory.WALLHUNGGASBOILERS;
                        requestDeviceType = RequestType.DEVICE;
                        break;
                    case AIRCONDITION_CONTROL:
                        deviceType = DeviceCategory.AIRCONDITION_CONTROL;
                        requestDeviceType = RequestType.DEVICE_AC;
                        break;
                    default:
                        requestDeviceType = RequestType.DEVICE;
                        break;
                }
            }
        }

        return requestDeviceType;
    }

    /**
     * 生成界面跳转所需的配网参数。
     */
    public BindBean getIntentParam() {
        // Captures the fields as they are at the time of the call, so it belongs after one of the
        // entry points has run; SSID carries the device SN, the hotspot name.
        BindBean bean = new BindBean();
        bean.setConfigType(confingType);
        bean.setHasPassword(hasPassword);
        bean.setLOCALSSID(LocalSSID);
        bean.setNeedBind(needBind);
        bean.setNetID(netid);
        bean.setOptimizeFlag(isOptimizeFlag);
        bean.setSSID(SN);
        bean.setRequestType(requestDeviceType);
        bean.setDeviceCategory(deviceType);
        return bean;
    }

    /**
     * 配网信息传递。
     */
    public void handleMessage(int message, Object info) {
        // A new Message is built for each call; info may be null, and the handler is the one given
        // to the constructor.
        Message msg = new Message();
        msg.what = message;
        msg.obj = info;
        handler.sendMessage(msg);
    }
}
