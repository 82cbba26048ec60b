/*
 * Serializable bean that holds one device model and its network-pairing setup, mostly as plain
 * fields with getter and setter pairs. Several getters replace missing values with defaults, so
 * callers get "", "0", "2" or "3" rather than null. getNetPairType derives a pairing type from
 * is_new_network, from net_mode_code via BindTypeCategory, and from the AP-connect flag, then
 * caches the result. getDm_name and setDm_code clean their strings, and toString renders the bean
 * as JSON with fastjson.
 */
package com.pelmevia.device;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

public class DeviceInfo implements Serializable {

    private String reset_url;
    private String reset_info;
    private int is_integration;
    private String configNetworkSeq;
    private String resetHtml;
    private String status_commond;

    private String nm_id;
    /**
     * Starts empty, but setNet_mode_code may store null; the getter turns null back into "".
     */
    private String net_mode_code = "";
    private String net_mode_name;
    private String run_model;
    private String devPic;
    private String materialCode;
    private int deviceType;
    /**
     * -1 means the pairing type has not been computed yet; the first call to getNetPairType
     * replaces it.
     */
    private int mNetPairType = -1;
    private String diagram_url;
    private String dm_name;

    private String is_new_network;
    private String hotspot;
    private String ssidSupportZH;
    private String onlineStatus;
    private String masterCid;

    private List<String> bindUserids;
    private String isbind;
    private String isbindCard;

    private String devModelCode;
    private int bindType;

    /**
     * Defaults to true until setSmart changes it.
     */
    private boolean isSmart = true;


    private boolean isReset;


    private boolean hasHomeAppliance;


    private String dmID;
    private int is_encrypt;

    private String dy_big_name;
    private String dy_big_code;

    private String dy_code;
    private String dy_name;
    private String sn;


    private String dyID;

    private String offline_pic_url;
    private String online_pic_url;

    private String dm_des;


    /**
     * Empty rather than null until it is set.
     */
    private String findWay = "";
    private String is_fault_process;
    private String dm_code;
    private boolean isManualConnect;

    private boolean useApConnect;
    private int version_compat;

    /**
     * True only when deviceType is exactly 3.
     */
    public boolean isSingleBle() {
        return deviceType == 3;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getNet_mode_code() {
        // TextUtils.isEmpty treats null and "" alike, so this never returns null.
        return TextUtils.isEmpty(net_mode_code) ? "" : net_mode_code;
    }

    public void setNet_mode_code(String net_mode_code) {
        this.net_mode_code = net_mode_code;
    }

    public String getDevModelCode() {
        return devModelCode;
    }

    public void setDevModelCode(String devModelCode) {
        this.devModelCode = devModelCode;
    }


    /**
     * Computes the pairing type once and caches it in mNetPairType. Later calls to
     * setIs_new_network, setNet_mode_code or setUseApConnect leave the cached result unchanged.
     */
    public int getNetPairType() {
        if (mNetPairType != -1) return mNetPairType;

        // A missing is_new_network reads as "2" through its getter, so it takes the else branch.
        if ("1".equals(getIs_new_network())) {
            try {
                // valueOf needs the exact, case-sensitive constant name: "kl4" gives 3, "sof2"
                // gives 1, and "kl1" gives 4.
                switch (BindTypeCategory.valueOf(getNet_mode_code())) {
                    case sof:
                    case sof2:
                    case newac:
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
            // For the other network style, AP connect gives 1 and anything else gives 2.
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

    public void setUseApConnect(boolean useApconnect) {
        this.useApConnect = useApconnect;
    }


    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }


    public String getSsidSupportZH() {
        // Null or empty reads as "0".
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
        // Only null becomes ""; an empty string passes through unchanged. getDevPic follows the
        // same rule.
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
        // Null or empty reads as "2", which getNetPairType treats as not "1".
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
        // Null or empty reads as "", never null.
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


    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }


    public String getDm_name() {
        // Returns "" for null or empty and leaves the field untouched.
        if (TextUtils.isEmpty(dm_name)) return "";

        // Keep only Chinese characters, letters, digits, whitespace and common punctuation
        dm_name = dm_name.replaceAll("[^\\u4e00-\\u9fa5a-zA-Z0-9\\s.,;:'\"!?()\\[\\]{}<>@#$%^&*+=_\\-|\\\\/]", "");
        // The cleaned value is written back to dm_name, so the stored name changes on the first
        // read. For example, "Fridge™ X1" is stored and returned as "Fridge X1".
        return dm_name;
    }

    public void setDm_name(String dmName) {
        dm_name = dmName;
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

    public void setDy_name(String dyName) {
        dy_name = dyName;
    }


    public String getIs_fault_process() {
        return is_fault_process;
    }

    public void setIs_fault_process(String is_fault_process) {
        this.is_fault_process = is_fault_process;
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
        // Keeps only the text before the first underscore: "AB12_v2_x" becomes "AB12" and "_x"
        // becomes "". Null or empty values are stored as given.
        if (!TextUtils.isEmpty(dm_code) && dm_code.contains("_"))
            dm_code = dm_code.substring(0, dm_code.indexOf("_"));
        this.dm_code = dm_code;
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

    public boolean isHasHomeAppliance() {
        return hasHomeAppliance;
    }

    public void setHasHomeAppliance(boolean hasHomeAppliance) {
        this.hasHomeAppliance = hasHomeAppliance;
    }

    public boolean isSmart() {
        return isSmart;
    }

    public void setSmart(boolean smart) {
        isSmart = smart;
    }

    @Override
    public String toString() {
        // fastjson builds the JSON from the bean's getters, so the output shows defaulted and
        // cleaned values rather than raw fields. Calling it runs getNetPairType and getDm_name,
        // which fills the cache and rewrites dm_name.
        return JSONObject.toJSONString(this);
    }
}
