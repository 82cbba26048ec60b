/*
 * Forwards each received message to a Handler as a Bundle with keys "from" (the sender serial) and
 * "data" (the text), so parsing happens on that Handler's thread.
 */
package com.pelmevia.device.currency;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelmevia.xmpp.TcpSessionDataHandle;

public class CurencyTcpSessionDataHandle implements TcpSessionDataHandle {
	private final Handler ahandler;

	public CurencyTcpSessionDataHandle(Handler ahandler) {
		this.ahandler = ahandler;
	}

	@Override
	public void AnalyzeReceivedMsg(String revStr, String sn) {

		// Null or empty messages are dropped without posting.
		if (revStr != null && !revStr.equals("")) {
			Message msg = ahandler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("from", sn);
			data.putString("data", revStr);
			msg.setData(data);
			msg.sendToTarget();
		}

	}

}
