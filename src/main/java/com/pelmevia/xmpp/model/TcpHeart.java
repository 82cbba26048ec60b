/*
 * Holds the four keys of a heartbeat JSON message in public fields and has no behavior.
 */
package com.pelmevia.xmpp.model;

public class TcpHeart {
	public String msgtype;
	public String hearttype;
	public String from;
	public String target;
	/*
	 * {"msgtype":"heart","hearttype":"hi","from":"App1234","target":"1030000000"
	 * }
	 * 
	 * {"msgtype":"heart","hearttype":"hello","from":"h","target":"App1234"}
	 */
}
