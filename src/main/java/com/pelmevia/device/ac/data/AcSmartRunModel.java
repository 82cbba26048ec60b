package com.pelmevia.device.ac.data;

/**
 * Smart modes, including two combined modes for when two features are on at the same time.
 */
public enum AcSmartRunModel {
	NoBodyPowerOff,//人离无人开
	NoSmartRunModel,//普通模式
	SleepForLight,//睡眠炫光
	WindForHuman,//开它吹我
	WindOffHuman,//它开我开
	DynamicArea,//动感区域
	FamilyMeeting,//全家关怀
	ChildMonitor,//儿童关怀
	DynamicAreaAndSleepForLight,//动感区域和睡眠炫光
	ChildMonitorAndSleepForLight,//儿童关怀和睡眠炫光
}
