/*
 * Generic device whose connect step sends either a configured command or a default status request.
 */
package com.pelmevia.device.universaldevice;

import com.pelmevia.device.currency.CurrencyDevice;

import org.json.JSONObject;

public class UniversalDevice extends CurrencyDevice {

	String command = "";
	
	@Override
	public void connectDevice(String SN) {
		try {
			super.connectDevice(SN);
			// Without a configured command the default status request is sent.
			String commond = reinstantstatus(SN, userID);
			
			try {
				// A command containing a brace is parsed as JSON, and its from and target are set
				// to userID and SN; a parse error keeps the default request. Any other non-empty
				// text is sent unchanged.
				if (command != null && command.indexOf("{") >= 0) {
					String from = userID;
					JSONObject json = new JSONObject(command);
					json.put("from", from);
					json.put("target", SN);
					commond =  json.toString();
				} else if (command != null && !command.isEmpty()) {
					commond = command;
				}
			} catch (Exception e) {
			}

 
			sendAsyncRawCommand(commond, SN);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void sendAsyncRawCommand(String data) {
		try {
			sendAsyncRawCommand(data, SN);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The first parameter fills target and the second fills from.
	 */
	private static String reinstantstatus(String from, String user) {
		return "{\"devtype\":\"1281\",\"from\":\"" + user
				+ "\",\"msgtype\":\"reinstantstatus\",\"target\":\"" + from
				+ "\"}";
	}
	
	
	
	public void setSendCommondContent(String comm){
		command = comm;
	}

}
