/*
 * Callback for a received frame and for a newly added device.
 */
package com.pelmevia.device;

public interface CommandReceivedListener{
	public void received(String devid,String strRecvFrame);
	
	public void onDeviceAdded(String devid);
}
