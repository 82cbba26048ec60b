/*
 * Server endpoint strings: a user-management base, device bind, list, unbind and modify endpoints,
 * and two update endpoints for fetching configuration and file locations.
 */
package com.pelmevia.device.ac.data.deviceupgrade;

public class UrlHelper {
	
	public static final String ServerAddress = "http://203.0.113.10:80/ippCRM/uus/api/usermanage/";
	//添加、修改和查询绑定的设备
	public static final String DEVICE_BINDING = "http://ac.vendor.example:8080/airclean/mobile/bind";
	//获取用户已经绑定的设备
	public static final String DEVICE_GET= "http://ac.vendor.example:8080/airclean/mobile/getdevs";
	//删除绑定的设备
	public static final String DEVICE_UNBINDING = "http://ac.vendor.example:8080/airclean/mobile/unbind";
	//修改设备
	public static final String DEVICE_REVISED ="http://ac.vendor.example:8080/airclean/mobile/modify"; 
	//设备升级
	public static final String getconfig = "http://update.vendor.example:8080/whiteupdate/fileapi/getconfig";
	/**
	 * The file-location endpoint is on a different host than getconfig, so each must be changed
	 * separately.
	 */
	public static final String getFileURL = "http://files.partner.example:8080/whiteupdate/fileapi/getFileURL";
	
	
}
