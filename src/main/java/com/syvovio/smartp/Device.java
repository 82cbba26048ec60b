package com.syvovio.smartp;

/**
 * 设备信息，由native层填充后通过DeviceListener回调给上层
 */
public class Device {
    /**
     * 设备sn
     */
    public String sn;
    /**
     * 设备类型，如 TV
     */
    public String type;
    /**
     * 设备名称，sdk内部移除时为 sdklost
     */
    public String name;
}
