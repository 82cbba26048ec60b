/*
 * Describes one household device: category, serial, name, two MAC fields, a UUID value, online
 * state, room name and a list selection flag. checked is list state stored alongside the device
 * data. toString renders the object as JSON through fastjson, which reads the getters, so its
 * output includes checked and uses the key onlineState from getOnlineState.
 */
package com.syvovio.superapp.binddevice.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * @Description: 家庭设备，来自H5传来的familyDevs
 */
public class FamilyDevInfo {
    //品类id，如 GATEWAY、HW-ZFQ、TV
    private String categoryid;

    private String sn;

    //设备名称
    private String name;

    private String mac;

    //电视等设备的MAC地址
    private String macAddr;

    private String uuidValue;

    //在线状态
    private boolean onlineState;

    //所在房间名称
    private String roomName;

    //列表中是否选中
    private boolean checked;

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    /**
     * macAddr is kept apart from mac; each has its own accessor and neither is derived from the
     * other.
     */
    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setUuidValue(String uuidValue) {
        this.uuidValue = uuidValue;
    }

    public String getUuidValue() {
        return uuidValue;
    }

    public void setOnlineState(boolean onlineState) {
        this.onlineState = onlineState;
    }

    /**
     * Named with get rather than is, yet bean-style readers still see the property onlineState.
     */
    public boolean getOnlineState() {
        return onlineState;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomName() {
        return roomName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return JSONObject.toJSONString(this);
    }
}
