package com.pelmevia.device.ac.data;

/**
 * Running mode of the unit; UnKown is for modes that match none of the others.
 */
public enum AcRunModel {
	Dehumidify,//除湿
	Hot,//制热模式
	Cold,//制冷模式
	WindBlowing,//送风模式
	UnKown//未知模式
}
