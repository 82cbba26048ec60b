/*
 * Serializable description of one digital TV channel. It holds the index, name, service type,
 * audio settings and lock, skip and favourite flags, plus the EPG events attached to the channel;
 * toString is for logging.
 */
package com.syvovio.ippmodel;

import java.io.Serializable;

public class IPPDTVChannelInfo  implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public int mChannelIndex; // 频道号
	public String mChanneName; // 频道名称
	public int mServiceTpye; // 节目类型
	public boolean mScramble; // 是否加扰 
	public int mAudioMode; // 声道
	public String mRate; // 频率(单位：KHZ)
	public int mBalenceVolume; // 音量
	public boolean mLock; // 是否加锁 0：不锁台 1：锁台
	public boolean mSkip; // 是否节目跳过 0：不跳过 1：跳过
	public boolean mFav; // 是否是收藏频道 0：不是收藏频道 1：收藏频道
	/**
	 * Serializing a channel also serializes this array, which works because IPPEPGEvent is itself
	 * Serializable.
	 */
	public IPPEPGEvent[] mEvents; // 节目及详细介绍

	@Override
	public String toString(){
		String str = new String();	
		str += " mChannelIndex "+mChannelIndex;
		str += " mChanneName "+mChanneName;
		str += " mServiceTpye "+mServiceTpye;
		str += " mScramble "+mScramble;
		str += " mAudioMode "+mAudioMode;
		str += " mRate "+mRate;
		str += " mBalenceVolume "+mBalenceVolume + "\n";
		str += " mLock "+mLock;
		str += " mSkip "+mSkip;
		str += " mFav "+mFav;
		str += "  event "+mEvents;
		return str;
	}
}
