/*
 * Logs the app's MQTT client in once per sandbox and lets the tests wait for work done on other
 * threads. start registers the user with MqttCloud, sets up the HTTP provider and the report home
 * on first use, then calls initMqtt and waits until both sides agree. login reuses that session
 * unless it has been lost. await drives the main looper until a condition holds. Every report the
 * app hands to a DevReportHome is appended to REPORTS, which reportFor searches by SN.
 */
package com.pelmevia.device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvalio.net.HttpNetWorkInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.device.DeviceStandIn;
import standin.mqtt.MqttCloud;

/**
 * Logs the app's MQTT client in against the SDK stand-in as the app does once a user is logged in
 * (initDevReportListener, then initMqtt), and waits for what comes back on the SDK's threads.
 * MqttManager is a process singleton, so the login is kept across the tests of one Robolectric sandbox.
 */
public final class MqttTestSupport {
    /**
     * Other tests look this CID up in the cloud server's users, so it must stay the same there.
     */
    public static final String CID = "10001";
    public static final String TOKEN = "mqtt-token-10001";
    /** Every DevReportHome.report call: {devid, property, val}. */
    public static final List<String[]> REPORTS = new CopyOnWriteArrayList<>();
    private static final DevReportHome HOME = (devid, property, val) -> REPORTS.add(new String[]{devid, property, val});
    /**
     * This flag guards the provider setup and the home registration so that each runs only once in
     * a sandbox.
     */
    private static boolean homeAdded;

    private MqttTestSupport() {
    }

    /** What the app's start does after the user logs in. */
    public static MqttManager start() {
        MqttManager m = MqttManager.getMqttManager();
        // The user and token are registered before initMqtt so that MqttCloud accepts the login.
        MqttCloud.addUser(CID, TOKEN);
        if (!homeAdded) {
            // the platform creates the manifest's provider at app start; Robolectric leaves it to the test
            Robolectric.setupContentProvider(HttpNetWorkInitProvider.class);
            m.initDevReportListener(RuntimeEnvironment.getApplication(), HOME);
            homeAdded = true;
        }
        m.initMqtt(CID, TOKEN);
        // Both sides are checked because the app's flag and MqttCloud's record change on different
        // threads.
        await(() -> m.isLoginMQTT() && CID.equals(MqttCloud.loggedInCid()));
        return m;
    }

    public static MqttManager login() {
        MqttManager m = MqttManager.getMqttManager();
        // A new start is needed on first use, after a test logged out or was kicked out, or after
        // a token expiry cleared MqttCloud's login.
        if (!homeAdded || !m.isLoginMQTT() || !CID.equals(MqttCloud.loggedInCid())) {
            return start();
        }
        return m;
    }

    /** Registers a device with the stand-in and waits until the app sees it online. */
    public static DeviceStandIn addOnline(String sn, String type) {
        MqttManager m = login();
        DeviceStandIn device = MqttCloud.addDevice(sn, type);
        await(() -> m.isDeviceOnline(sn));
        return device;
    }

    /** Runs the main looper (Volley and RxJava deliver there) while other threads work. */
    public static void await(BooleanSupplier done) {
        // The loop checks for up to 10 seconds of wall time. Each pass runs main-looper tasks due
        // within 50 ms of looper time, then sleeps 20 ms so the SDK's threads can move on.
        for (long end = System.currentTimeMillis() + 10000; !holds(done) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The last check is made outside holds, so a condition that is still false, or that
        // throws, fails the test.
        assertTrue(done.getAsBoolean());
    }

    /** MqttManager's device lists change on the SDK's thread: a look that meets a change counts as not yet. */
    private static boolean holds(BooleanSupplier done) {
        try {
            return done.getAsBoolean();
        } catch (ConcurrentModificationException e) {
            return false;
        }
    }

    /**
     * This returns the first MSG_TYPE_REPORT entry whose SN matches, or null; because REPORTS
     * collects entries across tests, each test relies on using its own SNs.
     */
    public static String[] reportFor(String sn) {
        for (String[] r : REPORTS) {
            if (MqttManager.MSG_TYPE_REPORT.equals(r[0]) && sn.equals(r[1])) {
                return r;
            }
        }
        return null;
    }
}
