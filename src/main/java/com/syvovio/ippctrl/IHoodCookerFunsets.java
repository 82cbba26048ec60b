/*
 * Declares hood and cooktop controls. The first setters cover Wi-Fi mode and credentials,
 * nickname, power (1 on, 0 off), fan level overall and per side, burner fire level per type,
 * lighting, cleaning and smoke-linked fan. Auxiliary calls carry timed fire profiles, recipes,
 * activation and verification codes. Commands return a boolean and queries return IppHocoStatus,
 * IppDtime or a String. Unlike the other device interfaces, it does not extend ICommFunSets.
 */
package com.syvovio.ippctrl;

import com.syvovio.ippmodel.IppCOTime;
import com.syvovio.ippmodel.IppDtime;
import com.syvovio.ippmodel.IppHocoStatus;

import java.util.List;

/**
 * setLowFireTime and setFireTime take the same arguments: a burner type, a List of IppCOTime
 * entries and a cook type string. getStatus and getHighStatus both return IppHocoStatus, which is
 * also the type delivered by the low-rate and high-rate callbacks of IHoodCookerInterface.
 */
public interface IHoodCookerFunsets {

    /**
     * 设置风量
     *
     * @param value
     * @return boolean
     */
    public boolean setWind(int value);

    /**
     * 设置WiFi模式
     *
     * @param value
     * @return boolean
     */
    public boolean setWifiMode(int value);

    /**
     * 设置路由器SSID
     *
     * @param value
     * @return boolean
     */
    public boolean setSSID(String value);

    /**
     * 设置路由器PWD
     *
     * @param value
     * @return boolean
     */
    public boolean setWifiPwd(String value);

    /**
     * 设置当前使用的BSSID
     *
     * @param value
     * @return boolean
     */
    public boolean setBSSID(String value);

    /**
     * 设置自定义的户型名称
     *
     * @param value
     * @return boolean
     */
    public boolean setNickName(String value);

    /**
     * 设置开关机，1:开机 ；0：关机
     *
     * @param value
     * @return boolean
     */
    public boolean setPower(int value);

    /**
     * 设置联动
     *
     * @param value
     * @return boolean
     */
    public boolean setWindBySmoke(int value);

    /**
     * 灶具火力档位设置
     *
     * @param type,value
     * @return boolean
     */
    public boolean setFireLevel(int type, int value);

    /**
     * 抽烟机风量档位设置
     *
     * @param value
     * @return boolean
     */
    public boolean setWindLeft(int value);

    /**
     * 抽烟机风量档位设置
     *
     * @param value
     * @return boolean
     */
    public boolean setWindRight(int value);

    /**
     * 灶具照明
     *
     * @param value
     * @return boolean
     */
    public boolean setIllumination(int value);

    /**
     * 自清洁
     *
     * @param value
     * @return boolean
     */
    public boolean setAutoClean(int value);

    /**
     * 蒸汽自清洁
     *
     * @param value
     * @return boolean
     */
    public boolean setSteamClean(int value);

    /**
     * 设置联动
     *
     * @param value
     * @return boolean
     */
    public boolean setWindSync(int value);

//==================================辅助接口===========================================

    /**
     * 设置文火模式参数
     *
     * @param type,timeList,cookType
     * @return boolean
     */
    public boolean setLowFireTime(int type, List<IppCOTime> timeList, String cookType);

    /**
     * 设置烹饪模式参数
     *
     * @param type,timeList,cookType
     * @return boolean
     */
    public boolean setFireTime(int type, List<IppCOTime> timeList, String cookType);

    /**
     * 下发一份预设食谱到烹饪灶上
     *
     * @param value
     * @return boolean
     */
    public boolean sendRecipe(String value);

    /**
     * 设置激活码
     *
     * @param value
     * @return boolean
     */
    public boolean setActiveCode(String value);


    /**
     * 验证码发起，由烟机发起
     *
     * @param value
     * @return boolean
     */
    public boolean verifyCodeSend(String value);

    /**
     * 验证码变更
     *
     * @param value
     * @return boolean
     */
    public boolean verifyCodeChange(String value);

//==================================功能接口===========================================

    /**
     * 获取状态
     * @return IppHocoStatus
     */
    public IppHocoStatus getStatus();

    /**
     * 获取实时状态
     * @return IppHocoStatus
     */
    public IppHocoStatus getHighStatus();

    /**
     * Returns the verification code as a String, the same type that verifyCodeSend and
     * verifyCodeChange accept.
     */
    public String getVerifyCode();

    /**
     * 获取电源状态
     * @return String
     */
    public String getPowerStatus();

    /**
     * 获取当前时间
     *
     * @return IppDtime
     */
    public IppDtime getTime();

}
