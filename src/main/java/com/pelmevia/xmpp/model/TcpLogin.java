/*
 * Holds the four keys of a login JSON message in public fields and has no behavior.
 */
package com.pelmevia.xmpp.model;

public class TcpLogin {

	public String msgtype;
	
	public String logintype;
	
	public String from;
	
	public String target;
	 /*{"msgtype":"login","logintype":"login","from":"App1234","target":"1030000000"}
	  * 
	  * {"msgtype":"login","logintype":"ok","from":"h","target":"App1234"}
	  * */
	
}
