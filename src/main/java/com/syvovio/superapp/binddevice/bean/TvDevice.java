/*
 * Plain bean for a TV's network addresses, name and an int abilities value, with toString
 * rendering it as JSON through fastjson. The accessors carry an M prefix, as in getMIp, and
 * fastjson takes property names from getters, so the JSON keys come from those accessor names and
 * not from the field names.
 */
package com.syvovio.superapp.binddevice.bean;

import com.alibaba.fastjson.JSON;

public class TvDevice {

    private int mAbilities;
    private String mBtMac;
    private String mIp;
    private String mMac;
    private String mP2pAddress;
    private String mTvName;

    /**
     * Starts with a fixed non-empty value, so getSn returns it unless setSn replaces it.
     */
    private String sn = "D7B902194300V6340301010T";

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setMAbilities(int mAbilities) {
        this.mAbilities = mAbilities;
    }

    public int getMAbilities() {
        return mAbilities;
    }

    public void setMBtMac(String mBtMac) {
        this.mBtMac = mBtMac;
    }

    public String getMBtMac() {
        return mBtMac;
    }

    public void setMIp(String mIp) {
        this.mIp = mIp;
    }

    public String getMIp() {
        return mIp;
    }

    public void setMMac(String mMac) {
        this.mMac = mMac;
    }

    public String getMMac() {
        return mMac;
    }

    public void setMP2pAddress(String mP2pAddress) {
        this.mP2pAddress = mP2pAddress;
    }

    public String getMP2pAddress() {
        return mP2pAddress;
    }

    public void setMTvName(String mTvName) {
        this.mTvName = mTvName;
    }

    public String getMTvName() {
        return mTvName;
    }

    @Override
    public String toString() {
        // Serializes through the getters, so sn appears with its default value even on an object
        // where no setter was called.
        return JSON.toJSONString(this);
    }
}
