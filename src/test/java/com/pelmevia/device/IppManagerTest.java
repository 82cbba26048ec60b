/*
 * Drives the IppManager singleton over IppLan's list of LAN devices, with the IPP core JNI
 * shadowed. It records in heard what the online, offline and event listeners are told. The core
 * reports on its own thread, so the tests poll with until. tearDown undoes all registration and
 * stops IPP so the next test starts empty. The tests cover lookup by sn, the first-device
 * fallback, and a listener registered twice or a manager started twice.
 */
package com.pelmevia.device;

import static com.syvovio.ippservice.RecordingIppEvent.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelmevia.device.softap.IppDeviceEvenReportListener;
import com.pelmevia.device.softap.IppDeviceOnlineListener;
import com.syvovio.ippmodel.IppDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ipp.IppLan;
import standin.ipp.IppLanDevice;
import standin.ipp.ShadowIppCoreJni;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIppCoreJni.class, instrumentedPackages = "com.syvovio.ippjni")
public class IppManagerTest {
    /**
     * Copy-on-write, because the listeners add entries on the core's event thread while the test
     * reads them.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final IppDeviceOnlineListener onlineListener = new IppDeviceOnlineListener() {
        @Override public void onDeviceOnLine(String pSN, String uuid) { heard.add("on:" + pSN + "," + uuid); }
        @Override public void onDeviceOffLine(String pSN, String uuid) { heard.add("off:" + pSN + "," + uuid); }
    };
    private final IppManager ipp = IppManager.getInstance();

    @After
    public void tearDown() {
        ipp.unRegisterDevicOnLineListener(onlineListener);
        ipp.setEventReportListener(null);
        ipp.stopIpp();
        IppLan.reset();
    }

    @Test
    public void tracksLanDevicesAndTellsListenersOfOnlineOfflineAndEvents() throws Exception {
        IppLanDevice fridge = IppLan.get().add(new IppLanDevice(IppLanDevice.FRIDGE, "FRIDGE0001", "fridge"));
        ipp.registerDevicOnLineListener(onlineListener);
        ipp.setEventReportListener(new IppDeviceEvenReportListener() {
            @Override public void deviceAdd(IppDevice device) { heard.add("add:" + device.getUUID()); }
            @Override public void eventReport(IppDevice device, int id, int value, String json) { heard.add("event:" + device.getUUID() + "," + id + "," + value + "," + json); }
        });

        ipp.startIpp();
        assertTrue(until(() -> heard.contains("on:" + fridge.getId() + ",FRIDGE0001") && heard.contains("add:FRIDGE0001")));
        IppLanDevice ac = IppLan.get().add(new IppLanDevice(IppLanDevice.AC, "AC0001", "ac"));
        assertTrue(until(() -> ipp.getDevices().size() == 2));
        // The sn lookup ignores case: ac0001 finds AC0001.
        assertEquals("AC0001", ipp.getDeviceBySn("ac0001").getUUID());
        // getDeviceInfo is keyed by the LAN device's id, not its sn.
        assertEquals("fridge", ipp.getDeviceInfo(fridge.getId()).getmName());

        // The id, value and JSON of the event reach eventReport unchanged.
        fridge.reportEvent(4, 1, "{\"door\":1}");
        assertTrue(until(() -> heard.contains("event:FRIDGE0001,4,1,{\"door\":1}")));
        fridge.goOffline();
        // listeners hear of it before the device leaves the list, both on the core's event thread
        assertTrue(until(() -> heard.contains("off:" + fridge.getId() + ",FRIDGE0001") && ipp.getDevices().size() == 1));

        ipp.stopIpp();
        // The list is empty as soon as stopIpp returns, while the core thread stops later and is
        // polled for.
        assertTrue(ipp.getDevices().isEmpty());
        assertNull(ipp.getDeviceBySn("AC0001"));
        assertTrue(until(() -> !IppLan.get().isCoreRunning()));
        ac.goOffline();
    }

    @Test
    public void snLookupFallsBackToTheFirstDeviceOnlyWhenNoSnIsGiven() throws Exception {
        IppLan.get().add(new IppLanDevice(IppLanDevice.AC, "AC0001", "ac"));
        IppLan.get().add(new IppLanDevice(IppLanDevice.FRIDGE, "FRIDGE0001", "fridge"));
        ipp.startIpp();
        assertTrue(until(() -> ipp.getDevices().size() == 2));

        // An empty sn returns the first device added, AC0001. A given sn never falls back, so
        // TV0001 gives null, and getDeviceBySn with an empty sn is null too.
        assertEquals("AC0001", ipp.getDeviceBySnOrFirst("").getUUID());
        assertEquals("FRIDGE0001", ipp.getDeviceBySnOrFirst("fridge0001").getUUID());
        assertNull(ipp.getDeviceBySnOrFirst("TV0001"));
        assertNull(ipp.getDeviceBySn(""));
    }

    @Test
    public void listenersAreToldOnceEvenWhenRegisteredOrStartedTwice() throws Exception {
        // The listener is registered twice and IPP started twice, yet the TV must come online in
        // heard only once.
        ipp.registerDevicOnLineListener(onlineListener);
        ipp.registerDevicOnLineListener(onlineListener);
        ipp.startIpp();
        ipp.startIpp();
        IppLanDevice tv = IppLan.get().add(new IppLanDevice(IppLanDevice.TV, "TV0001", "tv"));
        assertTrue(until(() -> heard.contains("on:" + tv.getId() + ",TV0001")));
        // The 200 ms pause gives any duplicate callback time to arrive before the count is
        // checked.
        Thread.sleep(200);
        assertEquals(1, heard.size());
    }
}
