package com.syvovio.superapp.binddevice.activity.tvbind.utils;

/**
 * Marks a TV, found by MAC, as online.
 */
public interface TvCallBackOnline {
    /**
     * 改变TV设备的在线状态
     *
     * @param mac MAC地址
     */
    void setOnline(String mac);
}
