/*
 * Checks that DeviceListManager builds its device list from the device centre's list pushed over
 * MQTT, updates each device's online state, and clears everything at logout. The test starts the
 * cloud, opens the home page, logs in and waits for the MQTT login. It then brings one air
 * conditioner online and pushes a two-device list as event 1003. After that it takes the device
 * offline, expecting the registered listener to hear about it, and finally logs out, expecting the
 * list to empty.
 */
package com.syvovio.superapp.binddevice.activity.mqttdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.activity.AddDevTests;
import com.syvovio.superapp.devcontrol.bean.Device;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.usercenter.UserCenter;
import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.MqttManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudServer;
import standin.mqtt.MqttCloud;

/** The MQTT device list (DeviceListManager) that the home page keeps for the control pages. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListManagerTest {
    /**
     * Serial numbers of the two devices in the pushed list; only AC is also registered with
     * MqttCloud, so only AC has an online state to change.
     */
    private static final String AC = "AC01KFR35GW0000000000001";
    private static final String FRIDGE = "FR09011395H0909000000001";

    @After
    public void closeAll() {
        AddDevTests.closeAll();
    }

    /**
     * Builds one record as the device centre sends it; the secret is "s-" followed by devid, and
     * every device is reported as Wi-Fi with status "1".
     */
    private static JSONObject entry(String sn, String devid, String model, String category, String nick) throws Exception {
        return new JSONObject().put("sn", sn).put("devid", devid).put("secret", "s-" + devid).put("mac", "").put("soc", "")
                .put("network", "wifi").put("model", model).put("status", "1").put("isIntegration", 0)
                .put("statusCommond", "").put("nick", nick).put("category", category);
    }

    @Test
    public void theListFromTheDeviceCentreIsKeptFollowsOnlineStateAndIsDroppedAtLogout() throws Exception {
        CloudServer server = AddDevTests.start();
        MainActivity home = AddDevTests.home();
        AddDevTests.login(server);
        AppTestSupport.await(() -> MqttManager.getMqttManager().isLoginMQTT());
        // The listener appends to this list while the test reads it; a copy-on-write list allows
        // both at once.
        List<Device> changed = new CopyOnWriteArrayList<>();
        DeviceListStatusLisener listener = new DeviceListStatusLisener() {
            @Override
            public void onDeviceOnLineStatusChange(Device device) {
                changed.add(device);
            }

            @Override
            public void onDeviceUnbind(String sn) {
            }

            @Override
            public void onDeviceListChange(List<Device> deviceList) {
            }
        };
        // DeviceListManager is a singleton, so the finally block must unregister the listener or
        // it would outlive this test.
        DeviceListManager.getInstance().registerListener(listener);
        try {
            MqttCloud.addDevice(AC, "AIRCONDITION");
            // The air conditioner has to be online before the list arrives, so that the list entry
            // starts out online.
            AppTestSupport.await(() -> MqttManager.getMqttManager().isDeviceOnline(AC));
            // the device centre's list, as the SDK hands it over (event 1003)
            MqttCloud.event(1003, new JSONArray().put(entry(AC, "dev-ac", "KFR-35GW", "AIRCONDITION", "客厅'空调"))
                    .put(entry(FRIDGE, "dev-fr", "BCD-508", "FRIDGE", "厨房\\冰箱")).toString());
            // The list is handled asynchronously; the test waits for the second entry to be
            // present before checking either device.
            AppTestSupport.await(() -> DeviceListManager.getDeviceBySn(FRIDGE) != null);

            // The lookup uses the lowercase serial number, so finding the device shows that serial
            // lookup ignores case.
            Device ac = DeviceListManager.getDeviceBySn(AC.toLowerCase());
            assertEquals("dev-ac", ac.getDeviceID());
            assertEquals(DeviceCategory.AIRCONDITION, ac.getType());
            // The nickname "客厅'空调" comes back as "客厅空调", with the apostrophe dropped; below,
            // "厨房\冰箱" comes back as "厨房/冰箱", with the backslash turned into a slash.
            assertEquals("客厅空调", ac.getmName());
            Device fridge = DeviceListManager.getDeviceByID("dev-fr");
            assertEquals(DeviceCategory.FRIDGE, fridge.getType());
            assertEquals("BCD-430WUP9B", fridge.getAcmodel());
            assertEquals("厨房/冰箱", fridge.getmName());

            MqttCloud.setOnline(AC, false);
            AppTestSupport.await(() -> !DeviceListManager.getDeviceBySn(AC).isOnLine());
            // The device reported as changed must equal the one found earlier, so the state change
            // updates the listed device rather than adding another.
            assertTrue(changed.contains(ac));

            UserCenter.getInstance().loginOut(home, false, true);
            // Logging out empties the list asynchronously; the test waits for that before checking
            // that lookups return null.
            AppTestSupport.await(() -> DeviceListManager.getDevicelist().isEmpty());
            assertNull(DeviceListManager.getDeviceBySn(AC));
            assertFalse(UserCenter.isUserOnline);
        } finally {
            DeviceListManager.getInstance().unRegisterListener(listener);
        }
    }
}
