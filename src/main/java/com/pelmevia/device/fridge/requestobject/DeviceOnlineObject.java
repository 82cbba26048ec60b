/*
 * Device entry for an online check: devtype defaults to "769", and devsn stays null until set.
 */
package com.pelmevia.device.fridge.requestobject;

public class DeviceOnlineObject {
	public String devtype;
	public String devsn;
	public DeviceOnlineObject(){
		this.devtype = "769";
	}
	
}
