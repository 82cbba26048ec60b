package com.pelmevia.device.ac.data.deviceupgrade;

/**
 * 设备升级模阐述类
 */
public class DeviceUpdateObject {
    //产品标识
    public String deviceType;
    //软件版本号
    public String softVersion;
    //硬件版本号
    public String hardVersion;
    //产品名称
    public String deviceModel;
    //操作系统类型 0 表示安卓系统 1 表示IOS 系统
    public String platform;
    //uuid
    public String serialNumber;
    //包名
    public String pkgName;
    //芯片类型
    public int socType=-1;
}
