/*
 * Carries the results of a device service call: lists of Acs, Scs and ACFaults, plus userid, msg,
 * code and resultcode strings.
 */
package com.elvalio.net.bean;

import java.util.List;

public class DeviceService {

	List<Acs>  acs;
	List<Scs> Scs;
	List<ACFaults> faults;
	String userid;
	String msg;
	String code;
	String resultcode;
	
	
	
	/**
	 * faults, acs and userid have getters but no setters here, so only code in this package can
	 * assign them.
	 */
	public List<ACFaults> getFaults() {
		return faults;
	}
	public List<Acs> getAcs() {
		return acs;
	}
	public String getResultcode() {
		return resultcode;
	}
	public String getUserid() {
		return userid;
	}
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public List<Scs> getScs() {
		return Scs;
	}
	public void setScs(List<Scs> scs) {
		Scs = scs;
	}
	
	
}
