/*
 * Drives ControlDeviceActivity under Robolectric against the CloudServer and MqttCloud helpers.
 * Each test first gives a logged-in user an online air conditioner, then opens the control page
 * with that device stored in CommDataUtil. It then talks to the page through JSON actions.
 * Replies, device values and page loads arrive on other threads, so every check polls with await.
 * The tests cover the loaded UI package, device commands and status, the data handed to the page,
 * the screens it starts, nickname changes, the home round trip and unbinding from outside.
 */
package com.syvovio.superapp.devcontrol;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.mqttdevice.DeviceListManager;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.utility.CommDataUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.device.AirConditionerStandIn;
import standin.mqtt.MqttCloud;

/** The control page of an MQTT device: its UI package from the cloud, commands to the device, its status to the page. */
@RunWith(RobolectricTestRunner.class)
public class ControlDeviceActivityTest {
    /**
     * userWithAc writes the owner straight onto the cloud's record under this serial, so the cloud
     * state must already hold a device with it.
     */
    static final String SN = "AC01KFR35GW0000000000001";

    /** The home page's ACTIVITY_CONTROL_DEVICE for this device: its info kept, its control page opened. */
    static ControlDeviceActivity controlPage(String sn, String uiKey) throws Exception {
        // The device object has to be in CommDataUtil before the activity opens, because the
        // intent carries only the serial and the control flag. uiKey goes into both type and
        // categoryId. AIRCONDITION loads a page, while NO_SUCH_UI makes the page fail and finish.
        CommDataUtil.getIns().setControlDevObj(new JSONObject().put("sn", sn).put("type", uiKey).put("categoryId", uiKey));
        return open(ControlDeviceActivity.class, new Intent().putExtra("SN", sn).putExtra("iscontrol", true));
    }

    /** A logged-in user whose air conditioner is online, on his home screen. */
    static CloudState.User userWithAc() throws Exception {
        // The device is bound by setting the user's cid and family 1 on the cloud record directly,
        // not through any binding screen.
        CloudServer server = cloud();
        home();
        CloudState.User user = login(server);
        CloudState.Device d = server.state.devices.get(SN);
        d.cid = user.cid;
        d.familyId = 1;
        // The device must also be online over MQTT. deviceListChanged runs after both records
        // exist, and the await holds until DeviceListManager knows the serial, so the control page
        // can find it.
        MqttCloud.addDevice(SN, "AIRCONDITION");
        deviceListChanged();
        await(() -> DeviceListManager.getDeviceBySn(SN) != null);
        return user;
    }

    @Test
    public void pageComesFromTheCloudAndItsCommandsReachTheDevice() throws Exception {
        userWithAc();
        ControlDeviceActivity page = controlPage(SN, "AIRCONDITION");
        // Commands are sent only once the page has loaded the UI package's index page.
        await(() -> loaded(page).endsWith("/www/controllPage/html/index.html"));

        // setPower with one INT parameter of 1 is sent. Its effects are then awaited one by one:
        // the device value, the reply, then the status push.
        Reply reply = send(page, "{\"action\":\"INVOKE_SDK_FUNCTION\",\"functions\":[{\"name\":\"setPower\","
                + "\"ParameterList\":[{\"value\":\"1\",\"type\":\"INT\"}]}]}");

        AirConditionerStandIn ac = (AirConditionerStandIn) MqttCloud.getDevice(SN);
        // The command is checked at the device itself: its POWER value must turn to "1".
        await(() -> "1".equals(ac.get(AirConditionerStandIn.POWER)));
        await(reply::answered);
        assertTrue(reply.text().contains("\"returnValue\":true"));
        // A DEVICE_STATUS_CHANGE must show up in what the page has loaded, which is how the
        // device's new state reaches it.
        await(() -> loaded(page).contains("DEVICE_STATUS_CHANGE"));
    }

    @Test
    public void pageGetsTheDeviceTheServicesAndTheUser() throws Exception {
        CloudState.User user = userWithAc();
        ControlDeviceActivity page = controlPage(SN, "AIRCONDITION");

        // The answer echoes the action name. It must carry the stored control device, the cid and
        // deviceToken of the logged-in user, and at least one service entry.
        JSONObject info = init(page, "{\"action\":\"INVOKE_GET_DEVICEINFO\"}").json();

        assertEquals("INVOKE_GET_DEVICEINFO", info.getString("action"));
        assertEquals(SN, info.getJSONObject("controlDevInfo").getString("sn"));
        assertEquals(user.cid, info.getString("cid"));
        assertEquals(user.deviceToken, info.getString("token"));
        assertTrue(info.getJSONObject("service").length() > 0);
    }

    @Test
    public void deviceWithoutAUiPackageCannotBeShown() throws Exception {
        userWithAc();
        ControlDeviceActivity page = controlPage(SN, "NO_SUCH_UI");

        // The expected text is read from the page's own resources, so the check follows whatever
        // locale the test runs in.
        String failure = page.getString(R.string.get_data_failure);
        await(() -> failure.equals(toast()));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageOpensTheSubDeviceSleepMusicAndMessageVideoScreens() throws Exception {
        userWithAc();
        ControlDeviceActivity page = controlPage(SN, "AIRCONDITION");

        // deviceInfo is a JSON object sent as a string inside the message, hence the double
        // escaping. The page both starts the Zigbee screen with serial ZB01 and replaces the
        // control device in CommDataUtil with it.
        send(page, "{\"action\":\"START_ZIGBEE_ACTIVITY\",\"deviceInfo\":\"{\\\"sn\\\":\\\"ZB01\\\",\\\"type\\\":\\\"ZIGBEE_SOCKET\\\"}\"}");
        // getNextStartedActivity takes started intents in order, so each screen is checked right
        // after the action that started it.
        Intent sub = shadowOf(page).getNextStartedActivity();
        assertEquals(ZigbeeControlActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("ZB01", sub.getStringExtra("SN"));
        assertEquals("ZIGBEE_SOCKET", CommDataUtil.getIns().getControlDevObj().getString("type"));

        send(page, "{\"action\":\"ACTIVITY_SLEEP_MUSIC\"}");
        assertEquals(MusicPlayActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        send(page, "{\"action\":\"PLAY_MSG_VIDEO\",\"url\":\"https://static.example/msg/1.mp4\"}");
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(FridgeMsgVideoActivity.class.getName(), video.getComponent().getClassName());
        // The video URL is passed on unchanged in the ExtraBigVideo extra.
        assertEquals("https://static.example/msg/1.mp4", video.getStringExtra(FridgeMsgVideoActivity.ExtraBigVideo));
    }

    @Test
    public void nicknameChangeGoesToTheDeviceCentreAndAnswersInTheServicesForm() throws Exception {
        userWithAc();
        ControlDeviceActivity page = controlPage(SN, "AIRCONDITION");

        // The request names a hookservice URL, but the new name ends up on the cloud's device
        // record. The answer comes back with RESULT and a server resultcode of "done".
        Reply reply = send(page, "{\"action\":\"ACTIVITY_MODIFY_USERNIKENAME\",\"URL\":\"https://appliance.example/hookservice/api/modifyname\","
                + "\"DATA\":{\"phone\":{\"accode\":\"" + SN + "\",\"newname\":\"卧室空调\"}}}");
        await(reply::answered);

        // CloudServer.start() is called here to reach the server's state and read the device's
        // name.
        assertEquals("卧室空调", CloudServer.start().state.devices.get(SN).name);
        JSONObject answer = reply.json();
        assertTrue(answer.getBoolean("RESULT"));
        assertEquals("done", answer.getJSONObject("DATA").getJSONObject("server").getString("resultcode"));

        // The device centre's nickname route is made to answer code 3043, so the next change is
        // refused and RESULT comes back false.
        CloudServer.start().route("devcenter.example/security/cdc-whitegoods/user/modifydevicenickname",
                call -> new JSONObject().put("code", "3043").put("msg", "昵称修改失败"));
        // CloudServer.stop runs even when an assertion fails, so the server with the refusing
        // route is not left running.
        try {
            Reply refused = send(page, "{\"action\":\"ACTIVITY_MODIFY_USERNIKENAME\",\"URL\":\"https://appliance.example/hookservice/api/modifyname\","
                    + "\"DATA\":{\"phone\":{\"accode\":\"" + SN + "\",\"newname\":\"客厅空调\"}}}");
            await(refused::answered);
            assertFalse(refused.json().getBoolean("RESULT"));
        } finally {
            CloudServer.stop();
        }
    }

    @Test
    public void goingHomeOpensTheHomeRouteAndTheHomePageComesBackHere() throws Exception {
        userWithAc();
        // The home page is taken from the first entry of ActivityUtils.list before the control
        // page opens, and the cast requires it to be a MainActivity.
        MainActivity main = (MainActivity) ActivityUtils.list.get(0);
        ControlDeviceActivity page = controlPage(SN, "AIRCONDITION");

        // path and params become a hash route on the home page: /scene with id=1 loads as
        // #/scene?id=1.
        send(page, "{\"action\":\"ACTIVITY_BACK_HOME_UI\",\"path\":\"/scene\",\"params\":\"id=1\"}");
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        await(() -> loaded(main).endsWith("#/scene?id=1"));

        send(main, "{\"action\":\"ACTIVITY_BACK_CONTROL\"}");
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(ControlDeviceActivity.class.getName(), back.getComponent().getClassName());
        // The intent that reopens the control page must carry intent_extra_is_back set to true.
        assertTrue(back.getBooleanExtra("intent_extra_is_back", false));
    }

    @Test
    public void deviceUnboundElsewhereClosesItsPage() throws Exception {
        userWithAc();
        ControlDeviceActivity page = controlPage(SN, "AIRCONDITION");

        // The unbind comes as an MQTT event, not from this page. The page must still finish and
        // show its unbind toast.
        MqttCloud.event(MqttCloud.EVENT_DEVICE_UNBIND, SN);

        await(page::isFinishing);
        assertEquals("设备已经成功解除绑定了哦~", toast());
    }
}
