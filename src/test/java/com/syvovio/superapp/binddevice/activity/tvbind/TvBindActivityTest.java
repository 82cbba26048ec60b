/*
 * Drives TvBindActivity end to end against a CloudServer and a TvStandIn. Each test opens the home
 * page and hands TvQrUtil the TV's QR code. It then builds the TvBindActivity the home page
 * started and waits for the page it starts next, or for the tip or error it shows. setUp removes
 * every TV device from the cloud state, so each bind starts with nothing bound. The bind field is
 * shared with tearDown: a test that scans twice destroys the first page and nulls the field before
 * scanning again.
 */
package com.syvovio.superapp.binddevice.activity.tvbind;

import static com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceOptionActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.HomePage;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvQrUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.pelmevia.device.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.tv.TvStandIn;

/** Binding a TV whose QR code the phone scanned: the TV bonds the phone, logs the user in, the cloud binds it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvTestSupport.BlockingSleep.class)
public class TvBindActivityTest {
    private CloudServer cloud;
    private TvStandIn tv;
    private HomePage home;
    /**
     * The bind page scanTvQr built last; tearDown destroys it unless a test already did so and set
     * it to null.
     */
    private ActivityController<TvBindActivity> bind;

    @Before
    public void setUp() throws Exception {
        cloud = TvTestSupport.start();
        tv = TvStandIn.start();
        // The removal runs under the lock of cloud.state, so it cannot interleave with other code
        // that locks the same object.
        synchronized (cloud.state) {
            // Drops every device whose dyBigCode is TV, so no TV is bound when the test scans.
            cloud.state.devices.values().removeIf(d -> "TV".equals(d.dyBigCode));
        }
        // openHome also logs in user 10001, whose cid the tests expect on the TV and on the bound
        // cloud device.
        home = TvTestSupport.openHome();
    }

    @After
    public void tearDown() {
        if (tv != null) {
            tv.stop();
        }
        if (bind != null) {
            // Robolectric needs a set-up activity taken down in lifecycle order: pause, then stop,
            // then destroy.
            bind.pause().stop().destroy();
        }
        if (home != null) {
            home.close();
        }
        TvTestSupport.resetTvLink();
    }

    /** The scanner read the TV's QR code: the app opens the bind page for that TV. */
    private TvBindActivity scanTvQr() throws InterruptedException {
        // a second after the last scan: the bind page opens once a second at most
        Thread.sleep(1000);
        // isTvQr must accept the code and, as the next lines check, start TvBindActivity from the
        // home activity.
        assertTrue(TvQrUtil.getIns().isTvQr(home.activity, tv.qrCode()));
        // getNextStartedActivity consumes the recorded intent, so the bind page is built from
        // exactly what the app started, extras included.
        Intent next = shadowOf(home.activity).getNextStartedActivity();
        assertEquals(TvBindActivity.class.getName(), next.getComponent().getClassName());
        bind = Robolectric.buildActivity(TvBindActivity.class, next).setup();
        return bind.get();
    }

    private Intent awaitNext(TvBindActivity page) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; await drives the main
        // looper until the bind flow starts a page, for at most 15 s.
        await(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null, "next page");
        return next[0];
    }

    @Test
    public void scannedTvIsBoundToTheFamily() throws Exception {
        TvBindActivity page = scanTvQr();
        // The bind runs on the app's threads and the main looper; the page it starts next marks
        // the end of the flow.
        Intent next = awaitNext(page);

        assertEquals(DeviceOptionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
        // During the bond the TV must have received user 10001's login, both cid and openId.
        assertEquals("10001", tv.user.getString("cid"));
        assertEquals("ov10001", tv.user.getString("openId"));
        // The cloud records the TV under its sn, with the user's cid, family 1 from the home
        // page's SAVE_FAMILY_INFO, and the TV's mac and name.
        CloudState.Device bound = cloud.state.devices.get(tv.sn);
        assertEquals("10001", bound.cid);
        assertEquals(1, bound.familyId);
        assertEquals(tv.mac, bound.mac);
        assertEquals(tv.name, bound.name);
        // The app also caches the bound device locally, with its sn, big code and model.
        DeviceInfo info = SharedPref.getInstance().getDeviceInfo();
        assertEquals(tv.sn, info.getSn());
        assertEquals("TV", info.getDy_big_code());
        assertEquals(tv.model, info.getDm_code());
    }

    @Test
    public void tvOwnerAllowsThePhoneOnTheTv() throws Exception {
        // With askUser set, the TV holds the bond until allow() is called.
        tv.askUser = true;
        TvBindActivity page = scanTvQr();
        await(() -> "请在电视上允许连接".equals(TvTestSupport.lastToast()), "ask on the TV");
        // Until the owner allows, the TV must not have received any command 323.
        assertFalse(tv.commands(323).size() > 0);
        tv.allow();
        assertEquals(DeviceOptionActivity.class.getName(), awaitNext(page).getComponent().getClassName());
    }

    @Test
    public void blacklistedPhoneAndTvOffTheNetworkEndWithATip() throws Exception {
        tv.blacklisted = true;
        TvBindActivity page = scanTvQr();
        String blacklisted = page.getString(R.string.tv_in_blacklist_tips);
        await(() -> TvTestSupport.dialogText().contains(blacklisted), "blacklist tip");
        // The blacklist run's page is taken down and the field nulled, so the second scan can
        // reuse the field and tearDown does not destroy the page twice.
        bind.pause().stop().destroy();
        bind = null;

        tv.blacklisted = false;
        tv.inNetwork = false;
        // scanTvQr sleeps a second first, so this second scan falls outside the once-a-second
        // limit on opening the bind page.
        page = scanTvQr();
        String offline = page.getString(R.string.tv_conn_wifi_tips);
        await(() -> TvTestSupport.dialogText().contains(offline), "network tip");
        // Neither failure may leave the TV bound in the cloud.
        assertTrue(cloud.state.devices.get(tv.sn) == null);
    }

    @Test
    public void cloudAnswersDecideTheEnd() throws Exception {
        // The TV is already in the cloud, bound to cid 10001 and family 1, the same user and
        // family the app uses.
        CloudState.Device mine = cloud.state.addDevice(tv.sn, tv.model, "电视", "TV", "电视", "TV", "tv1");
        mine.cid = "10001";
        mine.familyId = 1;
        TvBindActivity page = scanTvQr();
        assertEquals("already bound to this user counts as bound",
                DeviceOptionActivity.class.getName(), awaitNext(page).getComponent().getClassName());
        bind.pause().stop().destroy();
        bind = null;

        // Another cid now owns the TV, so the bind ends on the error page with code 3006, a retry
        // button and no next page.
        mine.cid = "20002";
        page = scanTvQr();
        // page was reassigned above, so the lambda needs this effectively final copy.
        TvBindActivity failed = page;
        await(() -> TvTestSupport.texts(failed.findViewById(R.id.cl_error_bottom)).contains("错误代码：3006"), "error page");
        assertEquals(View.VISIBLE, page.findViewById(R.id.bt_retry).getVisibility());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
