package com.syvovio.superapp.binddevice.activity.tvbind.utils;

/**
 * Reports a TV found during discovery.
 */
public interface TvCallBackFind {
    /**
     * TV设备发现
     *
     * @param devName 设备名称
     * @param mac     MAC地址
     * @param isOnline 设备状态
     */
    void onDevFind(String devName, String mac, boolean isOnline);
}
