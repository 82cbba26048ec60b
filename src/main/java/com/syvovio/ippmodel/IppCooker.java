package com.syvovio.ippmodel;

import java.util.List;

public class IppCooker {
	//灶具火力是否电器故障
	public int mErrorDetection;
	//干烧检测状态
	public int mAntiDryDetection;
	//泄漏检测状态
	public int mGasLeakDetection;
	//当前火力状态
	public int mFireStatus;
	//模块已工作时间
	public int mUsedTime;
	//所要烹制的菜谱
	public String recipe;
	//烹制的总时间
	public int totaltime;
	/**
	 * Cooking segments for this cooker, each with its own time window and fire level.
	 */
	public List<IppCOTime> time;
}
