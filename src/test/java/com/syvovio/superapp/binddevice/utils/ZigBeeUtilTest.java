/*
 * Follows a ZigBee child device from discovery to naming. A gateway comes online over MQTT,
 * GatewayUtils loads the child types and learns of the gateway from the family's device list, and
 * ZigBeeUtil opens the network and reports each child found as "zigbee_" plus the child id to its
 * registered ZbCallBacks. ThirdDevUtils.toAddDev binds the child and starts DeviceOptionActivity,
 * whose next button renames the device on the cloud. The callback is kept in a field so tearDown
 * removes the same instance from the singleton.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.pelmevia.device.DeviceInfo;
import com.pelmevia.device.MqttTestSupport;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceOptionActivity;
import com.syvovio.superapp.binddevice.bean.CommonEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudServer;
import standin.device.ZigBeeGatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class ZigBeeUtilTest {
    private final List<String> found = new CopyOnWriteArrayList<>();
    private final ZigBeeUtil.ZbCallBack callBack = found::add;

    @After
    public void tearDown() {
        ZigBeeUtil.getIns().removeZbCallBack(callBack);
        BindDeviceTests.closeHome();
    }

    /** The gateways open their network, a child that joins is listed, adding it binds it to the family, and it is named. */
    @Test
    public void childFoundThroughGatewayIsBound() throws Exception {
        BindDeviceTests.home();
        CloudServer server = BindDeviceTests.loggedIn();
        String gatewaySn = "GW03ZIGBEEGATEWAY0000001";
        ZigBeeGatewayStandIn gateway = (ZigBeeGatewayStandIn) MqttTestSupport.addOnline(gatewaySn, "GATEWAY");
        // The child joins before discovery starts, and is reported only after
        // startOrStopFind(true) opens the network.
        gateway.join("00124B0001A2B3C4", "ZB-DS01");
        boolean[] typesLoaded = new boolean[1];
        // Awaited before discovery: the join gave only the model code, yet the child's dm_name
        // checked below is already set.
        GatewayUtils.getAllChildDevInfo(new org.apache.cordova.CallbackContext("types", null) {
            @Override
            public void success() {
                typesLoaded[0] = true;
            }
        });
        BindDeviceTests.await(() -> typesLoaded[0]);
        // Gives GatewayUtils a family list holding one ZIGBEE_GATEWAY entry with the gateway's
        // serial.
        GatewayUtils.dealFamilyAllDev(new JSONArray().put(new JSONObject().put("categoryid", "ZIGBEE_GATEWAY")
                .put("sn", gatewaySn).put("name", "网关")), true);
        // Event capture starts before toAddDev, so the bind event it causes is recorded.
        List<CommonEvent> events = BindDeviceTests.events();

        ZigBeeUtil.getIns().addZbCallBack(callBack);
        ZigBeeUtil.getIns().startOrStopFind(true);

        BindDeviceTests.await(() -> found.contains("zigbee_00124B0001A2B3C4"));
        DeviceInfo child = ZigBeeUtil.getIns().getZbDevInfo("zigbee_00124B0001A2B3C4");
        assertEquals("门窗传感器", child.getDm_name());
        assertEquals("ZB-DS01", child.getDm_code());

        ThirdDevUtils.getIns().toAddDev(child, 0);

        BindDeviceTests.await(() -> gateway.bound.contains("00124B0001A2B3C4"));
        // The cloud record is keyed by the bare child id, while discovery and the bus event use
        // the "zigbee_" form.
        assertEquals(BindDeviceTests.CID, server.state.devices.get("00124B0001A2B3C4").cid);
        assertEquals("zigbee_00124B0001A2B3C4", BindDeviceTests.event(events, "bindFamilyId").getDataStr());
        Intent options = BindDeviceTests.started(DeviceOptionActivity.class);
        assertTrue(options.getStringExtra(DeviceOptionActivity.ZIGBEE_DEV_INFO).contains("00124B0001A2B3C4"));
        ActivityController<DeviceOptionActivity> naming = Robolectric.buildActivity(DeviceOptionActivity.class, options).setup();
        // Waits for the room entry to load before the name is edited and saved.
        BindDeviceTests.await(() -> AppTestSupport.find(TextView.class, t -> "卧室".equals(t.getText().toString())) != null);
        ((TextView) naming.get().findViewById(R.id.device_name)).setText("大门传感器");
        naming.get().findViewById(R.id.bt_next).performClick();
        BindDeviceTests.await(() -> "大门传感器".equals(server.state.devices.get("00124B0001A2B3C4").name));
        // Takes the naming activity through its end so that it is not left running into the next
        // test.
        naming.pause().stop().destroy();

        ZigBeeUtil.getIns().startOrStopFind(false);
        // Stopping discovery closes the gateway's network, shown by networkOpen turning false.
        BindDeviceTests.await(() -> !gateway.networkOpen);
    }
}
