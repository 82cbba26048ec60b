/*
 * Describes a device entry as a gateway sees it, and can be attached to CateDevInfo through
 * setBtDto. All fields are set through setters with no checks. keyNumber starts at 1, not 0. The
 * icon and cueIcon fields sit at the end of the class but work like the rest. toString serializes
 * every getter-exposed property to JSON with fastjson.
 */
package com.syvovio.superapp.binddevice.bean;

import com.alibaba.fastjson.JSONObject;

public class Children {
    //网关名称
    private String gatewayName;
    //提示信息
    private String cueMsg;
    //芯片id，也就是品类id
    private String typeId;

    //设备需要的sn
    private String sn;
    //设备品类名称
    private String name;
    //设备图标
    private String devIcon;
    //品类id
    private int id;
    //网关id
    private String comId;

    //键的数量
    private int keyNumber = 1;

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public void setCueMsg(String cueMsg) {
        this.cueMsg = cueMsg;
    }

    public String getCueMsg() {
        return cueMsg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * icon and devIcon are separate fields, so setting one leaves the other unchanged.
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setDevIcon(String devIcon) {
        this.devIcon = devIcon;
    }

    public String getDevIcon() {
        return devIcon;
    }

    /**
     * typeId is a String, while id is an int, so the two cannot be compared directly.
     */
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setComId(String comId) {
        this.comId = comId;
    }

    public String getComId() {
        return comId;
    }

    public void setCueIcon(String cueIcon) {
        this.cueIcon = cueIcon;
    }

    public String getCueIcon() {
        return cueIcon;
    }

    /**
     * Replaces the default of 1 with no range check, so 0 or negative counts are stored as given.
     */
    public void setKeyNumber(int keyNumber) {
        this.keyNumber = keyNumber;
    }

    public int getKeyNumber() {
        return keyNumber;
    }

    @Override
    public String toString() {
        // Because fastjson reads getters, the output includes icon and cueIcon even though their
        // fields are declared after this method.
        return JSONObject.toJSONString(this);
    }


    private String icon;
    private String cueIcon;
}
