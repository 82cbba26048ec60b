/*
 * Exercises Fridge over the shadowed MQTT layer. Set calls must return true and change the fridge
 * registered by MqttTestSupport.addOnline. Status and custom-data answers must reach both the
 * synchronous callers and the registered status listeners. fridgeFor takes the manager's FRIDGE
 * device and points it at a serial, which must match the one given to addOnline.
 */
package com.pelmevia.device.fridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.MqttTestSupport;
import com.pelmevia.device.OnDeviceStatusChange;
import com.pelmevia.device.data.DeviceStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.device.FridgeStandIn;
import standin.mqtt.ShadowMqttJni;
import standin.mqtt.ShadowSmartPJni;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSmartPJni.class, ShadowMqttJni.class}, instrumentedPackages = {"com.syvovio.smartp", "com.syvovio.smartpmqtt"})
public class FridgeTest {

    private Fridge fridgeFor(String sn) {
        Fridge fridge = (Fridge) MqttManager.getMqttManager().getDevice(DeviceCategory.FRIDGE, false, "");
        fridge.setDeviceSN(sn);
        return fridge;
    }

    /** J14: temperatures and work modes set over MQTT; the fridge's status answer confirms each and reads back. */
    @Test
    public void controlAndStatus() throws Exception {
        FridgeStandIn device = (FridgeStandIn) MqttTestSupport.addOnline("J14-F", "FRIDGE");
        Fridge fridge = fridgeFor("J14-F");

        assertTrue(fridge.setColdTemprature(3));
        // The freezer value -20.5 goes through the float setter and is compared with zero
        // tolerance, so it must arrive unrounded.
        assertTrue(fridge.setFreezeTempratureFloat(-20.5f));
        // setWorkMode(2, 1) must show up in the device's modes map as key 2 mapped to 1.
        assertTrue(fridge.setWorkMode(2, 1));

        assertEquals(3f, device.coldTemp, 0f);
        assertEquals(-20.5f, device.freezeTemp, 0f);
        assertEquals(Integer.valueOf(1), device.modes.get(2));
        // getSyncFridgeStatus returns the reinstantstatus answer, whose tempture.value1 reads back
        // the cold setting 3.
        JSONObject status = new JSONObject(fridge.getSyncFridgeStatus());
        assertEquals("reinstantstatus", status.getString("msgtype"));
        assertEquals(3, status.getJSONObject("tempture").getInt("value1"));
    }

    /** Status and custom-data answers go to the status listeners; a raw command returns the fridge's custom data. */
    @Test
    public void customDataAndListeners() throws Exception {
        FridgeStandIn device = (FridgeStandIn) MqttTestSupport.addOnline("FRC-1", "FRIDGE");
        Fridge fridge = fridgeFor("FRC-1");
        List<DeviceStatus> seen = new CopyOnWriteArrayList<>();
        // The list's add method serves as the listener; the list is copy-on-write because the test
        // reads it while callbacks may still be adding.
        OnDeviceStatusChange listener = seen::add;
        fridge.registerDeviceStatusListener(listener);

        assertTrue(fridge.setResvData("night"));
        // The raw command's return value is the fridge's custom data, which here echoes the resv
        // value set just before.
        String custom = fridge.sendSyncRawCommand("hello");

        assertEquals("night", device.resv);
        assertEquals("{\"resultcode\":\"ok\",\"resv\":\"night\"}", custom);
        // Two statuses are expected: the first carries the serial FRC-1, and the second is the
        // same custom data the raw command returned.
        MqttTestSupport.await(() -> seen.size() == 2);
        assertEquals("FRC-1", seen.get(0).getDeviceSN());
        assertEquals(custom, seen.get(1).getRawDeviceStatus());
        fridge.unRegisterDeviceStatusListener(listener);
    }
}
