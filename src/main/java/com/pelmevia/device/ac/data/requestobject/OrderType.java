/*
 * Command codes for device orders, mostly instance fields, so reading them requires an OrderType
 * object; only Temputer can be read through the class.
 */
package com.pelmevia.device.ac.data.requestobject;

public class OrderType {
    /**
     * The two hex values equal 1 and 2; the remaining codes are written in decimal.
     */
    public int PowerOrder = 0x0001; //开关机
    public int NickName = 0x0002;// 更改昵称
    public int AllAuto = 1281;
    public static final int Temputer = 1282; //温度
    public int WorkModel = 1283;//运行模式
    public int WindSpeed = 1284;//风速
    public int HorizontalWind = 1285;// 左右风
    public int VerticalWind = 1286;//上下风
    public int AirClean = 1287;//空气清洁
    public int Sleep = 1288;//睡眠
    public int ElectricityHeat = 1289;//电加热
    public int ChildProtect = 1321;//童锁

    public int TimingSetPowerOnStatus = 1291;
    public int TimingSetPowerOnTime = 1292;
    public int TimingSetPowerOffStatus = 1293;
    public int TimingSetPowerOffTime = 1294;
    public int WindForHuman = 1295; //人体吹风

    public int SendDeviceUpdateURL = 1537;

    public int ChildProtectNoteType = 1350;
    public int StrainerNoticeType = 1359;
    public int StrainerNoticeTime = 1360;
    public int AirFreshPMTopLimit = 1362;
    public int SetChildProjectNow = 1318;
    public int SetChildProjectTime = 1319;
    public int SetAcConnected = 1322; //新风机——关电加热后联动关闭设备；
    // 熊猫动力移动定澶参数
    public int DynamicArea = 1355;
    /**
     * DynamicArea is 1355 while angle, distance and plus run 1345 to 1347, so this group is not a
     * contiguous range.
     */
    public int DynamicAngle = 1345;
    public int DynamicDistance = 1346;
    public int DynamicIsPlus = 1347;
 // 新风 自动新风
    public int AutoAirFresh = 1352;
    public int FamilyMeeting = 1357;
 // 新风 自动换气
    public int AutoRefresh = 1352;
    public int NobodyPowerOff = 1314;//无人自动关机
    public int SleepForLight = 1312;//睡眠关灯
}
