/*
 * Carries a code string and a ParamData payload, which refreshToken checks for null.
 */
package com.elvalio.net.bean;

/**
 * 用户中心接口解密后的返回，code为"0x0000"表示成功
 */
public class ResponseData {
	String code;
	ParamData data;

	public String getCode() {
		return code;
	}

	public ParamData getData() {
		return data;
	}
}
