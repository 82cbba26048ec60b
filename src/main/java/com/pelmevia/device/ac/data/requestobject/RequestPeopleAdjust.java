/*
 * People-count request with msgtype "peopleadjust"; from, target and devtype start null.
 */
package com.pelmevia.device.ac.data.requestobject;

/**
 * 人数统计请求
 */
public class RequestPeopleAdjust {

    public String msgtype = "peopleadjust";
    public String from;
    public String target;
    public String devtype;
}
