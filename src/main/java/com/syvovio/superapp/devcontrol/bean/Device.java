/*
 * Holds one controlled device as a mutable bean filled through setters: its identifiers, secret,
 * network data, model, online flag, display name, category and UI key. Two getters do not return
 * the field as stored. isIntegration turns the int flag into a boolean, and getType never returns
 * null because it falls back to BIG_CATEGORY. The name is read back through getmName, not getName.
 * Both id and deviceID are kept, each with its own accessor pair, and nothing here links one to
 * the other.
 */
package com.syvovio.superapp.devcontrol.bean;

import com.pelmevia.device.DeviceCategory;

/**
 * @Description: 设备实体，来自MQTT设备列表或H5传来的控制设备信息
 */
public class Device {
    private String id;

    private String sn;

    //设备id
    private String deviceID;

    private String secret;

    private String mac;

    private String soc;

    private String network;

    //设备型号
    private String acmodel;

    //是否在线
    private boolean onLine;

    //是否是复合模块 1是 0否
    private int isIntegration;

    //设备状态查询命令
    private String statusCommond;

    //设备名称
    private String name;

    //品类id
    private String categoryId;

    //物料编码
    private String materialCode;

    //品类名称，如空调
    private String deviceTypeName;

    private String uuidValue;

    //UI包的key
    private String uiKey;

    //设备类型。H5控制信息里的type是UI标识，不是设备类型，所以字段不叫type
    private DeviceCategory deviceCategory;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceID() {
        return deviceID;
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

    public void setAcmodel(String acmodel) {
        this.acmodel = acmodel;
    }

    public String getAcmodel() {
        return acmodel;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public boolean isOnLine() {
        return onLine;
    }

    /**
     * Stores the raw int; the boolean view of it comes from isIntegration below.
     */
    public void setIsIntegration(int isIntegration) {
        this.isIntegration = isIntegration;
    }

    /**
     * Only exactly 1 counts as true; 0, 2 or -1 all give false.
     */
    public boolean isIntegration() {
        return isIntegration == 1;
    }

    public void setStatusCommond(String statusCommond) {
        this.statusCommond = statusCommond;
    }

    public String getStatusCommond() {
        return statusCommond;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The getter for name is getmName, so code looking for a getName accessor will not find one.
     */
    public String getmName() {
        return name;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setMaterialCode(String materialCode) {
        this.materialCode = materialCode;
    }

    public String getMaterialCode() {
        return materialCode;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public void setUuidValue(String uuidValue) {
        this.uuidValue = uuidValue;
    }

    public String getUuidValue() {
        return uuidValue;
    }

    public void setUiKey(String uiKey) {
        this.uiKey = uiKey;
    }

    public String getUiKey() {
        return uiKey;
    }

    /**
     * The setter and getter are named for type but work on deviceCategory; passing null brings
     * back the fallback in getType.
     */
    public void setType(DeviceCategory type) {
        this.deviceCategory = type;
    }

    //未设置（或解析不出）时按大品类处理
    public DeviceCategory getType() {
        return deviceCategory == null ? DeviceCategory.BIG_CATEGORY : deviceCategory;
    }
}
