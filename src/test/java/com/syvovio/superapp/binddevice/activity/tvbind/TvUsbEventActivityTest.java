/*
 * Robolectric tests of the USB path to the TV: an accessory-attached intent given to
 * TvUsbEventActivity must finish that activity at once. It then starts the mirroring screen with
 * isUsbMirror set, or MainActivity when no home page is open, and starts nothing while casting is
 * under way. setUp attaches the accessory on the shadow UsbManager and grants permission for it.
 * attach() drives the relay and returns what it started, and frames() parses the bytes mirroring
 * wrote to the accessory file. tearDown destroys the service, hides the float view and closes the
 * page, each only if it was set.
 */
package com.syvovio.superapp.binddevice.activity.tvbind;

import static com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.HomePage;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvMirrorScreenService;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvScreenCastFloatUtil;
import com.syvovio.superapp.main.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** A USB cable to the TV (the TV is the USB accessory): the system's attach intent leads to USB mirroring. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvTestSupport.BlockingSleep.class)
public class TvUsbEventActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same accessory is attached in setUp and put in every attach intent, so both name one
     * device.
     */
    private final UsbAccessory tvAccessory = new UsbAccessory("Vendor", "TV_65Q8", "TV", "1.0", null, "D7B902194300V6340301020T");
    private HomePage home;
    private ServiceController<TvMirrorScreenService> service;

    @Before
    public void setUp() throws Exception {
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).setAttachedUsbAccessory(tvAccessory);
        // Permission is granted up front, so permission checks on this accessory pass without a
        // request.
        shadowOf(usb).grantPermission(tvAccessory);
    }

    @After
    public void tearDown() {
        // Each field stays null when a test fails before setting it, so every cleanup step is
        // guarded.
        if (service != null) {
            service.destroy();
        }
        // The float view is hidden between service destroy and page close, so no test starts with
        // a ball left by an earlier one.
        TvScreenCastFloatUtil.getInstance().hideFloatView();
        if (home != null) {
            home.close();
        }
    }

    /** The system starts the relay screen for the attached accessory; returns what it started. */
    private Intent attach() {
        // Drains activities already queued on the application, so the intent read afterwards can
        // only come from the relay below.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the relay starts counts
        }
        Intent attached = new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED).putExtra(UsbManager.EXTRA_ACCESSORY, tvAccessory);
        ActivityController<TvUsbEventActivity> relay = Robolectric.buildActivity(TvUsbEventActivity.class, attached).setup();
        // setup() runs create, start and resume; by then the relay must already be finishing,
        // having handed the attach on.
        assertTrue(relay.get().isFinishing());
        // Null when the relay started nothing, which the casting test asserts.
        Intent next = shadowOf(relay.get()).getNextStartedActivity();
        relay.pause().stop().destroy();
        return next;
    }

    /** The frames written to the accessory so far: [type][length, big-endian][payload]. */
    private static int[] frames(StringBuilder info) {
        File file = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile(), "usb-accessory-file");
        int[] count = new int[2];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // A frame header is one type byte plus a four-byte length, so more than 5 bytes left
            // means a header and at least one payload byte; e.g. type 1 with a 3-byte payload
            // takes 8 bytes.
            while (in.available() > 5) {
                int type = in.readByte();
                byte[] payload = new byte[in.readInt()];
                // When the last frame is only partly written, readFully throws an EOFException,
                // and the catch returns the counts of the complete frames.
                in.readFully(payload);
                // count[0] counts type-1 frames whose first payload byte is 0x47; count[1] counts
                // type-2 frames, whose text is also added to info, one line each.
                if (type == 1 && payload[0] == 0x47) {
                    count[0]++;
                } else if (type == 2) {
                    count[1]++;
                    info.append(new String(payload, StandardCharsets.UTF_8)).append('\n');
                }
            }
        } catch (IOException e) {
            // the frame being written
        }
        return count;
    }

    @Test
    public void attachedTvIsMirroredOverUsb() throws Exception {
        home = TvTestSupport.openHome();
        Intent mirror = attach();
        assertEquals(TvMirrorScreenActivity.class.getName(), mirror.getComponent().getClassName());
        assertTrue(mirror.getBooleanExtra("isUsbMirror", false));

        Intent start = TvTestSupport.consentToMirroring(mirror);
        assertTrue(start.getBooleanExtra("EXTRA_IS_USB", false));
        service = TvTestSupport.runMirroring(start);
        StringBuilder info = new StringBuilder();
        // The lambda reparses the whole file on each poll and appends every info frame again, so
        // info can hold repeats; only its first line is read below.
        await(() -> frames(info)[0] > 10, "picture frames on the cable");
        assertTrue(frames(new StringBuilder())[1] > 0);
        // The first info frame is JSON whose mDataType is 2.
        assertEquals(2, new JSONObject(info.toString().split("\n")[0]).getInt("mDataType"));
        await(() -> TvTestSupport.floatBall(home.activity) != null, "float ball");
    }

    @Test
    public void attachWithoutHomeStartsTheAppFirstAndWhileCastingOnlyTells() throws Exception {
        // With no home page open, the relay starts MainActivity instead of the mirroring screen.
        Intent main = attach();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // not the first start (no guide): the home page goes on once its page has mounted
        com.syvovio.superapp.utility.cache.SharedPref.getInstance().putInt(
                com.syvovio.superapp.utility.Constant.VERSION_CODE, com.syvovio.superapp.utility.AppInfo.getVersionCode());
        home = TvTestSupport.openHome();
        // The home activity starts the mirroring screen only after the page reports that it has
        // mounted.
        home.send(new JSONObject().put("action", "ACTION_WEB_PAGE_MOUNTED"));
        Intent[] next = new Intent[1];
        // Each poll takes the next started activity, so any other activity is skipped until the
        // mirroring screen appears.
        await(() -> (next[0] = shadowOf(home.activity).getNextStartedActivity()) != null
                && TvMirrorScreenActivity.class.getName().equals(next[0].getComponent().getClassName()), "mirroring page");
        assertTrue(next[0].getBooleanExtra("isUsbMirror", false));

        service = TvTestSupport.runMirroring(TvTestSupport.consentToMirroring(next[0]));
        await(() -> TvScreenCastFloatUtil.getInstance().isCasting(), "casting");
        // A second attach while casting starts nothing; the relay only shows a toast saying
        // casting is already going on and not to repeat it.
        assertNull(attach());
        assertEquals("正在投屏中，请勿重复操作", TvTestSupport.lastToast());
    }
}
