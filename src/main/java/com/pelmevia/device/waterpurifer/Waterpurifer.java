/*
 * Device that sends one fixed raw command after the base connect; failures are printed, not
 * thrown.
 */
package com.pelmevia.device.waterpurifer;

import com.pelmevia.device.currency.CurrencyDevice;

public class Waterpurifer extends CurrencyDevice {

	@Override
	public void connectDevice(String SN) {
		try {
			super.connectDevice(SN);
			sendAsyncRawCommand(
					"08010000000003110B0C000400000000" ,SN);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

 

}
