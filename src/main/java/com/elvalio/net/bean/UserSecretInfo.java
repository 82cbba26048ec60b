/*
 * Holds a user's cid and token together with the secat, secrt and seExpireTime values, with a
 * getter and a setter for each.
 */
package com.elvalio.net.bean;

public class UserSecretInfo {
	private String cid;
	private String token;
	private String secat;
	private String secrt;
	/**
	 * A boxed Long, so it reads null until set.
	 */
	private Long seExpireTime;
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getCid() {
		return cid;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setSecat(String secat) {
		this.secat = secat;
	}
	public String getSecat() {
		return secat;
	}
	public void setSecrt(String secrt) {
		this.secrt = secrt;
	}
	public String getSecrt() {
		return secrt;
	}
	public void setSeExpireTime(Long seExpireTime) {
		this.seExpireTime = seExpireTime;
	}
	public Long getSeExpireTime() {
		return seExpireTime;
	}
	/**
	 * Writes the value of every field, token and secrt included. A null String shows as 'null' in
	 * quotes, and a null seExpireTime shows as a bare null.
	 */
	@Override
	public String toString() {
		return "UserSecretInfo{" +
				"cid='" + cid + '\'' +
				", token='" + token + '\'' +
				", secat='" + secat + '\'' +
				", secrt='" + secrt + '\'' +
				", seExpireTime=" + seExpireTime +
				'}';
	}
}
