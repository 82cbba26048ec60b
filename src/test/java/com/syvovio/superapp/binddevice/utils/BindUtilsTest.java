/*
 * Tests the BindUtils bind flow against the CloudServer with a logged-in user. The flow waits for
 * a device to come online, binds it to the family and reports each step to a BindLisenter. The
 * listener here turns each report into a string such as ok2 or err3:3006, so the order of steps
 * can be compared as one list.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelmevia.device.DeviceInfo;
import com.syvovio.superapp.binddevice.bean.CommonEvent;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

@RunWith(RobolectricTestRunner.class)
public class BindUtilsTest {

    /** After pairing, the app waits for the device to come on line, binds it to the family and tells the home page. */
    @Test
    public void bindsOnceDeviceIsOnline() throws Exception {
        CloudServer server = BindDeviceTests.loggedIn();
        String sn = "AC03KFR35GW0000000000003";
        CloudState.Device device = BindDeviceTests.device(server, sn, "AIRCONDITION", "sof1", false);
        SharedPref.getInstance().putDeviceInfo(new DeviceInfo());
        List<CommonEvent> events = BindDeviceTests.events();
        List<String> steps = new CopyOnWriteArrayList<>();

        new BindUtils().startCheckDeviceOnlineAndBind(sn, 30, false, listener(steps));
        // While the device stays offline for 2.5 seconds, no step is reported and the cloud has
        // not bound it.
        BindDeviceTests.pass(2500);
        assertTrue(steps.isEmpty());
        assertNull(device.cid);

        // Setting the device online in the cloud state is what lets the flow reach steps 2 and 3.
        device.online = true;

        BindDeviceTests.await(() -> steps.contains("ok3"));
        assertEquals("[ok2, ok3]", steps.toString());
        assertEquals(BindDeviceTests.CID, device.cid);
        // The bind uses the logged-in user and the family set by loggedIn. The home page learns of
        // it through a bindFamilyId event carrying the sn.
        assertEquals(BindDeviceTests.FAMILY_ID, device.familyId);
        BindDeviceTests.await(() -> BindDeviceTests.event(events, "bindFamilyId") != null);
        assertEquals(sn, BindDeviceTests.event(events, "bindFamilyId").getDataStr());
    }

    /** Already mine counts as bound; someone else's is a step-3 error; a device that never comes on line times out at step 2. */
    @Test
    public void bindOutcomes() throws Exception {
        CloudServer server = BindDeviceTests.loggedIn();
        SharedPref.getInstance().putDeviceInfo(new DeviceInfo());
        String mine = "AC03KFR35GW0000000000004";
        String others = "AC03KFR35GW0000000000005";
        String offline = "AC03KFR35GW0000000000006";
        BindDeviceTests.device(server, mine, "AIRCONDITION", "sof1", true).cid = BindDeviceTests.CID;
        BindDeviceTests.device(server, others, "AIRCONDITION", "sof1", true).cid = "10002";
        // The owner of the second device is added to the cloud as a separate user.
        server.state.addUser("10002", "13800000002", "邻居");
        BindDeviceTests.device(server, offline, "AIRCONDITION", "sof1", false);
        List<String> mineSteps = new CopyOnWriteArrayList<>();
        List<String> othersSteps = new CopyOnWriteArrayList<>();
        List<String> offlineSteps = new CopyOnWriteArrayList<>();

        // On a device that is already online, searchOnlineBind reports only step 3: mine succeeds,
        // and others fails with 3006.
        new BindUtils().searchOnlineBind(mine, listener(mineSteps));
        new BindUtils().searchOnlineBind(others, listener(othersSteps));
        // With 2 in place of 30, the offline device gives up and reports step 2 failing with
        // 10003.
        new BindUtils().startCheckDeviceOnlineAndBind(offline, 2, false, listener(offlineSteps));

        // All three run at once; the wait ends when each has reported once.
        BindDeviceTests.await(() -> !mineSteps.isEmpty() && !othersSteps.isEmpty() && !offlineSteps.isEmpty());
        assertEquals("[ok3]", mineSteps.toString());
        assertEquals("[err3:3006]", othersSteps.toString());
        assertEquals("[err2:10003]", offlineSteps.toString());
    }

    static BindUtils.BindLisenter listener(List<String> steps) {
        return new BindUtils.BindLisenter() {
            @Override
            public void error(int stepType, int code, String errorMessage) {
                steps.add("err" + stepType + ":" + code);
            }

            @Override
            public void success(int stepDev) {
                steps.add("ok" + stepDev);
            }
        };
    }
}
