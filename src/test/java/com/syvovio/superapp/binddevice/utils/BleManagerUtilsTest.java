/*
 * Drives the BleManagerUtils singleton with simulated Bluetooth adverts from BindDeviceTests, and
 * checks what a scan records for each SN and how the flag character after an SN is judged. Each
 * test turns Bluetooth on and starts a scan before it advertises. The shared callback writes each
 * scan report into `heard` and each finished report into `finished`, and the assertions read those
 * two collections. Tear-down unregisters the callback and stops the scan, so the singleton carries
 * neither into the next test.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelmevia.device.DeviceInfo;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BleManagerUtilsTest {
    /**
     * Maps each reported SN to its latest RSSI in arrival order; a repeated SN overwrites its
     * earlier value.
     */
    private final Map<String, Integer> heard = new LinkedHashMap<>();
    /**
     * The union of every SN set the scan reports when it finishes.
     */
    private final Set<String> finished = new HashSet<>();
    private final BleManagerUtils.BleCallBack listener = new BleManagerUtils.BleCallBack() {
        @Override
        public void onScanning(String sn, int rssi) {
            heard.put(sn, rssi);
        }

        @Override
        public void onScanFinished(Set<String> scanResultList) {
            finished.addAll(scanResultList);
        }
    };

    @After
    public void tearDown() {
        // Without unregistering, the singleton would keep calling this instance's listener from
        // later tests and fill its collections.
        BleManagerUtils.getInstance().unRegisterLisenter(listener);
        BleManagerUtils.getInstance().stopScan();
    }

    /** A BLE scan hears devices that advertise their SN, keeps them with their signal and reports them when it ends. */
    @Test
    public void scanHearsDevicesBySn() {
        BindDeviceTests.bluetoothOn();
        BleManagerUtils ble = BleManagerUtils.getInstance();
        ble.registerLisenter(listener);
        ble.startScan();

        String sn = "AC08KFR35GW0000000000001";
        BindDeviceTests.advertise("C0:00:00:00:08:01", sn, -55);
        // This advert's name is not an SN, and the size check of 1 below proves the scan never
        // reports it.
        BindDeviceTests.advertise("C0:00:00:00:08:02", "Mi Band", -40);

        assertEquals(Integer.valueOf(-55), heard.get(sn));
        assertEquals(1, heard.size());
        // These look-ups read the scan's own store, not the listener, so both paths must agree on
        // the RSSI and the MAC.
        assertEquals(-55, ble.getBleRssi(sn));
        assertEquals("C0:00:00:00:08:01", ble.getBleDevice(sn).getMac());

        ble.stopScan();
        // Gives the finish report time to arrive before the set is read.
        BindDeviceTests.pass(10);
        assertTrue(finished.contains(sn));
    }

    /** The 25th character flags a device that needs a reset (0), is normal (1), or drops it (other); TV adverts give the TV's MAC. */
    @Test
    public void advertFlagsAndTvAdverts() {
        BindDeviceTests.bluetoothOn();
        BleManagerUtils ble = BleManagerUtils.getInstance();
        ble.startScan();
        String oldFridge = "FR08BCD50800000H01010001";
        String newFridge = "FR08BCD50800000H10010002";
        String gone = "FR08BCD50800000H10010003";
        String q7 = "AC08KFR35GW0000000000011";
        // Each name here is a 24-character SN followed by one flag character.
        BindDeviceTests.advertise("C0:00:00:00:08:11", oldFridge + "0", -50);
        BindDeviceTests.advertise("C0:00:00:00:08:12", newFridge + "0", -50);
        BindDeviceTests.advertise("C0:00:00:00:08:13", gone + "1", -50);
        BindDeviceTests.advertise("C0:00:00:00:08:13", gone + "X", -50);
        BindDeviceTests.advertise("C0:00:00:00:08:15", q7 + "0", -50);
        BindDeviceTests.advertise("C0:00:00:00:08:14", "Living TV", 204,
                new byte[]{1, 2, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 0x11, 0x22, 0x33, 0x57, 0}, -50);

        DeviceInfo fridge = new DeviceInfo();
        fridge.setDy_big_code("FRIDGE");
        // Both fridges carry flag 0, but only the first is judged to need a reset, so the SN
        // itself also decides the answer.
        assertTrue(ble.isBleZeroNeedReset(oldFridge, fridge));
        assertFalse(ble.isBleZeroNeedReset(newFridge, fridge));
        DeviceInfo ac = new DeviceInfo();
        ac.setDy_big_code("AIRCONDITION");
        ac.setMaterialCode("8005441");
        // For an air conditioner the material code also counts: the same q7 advert is true under
        // 8005441 and false under 8000001.
        assertTrue(ble.isBleZeroNeedReset(q7, ac));
        assertFalse(ble.isBleZeroNeedReset(gone, ac));
        ac.setMaterialCode("8000001");
        assertFalse(ble.isBleZeroNeedReset(q7, ac));
        assertFalse(ble.getBleDevMap().containsKey(gone));
        assertNotNull(ble.getBleDevice(oldFridge));
        assertNull(ble.getBleDevice("FR08BCD50800000H10010009"));

        // The MAC looked up here is the same six bytes that sit third to eighth in the TV advert's
        // payload.
        assertNotNull(ble.getBleDevice("AA:BB:CC:11:22:33"));
        // TvCommUtil learns the TV under that MAC as well, so one advert fills both stores.
        assertEquals("Living TV", TvCommUtil.getInstance().getTvDevice("AA:BB:CC:11:22:33").getMTvName());
    }
}
