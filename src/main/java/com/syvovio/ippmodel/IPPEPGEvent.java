/*
 * Serializable record of one EPG event (ID, name, short text and full description), as held in the
 * mEvents array of IPPDTVChannelInfo.
 */
package com.syvovio.ippmodel;

import java.io.Serializable;

public class IPPEPGEvent implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	
	public int     mEventID;   //事件ID
	public String  mEventName; //事件名
	public String  mShortText; //事件短文本
	public String  mText;      //事件描述
	
	@Override
	public String toString(){
		String str = new String();	
		str += " mEventID "+mEventID;
		str += " mEventName "+mEventName;
		str += " mShortText "+mShortText;
		str += " mText "+mText;
		return str;
	}
}
