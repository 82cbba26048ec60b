/*
 * Describes one item with its gateway addressing values, type, version, flags and an int id, and
 * toString serializes it to JSON through fastjson. Only getName guards against missing data,
 * returning "" for null or empty; every other getter returns its field as stored. macAddr and mac
 * are separate fields, so setting one does not fill the other.
 */
package com.syvovio.superapp.binddevice.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

public class ZbItemInfo {
    private String name;
    //网关提供的string类型的,就用sn
    private String sn;
    private String uuidValue;

    //MACadd，必传
    private String macAddr;

    private String nodeId;
    //和macAddr一样，默认传macAddr
    private String mac;
    //sn关联协议id
    private int endpoint;

    /**
     * An int, not a boolean, so values other than 0 and 1 are stored as given.
     */
    private int twoWayFlag;
    private String typeId;
    private String version;





    /**
     * The endpoint stays 0 until this is called.
     */
    public void setEndpoint(int endpoint) {
        this.endpoint = endpoint;
    }

    public int getEndpoint() {
        return endpoint;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        // TextUtils.isEmpty covers both null and "", so an item with no name reports "" here and
        // in toString.
        return TextUtils.isEmpty(name) ? "" : name;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeId() {
        return nodeId;
    }


    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public void setTwoWayFlag(int twoWayFlag) {
        this.twoWayFlag = twoWayFlag;
    }

    public int getTwoWayFlag() {
        return twoWayFlag;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setUuidValue(String uuidValue) {
        this.uuidValue = uuidValue;
    }

    public String getUuidValue() {
        return uuidValue;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The is- prefix makes bean tools expose this as the boolean property sucessFlag, with the
     * same spelling as the field.
     */
    public boolean isSucessFlag() {
        return sucessFlag;
    }

    public void setSucessFlag(boolean sucessFlag) {
        this.sucessFlag = sucessFlag;
    }


    //失败成功标记
    private boolean sucessFlag;
    //id，自己添加进去
    private int id;

    public int getId() {
        return id;
    }

    /**
     * The id is set by the caller and defaults to 0; nothing here checks that it is unique.
     */
    public void setId( int id) {
        this.id = id;
    }



    @Override
    public String toString () {
        // fastjson leaves out null values by default, so unset strings are dropped from the
        // output, while name still appears as "" because its getter never returns null.
        return JSONObject.toJSONString(this);
    }
}
