/*
 * Plain record of one friend entry for a user, holding a friendship value, IDs, nickname, phone
 * number and online state. toString prints each field as name=value.
 */
package com.syvovio.ippmodel;

public class FriendTO {
	public int friendship;
	public String userid;				//用户的ID号
	public String firendnickname;		//好友的昵称
	public String friendid;				//好友的ID号
	public String friendphonenum;		//好友的手机号码
	public String onlinestate;			//好友在线状态

	public String toString() {
		String str = new String();
		str += " friendship =" + friendship;
		str += " userid =" + userid;
		str += " firendnickname =" + firendnickname;
		str += " friendid =" + friendid;
		str += " friendphonenum =" + friendphonenum;
		str += " onlinestate =" + onlinestate;
		return str;
	}
}
