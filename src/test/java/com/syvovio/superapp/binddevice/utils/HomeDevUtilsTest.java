/*
 * Checks the home screen's offer of devices found nearby. For a family owner a BLE scan runs, and
 * an unbound device it hears is looked up in the cloud and shown in a popup. A member who is not
 * the owner gets no scan, and a weak signal or a blacklisted SN gets no popup. Each test logs in,
 * seeds the devices, turns Bluetooth on and opens MainActivity as the top task. It then sends
 * family info through BindDeviceTests.page and only then advertises. Tear-down closes home and
 * stops the singleton scan.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.TextView;

import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.main.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class HomeDevUtilsTest {

    @After
    public void tearDown() {
        BindDeviceTests.closeHome();
        BleManagerUtils.getInstance().stopScan();
    }

    /** On the home screen of a family owner, an unbound device nearby is offered in the "found devices" popup. */
    @Test
    public void ownerIsOfferedDeviceFoundNearby() throws Exception {
        CloudServer server = BindDeviceTests.loggedIn();
        String sn = "AC11KFR35GW0000000000001";
        BindDeviceTests.device(server, sn, "AIRCONDITION", "sof1", true);
        BindDeviceTests.bluetoothOn();
        // The system's task list is set to report home as the top activity before any family info
        // arrives.
        MainActivity home = onTop(BindDeviceTests.home());

        // An owner's family info turns the home scan on, as the next line asserts.
        BindDeviceTests.page(home, family(true));
        assertTrue(home.isOpenHomeScan);
        BindDeviceTests.advertise("C0:00:00:00:11:01", sn, -60);

        BindDeviceTests.await(() -> shown("发现1台设备"));
        // The popup lists the device under its cloud name.
        assertNotNull(AppTestSupport.find(TextView.class, t -> t.getText().toString().startsWith("设备0001")));
    }

    /** Nothing is offered to a member who does not own the family, nor for a weak signal or a blacklisted device. */
    @Test
    public void noOfferForMemberWeakSignalOrBlacklist() throws Exception {
        CloudServer server = BindDeviceTests.loggedIn();
        String weak = "AC11KFR35GW0000000000002";
        String blacklisted = "AC11KFR35GW0000000000003";
        BindDeviceTests.device(server, weak, "AIRCONDITION", "sof1", true);
        BindDeviceTests.device(server, blacklisted, "AIRCONDITION", "sof1", true);
        ThirdDevUtils.getIns().addBlacklist(ThirdDevUtilsTest.info(blacklisted, "设备0003"));
        BindDeviceTests.bluetoothOn();
        MainActivity home = onTop(BindDeviceTests.home());

        BindDeviceTests.page(home, family(false));
        assertFalse(home.isOpenHomeScan);

        BindDeviceTests.page(home, family(true));
        // At -95 this signal is judged too weak, while -60 in the test above was accepted, so the
        // cut-off lies between the two.
        BindDeviceTests.advertise("C0:00:00:00:11:02", weak, -95);
        BindDeviceTests.advertise("C0:00:00:00:11:03", blacklisted, -50);
        // Absence cannot be awaited, so a fixed second is allowed to pass before checking that no
        // popup appeared.
        BindDeviceTests.pass(1000);

        assertNull(AppTestSupport.find(TextView.class, t -> t.getText().toString().startsWith("发现")));
    }

    /** The system's task list has the home screen on top. */
    static MainActivity onTop(MainActivity home) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = home.getComponentName();
        ActivityManager am = (ActivityManager) home.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow's task list replaces Robolectric's default, so the running-tasks query
        // returns only this one task.
        shadowOf(am).setTasks(Collections.singletonList(task));
        return home;
    }

    /**
     * Builds the SAVE_FAMILY_INFO message that page() delivers, with isMaster deciding ownership.
     */
    static JSONObject family(boolean master) throws Exception {
        return new JSONObject().put("action", "SAVE_FAMILY_INFO").put("familyInfo", new JSONObject()
                .put("familyId", BindDeviceTests.FAMILY_ID).put("familyName", "我的家").put("isMaster", master));
    }

    /**
     * Matches the whole text exactly against any TextView on screen.
     */
    static boolean shown(String text) {
        return AppTestSupport.find(TextView.class, t -> text.equals(t.getText().toString())) != null;
    }
}
