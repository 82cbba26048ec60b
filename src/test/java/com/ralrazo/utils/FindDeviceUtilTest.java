/*
 * Starts a LAN device on the home network, then runs FindDeviceUtil.findDeviceInLan with each
 * config type and checks whether the listener hears success or failed.
 * ConfigNetWorkControler.confingType is a static field that selects the probe, so find sets it
 * before each search. The finder is obtained per application through getInstance, so tearDown
 * stops it along with the device.
 */
package com.ralrazo.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelmevia.controler.ConfigNetWorkControler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.lan.LanDevice;
import standin.lan.WifiHost;

/** LAN discovery: the probes the app broadcasts to <subnet>.255:80 and the answers it recognises. */
@RunWith(RobolectricTestRunner.class)
public class FindDeviceUtilTest {
    private static final String SN = "FR02BCD5080000000000007A";
    private Application app;
    private LanDevice device;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WifiHost.onHomeWifi(app);
        // The device answers to SN, the serial the successful searches look for.
        device = LanDevice.start(SN, WifiHost.HOME_SSID, WifiHost.HOME_PASSWORD, true);
    }

    @After
    public void tearDown() {
        FindDeviceUtil.getInstance(app).stopFinding();
        device.stop();
    }

    private String find(String confingType, String sn, int timeout) throws InterruptedException {
        ConfigNetWorkControler.confingType = confingType;
        // The callbacks may come from another thread, so the result is handed over through a
        // blocking queue and polled for up to 10 seconds; null means neither callback came.
        BlockingQueue<String> result = new LinkedBlockingQueue<>();
        FindDeviceUtil.getInstance(app).findDeviceInLan(new FindDeviceUtil.OnReceivingPackageListener() {
            @Override
            public void success() {
                result.add("success");
            }

            @Override
            public void failed() {
                result.add("failed");
            }
        }, sn, new WifiConnect(app), timeout);
        String got = result.poll(10, TimeUnit.SECONDS);
        // the finder's state is shared: it closes its socket just after success() returns
        Thread.sleep(300);
        return got;
    }

    @Test
    public void findsTheDeviceThatAnswersItsProbe() throws Exception {
        assertEquals("success", find("kl2", SN, 0));
    }

    @Test
    public void framedProbesFindTheDeviceAndNoAnswerEndsInFailed() throws Exception {
        assertEquals("success", find("kl3", SN, 0));
        assertEquals("success", find("kl4", SN, 0));
        assertEquals("success", find("kl6", SN, 0));
        // A serial that no device on the network has must end in failed within the 10-second poll,
        // with 2 passed as the timeout.
        assertEquals("failed", find("kl2", "FR02BCD5080000000000009Z", 2));
    }
}
