/*
 * Checks SuppServiceTime, the app's copy of the server clock. init resyncs it to whatever the
 * server reports, it keeps running afterwards, and a signed call answered 60002 makes it resync by
 * itself. Server time is moved by setting clockOffset on the shared server state. matches allows 3
 * s of slack between the two clocks.
 */
package com.elvalio.net.utility;

import static com.elvalio.net.NetTests.await;
import static com.elvalio.net.NetTests.call;
import static org.junit.Assert.assertEquals;

import com.elvalio.net.NetTests;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** The app's copy of the server clock, which every signed call uses. */
@RunWith(RobolectricTestRunner.class)
public class SuppServiceTimeTest {

    private static final long DAY = 24 * 3600 * 1000L;

    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
    }

    /**
     * The app's timeline counts as synced when it is within 3000 ms of the server's now().
     */
    private static boolean matches(CloudServer server) {
        return Math.abs(SuppServiceTime.getTimeLine() - server.state.now()) < 3000;
    }

    @Test
    public void theClockTakesTheServerTimeAndRunsAtOneSecondPerSecondAfterAResync() throws Exception {
        CloudServer server = CloudServer.start();
        server.state.clockOffset = -DAY;
        SuppServiceTime.init();
        await(() -> matches(server));
        // The second init, against an offset one more day back, shows that init takes the server's
        // time every time and not only the first time.
        server.state.clockOffset = -2 * DAY;
        SuppServiceTime.init();
        await(() -> matches(server));

        long synced = SuppServiceTime.getTimeLine();
        Thread.sleep(7000);
        assertEquals(synced + 5000, SuppServiceTime.getTimeLine());
    }

    @Test
    public void aSignedCallAnswered60002ResyncsTheClockSoTheNextCallPasses() throws Exception {
        CloudServer server = CloudServer.start();
        NetTests.syncClock(server);
        server.state.clockOffset += DAY; // the server's clock moved on
        RequestWrapper wrapper = new RequestWrapper(RequestType.SUPERAPP);
        wrapper.setAction("devModel/sn/newApp");
        wrapper.setParam("sn", "AC01KFR35GW0000000000001");

        // The first call is signed with the stale clock and answered 60002. That answer sets off a
        // resync, which the wait observes, and the same wrapper then succeeds with 1000.
        assertEquals("60002", call(wrapper).getAppservice().getCode());
        await(() -> matches(server));
        assertEquals("1000", call(wrapper).getAppservice().getCode());
    }
}
