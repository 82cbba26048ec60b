/*
 * Plain bean for one Scs entry, with String fields and their accessors. It is the element type of
 * the Scs lists in DeviceClient and DeviceService.
 */
package com.elvalio.net.bean;

public class Scs {

	String devicetype;
	String scsn;
	String scid;
	String resultcode;
	String userid;
	String scmodel;
	String scnickname;

	String vericode;
	String status;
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
	public String getVericode() {
		return vericode;
	}
	/**
	 * resultcode, userid and status have getters but no setters, so only code in this package
	 * assigns them.
	 */
	public String getResultcode() {
		return resultcode;
	}
	public String getUserid() {
		return userid;
	}
	public void setVericode(String vericode) {
		this.vericode = vericode;
	}
	public String getStatus() {
		return status;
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
	public String getScid() {
		return scid;
	}
	public void setScid(String scid) {
		this.scid = scid;
	}
}
