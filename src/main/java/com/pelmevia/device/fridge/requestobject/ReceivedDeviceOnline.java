/*
 * One parsed online-check result: devsn plus the status text, both null until filled.
 */
package com.pelmevia.device.fridge.requestobject;

public class ReceivedDeviceOnline {
	public String devsn;
	public String online;	
	public ReceivedDeviceOnline(){
		
	}
}
