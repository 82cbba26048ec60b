/*
 * Tests IppCoreService through the binder that onBind returns, with the core simulated by
 * ShadowIppCoreJni and IppLan. Each test registers a RecordingIppEvent, after which the core runs.
 * Core events arrive on the core's thread, so assertions poll with until. Calling onUnbind stops
 * the core. Device lookups serve devices, version, platform login and the mina channel. A final
 * test calls the service's inner IppEvent directly to check each callback is relayed under its own
 * name.
 */
package com.syvovio.ippservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syvovio.ippmodel.IppHocoStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.ipp.IppLan;
import standin.ipp.IppLanDevice;
import standin.ipp.ShadowIppCoreJni;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIppCoreJni.class, instrumentedPackages = "com.syvovio.ippjni")
public class IppCoreServiceTest {

    @After
    public void tearDown() {
        IppLan.reset();
    }

    private static IppCoreService.IppCoreBinder bind(ServiceController<IppCoreService> service, RecordingIppEvent events) {
        // onBind is called directly on the built service instead of going through a
        // ServiceConnection.
        IppCoreService.IppCoreBinder binder = (IppCoreService.IppCoreBinder) service.get().onBind(new Intent());
        assertTrue(binder.registerEventHandler(events));
        return binder;
    }

    @Test
    public void boundServiceServesDevicesVersionAndPlatformAndRelaysEvents() throws Exception {
        IppLanDevice ac = IppLan.get().add(new IppLanDevice(IppLanDevice.AC, "AC0001", "ac"));
        IppLan.get().add(new IppLanDevice(IppLanDevice.TV, "TV0001", "tv"));
        ServiceController<IppCoreService> service = Robolectric.buildService(IppCoreService.class).create();
        RecordingIppEvent events = new RecordingIppEvent();
        IppCoreService.IppCoreBinder binder = bind(service, events);

        // Waits for both add events, so the counts below see both devices.
        assertTrue(RecordingIppEvent.until(() -> events.has("add:AC0001") && events.has("add:TV0001")));
        assertEquals(2, binder.getIppDevices().size());
        // The type filter returns only the TV, although the AC is also present.
        assertEquals("TV0001", binder.getIppDevices(IppLanDevice.TV).get(0).getUUID());
        assertEquals("AC0001", binder.getIppDevice(ac.getId()).getUUID());
        assertNotNull(binder.getVersion());

        // The platform address, port and last argument are all passed as strings.
        assertTrue(binder.setPlatformIP("127.0.0.1", "9000", "0"));
        assertNotNull(binder.userRegistByPhone("13800000000", "pwd", "", ""));
        assertEquals("13800000000", binder.loginByUserName("13800000000", "pwd", "", "", "").mLoginName);
        // What is sent to mina comes back through onMinaReturn with the same text.
        assertTrue(binder.fnACConnectMina("tcp://127.0.0.1:9123") && binder.sendJsonToMina("{\"a\":1}"));
        assertTrue(RecordingIppEvent.until(() -> events.has("mina:{\"a\":1}")));

        service.get().onUnbind(new Intent());
        // The core stops after unbind, which is why the other tests also end with onUnbind.
        assertTrue(RecordingIppEvent.until(() -> !IppLan.get().isCoreRunning()));
    }

    @Test
    public void filteredLookupsReuseTheLastListUntilItIsReloaded() throws Exception {
        ServiceController<IppCoreService> service = Robolectric.buildService(IppCoreService.class).create();
        RecordingIppEvent events = new RecordingIppEvent();
        IppCoreService.IppCoreBinder binder = bind(service, events);
        assertTrue(RecordingIppEvent.until(() -> IppLan.get().isCoreRunning()));
        // Filtering with no device present reloads and caches an empty list.
        assertEquals(0, binder.getIppDevices(IppLanDevice.AC).size());

        IppLanDevice ac = IppLan.get().add(new IppLanDevice(IppLanDevice.AC, "AC0002", "ac"));
        assertTrue(RecordingIppEvent.until(() -> events.has("add:AC0002")));
        // The add event has arrived, but the cached list predates it, so the id lookup still
        // misses.
        assertNull(binder.getIppDevice(ac.getId()));
        // Only the unfiltered getIppDevices reloads the list the id lookup reads.
        binder.getIppDevices();
        assertEquals("AC0002", binder.getIppDevice(ac.getId()).getUUID());
        service.get().onUnbind(new Intent());
    }

    @Test
    public void coreCallbacksReachTheRegisteredHandlerEachUnderItsOwnName() throws Exception {
        ServiceController<IppCoreService> service = Robolectric.buildService(IppCoreService.class).create();
        RecordingIppEvent events = new RecordingIppEvent();
        bind(service, events);
        // An inner IppEvent of the bound service, called directly with no core.
        IppCoreService.IppEvent core = service.get().new IppEvent();

        core.OnSendHocoStatus(5, new IppHocoStatus());
        core.OnSendCookerTotalTime(5, 1, 600);
        core.OnSendCookerTimeLeft(5, 1, 120);
        // The three cooker callbacks are checked by name because two share an (int, int, int)
        // signature.
        assertTrue(events.has("hoco:5") && events.has("totalTime:5,1,600") && events.has("timeLeft:5,1,120"));
        service.get().onUnbind(new Intent());
    }
}
