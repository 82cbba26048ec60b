package com.syvovio.ippmodel;

/**
 * Cached hood state. IppHoodCooker updates it only after a successful native set call.
 */
public class IppHood {
    public int mWindLevel;		//抽油烟机风量
    public int mIllumination;		//抽油烟机照明
    public int mSmokeLevel;	//抽油烟机烟感
    public int mWindBySmoke;		//抽油烟机烟联动
    public int mErrorDetection;		//抽油烟机错误监测
    public int mWindLevel_left;		//左灶风量
    public int mWindLevel_right;		//右灶风量
    public int mUsedTime;		//工作时间

}
