package com.syvovio.ippctrl;

/**
 * 各类设备的公共功能
 */
public interface ICommFunSets {

    /**
     * 获取电源模式
     */
    public int getPowerMode();

    /**
     * 设置电源模式
     */
    public boolean setPowerMode(int powerMode);

    /**
     * 判断功能是否可用
     */
    public boolean isFunctionEnable(long functionID, long mcurentSub);
}
