/*
 * Asks a logged-in MqttManager for the controller of each DeviceCategory and checks the class it
 * gets back. The SmartP and MQTT native libraries are replaced by Robolectric shadows. Some
 * categories share one instance, two are checked by exact class, and the integration flag
 * overrides the category.
 */
package com.pelmevia.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelmevia.device.ac.AirCondition;
import com.pelmevia.device.aircleaner.AirCleaner;
import com.pelmevia.device.currency.CurrencyDevice;
import com.pelmevia.device.fridge.Fridge;
import com.pelmevia.device.heater.Heater;
import com.pelmevia.device.plug.Plug;
import com.pelmevia.device.smartcooker.Smartcooker;
import com.pelmevia.device.universaldevice.UniversalDevice;
import com.pelmevia.device.waterpurifer.Waterpurifer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.mqtt.ShadowMqttJni;
import standin.mqtt.ShadowSmartPJni;

/** J13: MqttManager.getDevice picks the controller for a category and sets it up (context, user, thread, MQTT). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSmartPJni.class, ShadowMqttJni.class}, instrumentedPackages = {"com.syvovio.smartp", "com.syvovio.smartpmqtt"})
public class DeviceFactoryTest {

    @Test
    public void controllerForCategory() {
        // getDevice needs a logged-in manager, because it hands the user, context and MQTT to each
        // controller it sets up.
        MqttManager m = MqttTestSupport.login();
        DeviceInterface fridge = m.getDevice(DeviceCategory.FRIDGE, false, "");
        assertTrue(fridge instanceof Fridge);
        // Washer and health box get back the very instance made for the fridge, not a new
        // controller.
        assertSame(fridge, m.getDevice(DeviceCategory.WASHER, false, ""));
        assertSame(fridge, m.getDevice(DeviceCategory.HEALTH_BOX, false, ""));
        // The two air-conditioner categories are checked by exact class, so a subclass would fail
        // here, unlike the instanceof checks.
        assertEquals(AirCondition.class, m.getDevice(DeviceCategory.AIRCONDITION, false, "").getClass());
        assertEquals(AirCondition.class, m.getDevice(DeviceCategory.AIRCONDITION_CONTROL, false, "").getClass());
        assertTrue(m.getDevice(DeviceCategory.AIRCLEANER, false, "") instanceof AirCleaner);
        // the plug needs the app context from MqttManager for its main-looper handler
        assertTrue(m.getDevice(DeviceCategory.SMARTSOCKET, false, "") instanceof Plug);
        assertTrue(m.getDevice(DeviceCategory.WATERPURIFIER, false, "") instanceof Waterpurifer);
        assertTrue(m.getDevice(DeviceCategory.HEATER, false, "") instanceof Heater);
        assertTrue(m.getDevice(DeviceCategory.SMARTCOOKER, false, "") instanceof Smartcooker);
        // The big category falls back to exactly CurrencyDevice.
        assertEquals(CurrencyDevice.class, m.getDevice(DeviceCategory.BIG_CATEGORY, false, "").getClass());
        // the integration flag wins over the category
        assertTrue(m.getDevice(DeviceCategory.FRIDGE, true, "{}") instanceof UniversalDevice);
    }
}
