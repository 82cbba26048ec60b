/*
 * Collects a client's details for a device request: phone, user id, a new name, codes and ids,
 * plus lists of Acs and Scs entries. Both lists start null and are created on the first add. Until
 * something is added or set, getAsc and getScs return null.
 */
package com.elvalio.net.bean;

import java.util.ArrayList;
import java.util.List;

public class DeviceClient {
	String phone;
	String userid;
	String newname;
	String accode;
	
	
	String sccode;
	String scid;
	List<Acs> acs;
	List<Scs> scs;
	String acid;
	
	
	/**
	 * Creates the list on the first call, then appends to it. After setAsc has been given a list,
	 * later calls append to that same list object.
	 */
	public void addAsc(Acs asc){
		if(this.acs == null){
			this.acs = new ArrayList<Acs>();
		}
		this.acs.add(asc);
	}
	public void addSsc(Scs ssc){
		if(this.scs == null){
			this.scs = new ArrayList<Scs>();
		}
		this.scs.add(ssc);
	}
	
	
	public String getAccode() {
		return accode;
	}
	public List<Acs> getAsc() {
		return acs;
	}
	public String getNewname() {
		return newname;
	}
	public String getUserid() {
		return userid;
	}
	public void setAccode(String accode) {
		this.accode = accode;
	}
	public void setAsc(List<Acs> asc) {
		this.acs = asc;
	}
	public void setNewname(String newname) {
		this.newname = newname;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public void setAcid(String acid) {
		this.acid = acid;
	}
	public String getAcid() {
		return acid;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public List<Scs> getScs() {
		return scs;
	}
	public void setScs(List<Scs> scs) {
		this.scs = scs;
	}
	public String getScid() {
		return scid;
	}
	public void setScid(String scid) {
		this.scid = scid;
	}
	public String getSccode() {
		return sccode;
	}
	public void setSccode(String sccode) {
		this.sccode = sccode;
	}
	
	
}
