/*
 * Holds process-wide fridge and configuration state as public static fields that any class reads
 * and writes directly, with no instance needed. The fields carry network-config progress,
 * temperatures, mode flags, the detected fridge type and model, and counters for offline
 * detection; their defaults apply until other code assigns them. Type constants give fridge models
 * integer codes, and two arrays name the compartments of three- and two-compartment fridges, the
 * second matching the first two entries of the first.
 */
package com.ralrazo.utils;

import com.pelmevia.device.fridge.data.FridgeNetworkStatus;

/**
 * bridge for Fridge classHelper
 */
public class Bridge {
    public static boolean isCofigSuccess;
    public static boolean isUdpClosed;//一键配网组播是否停止发送
    /**
     * Begins in APModel, so code reading it before any status update sees AP mode.
     */
    public static FridgeNetworkStatus CurrentStatus = FridgeNetworkStatus.APModel;
    public static float WifiVersion;//wifi模块版本
    public static float FreezeAreaTemp;
    public static float ColdAreaTemp;
    public static float ChangeAreaTemp;
    public static long TimeToSend;//获取验证码 上一次发送的时间
    public static String Vericode;//输入手机的验证码
    /**
     * Boxed and uninitialized, so it is null until set; unboxing it in a condition before then
     * throws NullPointerException.
     */
    public static Boolean isChangePSW;//是否修改了网络密码

    /**
     * 当前的设备名称
     */
    public static String DeviceName;
    /**
     * 当前冰箱的SSID
     */
    public static String Scncode = "";

    //冰箱能耗开启和关闭的时间
    public static int LowTimeStart = 0;
    public static int LowTimeEnd = 0;
    public static int currentLowTimeStart = 0;
    public static int currentLowTimeEnd = 0;

    //冰箱类型变化标记
    public static int FridgeChangeTypeFlag;
    public static int FridgeChangeType;

    //Bridge Model
    public static Boolean SmartModel = false;//智能模式
    public static Boolean HolidayModel = false;//假日模式
    public static Boolean FastColdModel = false;//速冷模式
    public static Boolean FastFreezeModel = false;//速冻模式
    public static Boolean CloseColdAreaModel = false;//冷藏功能关闭
    public static Boolean CloseChangeAreaModel = false;//变温功能关闭
    public static Boolean LECOModel = false;//能效功能开启

    public static Boolean TemputerFirstModel = false;//控温优先模式

    public static Boolean isonline = false;
    public static Boolean FreshFruitModel = false; //鲜果力模式

    public static Boolean IcedModel = false;//是否启动冰镇模式
    public static Boolean ZeroDegreeModel = false; //是否启动零度保鲜模式
    /**
     * Like isChangePSW, this stays null until assigned.
     */
    public static Boolean LockModel;//是否锁定面板
    public static boolean isFirstConfig = false;//判断是否是第一次配网


    // DM设备绑定
    public static boolean isBindJDDevice = false;//江东绑定

    public static boolean isVisibleJD = false;//是否隐藏江东图标

    public static boolean isChangeStatus = false;//如果此处没有变化就不去更新UI,刷新绑定列表
    public static String wifiModelNameAP = "";//wifi 模块WLAN名称
    public static int wifiModelName = 0;//wifi 模块

    public static Boolean isShowBoolean = true;//是否显示自动断开(10s)

    /**
     * pingCount and DeviceFindCount start at zero; DeviceIsOffline is a separate flag and is not
     * computed from them in this class.
     */
    public static int pingCount = 0;
    public static int DeviceFindCount = 0; //找不到家里设备的次数
    public static boolean DeviceIsOffline = false; //设备是否确定离线

    //冰箱类型
    public static final int BRIDGE_TYPE301 = 3;
    public static final int BRIDGE_TYPE356 = 4;
    public static final int BRIDGE_TYPE218 = 5; // 双开门风冷无霜冰箱
    public static final int BRIDGE_TYPE238 = 6;
    public static final int BRIDGE_TYPE248 = 2;
    public static final int BRIDGE_TYPE278 = 1;
    public static final int BRIDGE_TYPE639 = 10; // 混合型冰箱
    public static final int BRIDGE_TYPE237 = 8; // 混合型双开门冰箱
    public static final int BRIDGE_TYPE701 = 9; // 混合型双开门冰箱
    public static final int BRIDGE_TYPE320 = 15;
    public static final int BRIDGE_TYPE370 = 12;
    public static final int BRIDGE_TYPE420 = 13;
    public static final int BRIDGE_TYPE560 = 14;//560冰箱

    public static boolean IsBM09 = false; //是否是BM09这一款区别于别的冰箱的冰箱

    /**
     * Starts at 1, the same code as BRIDGE_TYPE278, so that type applies until another is
     * assigned.
     */
    public static int currentBridgeType = 1;
    public static int BRIDGE_FRIDGE_TYPE = 0;//冰箱的类型
    public static float BRIDGE_FRIDGE_VERSION = 0;//冰箱版本高低的区分
    public static int BRIDGE_FRIDGE_TYPE_Model = 0;//判断哪种冰箱的UI
    public static String BRIDGE_PHONE_VERSION = "";//手机版本高低的区分

    //冰箱存储空间
    public static final String STORE_POSITION1[] = new String[]{"冷藏室", "冷冻室", "变温室"};

    //两门冰箱只有两个存储空间
    public static final String STORE_POSITION2[] = new String[]{"冷藏室", "冷冻室"};
    public static boolean isBwsNeeded = true;

}
