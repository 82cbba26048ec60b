/*
 * Robolectric tests of the link entrance. A browsable VIEW intent for the syvovio scheme resolves
 * through the manifest to BrowserEntranceActivity, which always finishes. When no home page is
 * running, the entrance keeps its own intent in the application's mViewIntent and starts
 * MainActivity, passing on the from extra. When a home page is loaded, the page is routed to the
 * link's path as a hash instead and mViewIntent stays null. Before each test, activities left over
 * from earlier tests are unregistered from the bus and dropped from ActivityUtils.list, so the
 * entrance does not find them running.
 */
package com.syvovio.superapp.main;

import static com.syvovio.superapp.main.WebTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.utility.AppInfo;
import com.syvovio.superapp.utility.Constant;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.eventbus.BusProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A browser or home-screen link syvovio://smarthome.app/... opens the app at that page. */
@RunWith(RobolectricTestRunner.class)
public class BrowserEntranceActivityTest {

    /**
     * In the second test, the path control and its query end up as #/control?sn=…&familyId=1
     * appended to the home page's URL.
     */
    private static final Uri LINK = Uri.parse("syvovio://smarthome.app/control?sn=SN0000000000000000000021&familyId=1");

    @Before
    public void noScreensYet() {
        // activities of earlier tests in this JVM are never destroyed: they leave the bus and the screen list
        for (android.app.Activity a : ActivityUtils.list) {
            BusProvider.getBus().unregister(a);
        }
        // The list is cleared only after the loop above has read it.
        ActivityUtils.list.clear();
    }

    /** The link as the browser sends it, resolved through the manifest. */
    private static Intent link() {
        Intent view = new Intent(Intent.ACTION_VIEW, LINK).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        // Exactly one activity must answer the link, or the browser would offer a chooser, and it
        // must be the entrance itself.
        assertEquals(1, found.size());
        assertEquals(BrowserEntranceActivity.class.getName(), found.get(0).activityInfo.name);
        // The resolved component makes the intent explicit for buildActivity; the from extra is
        // what the first test expects MainActivity to receive.
        return view.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name).putExtra("from", "browser");
    }

    @Test
    public void linkStartsTheAppWhenItIsNotRunning() {
        Intent link = link();
        BrowserEntranceActivity entrance = Robolectric.buildActivity(BrowserEntranceActivity.class, link).setup().get();

        assertTrue(entrance.isFinishing());
        // assertSame, not assertEquals: the application keeps the entrance's own Intent object.
        assertSame(entrance.getIntent(), SuperApplictacion.getApplication().mViewIntent);
        Intent main = shadowOf(entrance).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("browser", main.getStringExtra("from"));
    }

    @Test
    public void linkOpensItsPageInTheRunningHomePage() throws Exception {
        cloud();
        SharedPref.getInstance().putBoolean("AgreePolicy", true);
        SharedPref.getInstance().putInt(Constant.VERSION_CODE, AppInfo.getVersionCode());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The URL the home page has loaded before the link, kept for comparison afterwards.
        String homeUrl = loaded(home);

        BrowserEntranceActivity entrance = Robolectric.buildActivity(BrowserEntranceActivity.class, link()).setup().get();
        // Runs the looper so the home page can act on the link.
        idle();

        assertTrue(entrance.isFinishing());
        assertEquals(homeUrl + "#/control?sn=SN0000000000000000000021&familyId=1", loaded(home));
        // Null here shows the link went to the running page instead of being stored for a later
        // start.
        assertEquals(null, SuperApplictacion.getApplication().mViewIntent);
    }
}
