/*
 * Checks AirCondition against MqttCloud and the cloud server: control commands, raw commands and
 * order codes, and the firmware check run on connect. acFor takes the air-conditioner device from
 * MqttManager's factory and points it at an SN. The set calls return only after the unit confirms,
 * so the unit's state is read with no wait. The firmware check reports through a property
 * listener, so it is awaited.
 */
package com.pelmevia.device.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.MqttTestSupport;
import com.pelmevia.device.OnDevicePropertyChange;
import com.pelmevia.device.ac.data.AcCode;
import com.pelmevia.device.ac.data.requestobject.OrderType;
import com.pelmevia.device.fridge.data.FridgeData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudServer;
import standin.device.AirConditionerStandIn;
import standin.mqtt.ShadowMqttJni;
import standin.mqtt.ShadowSmartPJni;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSmartPJni.class, ShadowMqttJni.class}, instrumentedPackages = {"com.syvovio.smartp", "com.syvovio.smartpmqtt"})
public class AirConditionTest {

    static AirCondition acFor(String sn) {
        // getDevice is asked for an AIRCONDITION category device and the result is cast; one
        // object can be pointed at any SN.
        AirCondition ac = (AirCondition) MqttManager.getMqttManager().getDevice(DeviceCategory.AIRCONDITION, false, "");
        ac.setDeviceSN(sn);
        return ac;
    }

    /** J15: power, mode and temperature set over MQTT, each confirmed by the unit's status report; the status reads back. */
    @Test
    public void controlAndStatus() throws Exception {
        AirConditionerStandIn unit = (AirConditionerStandIn) MqttTestSupport.addOnline("J15-AC", "AIRCONDITION");
        AirCondition ac = acFor("J15-AC");

        // Each setter waits for the unit's status report before returning true, which is why the
        // unit's values can be checked right after.
        assertTrue(ac.setPower(1));
        assertTrue(ac.setRunModel(2));
        assertTrue(ac.setTemputer(22.5f));

        assertEquals("1", unit.get(AirConditionerStandIn.POWER));
        assertEquals("2", unit.get(AirConditionerStandIn.MODE));
        assertEquals("22.5", unit.get(AirConditionerStandIn.TEMPERATURE));
        JSONObject status = new JSONObject(ac.getSyncAcStatus());
        assertEquals("1", status.getString("ac0x0001"));
        assertEquals("0", ac.getSyncAcMulityMode());
    }

    /** The web's raw command is answered through the handler registered with the SN; child-protect time uses its own order code. */
    @Test
    public void rawCommandAndOrderCodes() throws Exception {
        AirConditionerStandIn unit = (AirConditionerStandIn) MqttTestSupport.addOnline("ACR-1", "AIRCONDITION");
        AirCondition ac = acFor("ACR-1");

        // The two-argument form sends the web's full order for this SN; ordercode 1284 with value
        // "3" sets the unit's wind speed.
        assertTrue(ac.sendSyncRawCommand("{\"msgtype\":\"order\",\"from\":\"web\",\"target\":\"ACR-1\",\"ordercode\":1284,\"ordervalue\":\"3\"}", "ACR-1"));
        assertTrue(ac.setChildProjectTime("22:00"));
        // The one-argument form returns the answer text, here the bare ok result.
        assertEquals("{\"resultcode\":\"ok\"}", ac.sendSyncRawCommand("raw"));

        assertEquals("3", unit.get(AirConditionerStandIn.WIND_SPEED));
        assertEquals("22:00", unit.get(new OrderType().SetChildProjectTime));
        // Setting the child-protect time uses the SetChildProjectTime order code and leaves the
        // unit's ChildProtect value unset.
        assertNull(unit.get(new OrderType().ChildProtect));
    }

    /** J15: on connect the unit reports its version; the update server, asked with the model read from the SN, offers newer firmware, which cmdDeviceUpdate hands to the unit. */
    @Test
    public void firmwareCheckAndUpdate() {
        CloudServer.start();
        // This SN carries the Q1V 72 code, so the model sent to the update server is the one
        // ACHandlingTest expects for it.
        String sn = "860" + AcCode.AC_Q1V_72 + "0001";
        AirConditionerStandIn unit = (AirConditionerStandIn) MqttTestSupport.addOnline(sn, "AIRCONDITION");
        // Scncode is set beforehand so the test can show that connecting the air conditioner
        // leaves it unchanged.
        FridgeData.Scncode = "FRIDGE-1";
        AirCondition ac = acFor(sn);
        List<Object> updates = new CopyOnWriteArrayList<>();
        // The first value reported through this listener marks the end of the firmware check.
        OnDevicePropertyChange listener = (property, value) -> updates.add(value);
        ac.registerDevicePropertyListener(listener);

        ac.connectDevice(sn);

        MqttTestSupport.await(() -> !updates.isEmpty());
        ac.unRegisterDevicePropertyListener(listener);
        assertTrue(ac.isChooseUpdate());
        assertEquals("1.0.1", ac.getDeviceVersion());
        assertEquals("1.0.2", ac.getDeviceNewVersion());
        // connecting the unit does not retarget the fridge
        assertEquals("FRIDGE-1", FridgeData.Scncode);
        // cmdDeviceUpdate hands the unit the update URL; the unit stores it, and the wait is for
        // that stored value.
        assertTrue(ac.cmdDeviceUpdate());
        MqttTestSupport.await(() -> unit.get(AirConditionerStandIn.UPDATE_URL) != null);
        assertEquals("http://update.example:8080/whiteupdate/files/100/KFR-72LW_Q1V/1.0/1.0.2.bin", unit.get(AirConditionerStandIn.UPDATE_URL));
    }
}
