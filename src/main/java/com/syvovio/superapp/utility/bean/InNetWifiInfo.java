/*
 * Holds one Wi-Fi network's SSID, password, MAC, encryption type, sign and netId, and writes them
 * as JSON in toString.
 */
package com.syvovio.superapp.utility.bean;

import com.alibaba.fastjson.JSONObject;

public class InNetWifiInfo {
    private String mac;
    private String ssid;
    private String pwd;
    private String encryptType;
    private int sign;
    private int netId;

    /**
     * Strings start empty rather than null and netId starts at -1, so getters return no null until
     * a setter is given one; sign stays at 0.
     */
    public InNetWifiInfo() {
        this.mac = "";
        this.ssid = "";
        this.pwd = "";
        this.encryptType = "";
        this.netId = -1;
    }

    /**
     * Sets five fields in one call but leaves sign untouched, so a sign set earlier survives.
     */
    public void setWifiInfo(String ssid, String pwd, String mac, String encryptType, int netId) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.mac = mac;
        this.encryptType = encryptType;
        this.netId = netId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPwd() {
        return pwd;
    }

    public void setEncryptType(String encryptType) {
        this.encryptType = encryptType;
    }

    public String getEncryptType() {
        return encryptType;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public int getSign() {
        return sign;
    }

    public void setNetId(int netId) {
        this.netId = netId;
    }

    public int getNetId() {
        return netId;
    }

    @Override
    public String toString() {
        return JSONObject.toJSONString(this);
    }
}
