package com.pelmevia.xmpp;

/**
 * Callback that parses a message received over the TCP session.
 */
public interface TcpSessionDataHandle {
	/***
	 * 
	 * @param from
	 *            :接收消息的sn 或 userid
	 */
	void AnalyzeReceivedMsg(String from, String msg);
}
