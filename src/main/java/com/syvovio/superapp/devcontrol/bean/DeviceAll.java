/*
 * One entry of a device list, kept as plain fields that are close to Device's but have other names
 * (devid, model, nick, category). Values are kept raw: status stays a string and isIntegration
 * stays an int. Every caller must therefore interpret them itself, and nothing here maps them to
 * Device's types.
 */
package com.syvovio.superapp.devcontrol.bean;

/**
 * @Description: MQTT设备列表中的一个设备
 */
public class DeviceAll {
    private String sn;

    //设备id
    private String devid;

    private String secret;

    private String mac;

    private String soc;

    private String network;

    //设备型号
    private String model;

    //在线状态 1在线
    private String status;

    //是否是复合模块 1是 0否
    private int isIntegration;

    //设备状态查询命令
    private String statusCommond;

    //设备昵称
    private String nick;

    //品类，如 AIRCONDITION、FRIDGE
    private String category;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public String getDevid() {
        return devid;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public void setSoc(String soc) {
        this.soc = soc;
    }

    public String getSoc() {
        return soc;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getNetwork() {
        return network;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returned unconverted; going by the field comment, a caller must compare it with the string
     * "1" to test for online.
     */
    public String getStatus() {
        return status;
    }

    public void setIsIntegration(int isIntegration) {
        this.isIntegration = isIntegration;
    }

    /**
     * Raw int, unlike Device.isIntegration, which maps it to a boolean.
     */
    public int getIsIntegration() {
        return isIntegration;
    }

    public void setStatusCommond(String statusCommond) {
        this.statusCommond = statusCommond;
    }

    public String getStatusCommond() {
        return statusCommond;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getNick() {
        return nick;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * A free string; nothing here turns it into a DeviceCategory.
     */
    public String getCategory() {
        return category;
    }
}
