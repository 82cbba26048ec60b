/*
 * Tests how ActivityUtils tracks the app's open pages. It closes pages back to home or to the add
 * page, posts the control-page event before going home, and reports foreground and background
 * changes as bus events. Screens are built with Robolectric in stack order, so the last one built
 * is the current page. A home screen from BindDeviceTests is closed after every test.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.ManualInputSnActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceNotFoundActivity;
import com.syvovio.superapp.binddevice.activity.xdlbind.XdlOfflineActivity;
import com.syvovio.superapp.binddevice.bean.CommonEvent;
import com.syvovio.superapp.main.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    @After
    public void tearDown() {
        // Closes the home screen a test may have started; it does nothing when none was.
        BindDeviceTests.closeHome();
    }

    /** "Back home" on a pairing result page closes every page above the home screen. */
    @Test
    public void backHomeClosesAllPagesButHome() throws Exception {
        MainActivity home = BindDeviceTests.home();
        Activity notFound = Robolectric.buildActivity(DeviceNotFoundActivity.class).setup().get();
        // The stack is now home, then the device-not-found page, then the offline page on top.
        XdlOfflineActivity offline = Robolectric.buildActivity(XdlOfflineActivity.class).setup().get();

        offline.findViewById(R.id.bt_back_home).performClick();

        assertTrue(offline.isFinishing());
        assertTrue(notFound.isFinishing());
        assertFalse(home.isFinishing());
    }

    /** Back to the add page keeps the add pages; into a control page posts the event, then goes home keeping that page. */
    @Test
    public void backToAddPageAndIntoControlPage() throws Exception {
        Activity manual = Robolectric.buildActivity(ManualInputSnActivity.class).setup().get();
        Activity notFound = Robolectric.buildActivity(DeviceNotFoundActivity.class).setup().get();
        assertSame(notFound, ActivityUtils.getCurrentActivity());

        // The call closes the page on top and leaves the manual input page below it open.
        ActivityUtils.goBackAddPage(1);

        assertTrue(notFound.isFinishing());
        assertFalse(manual.isFinishing());

        List<CommonEvent> events = BindDeviceTests.events();
        Activity offline = Robolectric.buildActivity(XdlOfflineActivity.class).setup().get();
        JSONObject dev = new JSONObject().put("sn", "AC01KFR35GW0000000000001");
        ActivityUtils.setIntoControlPageEvent(dev, XdlOfflineActivity.class);
        // The event arrives asynchronously with the device JSON as its data, so the test waits for
        // it and then checks that it is the same object.
        BindDeviceTests.await(() -> BindDeviceTests.event(events, "toContorlDevice") != null);
        assertSame(dev, BindDeviceTests.event(events, "toContorlDevice").getData());
        // Right after the event the manual input page is still open; it closes later, while the
        // offline page named in the call stays.
        assertFalse(manual.isFinishing());

        BindDeviceTests.await(manual::isFinishing);
        assertFalse(offline.isFinishing());
    }

    /** The app keeps its page stack and tells the pages when it goes to the background and comes back. */
    @Test
    public void appFrontAndBackAreTold() throws Exception {
        BindDeviceTests.loggedIn();
        List<CommonEvent> events = BindDeviceTests.events();
        ActivityController<DeviceNotFoundActivity> page = Robolectric.buildActivity(DeviceNotFoundActivity.class).setup();
        assertTrue(ActivityUtils.isActivityRunning(DeviceNotFoundActivity.class));
        // The first page start brings an appIntoBack event with data "0". The list is then
        // cleared, so the next wait only finds the event caused by stopping.
        BindDeviceTests.await(() -> BindDeviceTests.event(events, "appIntoBack") != null);
        assertEquals("0", BindDeviceTests.event(events, "appIntoBack").getData());
        events.clear();

        page.pause().stop();

        BindDeviceTests.await(() -> BindDeviceTests.event(events, "appIntoBack") != null);
        assertEquals("1", BindDeviceTests.event(events, "appIntoBack").getData());
        // Stopping the only page sends data "1" and shows a toast.
        assertEquals("示例应用已经切换到后台运行", ShadowToast.getTextOfLatestToast());

        page.destroy();
        // Destroying the page removes it from the tracked list.
        assertFalse(ActivityUtils.list.contains(page.get()));
    }
}
