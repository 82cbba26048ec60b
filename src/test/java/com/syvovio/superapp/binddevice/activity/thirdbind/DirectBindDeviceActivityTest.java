package com.syvovio.superapp.binddevice.activity.thirdbind;

import static com.syvovio.superapp.binddevice.activity.thirdbind.ThirdBindTests.CID;
import static com.syvovio.superapp.binddevice.activity.thirdbind.ThirdBindTests.FAMILY_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvovio.smarthome.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Adding a device that is already online: one tap binds it to the family. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ThirdBindTests.PhoneWifi.class, ThirdBindTests.WorkerSleep.class})
public class DirectBindDeviceActivityTest {
    private ThirdBindTests.Home home;

    @Test
    public void addBindsTheOnlineDeviceToTheFamilyAndGoesOnToItsSettings() throws Exception {
        home = ThirdBindTests.home();
        home.cloudDevice().online = true;
        ThirdBindTests.save(ThirdBindTests.apFridge());
        DirectBindDeviceActivity page = home.show(DirectBindDeviceActivity.class);
        assertEquals("冰箱", ThirdBindTests.text(page, R.id.tv_name));
        assertEquals("BCD-508", ThirdBindTests.text(page, R.id.tv_model));

        ThirdBindTests.tap(page, R.id.iv_add);
        home.await(() -> home.started(DeviceOptionActivity.class) != null);
        assertEquals(CID, home.cloudDevice().cid);
        assertEquals(FAMILY_ID, home.cloudDevice().familyId);
    }

    @Test
    public void aDeviceSomeoneElseHasBoundIsNotAdded() throws Exception {
        home = ThirdBindTests.home();
        home.cloudDevice().online = true;
        home.cloudDevice().cid = home.cloud.state.newUser("13900000002").cid;
        ThirdBindTests.save(ThirdBindTests.apFridge());
        DirectBindDeviceActivity page = home.show(DirectBindDeviceActivity.class);
        ThirdBindTests.tap(page, R.id.iv_add);
        home.await(() -> "绑定失败，请稍后重试".equals(ThirdBindTests.toast()));

        assertNull(home.started(DeviceOptionActivity.class));
        assertEquals(false, page.getLoadingDialogStatus());
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.close();
        }
    }
}
