/*
 * Status snapshot of a hood-and-cooker appliance, returned by the native getStatus and
 * getHighStatus calls in IppHoodCooker. Int fields cover hood airflow, lighting, smoke, per-side
 * burner, cleaning, usage and timer state. Each side also carries a recipe string and a list of
 * IppCOTime entries.
 */
package com.syvovio.ippmodel;

import java.util.List;

public class IppHocoStatus {
    public int mWindLevel;		//抽油烟机风量
    public int mIllumination;		//抽油烟机照明
    public int mSmokeLevel;	//抽油烟机烟感
    public int mWindBySmoke;		//抽油烟机烟联动
    public int mErrorDetection;		//抽油烟机错误监测
    public int mWindLevel_left;		//左灶风量
    public int mWindLevel_right;		//右灶风量
    public int mAntiDryDetection_left;		// 左灶防干烧检测
    public int mAntiDryDetection_right;		// 右灶防干烧检测
    public int mGasLeakDetection;		//燃气泄漏检测
    public int mWindSync;
    public int mAutoClean;
    public int mSteamClean;
    public int mCleanMode;
    public int mHoodUsedTime;
    public int mCookerUsedTime;
    public int mLeftTimingOffTime;
    public int mRightTimingOffTime;
    public int mLeftBanTimingOff;
    public int mRightBanTimingOff;
    public int mRightFireStatus;
    public int mLeftFireStatus;
    public String recipe_left;
    public String recipe_right;
    /**
     * The left and right time lists mirror the per-side recipe strings above.
     */
    public List<IppCOTime> lefttime;
    public List<IppCOTime> righttime;
}
