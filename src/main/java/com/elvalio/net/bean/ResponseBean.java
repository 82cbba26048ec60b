/*
 * Holds the code and msg strings copied out of a server reply; there are no setters.
 */
package com.elvalio.net.bean;

/**
 * 接口返回的状态部分：code（"1000"、"200"为成功）与msg
 */
public class ResponseBean {
	String code;
	String msg;

	public ResponseBean(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
