/*
 * Bean carrying firmware-update details for one device: the installed and server versions, SOC
 * type, serial, hardware version, update URL and two update flags. Each field has a plain getter
 * and setter that does no checking.
 */
package com.pelmevia.device.ac.data;

public class AcDeviceInfo {
	
	private String deviceVersion;//当前版本
	private String deviceNewVersion;//拿到的服务器最新版
	/**
	 * The value -1 marks an SOC type not yet set, and setSocType accepts any value.
	 */
	private int socType = -1;
	private String acsn;
	/**
	 * Both update flags start false and are set separately, and nothing here stops both from being
	 * true.
	 */
	private boolean isForceUpdate = false;
	private boolean isChooseUpdate = false;
	private String updateURL;//升级url
	private String hardVersion;
	
	public String getAcsn() {
		return acsn;
	}
	public void setAcsn(String acsn) {
		this.acsn = acsn;
	}
	public String getDeviceVersion() {
		return deviceVersion;
	}
	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}
	public String getDeviceNewVersion() {
		return deviceNewVersion;
	}
	public void setDeviceNewVersion(String deviceNewVersion) {
		this.deviceNewVersion = deviceNewVersion;
	}
	public int getSocType() {
		return socType;
	}
	public void setSocType(int socType) {
		this.socType = socType;
	}
	public boolean isForceUpdate() {
		return isForceUpdate;
	}
	public void setForceUpdate(boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}
	public boolean isChooseUpdate() {
		return isChooseUpdate;
	}
	public void setChooseUpdate(boolean isChooseUpdate) {
		this.isChooseUpdate = isChooseUpdate;
	}
	public String getUpdateURL() {
		return updateURL;
	}
	public void setUpdateURL(String updateURL) {
		this.updateURL = updateURL;
	}
	public String getHardVersion() {
		return hardVersion;
	}
	public void setHardVersion(String hardVersion) {
		this.hardVersion = hardVersion;
	}
	
}
