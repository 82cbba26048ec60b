/*
 * Carries one message exchanged between server and clients. It holds sender and target IDs,
 * nicknames and numbers, a title, time and content, a lifetime and a class that separates plain
 * messages from control instructions. The authorization fields name a device and the level of
 * access passed along with the message.
 */
package com.syvovio.ippmodel;

/** 服务器和客户端收到的消息
*
*/
public class IPPMsg {
public int mMsgID;         //消息ID，用于自动删除
	public String mFromID;         //若是消息则标识了发出消息设备的SN,服务器发来为0，否则是智迅软件的用户Name
	public String mTargetID;       //标识消息是发给服务器，相关的智迅软件用户或全部，取值为用户Name，服务器或"All"
	public int mAutoDestroy;       //消息的生存期，单位为7天
	public int mMsgClass;          //控制指令相关参数如为0则表示消息，目前控制指令为0-8
	public String mSendNickName;   //发送消息的用户的昵称
	public String mReceiverName;   //消息接收端的昵称，如为服务器则空缺
	public String mSendNum;        //发送消息的用户的手机号或者邮件地址
	public String mReceiverNum;    //接收消息的用户昵称
	public String mMsgTitle;       //消息的主题
	public String mMsgTime;        //消息的时间
	public String mMsgContent;     //消息的具体内容
	public String mAuthDevSN;      //授权下发时，当授权设备的SN,当用户删除设备时，需要删除对应的授权
	public int mAuthLevel;             //0：发出方 拥有该设备全权限,包括加入新授权 1：接受方 授权下发,不能再给其他用户授权 2：接受方 授权下发,能在给其他用户授权,只能获得按照该用户被授权的最大权限 3：接受方 授权下发,能在给其他用户授权,只能获得不超过设备原拥有的权限
	public String mTimeTriger;     //定时触发时间
	
	@Override
	public String toString(){
		// Built by repeated concatenation into a single line of space-separated name and value
		// pairs for logs.
		String str = new String();
		str +=" mMsgID "+mMsgID;
		str +=" mFromID "+mFromID;
		str +=" mTargetID "+mTargetID;
		str +=" mAutoDestroy "+mAutoDestroy;
		str +=" mMsgClass "+mMsgClass;
		str +=" mSendNickName "+mSendNickName;
		str +=" mReceiverName "+mReceiverName;
		str +=" mSendNum "+mSendNum;
		str +=" mReceiverNum "+mReceiverNum;
		str +=" mMsgTitle "+mMsgTitle;
		str +=" mMsgTime "+mMsgTime;
		str +=" mMsgContent "+mMsgContent;
		str +=" mAuthDevSN "+mAuthDevSN;
		str +=" mAuthLevel "+mAuthLevel;
		return str;		
	}
}
