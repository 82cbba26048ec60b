/*
 * After the inherited connect, sends one fixed raw command asynchronously to the same serial; any
 * exception is only printed.
 */
package com.pelmevia.device.heater;

import com.pelmevia.device.currency.CurrencyDevice;

public class Heater extends CurrencyDevice {

	@Override
	public void connectDevice(String sn) {
		try {
			super.connectDevice(sn);
			String cmd = "0801000400000310280F000400000000";
			sendAsyncRawCommand(cmd, sn);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
