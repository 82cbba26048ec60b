package com.syvovio.ippmodel;

/**
 * Plain date and time fields; no range checking is done here.
 */
public class IppDtime {
	//年
	public int mYear;
	//月
	public int mMouth;
	//日
	public int mDay;
	//时
	public int mHour;
	//分
	public int mMinute;
	//秒
	public int mSecond;
	//时区
	public int mTimeZone;
}
