/*
 * Holds one configuration record as plain fields, each with a getter and a setter: cid, is_send,
 * smt_code, smt_id, smt_name, sn and dm_code. It has no logic of its own. Callers fill it through
 * a constructor or the setters and read it back through the getters.
 */
package com.elvalio.net.bean;

public class ConfigureInfo {

	private String cid;
	private String is_send;
	private String smt_code;
	private int smt_id;
	private String smt_name;
	private String sn;
	private String dm_code;
	
	
	/**
	 * Leaves every String field null and smt_id at 0.
	 */
	public ConfigureInfo() {
		super();
	}
	/**
	 * Sets the five fields that match its parameters. sn and dm_code keep their default null after
	 * this call and are set through setSn and setDm_code.
	 */
	public ConfigureInfo(String cid, String is_send, String smt_code,
			int smt_id, String smt_name) {
		super();
		this.cid = cid;
		this.is_send = is_send;
		this.smt_code = smt_code;
		this.smt_id = smt_id;
		this.smt_name = smt_name;
		sn = sn;
		dm_code = dm_code;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getCid() {
		return cid;
	}
	
	public String getIs_send() {
		return is_send;
	}
	public void setIs_send(String is_send) {
		this.is_send = is_send;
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
	
	public void setSn(String sn) {
		this.sn = sn;
	}
	public String getSn() {
		return sn;
	}
	
	public void setDm_code(String dm_code) {
		this.dm_code = dm_code;
	}
	public String getDm_code() {
		return dm_code;
	}
	
	
	
	
}
