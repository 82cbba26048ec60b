/*
 * Opens the "add a TV" guide and checks where its two links lead: one starts TvSupportActivity,
 * the other starts ScanQrCodeActivity with a scan_from extra. Starts are read from the activity's
 * shadow, and sleep is replaced by the BlockingSleep shadow.
 */
package com.syvovio.superapp.binddevice.activity.tvbind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.ScanQrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The "add a TV" guide: its two ways on, the supported models and the QR scanner. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvTestSupport.BlockingSleep.class)
public class TvAddGuideActivityTest {

    @Test
    public void guideLeadsToSupportedModelsAndTheScanner() {
        ActivityController<TvAddGuideActivity> controller = Robolectric.buildActivity(TvAddGuideActivity.class).setup();
        TvAddGuideActivity guide = controller.get();

        guide.findViewById(R.id.tv_view_support_tv).performClick();
        // getNextStartedActivity returns starts oldest first and removes each one, so the next
        // read sees only the scanner's start.
        assertEquals(TvSupportActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        guide.findViewById(R.id.tv_add_scan).performClick();
        Intent scan = shadowOf(guide).getNextStartedActivity();
        assertEquals(ScanQrCodeActivity.class.getName(), scan.getComponent().getClassName());
        // The extra is compared exactly as the guide sets it.
        assertEquals("FROM_ADD_DDEV", scan.getStringExtra("scan_from"));
        // There is no shared teardown here, so the test ends the page's lifecycle itself.
        controller.pause().stop().destroy();
    }
}
