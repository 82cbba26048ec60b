/*
 * Request for a device group's remote switch; msgtype "getGroupSwitch", other fields null.
 */
package com.pelmevia.device.ac.data.requestobject;

/**
 * 获取设备组远程组开关
 */
public class RequestGroupSwitch {
    public String msgtype = "getGroupSwitch";
    public String from;
    public String target;
    public String devtype;
}
