/*
 * Covers the auto-discovery blacklist page. A device is put on the blacklist straight through
 * ThirdDevUtils, the page lists its name and model code, and removing it through the confirm
 * dialog takes it off the blacklist and switches the page to its empty layout.
 */
package com.syvovio.superapp.binddevice.activity;

import static com.syvovio.superapp.binddevice.activity.AddDevTests.cloud;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.confirm;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.open;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.shows;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.ThirdDevUtils;
import com.pelmevia.device.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The auto-discovery blacklist (BlacklistDevActivity). */
@RunWith(RobolectricTestRunner.class)
public class BlacklistDevActivityTest {

    @After
    public void closeAll() {
        AddDevTests.closeAll();
    }

    @Test
    public void aHiddenDeviceIsListedAndRemovingItLetsDiscoveryFindItAgain() throws Exception {
        // cloud() also starts ThirdDevUtils afresh, so the blacklist holds only the device added
        // below.
        cloud();
        // what "don't show again" in a found device's details does
        DeviceInfo humidifier = new DeviceInfo();
        humidifier.setSn("JS01BLE00000000000000009");
        humidifier.setDm_name("加湿器");
        humidifier.setDm_code("JSQ-01");
        // Added without the UI, through the same call the details page's "don't show again" makes.
        ThirdDevUtils.getIns().addBlacklist(humidifier);

        BlacklistDevActivity page = open(BlacklistDevActivity.class);
        assertTrue(shows("自动发现黑名单"));
        assertTrue(shows("加湿器"));
        assertTrue(shows("JSQ-01"));

        // With one row, the page shows exactly one remove button.
        tap(R.id.tv_remove_dev);
        assertTrue(shows("确认将该设备移出黑名单？"));
        confirm();
        // Checked right after confirm with no wait, so the removal and the page update happen
        // within the click handling.
        assertFalse(ThirdDevUtils.getIns().isOnBlacklist(humidifier.getSn()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_no_dev).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.lv_blacklist).getVisibility());
    }
}
