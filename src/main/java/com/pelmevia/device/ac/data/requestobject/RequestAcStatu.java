/*
 * Instant status request with msgtype "instantstatus"; from, target and devtype start null.
 */
package com.pelmevia.device.ac.data.requestobject;

public class RequestAcStatu {
	public String msgtype = "instantstatus";
	public String from;
	public String target;
	public String devtype;
}
