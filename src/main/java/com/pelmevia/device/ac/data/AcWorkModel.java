/*
 * Ways the app reaches the unit; AcData starts out set to Local.
 */
package com.pelmevia.device.ac.data;

public enum AcWorkModel {
	Local,
	Remote,
	Net,
	WifiError,
	MobileError
}
