/*
 * Checks the firmware check that AirCleaner runs on connect. The cleaner comes from MqttManager's
 * factory, is pointed at an SN with an air-cleaner model code, and reports the end of the check
 * through a property listener. The update server then offers a forced update, whose URL is read
 * back from getAcDeviceInfo.
 */
package com.pelmevia.device.aircleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.MqttTestSupport;
import com.pelmevia.device.OnDevicePropertyChange;
import com.pelmevia.device.ac.data.AcCode;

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
public class AirCleanerTest {

    /** J16: the air cleaner asks for firmware as device type 121, with hardware version 1.0.2 when the unit gives none; a forced update is flagged. */
    @Test
    public void firmwareCheckAsCleaner() {
        CloudServer.start();
        // The SN carries the B2M air-cleaner code, so the model in the request is read from it.
        String sn = "860" + AcCode.AC_AIRCLEANER_B2M + "0001";
        AirConditionerStandIn unit = (AirConditionerStandIn) MqttTestSupport.addOnline(sn, "AIRCLEANER");
        // An empty hardware version makes the request fall back to 1.0.2.
        unit.hardVersion = "";
        AirCleaner cleaner = (AirCleaner) MqttManager.getMqttManager().getDevice(DeviceCategory.AIRCLEANER, false, "");
        cleaner.setDeviceSN(sn);
        List<Object> updates = new CopyOnWriteArrayList<>();
        OnDevicePropertyChange listener = (property, value) -> updates.add(value);
        cleaner.registerDevicePropertyListener(listener);

        cleaner.connectDevice(sn);

        MqttTestSupport.await(() -> !updates.isEmpty());
        cleaner.unRegisterDevicePropertyListener(listener);
        // Here a forced update and an optional one are exclusive: the forced flag is set and the
        // optional one is not.
        assertTrue(cleaner.isForceUpdate());
        assertFalse(cleaner.isChooseUpdate());
        assertEquals("1.1.0", cleaner.getDeviceNewVersion());
        // The URL's path holds the device type 121, the model, the fallback hardware version 1.0.2
        // and the new version, so it shows the values the request used.
        assertEquals("http://update.example:8080/whiteupdate/files/121/KJ360F_B2M/1.0.2/1.1.0.bin",
                cleaner.getAcDeviceInfo(sn).getUpdateURL());
    }
}
