/*
 * Covers the page of devices once added to the family and since deleted. The first test seeds the
 * cloud's deleted devices for FAMILY_ID with one air conditioner, checks the row's name, model,
 * date and the title, then taps the row and expects the reset page, with the device stored in
 * SharedPref as found manually. The second test removes all deleted devices and expects the empty
 * layout in place of the list.
 */
package com.syvovio.superapp.binddevice.activity;

import static com.syvovio.superapp.binddevice.activity.AddDevTests.awaitShows;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.cloud;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.next;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.open;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.shows;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceResetActivity;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** The devices once added to the family and deleted since (AddedDevListActivity), from the hub's menu. */
@RunWith(RobolectricTestRunner.class)
public class AddedDevListActivityTest {

    @After
    public void closeAll() {
        AddDevTests.closeAll();
    }

    @Test
    public void deletedDevicesAreListedAndTappingOneStartsAddingItAgain() throws Exception {
        CloudServer server = cloud();
        // The device must already be in the server's state under this serial.
        CloudState.Device ac = server.state.devices.get("AC01KFR35GW0000000000001");
        ac.name = "客厅空调";
        // A full timestamp; the assertion below shows the page displays only its date part.
        ac.addTime = "2024-05-01 10:20:30";
        List<CloudState.Device> deleted = new ArrayList<>();
        deleted.add(ac);
        // Keyed by FAMILY_ID, the family login() chose; entries under another family would not
        // appear.
        server.state.deletedDevices.put(AddDevTests.FAMILY_ID, deleted);

        AddedDevListActivity list = open(AddedDevListActivity.class);
        awaitShows("客厅空调");
        assertTrue(shows("型号：KFR-35GW"));
        assertTrue(shows("添加时间：2024-05-01"));
        assertTrue(shows("添加过的设备"));

        tapRow("客厅空调");
        // Here the list page itself starts the reset page, unlike the model pages, where the home
        // page does.
        next(list, DeviceResetActivity.class);
        // The tapped device is saved in SharedPref before the reset page starts, and that page
        // reads it from there.
        assertEquals(ac.sn, SharedPref.getInstance().getDeviceInfo().getSn());
        assertEquals("FIND_MANUAL", SharedPref.getInstance().getDeviceInfo().getFindWay());
    }

    @Test
    public void aFamilyWithoutDeletedDevicesShowsTheEmptyPage() throws Exception {
        // clear() removes the entries of every family, so the reply for family 1 is empty.
        cloud().state.deletedDevices.clear();
        AddedDevListActivity list = open(AddedDevListActivity.class);
        // Waits, because the list is hidden only after the cloud's reply arrives.
        AppTestSupport.await(() -> list.findViewById(R.id.ll_added_dev_list).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_no_data).getVisibility());
    }
}
