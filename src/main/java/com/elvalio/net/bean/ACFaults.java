/*
 * Serializable record of one fault report: a device code, fault code and value, creation time and
 * date, task type and version, three spare strings and a serial number. Apart from getAccode,
 * which falls back to sn, every method is a plain accessor.
 */
package com.elvalio.net.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ACFaults implements Serializable {
	/**
	 * Explicit version id used by Java serialization for this class.
	 */
	private static final long serialVersionUID = 1L;
	Long id ;
	String accode ;
	String faultcode ;
	String faultvalue ;
	private String crtime;
	String tasktype ;
	String taskver ;
	String standby1 ;
	String standby2 ;
	String standby3 ;
	String crdate ;
	private String sn;

	public void setAccode(String accode) {
		this.accode = accode;
	}
	
	public void setFaultcode(String faultcode) {
		this.faultcode = faultcode;
	}
	
	public void setFaultvalue(String faultvalue) {
		this.faultvalue = faultvalue;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setCrdate(String crdate) {
		this.crdate = crdate;
	}

	public String getAccode() {
		// TextUtils.isEmpty treats null and "" alike. So if accode is null or empty and sn is set,
		// sn is returned. If both are empty, sn's own value, which may be null, comes back.
		return TextUtils.isEmpty(this.accode) ? this.sn: this.accode;
	}
	public String getCrdate() {
		return this.crtime;
	}
	public String getFaultcode() {
		return this.faultcode;
	}
	public String getFaultvalue() {
		return this.faultvalue;
	}
	public Long getId() {
		return this.id;
	}
	public String getStandby1() {
		return standby1;
	}
	public String getStandby2() {
		return standby2;
	}
	public String getStandby3() {
		return standby3;
	}
	public String getTasktype() {
		return tasktype;
	}
	public String getTaskver() {
		return taskver;
	}

	public String getCrtime() {
		return crtime;
	}

	public void setCrtime(String crtime) {
		this.crtime = crtime;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
}
