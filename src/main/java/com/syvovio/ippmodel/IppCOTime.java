package com.syvovio.ippmodel;

/**
 * One cooking segment: a start and end time paired with the fire level used between them.
 */
public class IppCOTime {
	//开始时间
	public IppDtime mTimeStart;
	//结束时间
	public IppDtime mTimeEnd;
	//火力等级
	public int mFireLevel;
}
