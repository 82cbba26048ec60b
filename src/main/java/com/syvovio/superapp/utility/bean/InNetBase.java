/*
 * Collects the metrics of one network setup run in a single mutable object and renders them as
 * JSON through toString. Callers fill it step by step: plain setters record versions, times,
 * results, device and location details, while the count methods only ever add one, so one instance
 * must live through the whole run for the counts to mean anything. App version, user phone and
 * cid, and phone model and system are not stored but read from AppInfo, UserCenter and AppUtil
 * each time their getters run, including during serialization.
 */
package com.syvovio.superapp.utility.bean;

import com.alibaba.fastjson.JSONObject;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.AppInfo;
import com.syvovio.superapp.utility.AppUtil;

public class InNetBase {

    private String wifiVersion;
    private String wifiModule;
    private String networkVersion;
    private int networkDuration;
    /**
     * The result fields addRouter, deviceReset, findDeviceResult and connectRouterResult start at
     * -1 and keep it until their setter runs, so -1 marks a step never reported, apart from a
     * reported 0.
     */
    private int addRouter = -1;
    private String networkStarttime;
    private String networkEndtime;
    private String code;
    private int addRouterCount;
    private int deviceResetCount;
    private int deviceReset = -1;
    private int findDeviceCount;
    private int findDeviceResult = -1;
    private int connectRouterCount;
    private int connectRouterDuration;
    private int connectRouterResult = -1;
    /**
     * Empty until setWifiChannel is called; after that it holds only "5G" or "2.4G".
     */
    private String wifiChannel = "";
    private int bindDeviceCount;
    private String chip;
    private String appType = "1";
    private int ssidSupportZh;
    private int configNetworkSeq;
    private int innetWorkCount;
    private String realConfigSeq;

    private String city;
    private String district;
    private String province;
    private String sn;
    private String devModel;
    private String devCategory;
    private int networkState;

    public void setFindDeviceResult(int findDeviceResult) {
        this.findDeviceResult = findDeviceResult;
    }

    public int getFindDeviceResult() {
        return findDeviceResult;
    }

    /**
     * Takes a flag rather than a string: true stores "5G", false stores "2.4G".
     */
    public void setWifiChannel(boolean is5g) {
        wifiChannel = is5g ? "5G" : "2.4G";
    }

    public String getWifiChannel() {
        return wifiChannel;
    }

    /**
     * Has no backing field, so the serialized JSON always carries infoChannel "app".
     */
    public String getInfoChannel() {
        return "app";
    }

    /**
     * Can only raise networkState from its default 0 to 1; nothing in this class sets it back.
     */
    public void setNetworkState() {
        networkState = 1;
    }

    public int getNetworkState() {
        return networkState;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public String getChip() {
        return chip;
    }

    public void setChip(String chip) {
        this.chip = chip;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public String getDevModel() {
        return devModel;
    }

    public void setDevCategory(String devCategory) {
        this.devCategory = devCategory;
    }

    public String getDevCategory() {
        return devCategory;
    }

    public void setSsidSupportZh(int ssidSupportZh) {
        this.ssidSupportZh = ssidSupportZh;
    }

    public int getSsidSupportZh() {
        return ssidSupportZh;
    }

    public void setConfigNetworkSeq(int configNetworkSeq) {
        this.configNetworkSeq = configNetworkSeq;
    }

    public int getConfigNetworkSeq() {
        return configNetworkSeq;
    }

    public void setWifiVersion(String wifiVersion) {
        this.wifiVersion = wifiVersion;
    }

    public String getWifiVersion() {
        return wifiVersion;
    }

    public void setWifiModule(String wifiModule) {
        this.wifiModule = wifiModule;
    }

    public String getWifiModule() {
        return wifiModule;
    }

    public void setNetworkVersion(String networkVersion) {
        this.networkVersion = networkVersion;
    }

    public String getNetworkVersion() {
        return networkVersion;
    }

    public void setNetworkDuration(int networkDuration) {
        this.networkDuration = networkDuration;
    }

    public int getNetworkDuration() {
        return networkDuration;
    }

    public void setAddRouter(int addRouter) {
        this.addRouter = addRouter;
    }

    public int getAddRouter() {
        return addRouter;
    }

    public void setNetworkStarttime(String networkStarttime) {
        this.networkStarttime = networkStarttime;
    }

    public String getNetworkStarttime() {
        return networkStarttime;
    }

    public void setNetworkEndtime(String networkEndtime) {
        this.networkEndtime = networkEndtime;
    }

    public String getNetworkEndtime() {
        return networkEndtime;
    }

    /**
     * This getter and the next four have no backing field; each call asks AppInfo, UserCenter or
     * AppUtil anew, so the JSON shows their values at serialization time, not when the run began.
     */
    public String getAppVersion() {
        return AppInfo.getVersionName();
    }

    public String getPhonenum() {
        return UserCenter.getInstance().getUserInfo().getPhone();
    }

    public String getCid() {
        return UserCenter.getInstance().getUserInfo().getCid();
    }

    public String getPhoneModel() {
        return AppUtil.getPhoneMarketName();
    }

    /**
     * Keeps the text before the first space of the system version, e.g. "Android 12" gives
     * "Android"; a string with no space comes back whole, and one starting with a space gives an
     * empty string.
     */
    public String getPhoneSystem() {
        String system = getSystemVersion();
        String[] split = system.split(" ");
        return split[0];
    }

    public String getSystemVersion() {
        return AppUtil.getPhoneSystemVersion();
    }

    public void setCode(String code){
        this.code = code;
    }

    public String getCode(){
        return code;
    }

    // Increments the counter; takes no value.
    public void setAddRouterCount() {
        addRouterCount += 1;
    }

    public int getAddRouterCount() {
        return addRouterCount;
    }

    /**
     * This method, addFindDeviceCount and addInnetWorkCount add one per call and never reset, so
     * reusing an instance for a second run carries the old counts over.
     */
    public void addDeviceResetCount() {
        deviceResetCount += 1;
    }

    public int getDeviceResetCount() {
        return deviceResetCount;
    }

    public void setDeviceReset(int deviceReset) {
        this.deviceReset = deviceReset;
    }

    public int getDeviceReset() {
        return deviceReset;
    }

    public void addFindDeviceCount() {
        findDeviceCount += 1;
    }

    /**
     * Overwrites whatever addFindDeviceCount has accumulated so far.
     */
    public void setFindDeviceCount(int findDeviceCount) {
        this.findDeviceCount = findDeviceCount;
    }

    public int getFindDeviceCount() {
        return findDeviceCount;
    }

    public void addInnetWorkCount() {
        innetWorkCount += 1;
    }

    public int getInnetWorkCount() {
        return innetWorkCount;
    }

    /**
     * Unlike the other counts, connectRouterCount is only ever set whole from outside.
     */
    public void setConnectRouterCount(int connectRouterCount) {
        this.connectRouterCount = connectRouterCount;
    }

    public int getConnectRouterCount() {
        return connectRouterCount;
    }

    public void setConnectRouterDuration(int connectRouterDuration) {
        this.connectRouterDuration = connectRouterDuration;
    }

    public int getConnectRouterDuration() {
        return connectRouterDuration;
    }

    public void setConnectRouterResult(int connectRouterResult) {
        this.connectRouterResult = connectRouterResult;
    }

    public int getConnectRouterResult() {
        return connectRouterResult;
    }

    /**
     * Despite the name it stores 1 rather than adding, so any number of calls leaves the count at
     * 1.
     */
    public void setBindDeviceCount() {
        bindDeviceCount = 1;
    }

    public int getBindDeviceCount() {
        return bindDeviceCount;
    }

    public void setRealConfigSeq(String realConfigSeq) {
        this.realConfigSeq = realConfigSeq;
    }

    public String getRealConfigSeq() {
        return realConfigSeq;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    @Override
    public String toString() {
        // fastjson builds the JSON from the public getters, so derived values such as infoChannel,
        // appVersion and phonenum are included and computed during this call.
        return JSONObject.toJSONString(this);
    }
}
