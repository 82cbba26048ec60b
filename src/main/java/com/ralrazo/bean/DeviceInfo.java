/*
 * Serializable bean describing one device for discovery, binding and unbinding, filled through its
 * setters and read through its getters. Several getters substitute defaults when a field is null
 * or empty, so callers see "0", "2", "3" or "" while the raw fields keep what was set.
 * getNetPairType works out a pairing type from the defaulted is_new_network and net_mode_code
 * values and from useApConnect, then caches it in mNetPairType. setDm_code trims the code at its
 * first underscore, and toString renders the bean as JSON with fastjson.
 */
package com.ralrazo.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ralrazo.utils.BindTypeCategory;

import java.io.Serializable;
import java.util.List;

/**
 * 满足搜索设备、绑定设备、解绑设备的实体类
 */
public class DeviceInfo implements Serializable {
    private String ssidSupportZH; //是否支持中文
    private String reset_url;
    private String reset_info;
    /**
     * Starts as "" rather than null; getNet_mode_code also maps a later null or empty value to "".
     */
    private String net_mode_code = "";
    private String dm_name; //设备名
    private String sn;
    private String materialCode;
    private String nm_id;
    private String run_model;
    private String dy_name;
    private String dy_code;
    private String dmID;
    private String devModelCode;
    private String dy_big_code;
    private String dyID;
    private String dm_code;
    private String hotspot;
    private String dy_big_name;
    private String dm_des;
    private String onlineStatus;//在离线状态
    private String resetHtml;
    private String offline_pic_url;
    private String online_pic_url;
    private String isbind; //是否已绑定
    private String isbindCard;
    private String diagram_url; //示例圖
    private String net_mode_name; // 網絡類型名稱
    private String status_commond;
    private String is_fault_process;
    private String is_new_network;
    private String configNetworkSeq;
    /**
     * Defaults to "" so an unset discovery method reads as an empty string, not null.
     */
    private String findWay = ""; // 发现设备方式
    private int version_compat; //是否向下兼容
    private boolean isManualConnect; //手动连接WiFi
    private boolean isReset; // 是否是重置进入的
    private int is_integration;
    private int is_encrypt; //是否有加密
    private int bindType; // 绑定类型
    /**
     * Read by getNetPairType only when is_new_network is not "1": true gives pairing type 1, false
     * gives 2.
     */
    private boolean useApConnect;
    /**
     * Cache for getNetPairType, where -1 means not yet computed. No setter resets it, so after the
     * first call, later changes to is_new_network, net_mode_code or useApConnect do not change the
     * returned value.
     */
    private int mNetPairType = -1;
    /**
     * The setter stores the caller's list itself, so later changes to that list show through the
     * getter.
     */
    private List<String> bindUserids; //绑定过该设备的所有userid
    private String masterCid;
    private String devPic;

    /**
     * Returns the cached value when present; otherwise it computes 1, 2, 3 or 4 and stores it.
     * Example: is_new_network "1" with net_mode_code "kl4" gives 3, and with "sof2" gives 1. An
     * unset is_new_network reads as "2", so the result is 1 if useApConnect is true, else 2.
     */
    public int getNetPairType() {
        if (mNetPairType != -1) return mNetPairType;
        // Compares through the getter, so a null or empty is_new_network counts as "2" and takes
        // the else branch.
        if ("1".equals(getIs_new_network())) {
            // Enum.valueOf throws IllegalArgumentException for any code that is not a constant
            // name, including the empty string getNet_mode_code() returns when unset; such codes
            // get the same value as the default case, which covers the other valid constants.
            try {
                switch (BindTypeCategory.valueOf(getNet_mode_code())) {
                    case newac:
                    case sof:
                    case sof2:
                    case sof3:
                        mNetPairType = 1;
                        break;
                    case kl4:
                        mNetPairType = 3;
                        break;
                    default:
                        mNetPairType = 4;
                }
            } catch (IllegalArgumentException e) {
                mNetPairType = 4;
            }
        } else {
            // Reached for every is_new_network value other than "1"; only the connection flag
            // decides between 1 and 2 here.
            if (isUseApConnect()) {
                mNetPairType = 1;
            } else {
                mNetPairType = 2;
            }
        }
        return mNetPairType;
    }

    public String getFindWay() {
        return findWay;
    }

    public void setFindWay(String findWay) {
        this.findWay = findWay;
    }

    public int getVersion_compat() {
        return version_compat;
    }

    public void setVersion_compat(int version_compat) {
        this.version_compat = version_compat;
    }

    public boolean isUseApConnect() {
        return useApConnect;
    }

    public void setUseApConnect(boolean useApConnect) {
        this.useApConnect = useApConnect;
    }

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public String getSsidSupportZH() {
        // Null or empty becomes "0"; any other value is returned unchanged.
        return TextUtils.isEmpty(ssidSupportZH) ? "0" : ssidSupportZH;
    }

    public void setSsidSupportZH(String ssidSupportZH) {
        this.ssidSupportZH = ssidSupportZH;
    }

    public String getIsbindCard() {
        return isbindCard;
    }

    public void setIsbindCard(String isbindCard) {
        this.isbindCard = isbindCard;
    }

    public String getDiagram_url() {
        // Only null is replaced; an empty string is returned as it was set.
        return diagram_url == null ? "" : diagram_url;
    }

    public void setDiagram_url(String diagram_url) {
        this.diagram_url = diagram_url;
    }

    public String getNet_mode_name() {
        return net_mode_name;
    }

    public void setNet_mode_name(String net_mode_name) {
        this.net_mode_name = net_mode_name;
    }

    public String getIs_new_network() {
        // Null or empty reads as "2", which sends getNetPairType down the useApConnect branch, as
        // any value other than "1" does.
        return TextUtils.isEmpty(is_new_network) ? "2" : is_new_network;
    }

    public void setIs_new_network(String is_new_network) {
        this.is_new_network = is_new_network;
    }

    public String getDy_code() {
        return dy_code;
    }

    public void setDy_code(String dy_code) {
        this.dy_code = dy_code;
    }

    public String getHotspot() {
        return hotspot;
    }

    public void setHotspot(String hotspot) {
        this.hotspot = hotspot;
    }

    public String getOffline_pic_url() {
        return offline_pic_url;
    }

    public void setOffline_pic_url(String offline_pic_url) {
        this.offline_pic_url = offline_pic_url;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getIsbind() {
        return isbind;
    }

    public void setIsbind(String isbind) {
        this.isbind = isbind;
    }

    public String getDy_big_code() {
        // Null and empty both come back as "".
        return TextUtils.isEmpty(dy_big_code) ? "" : dy_big_code;
    }

    public void setDy_big_code(String dy_big_code) {
        this.dy_big_code = dy_big_code;
    }

    public String getDmID() {
        return dmID;
    }

    public void setDmID(String dmID) {
        this.dmID = dmID;
    }

    public String getDm_des() {
        return dm_des;
    }

    public void setDm_des(String dm_des) {
        this.dm_des = dm_des;
    }

    public String getDy_big_name() {
        return dy_big_name;
    }

    public void setDy_big_name(String dy_big_name) {
        this.dy_big_name = dy_big_name;
    }

    public String getReset_info() {
        return reset_info;
    }

    public void setReset_info(String reset_info) {
        this.reset_info = reset_info;
    }

    public String getResetHtml() {
        return resetHtml;
    }

    public void setResetHtml(String resetHtml) {
        this.resetHtml = resetHtml;
    }

    public int getIs_integration() {
        return is_integration;
    }

    public void setIs_integration(int is_integration) {
        this.is_integration = is_integration;
    }

    public String getOnline_pic_url() {
        return online_pic_url;
    }

    public void setOnline_pic_url(String online_pic_url) {
        this.online_pic_url = online_pic_url;
    }

    public String getRun_model() {
        return run_model;
    }

    public void setRun_model(String run_model) {
        this.run_model = run_model;
    }

    public String getReset_url() {
        return reset_url;
    }

    public void setReset_url(String reset_url) {
        this.reset_url = reset_url;
    }

    public String getNm_id() {
        return nm_id;
    }

    public void setNm_id(String nm_id) {
        this.nm_id = nm_id;
    }

    public String getNet_mode_code() {
        // Never returns null; null becomes "". Note that valueOf("") in getNetPairType still
        // throws, and getNetPairType handles it.
        return TextUtils.isEmpty(net_mode_code) ? "" : net_mode_code;
    }

    /**
     * Stores the value as given, null included; only the getter substitutes "".
     */
    public void setNet_mode_code(String net_mode_code) {
        this.net_mode_code = net_mode_code;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDm_name() {
        return dm_name;
    }

    public void setDm_name(String dm_name) {
        this.dm_name = dm_name;
    }

    public String getDyID() {
        return dyID;
    }

    public void setDyID(String dyID) {
        this.dyID = dyID;
    }

    public String getDy_name() {
        return dy_name;
    }

    public void setDy_name(String dy_name) {
        this.dy_name = dy_name;
    }

    public String getIs_fault_process() {
        return is_fault_process;
    }

    public void setIs_fault_process(String is_fault_process) {
        this.is_fault_process = is_fault_process;
    }

    public String getDevModelCode() {
        return devModelCode;
    }

    public void setDevModelCode(String devModelCode) {
        this.devModelCode = devModelCode;
    }

    public String getMaterialCode() {
        return materialCode;
    }

    public void setMaterialCode(String materialCode) {
        this.materialCode = materialCode;
    }

    public int getIs_encrypt() {
        return is_encrypt;
    }

    public void setIs_encrypt(int is_encrypt) {
        this.is_encrypt = is_encrypt;
    }

    public String getStatus_commond() {
        return status_commond;
    }

    public void setStatus_commond(String status_commond) {
        this.status_commond = status_commond;
    }

    public String getDm_code() {
        return dm_code;
    }

    public void setDm_code(String dm_code) {
        // Keeps only the text before the first underscore. For example, "AB_12_3" is stored as
        // "AB" and "_x" as "". A code with no underscore, or a null or empty one, is stored
        // unchanged.
        this.dm_code = TextUtils.isEmpty(dm_code) || !dm_code.contains("_") ? dm_code : dm_code.substring(0, dm_code.indexOf("_"));
    }

    public List<String> getBindUserids() {
        return bindUserids;
    }

    public void setBindUserids(List<String> bindUserids) {
        this.bindUserids = bindUserids;
    }

    public boolean isManualConnect() {
        return isManualConnect;
    }

    public void setManualConnect(boolean manualConnect) {
        isManualConnect = manualConnect;
    }

    public boolean isReset() {
        return isReset;
    }

    public void setReset(boolean reset) {
        isReset = reset;
    }

    public String getConfigNetworkSeq() {
        // Null or empty reads as "3".
        return TextUtils.isEmpty(configNetworkSeq) ? "3" : configNetworkSeq;
    }

    public void setConfigNetworkSeq(String configNetworkSeq) {
        this.configNetworkSeq = configNetworkSeq;
    }

    public String getDevPic() {
        // Null reads as "" so callers can use the result without a null check.
        return devPic == null ? "" : devPic;
    }

    public void setDevPic(String devPic) {
        this.devPic = devPic;
    }

    public String getMasterCid() {
        return masterCid;
    }

    public void setMasterCid(String masterCid) {
        this.masterCid = masterCid;
    }

    @Override
    public String toString() {
        // fastjson serializes through the public getters, so the JSON holds the defaulted values
        // rather than the raw fields. Building it also calls getNetPairType, which fills the
        // mNetPairType cache as a side effect.
        return JSONObject.toJSONString(this);
    }
}
