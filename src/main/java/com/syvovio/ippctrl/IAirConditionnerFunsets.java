/*
 * Declares the air-conditioner control contract on top of ICommFunSets. For most device settings a
 * getter returns the current value and a matching setter takes the new one and returns a boolean.
 * Values cross the interface mostly as small integer codes whose meanings are fixed only by each
 * method's Javadoc, so implementations and callers must share those tables exactly. Several
 * readings come in two forms, an int and a double or float. getPowerMode re-declares a member
 * inherited from the parent interface.
 */
package com.syvovio.ippctrl;

/**
 * The int and double forms of one quantity can differ in scale. Per the Javadoc, getTempratureInt
 * carries the reading times 100, so 26.5 degrees travels as 2650 while getTemprature returns 26.5.
 * Current and room and outdoor temperature also come in both forms. Timer and status words use
 * whole 32-bit sentinels, and 0xFFFFFFFF as a Java int equals -1, so comparisons should use the
 * hex literal. Some readings, such as getNobodyState, getFilterState, getChildLockMode and
 * getChildKickQuilt, have no setter here.
 */
public interface IAirConditionnerFunsets extends ICommFunSets {

    /**
     * 查询空调类型（08年的，判断AC的类型）， 1：正弦； 2：方波； 3：直流变频
     *
     */
    public String getAcType();

    /**
     * 查询空调sn
     *
     */
    public String getAcSerialNumber();

    /**
     * 查询空调通信版本
     *
     */
    public String getSoftwareVersion();

    /**
     * 查询wifi连接模式
     *
     */
    public int getAcWifiMode();

    /**
     * 查询SOC板的版本
     *
     */
    public String getAcSocVersion();

    /**
     * 查询摄像头IP
     *
     */
    public String getAcCameraIP();

    /**
     * 设置时间
     *
     */
    public boolean setSystermTime(int time);

    /**
     * 设置WIFI SSID
     * @param ssidVal
     * @return
     */
    public boolean setWIFISSID(String ssidVal);

    /**
     * 设置WIFI PASSWORD
     *
     */
    public boolean setWIFIPWD(String pwdVal);

    /**
     * 设置复位wifi ap
     *
     */
    public boolean setResetWifiAP(int resetVal);

    /**
     * 设置激活码
     *
     */
    public boolean setActivatonCode(String code);

    /**
     * 获取空调插头电流，单位（A）
     *
     */
    public int GetElecCurrentInt();


    /**
     * 获取空调插头电流，单位（A）
     *
     */
    public double getElecCurrent();

    /**
     * 获取空调累计功耗(kWh)
     *
     */
    public int getPowerInt();

    /**
     * 获取空调开关机设置 1：关机； 0：开机
     *
     */
    public int getPowerOnTime();

    /**
     * 设置空调开关机设置 1：关机； 0：开机
     *
     */
    public boolean setPowerOnTime(int time);

    /**
     * 获取空调关机时间设置， 0xFFFFFFFF,24小时内不关机
     *
     */
    public int getShutDonwTime();

    /**
     * 设置空调关机时间设置， 0xFFFFFFFF,24小时内不关机
     *
     */
    public boolean setShutDonwTime(int time);

    /**
     * 获取模式状态：自动=0 制冷=1 制热=2 除湿=3 送风=4
     *
     */
    public int getWorkMode();

    /**
     * 设置模式状态：自动=0 制冷=1 制热=2 除湿=3 送风=4
     *
     */
    public boolean setWorkMode(int mode);

    /**
     * 获取风扇速度状态值 0：自动 1：低速 2：中速 3：高速
     *
     */
    public int getFanSpeedMode();

    /**
     * 设置风扇速度状态值 0：自动 1：低速 2：中速 3：高速
     *
     */
    public boolean setFanSpeedMode(int mode);

    /**
     * 获取睡眠模式 0：关闭 1：睡眠模式 2：老人模式 3：婴儿模式
     *
     */
    public int getSleep();

    /**
     * 设置睡眠模式 0：关闭 1：睡眠模式 2：老人模式 3：婴儿模式
     *
     */
    public boolean setSleep(int sleep);

    /**
     * 获取舒适风向调节角度状态
     *
     */
    public int getComfortAdj();

    /**
     * 设置舒适风向角度
     *
     */
    public boolean SetComfortAdjAngle(int customFanHMode);

    /**
     * 设置舒适风向距离
     *
     */
    public boolean SetComfortAdjDistance(int distance);

    /**
     * 送风左右扫风模式和角度 0：关闭 1：左扫风 2：右扫风 3：中间扫风 100,101-105为固定角度值 默认取值范围(0-100)
     *
     */
    public int getFanDirectionHMode();

    /**
     * 设置送风左右扫风模式和角度
     *
     */
    public boolean setFanDirectionHMode(int mode);

    /**
     * 送风上下扫风模式和角度 0：关闭 1：上扫风 2：下扫风 100,101-105为固定角度值，不建议使用 默认取值范围(0-100)
     *
     */
    public int getFanDirectionVMode();

    /**
     * 设置送风上下扫风模式和角度
     *
     */
    public boolean setFanDirectionVMode(int mode);

    /**
     * 获取定风模式
     *
     */
    public int getFixWindMode();

    /**
     * 设置定风模式
     *
     */
    public boolean setFixWindMode(int mode);

    /**
     * 新风
     *
     */
    public int getFreshAir();

    /**
     * 设置新风
     *
     */
    public boolean setFreshAir(int value);

    /**
     * 典型状态类
     *
     */
    public String getFunctionStatus();

    /**
     * 自清洁
     *
     */
    public int getFullAutomatic();

    /**
     * 设置自清洁
     *
     */
    public boolean setFullAutomatic(int value);

    /**
     * 跟随移动
     *
     */
    public int getManualWork();

    /**
     * 设置跟随移动
     *
     */
    public boolean setManualWork(int value);

    /**
     * 防凝露
     *
     */
    public int getAntiCondensation();

    /**
     * 辅热
     *
     */
    public int getAsistentHot();

    /**
     * 辅热
     *
     */
    public boolean setAsistentHot(int asistent);

    /**
     * 实际辅热
     *
     */
    public int getActualAssistentHot();

    /**
     * 实际辅热
     *
     */
    public boolean setActualAssistentHot(int asistenHotVal);

    /**
     * 风随人动：0-取消 1-开启
     *
     */
    public int getWindAsPeopleMove();

    /**
     * 风随人动：0-取消 1-开启
     *
     */
    public boolean setWindAsPeopleMove(int windAsPeople);

    /**
     * 过滤网状态 0-正常使用，未消耗 1-消耗达到设定值额定值，
     *
     */
    public int getFilterState();

    /**
     * 过滤网使用时长（时000000 分00 秒 00 ）
     *
     */
    public int getFilterTime();

    /**
     * 过滤网使用时长（时000000 分00 秒 00 ）
     *
     */
    public boolean setFilterTime(int value);

    /**
     * 过滤网模式 0-自动识别 1-无识别 2-标准识别 3-强力识别
     *
     */

    public int getFilterMode();

    /**
     * 过滤网模式 0-自动识别 1-无识别 2-标准识别 3-强力识别
     *
     */
    public boolean setFilterMode(int value);

    /**
     * 重置过滤网使用时间
     *
     */
    public boolean setResetFilterReplaceTime(int value);


    /**
     * 过滤网使用时长
     *
     */
    public int getFilterReplaceTime();


    /**
     * 获取自动新风时间，设置为0则表示关闭自动新风
     *
     */
    public int getAutoAirFresh();

    /**
     * 获取定时开机状态，0x00000000=无效，0xFFFFFFFF=开机状态  0x00000101=0秒开机定时（立即开机）其它值=到时间后自动开机，并更改定时为0x00000001
     *
     */
    public int getTimingPowerOnStatus();

    /**
     * 设置定时开机状态，0x00000000=无效，0xFFFFFFFF=开机状态  0x00000101=0秒开机定时（立即开机）其它值=到时间后自动开机，并更改定时为0x00000001
     *
     */
    public boolean setTimingPowerOnStatus(int timing);

    /**
     * 获取定时开机设置，（由定时启动开关打开，时000000 分00） 1=关机属性有效 2=开机属性有效 0xFF=参数无效 其它情况：使用前将deltaDays减1，关机则此数据无效，开机则定时关机有效（自动切换）
     *
     */
    public int getTimingPowerOn();

    /**
     * 设置定时开机设置，（由定时启动开关打开，时000000 分00） 1=关机属性有效 2=开机属性有效 0xFF=参数无效 其它情况：使用前将deltaDays减1，关机则此数据无效，开机则定时关机有效（自动切换）
     *
     */
    public boolean setTimingPowerOn(int timingpower);

    /**
     * 获取定时关机状态，0x00000000=无效，0xFFFFFFFF=开机状态  0x00000101=0秒开机定时（立即开机）其它值=到时间后自动开机，并更改定时为0x00000101
     *
     */
    public int getTimingShutDonwStatus();

    /**
     * 设置定时关机状态，0x00000000=无效，0xFFFFFFFF=开机状态  0x00000101=0秒开机定时（立即开机）其它值=到时间后自动开机，并更改定时为0x00000101
     *
     */
    public boolean setTimingShutDonwStatus(int shutdown);

    /**
     * 获取定时关机设置，（由定时启动开关打开，时000000 分00）与开机的逻辑相兼容 1=关机属性有效 2=开机属性有效 0xFF=参数无效 其它情况：使用前将deltaDays减1，关机则此数据无效，开机则定时关机有效（自动切换）
     *
     */
    public int getTimingPowerOff();

    /**
     * 设置定时关机设置，（由定时启动开关打开，时000000 分00）与开机的逻辑相兼容 1=关机属性有效 2=开机属性有效 0xFF=参数无效 其它情况：使用前将deltaDays减1，关机则此数据无效，开机则定时关机有效（自动切换）
     *
     */
    public boolean setTimingPowerOff(int shutDown);

    /**
     * 获取空气质量
     *
     */
    public int getAirQuality();

    /**
     * 获取空气质量等级
     *
     */
    public int getAirQualityLevel();

    /**
     * 获取空调检测到的环境值；湿度，数值为实际数值
     *
     */
    public int getHumidity();


    /**
     * 获取空调检测到的环境值；温度，数值=实际数值*100
     *
     */
    public int getTempratureInt();

    /**
     * 设置空调检测到的环境值；温度，数值=实际数值*100
     *
     */
    public boolean setTempratureInt(int value);

    /**
     * 获取空调检测到的环境值；温度，数值为实际数值
     *
     */
    public double getTemprature();


    /**
     * 设置空调检测到的环境值；温度，数值为实际数值
     *
     */
    public boolean setTemprature(double value);

    /**
     * 获取室内温度
     *
     */
    public double getRoomTemperature();

    /**
     * 获取室内温度
     *
     */
    public int getRoomTemperatureInt();

    /**
     * 获取室外温度
     *
     */
    public double getOutdoorTemperature();

    /**
     * 获取室外温度
     *
     */
    public int getOutdoorTemperatureInt();

    /**
     * 设置实际的空调舒适风向调节变换值，值范围：65535
     *
     */
    public boolean setComfortAdj(int value);

    /**
     * 室内换气量 0:关  1:50%模块转速    2:100%模块转速    3:实测换气量---适用于PM2.5增量小   4:实测换气量---适用于PM2.5增量大_
     *
     */
    public float getAirFreshTime();

    /**
     * 设置室内换气量 0:50%模块转速    1:100%模块转速  2:实测换气量---适用于PM2.5增量小   3:实测换气量---适用于PM2.5增量大
     *
     */
    public boolean setAirFreshTime(float value);


    /**
     * 获取灯光状态：0 关  1开
     *
     */
    public int getIllumination();

    /**
     * 获取PM自动范围
     *
     */
    public int getAutoPMRange();

    /**
     * 设置PM自动范围
     *
     */
    public boolean setAutoPMRange(int value);

    /**
     * 设置自动新风时间，设置为0则表示关闭自动新风
     *
     */
    public boolean setAutoAirFresh(int value);

    /**
     * 获取自动判断有无人状态 0-无人  1-有人
     *
     */
    public int getNobodyState();

    /**
     * 无人或者感测不到人员运动时，是否关机，0-关机
     * 无人或者感测不到人员运动时，是否关机，1-不关机，
     *
     */
    public int getUNManed();

    /**
     * 无人或者感测不到人员运动时，是否关机，0-关机
     * 无人或者感测不到人员运动时，是否关机，1-不关机，
     *
     */
    public boolean setUNManed(int value);

    /**
     * VIP模式，0-无效 1-开机 2-关机
     *
     */
    public int getVipMode();

    /**
     * VIP模式，0-无效 1-开机 2-关机
     *
     */
    public boolean setVipMode(int value);

    /**
     * VIP模式，面板和辅机导风板
     21上风
     22下风
     23左风
     24右风
     */
    public int getVipModeAngle1();

    /**
     * VIP模式，
     21上风
     22下风
     23左风
     24右风
     */
    public boolean setVipModeAngle1(int value);

    /**
     * VIP模式，面板和辅机导风板
     21上风
     22下风
     23左风
     24右风
     */
    public int getVipModeAngle2();

    /**
     * VIP模式，
     21上风
     22下风
     23左风
     24右风
     */
    public boolean setVipModeAngle2(int value);

    /**
     * VIP模式，面板和辅机导风板
     21上风
     22下风
     23左风
     24右风
     */
    public int getVipModeAngle3();

    /**
     * VIP模式，
     * 21上风
     * 22下风
     * 23左风
     * 24右风
     */
    public boolean setVipModeAngle3(int value);

    /**
     * VIP模式，面板和辅机导风板
     * 21上风
     * 22下风
     * 23左风
     * 24右风
     */
    public int getVipModeAngle4();

    /**
     * VIP模式，
     * 21上风
     * 22下风
     * 23左风
     * 24右风
     */
    public boolean setVipModeAngle4(int value);

    /**
     * 获取当前低噪音模式：0-关闭 1-低噪音模式一挡 2-低噪音模式二挡 3-低噪音模式三挡
     *
     */
    public int getAcLowSignalNoise();

    /**
     * 设置当前低噪音模式：0-关闭 1-低噪音模式一挡 2-低噪音模式二挡 3-低噪音模式三挡 4-超静音风
     *
     */
    public boolean setLowSignalNoise(int value);

    /**
     * 获取当前调光感模式：0-关闭 1-调光感模式一挡 2-调光感模式二挡 3-调光感模式三挡
     *
     */
    public int getAcLightSensation();

    /**
     * 设置当前调光感模式：0-关闭 1-调光感模式一挡 2-调光感模式二挡 3-调光感模式三挡
     *
     */
    public boolean setLightSensation(int value);

    /**
     * 获取当前节能模式：0-关闭 1-节能模式一挡 2-节能模式二挡 3-节能模式三挡
     *
     */
    public int getAcEnergySaving();

    /**
     * 设置当前节能模式：0-关闭 1-节能模式一挡 2-节能模式二挡 3-节能模式三挡
     *
     */
    public boolean setEnergySaving(int value);

    /**
     * 获取儿童防凉被状态  0 关  1开
     */
    public int getChildKickQuilt();

    /**
     * 获取AI变频功能状态 0 关  1开
     */
    public int getPopDynident();

    /**
     * 设置AI变频功能状态 0 关  1开
     */
    public boolean setPopDynident(int value);

    /**
     * 获取室外机工作模式 0-制冷 1-ECO制冷 2-制热 3-下雪制热 4-抑菌 5-内循环
     */
    public int getFunSpeedMode();

    /**
     * 获取智能模式 0-关
     * 1-正弦
     * 2-通用变频
     * 3-AI变频
     */
    public int getIntelligentMode();


    /**
     * 设置智能模式 0-关
     * 1-正弦
     * 2-通用变频
     * 3-AI变频
     */
    public boolean setIntelligentMode(int value);

    /**
     * 获取适配器模式
     */
    public int getAdapterMode();

    /**
     * 设置适配器模式
     */
    public boolean setAdapterMode(int value);

    /**
     * 获取新风联动时长 可选（0、10、20、30、60、90分钟）
     */
    public int getAirFreshLastTime();

    /**
     * 获取低功耗开关
     */
    public int getConnectedLowConsumptionMode();

    /**
     * 设置低功耗开关
     */
    public boolean setConnectedLowConsumptionMode(int value);

    /**
     * 获取语音提醒开关状态
     */
    public int getVoiceRemindSwitchState();

    /**
     * 设置语音提醒开关状态
     */
    public boolean setVoiceRemindSwitchState(int value);

    /**
     * 获取儿童锁状态
     */
    public int getChildLockMode();

    /**
     * 获取儿童保护状态
     */
    public int getChildPrect();

    /**
     * 设置儿童保护状态
     */
    public boolean setChildPrect(int value);

    /**
     * 获取声音类型
     */
    public String getVoiceType();

    /**
     * 设置声音类型
     */
    public boolean setVoiceType(String value);

    /**
     * 获取语音开关
     */
    public int getVoiceSwitch();

    /**
     * 设置语音开关
     */
    public boolean setVoiceSwitch(int value);

    /**
     * 获取PM等级
     */
    public int getPMLevel();

    /**
     * 设置防凝露模式
     */
    public boolean setAntiCondensation(int value);

    /**
     * 获取摄像头的联动开关状态
     * 0：关，1：开，3：重启
     */
    public int getAlarmCameralSwitchState();

    /**
     * 设置摄像头的联动开关状态
     * 0：关，1：开，3：重启
     */
    public boolean setAlarmCameralSwitchState(int value);

    /**
     * 获取报警开始时间
     */
    public int getAlarmTimeBegin();

    /**
     * 设置报警开始时间
     */
    public boolean setAlarmTimeBegin(int value);

    /**
     * 获取报警结束时间
     */
    public int getAlarmTimeEnd();

    /**
     * 设置报警结束时间
     */
    public boolean setAlarmTimeEnd(int value);

    /**
     * 设置校准语音
     */
    public boolean setTransferVoice(String value);

    /**
     * 获取音量
     */
    public int getVoiceVolume();

    /**
     * 设置音量
     */
    public boolean setVoiceVolume(int value);

    /**
     * 获取电源模式
     *
     */
    @Override
    public int getPowerMode();

    /**
     * 获取总功耗
     *
     */
    public int getTotalPower();

    /**
     * 获取功耗
     *
     */
    public double getPower();

    /**
     * 获取平均功率
     *
     */
    public int getAvaragePower();

    /**
     * 获取红外阵列参数
     *
     */
    public String getIRArrayParameters();

}
