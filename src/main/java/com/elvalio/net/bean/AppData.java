/*
 * Wide data record that Appservice uses both as its single data item and as the element type of
 * its lists, so one instance carries whichever subset of fields a given reply fills. Most members
 * are a field with a plain accessor. toString prints every field declared before it, and
 * toJSONString hands the object to fastjson. A later group of getters turns null into an empty
 * string or list. Several values exist twice, under snake_case and camelCase names, as separate
 * fields.
 */
package com.elvalio.net.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppData {
	String cb_id;
	String cb_name;
	String cb_ref_id;
	String create_time;
	String pic_url;
	String message;
	String code_md5;
	String uip_url;
	String cid; // 菜谱ID
	String fm_name;
	String fm_num;
	String fm_unit;

	String fm_id;

	String dmName;
	String materialCode;
	String netName;

	/**
	 * dmCode, dyName and eleName each have two getters, such as getDyName and getdyName, and both
	 * return the same field. Only dmCode has a setter.
	 */
	String dmCode;
	String dyName;
	String eleName;
	/**
	 * name, sn and type are only read in this class; no setter writes them.
	 */
	String name;
	String sn;
	String type;
	String roomText;
	String answer;
	/**
	 * dm_code and dmCode, and dy_name and dyName, are separate fields, so setting one never
	 * changes the other. dm_code through nm_id have getters only.
	 */
	String dm_code;
	String dm_name;
	String dy_code;
	String dy_name;
	String net_mode_code;
	String net_mode_name;
	String nm_id;
	/**
	 * hotspot and the ad and caption fields below have getters only.
	 */
	String hotspot;
	String ad_id;
	String adt_id;
	String ad_url;
	String jump_url;
	String caption;
	String content;
	String dy_big_code;
	String dy_big_name;

	String is_fault_process;// 是否联网故障处理
	String is_encrypt;// 是否加密
	String is_integration;// 是否整合

	// 移动端的故障代码
	String offlinePicUrl;
	String onlinePicUrl;
	String statusCommond;
	/**
	 * These camelCase flags are separate from is_encrypt, is_fault_process and is_integration
	 * above, and each group has its own getters and setters.
	 */
	String isEncrypt;
	String isFaultProcess;
	String isIntegration;
	private String is_send;
	private String smt_code;
	private String smt_name;
	/**
	 * An int, so it reads 0 until setSmt_id is called.
	 */
	private int smt_id;

	public void setIs_send(String is_send) {
		this.is_send = is_send;
	}

	public String getIs_send() {
		return is_send;
	}

	public void setSmt_code(String smt_code) {
		this.smt_code = smt_code;
	}

	public String getSmt_code() {
		return smt_code;
	}

	public void setSmt_id(int smt_id) {
		this.smt_id = smt_id;
	}

	public int getSmt_id() {
		return smt_id;
	}

	public void setSmt_name(String smt_name) {
		this.smt_name = smt_name;
	}

	public String getSmt_name() {
		return smt_name;
	}

	public String getAd_id() {
		return ad_id;
	}

	public String getAd_url() {
		return ad_url;
	}

	public String getAdt_id() {
		return adt_id;
	}

	public String getCaption() {
		return caption;
	}

	public String getContent() {
		return content;
	}

	public String getJump_url() {
		return jump_url;
	}

	public String getHotspot() {
		return hotspot;
	}

	public String getDy_big_code() {
		return dy_big_code;
	}

	public void setDy_big_code(String dy_big_code) {
		this.dy_big_code = dy_big_code;
	}

	public String getDy_big_name() {
		return dy_big_name;
	}

	public void setDy_big_name(String dy_big_name) {
		this.dy_big_name = dy_big_name;
	}

	private String longitude;
	private String id;
	private String latitude;
	private String address;
	private String banner_id;
	/**
	 * No setter exists, and getPicList returns the stored reference rather than a copy, so changes
	 * a caller makes to the returned list change this object.
	 */
	private ArrayList<PictureData> picList;

	public String getBanner_id() {
		return banner_id;
	}

	public ArrayList<PictureData> getPicList() {
		return picList;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getAddress() {
		return address;
	}

	public String getId() {
		return id;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDm_code() {
		return dm_code;
	}

	public String getDm_name() {
		return dm_name;
	}

	public String getDy_code() {
		return dy_code;
	}

	public String getDy_name() {
		return dy_name;
	}

	public String getNet_mode_code() {
		return net_mode_code;
	}

	public String getNet_mode_name() {
		return net_mode_name;
	}

	public String getNm_id() {
		return nm_id;
	}

	public String getCode_md5() {
		return code_md5;
	}

	public String getUip_url() {
		return uip_url;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getFm_name() {
		return fm_name;
	}

	public void setFm_name(String fm_name) {
		this.fm_name = fm_name;
	}

	public String getFm_num() {
		return fm_num;
	}

	public void setFm_num(String fm_num) {
		this.fm_num = fm_num;
	}

	public String getFm_unit() {
		return fm_unit;
	}

	public void setFm_unit(String fm_unit) {
		this.fm_unit = fm_unit;
		}

	public void setCode_md5(String code_md5) {
		this.code_md5 = code_md5;
	}

	public void setUip_url(String uip_url) {
		this.uip_url = uip_url;
	}

	public String getCb_id() {
		return cb_id;
	}

	public void setCb_id(String cb_id) {
		this.cb_id = cb_id;
	}

	public String getCb_name() {
		return cb_name;
	}

	public void setCb_name(String cb_name) {
		this.cb_name = cb_name;
	}

	public String getCb_ref_id() {
		return cb_ref_id;
	}

	public void setCb_ref_id(String cb_ref_id) {
		this.cb_ref_id = cb_ref_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFm_id() {
		return fm_id;
	}

	public void setFm_id(String fm_id) {
		this.fm_id = fm_id;
	}

	public String getDmCode() {
		return dmCode;
	}

	public String getDyName() {
		return dyName;
	}

	public String getEleName() {
		return eleName;
	}

	public void setDmCode(String dmCode) {
		this.dmCode = dmCode;
	}

	public void setDmName(String dmName) {
		this.dmName = dmName;
	}

	public void setMaterialCode(String materialCode) {
		this.materialCode = materialCode;
	}

	public void setNetName(String netName) {
		this.netName = netName;
	}

	public String getDmName() {
		return dmName;
	}

	public String getMaterialCode() {
		return materialCode;
	}

	public String getNetName() {
		return netName;
	}

	public String getName() {
		return name;
	}

	public String getSn() {
		return sn;
	}

	public String getType() {
		return type;
	}

	public String getdyName() {
		return dyName;
	}

	public String getdmCode() {
		return dmCode;
	}

	public String geteleName() {
		return eleName;
	}

	public String getRoomText() {
		return roomText;
	}

	public void setRoomText(String roomText) {
		this.roomText = roomText;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getIs_fault_process() {
		return is_fault_process;
	}

	/**
	 * Stores into is_fault_process, not isFaultProcess, despite the parameter name. setIs_encrypt
	 * and setIs_integration below follow the same pattern.
	 */
	public void setIs_fault_process(String isFaultProcess) {
		this.is_fault_process = isFaultProcess;
	}

	public String getIs_encrypt() {
		return is_encrypt;
	}

	public void setIs_encrypt(String isEncrypt) {
		this.is_encrypt = isEncrypt;
	}

	public String getIs_integration() {
		return is_integration;
	}

	public void setIs_integration(String isIntegration) {
		this.is_integration = isIntegration;
	}

	public String getOfflinePicUrl() {
		return offlinePicUrl;
	}

	public void setOfflinePicUrl(String offlinePicUrl) {
		this.offlinePicUrl = offlinePicUrl;
	}

	public String getOnlinePicUrl() {
		return onlinePicUrl;
	}

	public void setOnlinePicUrl(String onlinePicUrl) {
		this.onlinePicUrl = onlinePicUrl;
	}

	public String getStatusCommond() {
		return statusCommond;
	}

	public void setStatusCommond(String statusCommond) {
		this.statusCommond = statusCommond;
	}

	public String getIsEncrypt() {
		return isEncrypt;
	}

	public void setIsEncrypt(String isEncrypt) {
		this.isEncrypt = isEncrypt;
	}

	public String getIsFaultProcess() {
		return isFaultProcess;
	}

	public void setIsFaultProcess(String isFaultProcess) {
		this.isFaultProcess = isFaultProcess;
	}

	public String getIsIntegration() {
		return isIntegration;
	}

	public void setIsIntegration(String isIntegration) {
		this.isIntegration = isIntegration;
	}

	@Override
	public String toString() {
		// Prints every field declared above this method, the private ones included. Fields
		// declared after it, such as deviceType, devPic, bindUserids, masterCid and isSmart, are
		// not printed.
		return "AppData [cb_id=" + cb_id + ", cb_name=" + cb_name
				+ ", cb_ref_id=" + cb_ref_id + ", create_time=" + create_time
				+ ", pic_url=" + pic_url + ", message=" + message
				+ ", code_md5=" + code_md5 + ", uip_url=" + uip_url + ", cid="
				+ cid + ", fm_name=" + fm_name + ", fm_num=" + fm_num
				+ ", fm_unit=" + fm_unit + ", fm_id=" + fm_id + ", dmName="
				+ dmName + ", materialCode=" + materialCode + ", netName="
				+ netName + ", dmCode=" + dmCode + ", dyName=" + dyName
				+ ", eleName=" + eleName + ", name=" + name + ", sn=" + sn
				+ ", type=" + type + ", roomText=" + roomText + ", answer="
				+ answer + ", dm_code=" + dm_code + ", dm_name=" + dm_name
				+ ", dy_code=" + dy_code + ", dy_name=" + dy_name
				+ ", net_mode_code=" + net_mode_code + ", net_mode_name="
				+ net_mode_name + ", nm_id=" + nm_id + ", hotspot=" + hotspot
				+ ", ad_id=" + ad_id + ", adt_id=" + adt_id + ", ad_url="
				+ ad_url + ", jump_url=" + jump_url + ", caption=" + caption
				+ ", content=" + content + ", dy_big_code=" + dy_big_code
				+ ", dy_big_name=" + dy_big_name + ", is_fault_process="
				+ is_fault_process + ", is_encrypt=" + is_encrypt
				+ ", is_integration=" + is_integration + ", offlinePicUrl="
				+ offlinePicUrl + ", onlinePicUrl=" + onlinePicUrl
				+ ", statusCommond=" + statusCommond + ", isEncrypt="
				+ isEncrypt + ", isFaultProcess=" + isFaultProcess
				+ ", isIntegration=" + isIntegration + ", is_send=" + is_send
				+ ", smt_code=" + smt_code + ", smt_id=" + smt_id
				+ ", smt_name=" + smt_name + ", banner_id=" + banner_id
				+ ", picList=" + picList + ", longitude=" + longitude + ", id="
				+ id + ", latitude=" + latitude + ", address=" + address + "]";
	}

	public String toJSONString() {
		// fastjson reads properties through the public getters. So a field whose getter maps null
		// to "" or to an empty list is written with that value instead of being left out as a
		// null.
		return JSONObject.toJSONString(this);
	}

    /**
     * An int, so an unset value reads 0, which is not one of the codes 1 to 8 listed here.
     */
    private int deviceType; //1:毛衣架；2：风暖浴；3：空调；4：空调伴侣；5：壁挂炉；6：洗衣机；7：厨电；8：蓝光-未知
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	public int getDeviceType() {
		return deviceType;
	}

	private String resetHtml;

	public String getResetHtml() {
		return resetHtml;
	}

	public void setResetHtml(String resetHtml) {
		this.resetHtml = resetHtml;
	}

	/**
	 * Reads 0 until setVersion_compat is called.
	 */
	private int version_compat;

	public int getVersion_compat() {
		return version_compat;
	}

	public void setVersion_compat(int version_compat) {
		this.version_compat = version_compat;
	}

	private String devPic;

	public String getDevPic() {
		// Maps null to "" so callers can use the result without a null check. getConfigNetworkSeq,
		// getSsidSupportZH, getDiagram_url, getIs_new_network, getOnlineStatus, getIsbind,
		// getReset_info and getReset_url do the same. getResetHtml, getIsbindCard and getMasterCid
		// return null when unset.
		return devPic == null ? "" : devPic;
	}

	public void setDevPic(String devPic) {
		this.devPic = devPic;
	}

    private String configNetworkSeq;

    public String getConfigNetworkSeq() {
        return configNetworkSeq == null ? "" : configNetworkSeq;
    }

    public void setConfigNetworkSeq(String configNetworkSeq) {
        this.configNetworkSeq = configNetworkSeq;
    }

    private String ssidSupportZH;

    public String getSsidSupportZH() {
        return ssidSupportZH == null ? "" : ssidSupportZH;
    }

    public void setSsidSupportZH(String ssidSupportZH) {
        this.ssidSupportZH = ssidSupportZH;
    }

	private List<String> bindUserids;

	public List<String> getBindUserids() {
		// When unset, this returns a new empty list on every call, so ids added to it are not kept
		// and must be stored with setBindUserids. When set, the stored list itself is returned.
		return bindUserids == null ? new ArrayList<String>() : bindUserids;
	}

	public void setBindUserids(List<String> bindUserids) {
		this.bindUserids = bindUserids;
	}

	private boolean hasHomeAppliance;

	/**
	 * A primitive boolean, so it reads false until setHasHomeAppliance(true) is called.
	 */
	public boolean isHasHomeAppliance() {
		return hasHomeAppliance;
	}

	public void setHasHomeAppliance(boolean hasHomeAppliance) {
		this.hasHomeAppliance = hasHomeAppliance;
	}
	private  String  isbindCard;


	/**
	 * Unlike getIsbind, this returns null when the field was never set.
	 */
	public String getIsbindCard() {
		return isbindCard;
	}

	public void setIsbindCard(String isbindCard) {
		this.isbindCard = isbindCard;
	}

	private String diagram_url;

	public String getDiagram_url() {
		return diagram_url == null ? "" : diagram_url;
	}

	public void setDiagram_url(String diagram_url) {
		this.diagram_url = diagram_url;
	}

	private String is_new_network;

	public String getIs_new_network() {
		return is_new_network == null ? "" : is_new_network;
	}

	public void setIs_new_network(String is_new_network) {
		this.is_new_network = is_new_network;
	}

	private String onlineStatus;

	public String getOnlineStatus() {
		return onlineStatus == null ? "" : onlineStatus;
	}

	public void setOnlineStatus(String onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	private String isbind;

	public String getIsbind() {
		return isbind == null ? "" : isbind;
	}

	public void setIsbind(String isbind) {
		this.isbind = isbind;
	}

	private String reset_info;

	public String getReset_info() {
		return reset_info == null ? "" : reset_info;
	}

	public void setReset_info(String reset_info) {
		this.reset_info = reset_info;
	}

	private String reset_url;

	public String getReset_url() {
		return reset_url == null ? "" : reset_url;
	}

	public void setReset_url(String reset_url) {
		this.reset_url = reset_url;
	}

	private String masterCid;

	/**
	 * Has no null default, so callers get null when unset.
	 */
	public String getMasterCid() {
		return masterCid;
	}

	public void setMasterCid(String masterCid) {
		this.masterCid = masterCid;
	}

	/**
	 * 判断该设备是否属于智能类型
	 */
	private boolean isSmart = true;

	/**
	 * The field starts as true, so a record reads as smart unless setSmart(false) is called.
	 */
	public boolean isSmart() {
		return isSmart;
	}

	public void setSmart(boolean smart) {
		isSmart = smart;
	}
}
