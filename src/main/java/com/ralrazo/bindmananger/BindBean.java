/*
 * Mutable holder with no logic of its own, carrying what one network-configuration attempt needs.
 * It records whether binding follows, the target and local SSIDs, whether a password is required,
 * the configuration mode, a network id, and the request type and device category.
 * DeviceBindMananger.getParam hands out the instance the configuration controller supplies.
 */
package com.ralrazo.bindmananger;

import com.elvalio.net.bean.RequestType;
import com.pelmevia.device.DeviceCategory;

//配网方式和相对应的SSID
public class BindBean {

    private boolean needBind;
    private String SSID;
    //本地网络标识
    private String LOCALSSID;
    private boolean hasPassword; //是否需要密码
    private boolean isOptimizeFlag;
    private String configType; //配网方式
    /**
     * Primitive, so it reads 0 until set; no value is reserved to mean unset.
     */
    private int netID;
    private RequestType requestType; //不同型号，不同请求的标识
    /**
     * Null until set; DeviceBindMananger.switchRequestType maps a category to a RequestType.
     */
    private DeviceCategory deviceCategory;

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getLOCALSSID() {
        return LOCALSSID;
    }

    public void setLOCALSSID(String LOCALSSID) {
        this.LOCALSSID = LOCALSSID;
    }

    public boolean isNeedBind() {
        return needBind;
    }

    public void setNeedBind(boolean needBind) {
        this.needBind = needBind;
    }

    public boolean isHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public boolean isOptimizeFlag() {
        return isOptimizeFlag;
    }

    public void setOptimizeFlag(boolean optimizeFlag) {
        isOptimizeFlag = optimizeFlag;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public int getNetID() {
        return netID;
    }

    public void setNetID(int netID) {
        this.netID = netID;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public DeviceCategory getDeviceCategory() {
        return deviceCategory;
    }

    public void setDeviceCategory(DeviceCategory deviceCategory) {
        this.deviceCategory = deviceCategory;
    }
}
