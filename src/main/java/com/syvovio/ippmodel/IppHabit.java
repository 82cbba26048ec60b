/*
 * Plain data holder for a named, numbered multi-device linkage. It maps Integer keys to Double
 * target values and adds start time, end time and weather strings. The constructor keeps the given
 * map reference, so later changes to that map show here.
 */
package com.syvovio.ippmodel;

import java.util.HashMap;

/**
 * 用户自定义个性化多设备联动的模式，用来绑定每设备所要达到的状态
 */
public class IppHabit {
    // 联动名称
    public String mName;
    // 联动ID
    public int mHabitID;
    // 联动设备与值对应
    public HashMap<Integer, Double> mHabits;
    // 开始时间
    public String mStartTime;
    // 结束时间
    public String mEndtime;
    // 天气
    public String mWeather;


    public IppHabit(String mName, int mHabitID, HashMap<Integer, Double> mHabits,
                    String mStartTime, String mEndTime, String mWeather) {
        this.mName = mName;
        this.mHabitID = mHabitID;
        this.mHabits = mHabits;
        this.mStartTime = mStartTime;
        this.mEndtime = mEndTime;
        this.mWeather = mWeather;

    }

}
