/*
 * Plain data holder for one appliance record: model, serial number, device type, user id,
 * nickname, status, id and verification code, plus a second group of sc-prefixed identifiers. It
 * has only getters and setters, and no method reads or changes more than one field.
 */
package com.elvalio.net.bean;

public class Acs {
	String acmodel;
	String acsn;
	/**
	 * resultcode, userid, acnickname, status and acid have getters but no setters in this class,
	 * so no method shown here writes them.
	 */
	String resultcode;
	String devicetype;//设备类型
	String userid;
	String acnickname;
	String status;
	String acid;
	String vericode;

	String scid;    //网管id
	String scsn;    //网管SN
	String scmodel; //网管型号
	String scnickname; //网管昵称

	public void setAcmodel(String acmodel) {
		this.acmodel = acmodel;
	}

	public String getAcsn() {
		return acsn;
	}

	public String getVericode() {
		return vericode;
	}

	public String getResultcode() {
		return resultcode;
	}

	public String getUserid() {
		return userid;
	}

	public void setAcsn(String acsn) {
		this.acsn = acsn;
	}
	
	public void setVericode(String vericode) {
		this.vericode = vericode;
	}


	/***
	 * 家电标记
	 * <0.空调
	 * <1.风暖浴
	 */
	public String getAcmodel() {
		return acmodel;
	}
	public String getAcnickname() {
		return acnickname;
	}

	public String getStatus() {
		return status;
	}
	public String getAcid() {
		return acid;
	}

	public String getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

	public String getScsn() {
		return scsn;
	}

	public void setScsn(String scsn) {
		this.scsn = scsn;
	}

	public String getScnickname() {
		return scnickname;
	}

	public void setScnickname(String scnickname) {
		this.scnickname = scnickname;
	}

	public String getScmodel() {
		return scmodel;
	}

	public void setScmodel(String scmodel) {
		this.scmodel = scmodel;
	}

	public String getScid() {
		return scid;
	}

	public void setScid(String scid) {
		this.scid = scid;
	}
}
