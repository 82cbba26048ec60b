/*
 * Pairs a channel name and a program name with a favourite rate; toString joins the three fields
 * for logging.
 */
package com.syvovio.ippmodel;

public class FavouriteProgram {
	//频道名称
	public String mChannelName;
	//收藏比例
	public int mFavouriteRate;
	//节目名称
	public String mProgramName;
	
	@Override
	public String toString(){
		String str = new String();
		str += "mChannelName "+mChannelName;
		str += "mFavouriteRate "+mFavouriteRate;
		str += "mProgramName "+mProgramName;
		return str;
	}
}
