/*
 * Runs UdpHelper on its own thread against a LAN device and waits until the device reports it has
 * joined, with the SSID and password the helper sent. The first test then uses
 * UdpService4NoEncode.sendFindDeviceUDP to query the device and expects exactly one
 * SEND_SUCCESS_MESSAGE on the handler. assumeTrue skips both tests where multicast and broadcast
 * are not routed over loopback.
 */
package com.ralrazo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.lan.LanDevice;

/** The one-key helpers: the credentials UdpHelper multicasts, and the "config_info?" query that hears the answer. */
@RunWith(RobolectricTestRunner.class)
public class UdpHelperTest {
    private static final String SN = "HB02KJ360F00000000000013";

    @Test
    public void theDeviceTakesTheMulticastCredentialsAndConfirmsThem() throws Exception {
        assumeTrue("239.0.0.0/8 and 255.255.255.255 are not routed through loopback here", LanDevice.onLoopback());
        Application app = RuntimeEnvironment.getApplication();
        LanDevice device = LanDevice.start(SN, "HomeWifi", "home1234", false);
        try {
            UdpHelper helper = new UdpHelper(app, "HomeWifi", "home1234", SN);
            // UdpHelper runs as a Runnable on its own thread while this thread polls the device
            // for up to 20 seconds.
            new Thread(helper).start();
            for (long end = System.currentTimeMillis() + 20000; !device.isJoined() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            // The helper is closed once the device has joined, or after the 20 seconds, and before
            // the query below starts.
            helper.closeSockt();
            assertEquals("HomeWifi", device.ssid);
            assertEquals("home1234", device.password);

            List<Integer> whats = new ArrayList<>();
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    whats.add(msg.what);
                }
            };
            // The query reports through the main-looper handler, so the looper is idled before
            // checking that exactly one SEND_SUCCESS_MESSAGE arrived.
            new UdpService4NoEncode("HomeWifi", "home1234", handler, app, SN).sendFindDeviceUDP();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList(UdpService4NoEncode.SEND_SUCCESS_MESSAGE), whats);
            // isUdpClosed being true shows the query closed its socket after the answer.
            assertTrue(Bridge.isUdpClosed);
        } finally {
            device.stop();
        }
    }

    /** A router name in Chinese goes out as its UTF-8 bytes, each frame a valid address, and the device joins it. */
    @Test
    public void theDeviceJoinsARouterWithAChineseName() throws Exception {
        assumeTrue("239.0.0.0/8 is not routed through loopback here", LanDevice.onLoopback());
        // The SSID is Chinese text; the device must turn the UTF-8 bytes it receives back into the
        // same string.
        LanDevice device = LanDevice.start(SN, "我的家", "home1234", false);
        UdpHelper helper = new UdpHelper(RuntimeEnvironment.getApplication(), "我的家", "home1234", SN);
        try {
            new Thread(helper).start();
            for (long end = System.currentTimeMillis() + 20000; !device.isJoined() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            assertEquals("我的家", device.ssid);
            assertTrue(device.isJoined());
        } finally {
            // Closing in finally releases the helper's socket even when an assertion fails.
            helper.closeSockt();
            device.stop();
        }
    }
}
