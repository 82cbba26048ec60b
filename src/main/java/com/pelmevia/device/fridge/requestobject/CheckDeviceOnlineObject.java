/*
 * Online-check request body. The constructor fixes msgtype "onlinedev" and target "server" and
 * creates an empty devs list for callers to append to.
 */
package com.pelmevia.device.fridge.requestobject;

import java.util.LinkedList;

public class CheckDeviceOnlineObject {
	public String msgtype;
	public String target;
	public String from;
	public LinkedList<DeviceOnlineObject> devs;
	
	public CheckDeviceOnlineObject() {
		this.msgtype = "onlinedev";
		this.target = "server";
		this.devs = new LinkedList<DeviceOnlineObject>();
	}
}
