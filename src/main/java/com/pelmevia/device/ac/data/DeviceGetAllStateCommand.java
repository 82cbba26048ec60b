/*
 * Command names for asking each appliance kind for its full status. Several kinds share a name,
 * such as getSyncDeviceStatus for heaters, purifier and stove, so the name alone does not identify
 * the appliance.
 */
package com.pelmevia.device.ac.data;

public class DeviceGetAllStateCommand {
	//空调
	public static String AIRCONDITION = "getSyncAcStatus";
	//冰箱
	public static  String REFRIGERATER = "getSyncFridgeStatus";
	//电热水器
	public static  String HEATER_ELECTRIC = "getSyncDeviceStatus";
	//燃气热水器
	public static  String HEATER_GAS = "getSyncDeviceStatus";
	//洗衣机
	public static  String WASHER = "";
	// 净水器
	public static  String WATER_PURIFIER = "getSyncDeviceStatus";
	// 电磁炉
	public static  String SMART_SMOKE_STOVE = "getSyncDeviceStatus";
	// 智能盒子
	public static  String SMART_BOX = "";
	//消毒柜 
	public static  String STERILIZATION = "";
	//新风机   
	public static  String AIRCLEANER = "getSyncAcStatus";
}
