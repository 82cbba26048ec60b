/*
 * Callback that reports one device property and its value as strings.
 */
package com.pelmevia.device;

public interface DevReportHome {
	public void report(String devid,String property,String val);
}
