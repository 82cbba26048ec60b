/*
 * Tests the ZigBee sub-device control page, whose HTML comes from a UI package that the cloud
 * publishes for the device type and whose commands go over MQTT. subDevicePage logs a user in on
 * the home screen, adds the device to MqttCloud and publishes the package. It then stores the
 * device JSON in CommDataUtil before opening the page with the SN extra, and that order must hold.
 * The tests send JSON actions the way the page's script would and check the device state, the
 * replies, and which activities start or finish. One test drops the network first and expects the
 * page to close.
 */
package com.syvovio.superapp.devcontrol;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.utility.CommDataUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.cloud.UiRoutes;
import standin.device.GenericDeviceStandIn;
import standin.mqtt.MqttCloud;

/** The control page of a ZigBee sub-device, opened from its gateway's page: its own UI package, commands over MQTT. */
@RunWith(RobolectricTestRunner.class)
public class ZigbeeControlActivityTest {
    static final String SN = "ZB01SOCKET00000000000001";

    /**
     * Kept from home() so tests can check whether the home screen survives a close and can send
     * actions to its page.
     */
    private MainActivity main;

    /** A logged-in user on his home screen, his sub-device online, its UI package in the cloud; its page opened. */
    private ZigbeeControlActivity subDevicePage(JSONObject extra) throws Exception {
        CloudServer server = cloud();
        main = home();
        login(server);
        MqttCloud.addDevice(SN, "ZIGBEE_SOCKET");
        UiRoutes.publish(server, "ZIGBEE_SOCKET", "5b1d3e2f9c8a7b6d5e4f3a2b1c0d9e8f",
                "www/controllPage/html/index.html", "<html><body>插座</body></html>");
        // uuidValue is set to the SN as well; the extra keys are copied over these afterwards, so
        // a test can add a flag such as isBackHome or replace a field.
        JSONObject info = new JSONObject().put("sn", SN).put("type", "ZIGBEE_SOCKET").put("uuidValue", SN);
        for (java.util.Iterator<String> k = extra.keys(); k.hasNext(); ) {
            String key = k.next();
            info.put(key, extra.get(key));
        }
        // The page reads its device from this shared holder, so it must be filled before open.
        CommDataUtil.getIns().setControlDevObj(info);
        return open(ZigbeeControlActivity.class, new Intent().putExtra("SN", SN));
    }

    @Test
    public void pageComesFromTheCloudAndItsCommandsReachTheSubDevice() throws Exception {
        ZigbeeControlActivity page = subDevicePage(new JSONObject());
        // The page counts as ready only once it has loaded the packaged index.html, which shows
        // that the cloud package was fetched.
        await(() -> loaded(page).endsWith("/www/controllPage/html/index.html"));

        // The escaped ParameterList value is a JSON order with ordercode 1 and ordervalue "1"; the
        // test expects it to set the sub-device's power to "1" and the reply to mention power.
        Reply reply = send(page, "{\"action\":\"INVOKE_SDK_FUNCTION\",\"functions\":[{\"name\":\"getSyncDeviceStatus\","
                + "\"ParameterList\":[{\"value\":\"{\\\"msgtype\\\":\\\"order\\\",\\\"ordercode\\\":1,\\\"ordervalue\\\":\\\"1\\\",\\\"from\\\":\\\"app\\\"}\",\"type\":\"STRING\"}]}]}");
        await(reply::answered);

        assertEquals("1", ((GenericDeviceStandIn) MqttCloud.getDevice(SN)).state.get("power"));
        assertTrue(reply.text(), reply.text().contains("power"));
    }

    @Test
    public void pageGetsItsDeviceAndUserAndClosesBackToTheGatewaysPage() throws Exception {
        ZigbeeControlActivity page = subDevicePage(new JSONObject());

        JSONObject info = init(page, "{\"action\":\"INVOKE_GET_DEVICEINFO\"}").json();
        assertEquals(SN, info.getJSONObject("controlDevInfo").getString("sn"));
        assertEquals("10001", info.getString("cid"));

        // Without isBackHome, the close action returns to the gateway's ControlDeviceActivity,
        // marked as a return by intent_extra_is_back, and finishes this page.
        send(page, "{\"action\":\"ACTIVITY_CONTROL_FINISH\"}");
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(ControlDeviceActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("intent_extra_is_back", false));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageOpenedFromHomeClosesToHome() throws Exception {
        ZigbeeControlActivity page = subDevicePage(new JSONObject().put("isBackHome", true));
        // A device page is opened first so that, with isBackHome set, the test can check that both
        // control pages finish and only the home screen stays.
        Activity other = open(ControlDeviceActivity.class, new Intent().putExtra("SN", SN));

        send(page, "{\"action\":\"ACTIVITY_CONTROL_FINISH\"}");

        assertTrue(page.isFinishing());
        assertTrue(other.isFinishing());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void goingHomeOpensTheHomeRouteAndTheHomePageComesBackHere() throws Exception {
        ZigbeeControlActivity page = subDevicePage(new JSONObject());

        // path and params are joined into the home route fragment #/room?roomId=2, which the home
        // screen's web view must load.
        send(page, "{\"action\":\"ACTIVITY_BACK_HOME_UI\",\"path\":\"/room\",\"params\":\"roomId=2\"}");
        await(() -> loaded(main).endsWith("#/room?roomId=2"));

        // Sent to the home screen, this action restarts the control page the user came from, again
        // flagged with intent_extra_is_back.
        send(main, "{\"action\":\"ACTIVITY_BACK_CONTROL\"}");
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(ZigbeeControlActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("intent_extra_is_back", false));
    }

    @Test
    public void cityChosenForTheWeatherReachesThePage() throws Exception {
        ZigbeeControlActivity page = subDevicePage(new JSONObject());

        send(page, "{\"action\":\"ACTIVITY_GET_WEATHER\"}");
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CitySelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The result is delivered by hand because the city screen is never run; the page must then
        // call its script with the weather action and the returned city.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("RETURN_CITY", "成都市"));

        await(() -> loaded(page).contains("ACTIVITY_GET_WEATHER") && loaded(page).contains("成都市"));
    }

    @Test
    public void pageOpenedWithoutNetworkCloses() throws Exception {
        CloudServer server = cloud();
        home();
        // Each registered network callback is told that the active network is lost, so the app
        // treats itself as offline before the page opens.
        ConnectivityManager cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onLost(cm.getActiveNetwork());
        }
        // Ten turns of the main looper let the loss be handled before the device is stored and the
        // page is opened.
        pass(10);
        CommDataUtil.getIns().setControlDevObj(new JSONObject().put("sn", SN).put("type", "ZIGBEE_SOCKET"));

        ZigbeeControlActivity page = open(ZigbeeControlActivity.class, new Intent().putExtra("SN", SN));
        // The page gets 200 looper turns to notice that there is no network and finish itself.
        pass(200);

        assertTrue(page.isFinishing());
    }
}
