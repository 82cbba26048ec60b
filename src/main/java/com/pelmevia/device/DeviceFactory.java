/*
 * Maps a DeviceCategory to a shared DeviceInterface implementation. Each implementation is created
 * lazily on its first request, and that same object is returned to every later caller. The
 * isUniversal flag bypasses the category entirely. Several categories share one object: fridge,
 * washer and health box all get the same Fridge, which differs only by the request timeout set on
 * each call, and both air-condition categories get one AirCondition. The getters synchronize on
 * the class, so two threads cannot create duplicates.
 */
package com.pelmevia.device;

import com.pelmevia.device.ac.AirCondition;
import com.pelmevia.device.aircleaner.AirCleaner;
import com.pelmevia.device.currency.CurrencyDevice;
import com.pelmevia.device.fridge.Fridge;
import com.pelmevia.device.heater.Heater;
import com.pelmevia.device.plug.Plug;
import com.pelmevia.device.smartcooker.Smartcooker;
import com.pelmevia.device.universaldevice.UniversalDevice;
import com.pelmevia.device.waterpurifer.Waterpurifer;

public class DeviceFactory {

	private static Fridge fridge;

	private static AirCondition ac;

	private static Plug plug;

	private static AirCleaner airCleaner;

	private static UniversalDevice universalDevice;

	private static CurrencyDevice currencyDevice;

	private static Waterpurifer waterpurifer;

	private static Heater heater;

	private static Smartcooker smartcooker;

	public static DeviceInterface getDevice(DeviceCategory category,
			boolean isUniversal, String sendCommondContent) {
		// The category is never read on this path, so it may be null here without reaching the
		// switch.
		if (isUniversal) {
			return getUniversalDevice(sendCommondContent);
		}

		DeviceInterface device;

		switch (category) {

		case FRIDGE:
		case WASHER:
			// HEALTH_BOX gets three times this timeout, 30 * 1000, on the same Fridge object.
			device = getFrige(10 * 1000);
			break;
		case HEALTH_BOX:
			device = getFrige(30 * 1000);
			break;
		case AIRCONDITION:
		case AIRCONDITION_CONTROL:
			device = getAirCondition();
			break;
		case AIRCLEANER:
			device = getAirCleaner();
			break;

		case SMARTSOCKET:
			device = getPlug();
			break;
		case WATERPURIFIER:
			device = getWaterpurifer();
			break;
		case HEATER:
			device = getHeater();
			break;
		case SMARTCOOKER:
			device = getSmartcooker();
			break;
		// Every category not listed above falls back to the shared CurrencyDevice.
		default:
			device = getCurrencyDevice();
			break;

		}
		return device;
	}

	static synchronized DeviceInterface getSmartcooker() {
		if (smartcooker == null) {
			smartcooker = new Smartcooker();
		}
		return smartcooker;
	}

	static synchronized DeviceInterface getWaterpurifer() {
		if (waterpurifer == null) {
			waterpurifer = new Waterpurifer();
		}
		return waterpurifer;
	}

	static synchronized DeviceInterface getHeater() {
		if (heater == null) {
			heater = new Heater();
		}
		return heater;
	}

	static synchronized DeviceInterface getUniversalDevice(
			String sendCommondContent) {
		if (universalDevice == null) {
			universalDevice = new UniversalDevice();
		}
		// Overwritten on every call, so the shared UniversalDevice carries whatever content the
		// latest caller passed.
		universalDevice.setSendCommondContent(sendCommondContent);
		return universalDevice;
	}

	static synchronized DeviceInterface getCurrencyDevice() {
		if (currencyDevice == null) {
			currencyDevice = new CurrencyDevice();
		}
		return currencyDevice;
	}

	static synchronized DeviceInterface getFrige(int requestTimeout) {

		if (fridge == null) {
			fridge = new Fridge();
		}
		// Set on every call because the Fridge is shared: after a FRIDGE request and then a
		// HEALTH_BOX request, both callers hold one object whose timeout is 30000.
		fridge.setRequestTimeout(requestTimeout);
		return fridge;
	}

	static synchronized DeviceInterface getAirCondition() {
		if (ac == null) {
			ac = new AirCondition();
		}
		return ac;
	}

	static synchronized DeviceInterface getPlug() {
		if (plug == null) {
			plug = new Plug();
		}
		return plug;
	}

	static synchronized DeviceInterface getAirCleaner() {
		if (airCleaner == null) {
			airCleaner = new AirCleaner();
		}
		return airCleaner;
	}
}
