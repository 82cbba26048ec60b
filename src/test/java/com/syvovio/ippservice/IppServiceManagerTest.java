/*
 * Tests IppServiceManager, which starts and stops the IPP core without binding and forwards core
 * events to the listener given to registerIppEvent. The nested IppEvent bridge is created with no
 * manager reference yet reaches that listener, so registration is state shared by the whole class.
 * Each test ends with destoryService.
 */
package com.syvovio.ippservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvovio.ippmodel.IppHocoStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.ipp.IppLan;
import standin.ipp.IppLanDevice;
import standin.ipp.ShadowIppCoreJni;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIppCoreJni.class, instrumentedPackages = "com.syvovio.ippjni")
public class IppServiceManagerTest {

    @After
    public void tearDown() {
        IppLan.reset();
    }

    @Test
    public void startRelaysCoreEventsToTheListenerUntilStopped() throws Exception {
        IppLanDevice fridge = IppLan.get().add(new IppLanDevice(IppLanDevice.FRIDGE, "FRIDGE0001", "fridge"));
        RecordingIppEvent listener = new RecordingIppEvent();
        IppServiceManager manager = new IppServiceManager();
        manager.registerIppEvent(listener);

        manager.startService();
        assertTrue(RecordingIppEvent.until(() -> listener.has("add:FRIDGE0001")));
        // Arguments: event 3, value 1, text "door", recorded with the fridge's UUID.
        fridge.reportEvent(3, 1, "door");
        assertTrue(RecordingIppEvent.until(() -> listener.has("report:FRIDGE0001,3,1,door")));

        manager.stopService();
        assertTrue(RecordingIppEvent.until(() -> !IppLan.get().isCoreRunning()));
        fridge.goOffline();
        // The absence of an event cannot be polled for, so the test waits a fixed 200 ms before
        // asserting none arrived.
        Thread.sleep(200);
        assertFalse(listener.has("remove:" + fridge.getId()));
        manager.destoryService();
    }

    @Test
    public void bridgeForwardsEachCallbackToItsOwnListenerMethod() {
        RecordingIppEvent listener = new RecordingIppEvent();
        IppServiceManager manager = new IppServiceManager();
        manager.registerIppEvent(listener);
        IppServiceManager.IppEvent bridge = new IppServiceManager.IppEvent();

        bridge.OnSendHocoStatus(7, new IppHocoStatus());
        bridge.OnSendHighHocoStatus(7, new IppHocoStatus());
        bridge.OnSendCookerTimeLeft(7, 1, 30);
        // The full ordered list is asserted, so any extra or swapped callback fails too.
        assertEquals(Arrays.asList("hoco:7", "highHoco:7", "timeLeft:7,1,30"), listener.calls);
        manager.destoryService();
    }
}
