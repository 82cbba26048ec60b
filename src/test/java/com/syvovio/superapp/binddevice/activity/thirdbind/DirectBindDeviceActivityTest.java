/*
 * Tests the page for adding a device that is already online, reached either by scanning its code
 * or shown directly from saved device info. Tapping add binds the device to the test user's family
 * in the cloud and, on success, starts DeviceOptionActivity; the control pad is also given the
 * binding user over MQTT. When another account already owns the device, the bind fails with a
 * toast, no next page starts and the loading dialog closes.
 */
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

import standin.device.ControlPadStandIn;
import standin.mqtt.MqttCloud;

/** Adding a device that is already online: one tap binds it to the family. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ThirdBindTests.PhoneWifi.class, ThirdBindTests.WorkerSleep.class})
public class DirectBindDeviceActivityTest {
    // SN the control pad is registered under with the MQTT cloud and that the scan reads.
    private static final String PAD = "CP01CONTROLSCREEN0000001";
    private ThirdBindTests.Home home;

    /** The scanned control pad, online: the tap binds it, the pad takes the user and says so. */
    @Test
    public void addBindsTheOnlineDeviceToTheFamilyAndGoesOnToItsSettings() throws Exception {
        home = ThirdBindTests.home();
        // The pad must exist before the scan so the page can show its category name and model.
        ControlPadStandIn pad = (ControlPadStandIn) MqttCloud.addDevice(PAD, "CONTROLSCREEN");
        home.scan(PAD);
        DirectBindDeviceActivity page = home.next(DirectBindDeviceActivity.class);
        assertEquals("中控屏", ThirdBindTests.text(page, R.id.tv_name));
        assertEquals("CP-10", ThirdBindTests.text(page, R.id.tv_model));

        ThirdBindTests.tap(page, R.id.iv_add);
        home.await(() -> home.started(DeviceOptionActivity.class) != null);
        assertEquals(CID, home.cloudDevice(PAD).cid);
        assertEquals(FAMILY_ID, home.cloudDevice(PAD).familyId);
        // The pad itself was sent the binding user's cid, not only the cloud record.
        assertEquals(CID, pad.user.getString("cid"));
    }

    @Test
    public void aDeviceSomeoneElseHasBoundIsNotAdded() throws Exception {
        home = ThirdBindTests.home();
        home.cloudDevice().online = true;
        // Bound to a newly created second user, so the test user's bind is refused.
        home.cloudDevice().cid = home.cloud.state.newUser("13900000002").cid;
        ThirdBindTests.save(ThirdBindTests.apFridge());
        DirectBindDeviceActivity page = home.show(DirectBindDeviceActivity.class);
        ThirdBindTests.tap(page, R.id.iv_add);
        home.await(() -> "绑定失败，请稍后重试".equals(ThirdBindTests.toast()));

        assertNull(home.started(DeviceOptionActivity.class));
        // The loading dialog is closed again after the failure.
        assertEquals(false, page.getLoadingDialogStatus());
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.close();
        }
    }
}
