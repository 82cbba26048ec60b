/*
 * Robolectric test that the home page is told of a family TV's presence. After
 * ACTIVITY_FAMILY_DEVS lists the TV, one DEVICE_STATUS with isOnLine true arrives. After the TV
 * stops answering searches, a second one with isOnLine false follows. RxJava's computation
 * scheduler is replaced by a TestScheduler, so the two-minute search period passes in app time
 * through pass().
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import static com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.grantWifiNetwork;
import static com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport;
import com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.HomePage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import standin.tv.TvStandIn;

/** The home page's TV presence: the family's TVs are searched for every 2 minutes and the page told when one comes or goes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvTestSupport.BlockingSleep.class)
public class TvPresenceMonitorTest {
    /** The app's timers (TimerUtil, Observable.timer/interval) run on this clock, moved on by the test. */
    private final TestScheduler clock = new TestScheduler();
    private TvStandIn tv;
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        tv = TvStandIn.start();
        home = TvTestSupport.openHome();
        // The handler is installed after openHome, and only code that asks for
        // Schedulers.computation() from then on runs on clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void tearDown() {
        // Reset first, so stopping the TV and closing the page use the normal schedulers.
        RxJavaPlugins.reset();
        tv.stop();
        home.close();
        TvTestSupport.resetTvLink();
    }

    /** Lets seconds of app time pass, a second at a time. */
    private void pass(int seconds) {
        // One-second steps with looper idling in between let the main-thread work queued by each
        // tick run before the next tick.
        for (int i = 0; i < seconds; i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            idle(100);
        }
    }

    /** The TV's status messages to the page (the monitor names the TV by its sn). */
    private List<JSONObject> statuses() {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject status : home.messages("DEVICE_STATUS")) {
            // Only statuses carrying this TV's sn count; the page may get statuses for other
            // devices.
            if (tv.sn.equals(status.optString("id"))) {
                found.add(status);
            }
        }
        return found;
    }

    @Test
    public void pageIsToldWhenTheFamilysTvComesAndGoes() throws Exception {
        home.send(new JSONObject().put("action", "ACTIVITY_FAMILY_DEVS").put("familyDevs", new JSONArray().put(new JSONObject()
                .put("categoryid", "TV").put("sn", tv.sn).put("name", "客厅电视").put("macAddr", tv.mac).put("onlineState", true))));
        grantWifiNetwork();
        // After 36 seconds the first search has reported the TV, exactly once.
        pass(36);
        assertEquals(1, statuses().size());
        assertTrue(statuses().get(0).getBoolean("isOnLine"));

        tv.discoverable = false;
        // 125 seconds is longer than one two-minute period, so at least one search runs after
        // discoverable is turned off, and that search reports the TV gone.
        pass(125);
        assertEquals(2, statuses().size());
        assertFalse(statuses().get(1).getBoolean("isOnLine"));
    }
}
