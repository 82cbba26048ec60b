/*
 * Exercises how GatewayUtils handles hand-picked devices that depend on a gateway, and the user
 * info it sends to control pads. dealFamilyAllDev loads the family's device list, and
 * MqttTestSupport marks some of those devices online. A later click in DeviceNotFoundActivity then
 * either offers a gateway chooser, shows a tip to add a gateway, or opens control directly. The
 * online state and the family list are set before the page is built and clicked. The last test
 * sends user info over MQTT and reads what each pad received. The helpers build the family JSON
 * rows and the picked-model bean.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmevia.device.MqttTestSupport;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.ChildDevResetActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceNotFoundActivity;
import com.syvovio.superapp.binddevice.bean.CateDevInfo;
import com.syvovio.superapp.binddevice.bean.CateLevel2;
import com.syvovio.superapp.binddevice.bean.Children;
import com.syvovio.superapp.binddevice.view.AddGatewayTipsDialog;
import com.syvovio.superapp.binddevice.view.GatewayDevsFragment;
import com.syvovio.superapp.devcontrol.ControlDeviceActivity;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import standin.cloud.CloudServer;
import standin.device.ControlPadStandIn;

@RunWith(RobolectricTestRunner.class)
public class GatewayUtilsTest {

    /** A child device picked by hand: with two gateways the user chooses one, and the child's reset guide opens for it. */
    @Test
    public void childDeviceGoesThroughChosenGateway() throws Exception {
        BindDeviceTests.loggedIn();
        MqttTestSupport.addOnline("GW01ZIGBEEGATEWAY0000001", "GATEWAY");
        MqttTestSupport.addOnline("GW01ZIGBEEGATEWAY0000002", "GATEWAY");
        // The air conditioner is in the list but is not a gateway, and the chooser below shows
        // only two entries.
        GatewayUtils.dealFamilyAllDev(new JSONArray()
                .put(family("ZIGBEE_GATEWAY", "GW01ZIGBEEGATEWAY0000001", "客厅网关", "客厅"))
                .put(family("ZIGBEE_GATEWAY", "GW01ZIGBEEGATEWAY0000002", "卧室网关", "卧室"))
                .put(family("AIRCONDITION", "AC09KFR35GW0000000000001", "空调", "卧室")), true);
        DeviceNotFoundActivity page = Robolectric.buildActivity(DeviceNotFoundActivity.class).setup().get();

        GatewayUtils.manualDevClick(page, manual("无线开关", "ZB-SW01"));
        // Lets the chooser fragment's posted transaction finish before it is looked up by tag.
        BindDeviceTests.pass(100);

        Fragment chooser = page.getSupportFragmentManager().findFragmentByTag("show");
        assertTrue(chooser instanceof GatewayDevsFragment);
        Dialog dialog = ((GatewayDevsFragment) chooser).getDialog();
        assertEquals("请选择网关", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        ListView list = dialog.findViewById(R.id.lv_dev_list);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking position 1 selects the second gateway, the bedroom one, which the stored JSON
        // confirms below.
        list.getAdapter().getView(1, null, list).performClick();
        dialog.findViewById(R.id.tv_next).performClick();

        assertNotNull(BindDeviceTests.started(ChildDevResetActivity.class));
        // The chosen gateway and the child's model are stored as JSON under MANUAL_DEV_INFO when
        // the reset page opens.
        JSONObject child = new JSONObject(SharedPref.getInstance().getString("MANUAL_DEV_INFO"));
        assertEquals("GW01ZIGBEEGATEWAY0000002", child.getString("sn"));
        assertEquals("卧室网关", child.getString("gatewayName"));
        assertEquals("ZB-SW01", child.getString("typeId"));
    }

    /** Without a gateway the user is asked to add one; an IR device goes straight to control through the only online blaster. */
    @Test
    public void noGatewayTipsAndInfraredControl() throws Exception {
        BindDeviceTests.loggedIn();
        MqttTestSupport.addOnline("IR01BWIR301000000000001A", "HW-ZFQ");
        // Only an IR blaster is online and the family has no ZigBee gateway.
        GatewayUtils.dealFamilyAllDev(new JSONArray().put(family("HW-ZFQ", "IR01BWIR301000000000001A", "红外转发器", "客厅")
                .put("onlineState", true)), false);
        DeviceNotFoundActivity page = Robolectric.buildActivity(DeviceNotFoundActivity.class).setup().get();

        GatewayUtils.manualDevClick(page, manual("无线开关", "ZB-SW01"));
        // With no gateway, the same child click that produced the chooser in the test above now
        // shows the add-gateway tip dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AddGatewayTipsDialog);
        assertEquals("请先添加网关", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_title)).getText().toString());

        CateLevel2 tvRemotes = new CateLevel2();
        tvRemotes.setCateName("电视遥控");
        tvRemotes.setModelList(Collections.singletonList(manual("电视遥控", "IR-TV01")));
        // The category holds one model and only one blaster is online, so control opens without a
        // chooser.
        GatewayUtils.infraredDevClick(page, tvRemotes);

        assertEquals("IR01BWIR301000000000001A", BindDeviceTests.started(ControlDeviceActivity.class).getStringExtra("SN"));
        JSONObject control = CommDataUtil.getIns().getControlDevObj();
        assertEquals(3, control.getInt("typeId"));
        // The picked model's typeId comes through as modelId, and the blaster's SN arrives as the
        // SN extra.
        assertEquals("IR-TV01", control.getString("modelId"));
        assertEquals("BW-IR301", control.getString("type"));
    }

    /** A control pad the user bound gets the user's account through MQTT; one bound to no one gets placeholders and a notice. */
    @Test
    public void controlPadGetsUserInfo() throws Exception {
        CloudServer server = BindDeviceTests.loggedIn();
        String mine = "CP02CONTROLSCREEN0000001";
        String unbound = "CP02CONTROLSCREEN0000002";
        // Giving `mine` the logged-in user's cid makes it the user's device, while `unbound` has
        // no owner.
        BindDeviceTests.device(server, mine, "CONTROLSCREEN", "dppw", true).cid = BindDeviceTests.CID;
        BindDeviceTests.device(server, unbound, "CONTROLSCREEN", "dppw", true);
        ControlPadStandIn pad = (ControlPadStandIn) MqttTestSupport.addOnline(mine, "CONTROLSCREEN");
        ControlPadStandIn other = (ControlPadStandIn) MqttTestSupport.addOnline(unbound, "CONTROLSCREEN");

        // An unbound pad still receives a message, but with the placeholder "secat" value, and a
        // toast says it is not bound.
        GatewayUtils.sendUserInfoMsg(unbound, true);
        BindDeviceTests.await(() -> other.user != null);
        assertEquals("secat", other.user.getString("secat"));
        assertEquals("设备未绑定", BindDeviceTests.toast());

        GatewayUtils.sendUserInfoMsg(mine, true);
        BindDeviceTests.await(() -> pad.user != null);
        assertEquals(mine, pad.user.getString("sn"));
        assertEquals(BindDeviceTests.CID, pad.user.getString("cid"));
        assertEquals(BindDeviceTests.FAMILY_ID, pad.user.getInt("familyId"));
        // A bound pad gets a real value starting with "at" in place of the placeholder.
        assertTrue(pad.user.getString("secat").startsWith("at"));
    }

    /**
     * The MAC ends with the SN's last two characters, since SNs here are 24 long. For example,
     * "...0001" gives "00:11:22:33:44:01".
     */
    static JSONObject family(String category, String sn, String name, String room) throws Exception {
        return new JSONObject().put("categoryid", category).put("sn", sn).put("name", name).put("roomName", room)
                .put("mac", "00:11:22:33:44:" + sn.substring(22));
    }

    /**
     * Builds a picked model with devType 2 and the same name on the category entry and on its
     * child.
     */
    static CateDevInfo manual(String name, String typeId) {
        Children child = new Children();
        child.setTypeId(typeId);
        child.setName(name);
        CateDevInfo info = new CateDevInfo();
        info.setDevName(name);
        info.setDevType(2);
        info.setBtDto(child);
        return info;
    }
}
