/*
 * Runs the IppDevice models against a simulated LAN core installed by ShadowIppCoreJni. Each test
 * puts a device on IppLan, starts IPP through IppManager and uses the model the core reports for
 * that device. The tests cover Wi-Fi provisioning, LAN setters with their caching, and a non-LAN
 * protocol. IppManager and IppLan are singletons, so tearDown stops IPP and resets the LAN after
 * every test.
 */
package com.syvovio.ippmodel;

import static com.syvovio.ippservice.RecordingIppEvent.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelmevia.device.IppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ipp.IppLan;
import standin.ipp.IppLanDevice;
import standin.ipp.ShadowIppCoreJni;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIppCoreJni.class, instrumentedPackages = "com.syvovio.ippjni")
public class IppDeviceTest {

    @After
    public void tearDown() {
        IppManager.getInstance().stopIpp();
        IppLan.reset();
    }

    /** Puts the stand-in device on the LAN, starts IPP as the app does and returns the core's model. */
    private static IppDevice discover(IppLanDevice lan) throws InterruptedException {
        IppLan.get().add(lan);
        IppManager.getInstance().startIpp();
        assertTrue(until(() -> IppManager.getInstance().getDevice(lan.getId()) != null));
        return IppManager.getInstance().getDevice(lan.getId());
    }

    @Test
    public void softApDeviceTakesTheHomeWifiThenRejoinsOnTheRouter() throws Exception {
        IppLan.get().setRouter("HomeWifi", "secret");
        IppLanDevice lan = new IppLanDevice(IppLanDevice.FRIDGE, "FRIDGE0001", "FRIDGE_0001");
        // The device leaves 100 ms after taking the Wi-Fi and joins again 500 ms later, so its
        // disappearance can be seen before it reappears.
        lan.leaveDelayMs = 100;
        lan.joinDelayMs = 500;
        IppDevice device = discover(lan);

        // 1 is the core's answer when the device accepts the credentials.
        assertEquals(1, device.setWifiSSIDAndPassword("HomeWifi", "secret"));
        assertEquals("HomeWifi", lan.getWifiSsid());
        assertEquals("secret", lan.getWifiPassword());
        // The device first vanishes under its old id and is then found again by serial number, not
        // by that id.
        assertTrue(until(() -> IppManager.getInstance().getDevice(lan.getId()) == null));
        assertTrue(until(() -> IppManager.getInstance().getDeviceBySn("FRIDGE0001") != null));
    }

    @Test
    public void lanSettersReachTheDeviceAndCacheOnlyWhatItAccepted() throws Exception {
        IppLanDevice lan = new IppLanDevice(IppLanDevice.AC, "AC0001", "ac");
        IppAirConditionner ac = (IppAirConditionner) discover(lan);

        assertTrue(ac.setFanSpeedMode(3));
        // The value really reached the device's property, not just the model.
        assertEquals(3, lan.get("FanSpeedMode"));
        assertTrue(ac.setPowerMode(1));
        assertEquals(1, ac.getPowerMode());
        lan.goOffline();
        // Once the device is offline the setter fails, and the cached mFanSpeedMode keeps the last
        // accepted value 3.
        assertFalse(ac.setFanSpeedMode(2));
        assertEquals(3, ac.mFanSpeedMode);
    }

    @Test
    public void nonLanDeviceMakesNoCoreCallsAndAnswersFromItsCache() throws Exception {
        IppLanDevice lan = new IppLanDevice(IppLanDevice.AC, "AC0002", "ac");
        // Protocol 2 makes the model treat the device as non-LAN.
        lan.protocol = 2;
        lan.put("PowerMode", 1);
        IppAirConditionner ac = (IppAirConditionner) discover(lan);

        // -1 and an untouched Wi-Fi SSID show the request never reached the core.
        assertEquals(-1, ac.setWifiSSIDAndPassword("HomeWifi", "secret"));
        assertNull(lan.getWifiSsid());
        assertFalse(ac.setTemprature(20));
        // The device holds PowerMode 1, but the model answers 0 from its own cache, since nothing
        // was fetched.
        assertEquals(0, ac.getPowerMode());
        ac.sendCommand("{\"Power\":1}");
        // The command was dropped before reaching the device.
        assertTrue(lan.commands.isEmpty());
    }

    @Test
    public void lanCommandsAndKitchenSettersReachTheDeviceAndUpdateTheirParts() throws Exception {
        IppLanDevice lan = new IppLanDevice(IppLanDevice.HOOD_COOKER, "HOCO0001", "hood");
        IppHoodCooker hoodCooker = (IppHoodCooker) discover(lan);

        hoodCooker.sendCommand("{\"Power\":1}");
        assertEquals("{\"Power\":1}", lan.commands.get(0));
        // setFireLevel(1, 4) puts burner 1 of the cooker list at level 4. Both setters must
        // succeed for the model parts to update.
        assertTrue(hoodCooker.setWind(2) && hoodCooker.setFireLevel(1, 4));
        assertEquals(2, hoodCooker.hood.mWindLevel);
        assertEquals(4, hoodCooker.cooker.get(1).mFireStatus);
        // getStatus reflects the same wind level as the hood part.
        assertEquals(2, hoodCooker.getStatus().mWindLevel);
    }
}
