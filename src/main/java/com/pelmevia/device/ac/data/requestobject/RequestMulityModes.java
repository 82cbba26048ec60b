/*
 * Request for multi-mode state; msgtype "getMulityModes", other fields start null.
 */
package com.pelmevia.device.ac.data.requestobject;

/**
 * 获取多模式状态的请求
 */
public class RequestMulityModes {

    public String msgtype = "getMulityModes";
    public String from;
    public String target;
    public String devtype;
}
