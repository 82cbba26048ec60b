/*
 * Callback for a device alert, with device id, category and content.
 */
package com.pelmevia.device;

public interface DeviceAalertListener{
	public void onDeviceAlert(String devid,DeviceCategory category,String typeContent);
}
