/*
 * Declares refrigerator controls on top of ICommFunSets. It covers off-peak and peak time windows,
 * and target temperatures for the variable, cold and freezer zones. It also covers Wi-Fi
 * credentials, an activation code, a bit-flag work mode, and read-only sensor and door readings.
 * Setters return a boolean and most getters return an int.
 */
package com.syvovio.ippctrl;

/**
 * Time windows are set with a type and value pair, but only the off-peak window can be read back,
 * because the peak setters have no getters here. Work mode and door status are documented as bit
 * fields using bit 0 and bit 1. getWorkMode takes an index, and getDoorStatus returns an int array
 * whose elements each hold door bits.
 */
public interface IFridgeFunSets extends ICommFunSets{

    /**
     * 设置冰箱低谷时间
     *
     * @param type, value
     * @return boolean
     */
    public boolean setLowTimeStart(int type, int value);

    /**
     * 设置冰箱低谷时间
     *
     * @param type, value
     * @return boolean
     */
    public boolean setLowTimeEnd(int type, int value);

    /**
     * 获取冰箱低谷时间
     *
     */
    public int getLowTimeStart();

    /**
     * 获取冰箱低谷时间
     *
     */
    public int getLowTimeEnd();

    /**
     * 设置高峰开始时间
     *
     */
    public boolean setHighTimeStart(int type, int value);

    /**
     * 设置高峰结束时间
     *
     */
    public boolean setHighTimeEnd(int type, int value);

    /**
     * 设置冰箱工作模式（bit0：强力模式； bit1： 除菌模式；）
     *
     * @param index value
     * @return boolean
     */
    public boolean setWorkMode(int index, int value);

    /**
     * 设置变温温度
     *
     * @param value
     * @return boolean
     */
    public boolean setVariableTemprature(int value);

    /**
     * 设置冷藏温度
     *
     * @param value
     * @return boolean
     */
    public boolean setColdTemprature(int value);

    /**
     * 设置冷冻温度
     *
     * @param value
     * @return boolean
     */
    public boolean setFreezeTemprature(int value);

    /**
     * 获取变温温度
     *
     */
    public int getVariableTemprature();

    /**
     * 获取冷藏温度
     *
     */
    public int getColdTemprature();

    /**
     * 获取冷冻温度
     *
     */
    public int getFreezeTemprature();

    /**
     * 获取冷冻1，冷冻2温度
     *
     */
    public int getSensorFreezeTemprature();

    /**
     * 获取冷藏1，冷藏2温度
     *
     */
    public int getSensorColdTemprature();

    /**
     * 获取变温1，变温2温度
     *
     */
    public int getSensorVariableTemprature();

    /**
     * 获取冰箱室内温度
     *
     */
    public int getIndoorTemprature();

    /**
     * 设置WIFI账号
     *
     * @param ssid
     * @return boolean
     */
    public boolean setWIFISSID(String ssid);

    /**
     * 设置WIFI密码
     *
     * @param password
     * @return boolean
     */
    public boolean setWIFIPASSWORD(String password);

    /**
     * 激活码
     *
     * @param activeCode
     * @return boolean
     */
    public boolean setACTIVECODE(String activeCode);

    /**
     * 获取冰箱工作模式（bit0：强力模式； bit1： 除菌模式；）
     *
     */
    public int getWorkMode(int index);

    /**
     * 冰箱门状态（bit0：A门状态； bit1：B门状态；）
     * 冰箱门状态（bit0：C门状态； bit1：D门状态；）（发送为Int数组）
     *
     */
    public int[] getDoorStatus();

}
