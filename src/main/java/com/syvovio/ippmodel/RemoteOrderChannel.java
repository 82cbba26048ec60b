/*
 * Plain data holder for a remote booking of a channel programme. All fields are public and are
 * never set by this class. toString prints channel, programme, start and end times, index and
 * trigger. It leaves out eventName, programNum, type, sourceID and servicIndex.
 */
package com.syvovio.ippmodel;

/**
 * RemoteOrderChannel
 * 远程约看频道信息
 */
public class RemoteOrderChannel {
	/**频道名称**/
   public String channelName;
	/**节目名称**/
   public String programmerName;
	/**约看开始时间**/
   public String startNotifyDateTime;
	/**约看结束时间**/
   public String endNotifyDateTime;
   /**约看节目名称**/
   public String eventName;
   /**约看节目排序**/
   public int programNum;
   /**约看触发指令**/
   public String strTriggerBroadCast;
       /**约看id，唯一**/
   public int   index;                
   /**约看约看type**/
   public int type;              
   /**约看频道sourceID**/
   public int sourceID;  
   /**约看频道服务Index**/
   public int servicIndex;                
   @Override
   public String toString()
   {
	   // Each part starts with a space, so the result begins with a leading space.
	   String string=" channelName   "+ this.channelName;
	   string=string+" programmerName   "+ this.programmerName;
	   string=string+" startNotifyDateTime   "+ this.startNotifyDateTime;
	   string=string+" endNotifyDateTime   "+ this.endNotifyDateTime;
	   string=string+" index   "+ this.index;
	   string=string+" strTriggerBroadCast   "+ this.strTriggerBroadCast;
	   return string ;
   };

}
