/*
 * Holds the state of the current air conditioner as public static fields that every class reads
 * and writes directly. So there is only one device state at a time, and any writer changes what
 * all readers see. Fields without an initializer start at the Java defaults of 0, 0.0, false or
 * null.
 */
package com.pelmevia.device.ac.data;

public class AcData {
    public static String DeviceType;
    public static String HWVersion;
    public static int AcDevId;
    public static String AcNickName;
    /**
     * Until code assigns them, the mode fields read as Local control, type Q1D, fan-only run mode
     * and no smart mode.
     */
    public static AcWorkModel AcCurrentWorkModel = AcWorkModel.Local;//空调工作模式，默认为局域网下的控制
    public static int AcPower = 0;

    public static AcType AcCurrentType = AcType.Q1D;
    public static int AutoPMRange = -1;//无效值则为-1
    public static AcRunModel AcCurrentRunModel = AcRunModel.WindBlowing;
    public static AcSmartRunModel AcCurrentSmartRunModel = AcSmartRunModel.NoSmartRunModel;
    public static int windType;
    public static int windForHuman;
    public static float temperature;
    public static int windSpeed;//风量
    public static int windForHumanButton;//关联“开它吹我”那个按钮

    public static int AcSmart = 0;//购买是否有智能
    
    public static int horizontalWind;
    public static int verticalWind;
    
    public static int sleepForLight;
    public static int lightSensation;
    public static int electricalHeating;
    public static int electricalHeatingReal;
    public static int dynamicArea;
    public static String dynamicAreaTargetInfos;
    
    public static int familyMeeting;
    public static int autoRefresh;
    public static int airfresh;//新风的开关
    
    public static float temperatureOutdoor;//室外温度
    public static float temperatureIndoor;//室内温度
    public static float humidityIndoor;//室内湿度
    public static int airquality;
    
    public static int sleep;//防直风
    
    public static int nobodyPowerOff;
    public static int timingOn;
    public static int timingOff;
    public static boolean isChildProjectTurnOnNow;//是否是即时关联
    public static String childProjectTime;
    public static int childProtectNoteType;//通知类型
    public static int childProtect;
    
    public static String timingOffSetting;
    public static String timingOnSetting;
    
    public static int smartWorkModel;
    
    public static int vip;
    /**
     * Scncode starts as an empty string, unlike the other String fields, which start null, so a
     * null check alone does not cover it.
     */
    public static String Scncode = "";
    public static int energySaving;
    
    public static String StrainerFilterState;
    public static int StrainerNoticeType;
    public static int StrainerNoticeTime;
    
    public static int onlineLowPowerMode;
    
    public static String SocVersion; 
    public static int SmartAirFresh;
}
