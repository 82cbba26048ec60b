/*
 * Checks home-screen actions that need MainActivity rather than the LocalWebActivity host: the
 * settings update check, and the logged-in flow that loads the family and its devices and opens a
 * device's control screen. home() prepares a user past the privacy and guide steps. It keeps the
 * cloud server in a field so that the @After hook can clear any release a test published. post
 * wraps the page's NET_POST round trip and is public static so that other test classes can reuse
 * it.
 */
package com.syvovio.superapp.main;

import static com.syvovio.superapp.main.WebTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.mqttdevice.DeviceListManager;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.view.UpdateTipsDialog;
import com.syvovio.superapp.devcontrol.BleControlActivity;
import com.syvovio.superapp.devcontrol.ControlDeviceActivity;
import com.syvovio.superapp.devcontrol.DevControlTests.Reply;
import com.syvovio.superapp.utility.AppInfo;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.Constant;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.mqtt.MqttCloud;

/** The home page's actions that only the home screen (MainActivity) carries out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityActionsTest {

    private CloudServer server;

    /** The home screen of a user who agreed to the privacy policy and saw the guide. */
    private MainActivity home() throws Exception {
        server = cloud();
        // Stored consent plus the current version code let setup() skip the privacy dialog and the
        // guide and land straight on the home page.
        SharedPref.getInstance().putBoolean("AgreePolicy", true);
        SharedPref.getInstance().putInt(Constant.VERSION_CODE, AppInfo.getVersionCode());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void noRelease() {
        if (server != null) {
            // The release sits on the server's shared state, so leaving it set would make later
            // update checks offer it.
            server.state.appRelease = null;
        }
    }

    @Test
    public void updateCheckFromSettingsOffersANewerReleaseElseSaysItIsTheLatest() throws Exception {
        MainActivity home = home();
        send(home, "{\"action\":\"GET_UPDATE_INFO\"}");
        // With no release on the server, the check ends in the main_update_latest toast rather
        // than a dialog.
        await(() -> RuntimeEnvironment.getApplication().getString(R.string.main_update_latest).equals(toast()));

        CloudState.AppRelease release = new CloudState.AppRelease();
        // One above the installed version code, so the release counts as newer; for an installed
        // code of 1, the release gets 2.
        release.versionCode = AppInfo.getVersionCode() + 1;
        release.versionName = "9.9.9";
        release.upgradeType = "1";
        release.content = "新增设备分享";
        release.url = "https://static.example/app/SmartHome_9.apk";
        server.state.appRelease = release;
        send(home, "{\"action\":\"GET_UPDATE_INFO\"}");
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateTipsDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // The dialog puts V before the release's versionName, so 9.9.9 shows as V9.9.9 after the
        // version label.
        assertEquals("版本：V9.9.9", ((android.widget.TextView) update.findViewById(R.id.tv_update_version)).getText().toString());
    }

    /** The page's cloud call (ACTIVITY_UTILITY NET_POST), answered with the reply's dataList. */
    public static JSONArray post(MainActivity home, String url, JSONObject data) throws Exception {
        // send returns before the cloud call completes; await waits until the Reply has been
        // answered, and only then is its DATA object read for dataList.
        Reply reply = send(home, new JSONObject().put("action", "ACTIVITY_UTILITY").put("key", "NET_POST").put("URL", url)
                .put("DATA", data).toString());
        await(reply::answered);
        return reply.json().getJSONObject("DATA").getJSONArray("dataList");
    }

    /** What the home page does for a logged-in user: his family and its devices from the cloud, handed to the app; a tap opens a device. */
    @Test
    public void familyAndItsDevicesComeFromTheCloudAndATapOpensTheDevicesPage() throws Exception {
        MainActivity home = home();
        CloudState.User user = server.state.users.get("10001");
        // The first four devices have a category and are also registered on the MQTT side; the
        // last has a null category and is left off it.
        String[][] devices = {{"AC01KFR35GW0000000000001", "AIRCONDITION"}, {"FR01BCD5080000000000001X", "FRIDGE"},
                {"AC01KKCZ10A0000000000001", "SMARTSOCKET"}, {"WH01JLHW2000000000000001", "WALLHUNGGASBOILERS"},
                {"JS08007001000000000000B1", null}};
        for (String[] d : devices) {
            // Giving each server-side device the user's cid and family 1 is what puts it in that
            // family's device list.
            server.state.devices.get(d[0]).cid = user.cid;
            server.state.devices.get(d[0]).familyId = 1;
            if (d[1] != null) {
                MqttCloud.addDevice(d[0], d[1]);
            }
        }
        login(server);
        // The device list loads asynchronously after login; the wait uses the fourth device, the
        // last one added to MQTT, as the sign that the list has arrived.
        await(() -> DeviceListManager.getDeviceBySn(devices[3][0]) != null);

        JSONObject family = post(home, "https://superapp.homecloud.example/security/saserver/family/queryFamilyList",
                new JSONObject()).getJSONObject(0);
        send(home, new JSONObject().put("action", "SAVE_FAMILY_INFO").put("familyInfo", family).toString());
        // Saving the first family returned marks this user as its master, turns on home scanning
        // and makes family 1 the current family.
        assertTrue(home.isMaster);
        assertTrue(home.isOpenHomeScan);
        assertEquals(1, CommDataUtil.getIns().getFamilyId());
        JSONArray list = post(home, "https://superapp.homecloud.example/security/saserver/ewc2/family/getAllDev",
                new JSONObject().put("familyId", 1));
        send(home, new JSONObject().put("action", "ACTIVITY_FAMILY_DEVS").put("familyDevs", list).toString());
        // getAllDev returns all five devices set up for family 1.
        assertEquals(devices.length, list.length());
        send(home, "{\"action\":\"SET_AI_MANAGER_VISIBLE\",\"data\":true}");
        assertTrue(home.mIsH5AiManagerShow);

        // Text expected in each device's control page, in the order the devices were set up; the
        // fifth device has no entry.
        String[] pages = {"空调", "冰箱", "插座", "壁挂炉"};
        for (int i = 0; i < list.length(); i++) {
            send(home, new JSONObject().put("action", "ACTIVITY_CONTROL_DEVICE").put("deviceInfo", list.getJSONObject(i).toString()).toString());
            Intent next = shadowOf(home).getNextStartedActivity();
            // When i reaches pages.length (4), the fifth device, which has no MQTT category, opens
            // BleControlActivity instead of a control page, and the loop stops there.
            if (i == pages.length) {
                assertEquals(BleControlActivity.class.getName(), next.getComponent().getClassName());
                break;
            }
            ControlDeviceActivity page = open(ControlDeviceActivity.class, next);
            // The control page loads asynchronously, so the test waits until its index.html URL is
            // the last one loaded.
            await(() -> loaded(page).endsWith("/www/controllPage/html/index.html"));
            assertTrue(new String(Files.readAllBytes(Paths.get(loaded(page).substring(7))), "UTF-8").contains(pages[i]));
        }
        // the generic device's answer reaches its page
        ControlDeviceActivity boiler = (ControlDeviceActivity) ActivityUtils.list.get(ActivityUtils.list.size() - 1);
        // The boiler's screen is the last activity ActivityUtils holds, because the loop broke
        // before opening the BLE screen. Its getSyncDeviceStatus call must come back carrying the
        // reinstantstatus message type.
        Reply status = send(boiler, "{\"action\":\"INVOKE_SDK_FUNCTION\",\"functions\":[{\"name\":\"getSyncDeviceStatus\","
                + "\"ParameterList\":[{\"value\":\"{\\\"msgtype\\\":\\\"reinstantstatus\\\"}\",\"type\":\"STRING\"}]}]}");
        await(status::answered);
        assertTrue(status.text(), status.text().contains("reinstantstatus"));
    }
}
