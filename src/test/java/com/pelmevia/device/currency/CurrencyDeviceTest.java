/*
 * Drives device objects from MqttManager.getDevice against devices that MqttTestSupport registers
 * as online. It checks the replies through the synchronous calls and through registered
 * OnDeviceStatusChange listeners. Each test registers a device by serial and category, asks the
 * manager for the matching device object, and sets the same serial on it. It then either sends a
 * command and reads the reply, or connects and waits for the first status callback.
 */
package com.pelmevia.device.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.DeviceInterface;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.MqttTestSupport;
import com.pelmevia.device.OnDeviceStatusChange;
import com.pelmevia.device.data.DeviceStatus;
import com.pelmevia.device.smartcooker.Smartcooker;
import com.pelmevia.device.universaldevice.UniversalDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.device.GenericDeviceStandIn;
import standin.mqtt.ShadowMqttJni;
import standin.mqtt.ShadowSmartPJni;

/**
 * Robolectric applies the ShadowSmartPJni and ShadowMqttJni shadows; the two packages are listed
 * as instrumented because Robolectric shadows only apply to classes it instruments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSmartPJni.class, ShadowMqttJni.class}, instrumentedPackages = {"com.syvovio.smartp", "com.syvovio.smartpmqtt"})
public class CurrencyDeviceTest {

    // Collects every status delivered to it. The list is copy-on-write because the test reads seen
    // through MqttTestSupport.await while callbacks may still be adding to it.
    private static final class Statuses implements OnDeviceStatusChange {
        final List<DeviceStatus> seen = new CopyOnWriteArrayList<>();

        @Override
        public void onStatusChange(DeviceStatus deviceStatus) {
            seen.add(deviceStatus);
        }
    }

    /** J18: a generic device's raw command is answered with its raw status text, which the call returns. */
    @Test
    public void rawCommandReturnsStatus() throws Exception {
        // addOnline returns the device object it registered; its state map is how the test sees
        // the command's effect afterwards.
        GenericDeviceStandIn device = (GenericDeviceStandIn) MqttTestSupport.addOnline("J18-G", "DISHWASHER");
        // With false and an empty string the manager gives this category's own device class, here
        // cast to CurrencyDevice; the universal-device test below passes true and a configured
        // command instead.
        CurrencyDevice dev = (CurrencyDevice) MqttManager.getMqttManager().getDevice(DeviceCategory.DISHWASHER, false, "");
        dev.setDeviceSN("J18-G");

        // The order sets code 1 to value "1". The returned text is the device's status JSON, whose
        // status object must then carry power "1", matching the device's state map.
        String status = dev.getSyncDeviceStatus("{\"msgtype\":\"order\",\"ordercode\":1,\"ordervalue\":\"1\",\"from\":\"u\"}");

        assertEquals("1", device.state.get("power"));
        assertEquals("1", new JSONObject(status).getJSONObject("status").getString("power"));
        // Unlike getSyncDeviceStatus, which returns the reply text, sendSyncRawCommand only
        // reports the outcome as a boolean.
        assertTrue(dev.sendSyncRawCommand("{\"msgtype\":\"reinstantstatus\"}"));
    }

    /** Heater, water purifier and smart cooker ask for their state with a hex query on connect; the answer reaches the status listeners (and the cooker's cache). */
    @Test
    public void hexQueriesOnConnect() {
        MqttManager m = MqttTestSupport.login();
        // The three arrays are parallel: index i pairs a category with the exact hex text its
        // listener must see first.
        DeviceCategory[] categories = {DeviceCategory.HEATER, DeviceCategory.WATERPURIFIER, DeviceCategory.SMARTCOOKER};
        String[] answers = {"0802000400000310280F00040000000000", "08020000000003110B0C00040000000000", "0802000400FF0311111100040000000000"};
        for (int i = 0; i < categories.length; i++) {
            // Each device gets its own serial, HEX-0 to HEX-2, so the cooker's cache can be looked
            // up by HEX-2 at the end.
            String sn = "HEX-" + i;
            MqttTestSupport.addOnline(sn, categories[i].name());
            DeviceInterface dev = m.getDevice(categories[i], false, "");
            Statuses l = new Statuses();
            // The listener is registered before connectDevice so the status that the connect
            // brings back is not missed.
            dev.registerDeviceStatusListener(l);
            dev.setDeviceSN(sn);

            dev.connectDevice(sn);

            // await polls until the first status arrives; only that first one is compared, so
            // later statuses do not affect the check.
            MqttTestSupport.await(() -> !l.seen.isEmpty());
            assertEquals(answers[i], l.seen.get(0).getRawDeviceStatus());
            // Unregistering before the next round leaves only one test listener registered at a
            // time.
            dev.unRegisterDeviceStatusListener(l);
        }
        // The cooker is fetched again from the manager, and its cache under HEX-2 must hold the
        // third answer.
        assertEquals(answers[2], ((Smartcooker) m.getDevice(DeviceCategory.SMARTCOOKER, false, "")).getDeviceCache("HEX-2"));
    }

    /** A universal device sends its configured command with from/target set to the user and the device, or a status request when none is configured. */
    @Test
    public void universalDeviceCommand() throws Exception {
        MqttManager m = MqttTestSupport.login();
        MqttTestSupport.addOnline("UNI-1", "ZKDDL");
        // Two rounds run: first a configured order whose from and target say x and y, then an
        // empty string for no configured command. The same assertions must hold for both.
        for (String configured : new String[]{"{\"msgtype\":\"order\",\"ordercode\":1,\"ordervalue\":\"1\",\"from\":\"x\",\"target\":\"y\"}", ""}) {
            UniversalDevice dev = (UniversalDevice) m.getDevice(DeviceCategory.ZKDDL, true, configured);
            Statuses l = new Statuses();
            dev.registerDeviceStatusListener(l);
            dev.setDeviceSN("UNI-1");

            dev.connectDevice("UNI-1");

            MqttTestSupport.await(() -> !l.seen.isEmpty());
            JSONObject status = new JSONObject(l.seen.get(0).getRawDeviceStatus());
            // The reply is addressed to MqttTestSupport.CID, the logged-in client, even though the
            // configured command named y as its target.
            assertEquals(MqttTestSupport.CID, status.getString("target"));
            assertEquals("1", status.getJSONObject("status").getString("power"));
            dev.unRegisterDeviceStatusListener(l);
        }
    }
}
