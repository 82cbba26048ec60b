/*
 * Robolectric tests of the multi-split air conditioner's add-device screens: the guide's scan
 * button, the bind result page with its indoor units, and renaming a unit or moving it into a
 * room. Further tests cover the pages for a unit bound to another user and for an offline unit.
 * outdoorUnit() puts the outdoor unit into the cloud state, and bound() adds three indoor units
 * plus the SharedPref entries the result page reads. Most tests hand the sn to the home page
 * through ActivityUtils.setIntentResult and follow the activity it starts with next() and open().
 * After each test, everything AddDevTests opened is closed.
 */
package com.syvovio.superapp.binddevice.activity.xdlbind;

import static com.syvovio.superapp.binddevice.activity.AddDevTests.awaitShows;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.cloud;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.home;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.next;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.open;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.shows;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.tap;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.activity.AddDevTests;
import com.syvovio.superapp.binddevice.activity.ScanQrCodeActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceShareGuideActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.DirectBindDeviceActivity;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.pelmevia.device.DeviceInfo;
import com.pelmevia.device.MqttManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.BindDeviceRoutes;
import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.device.XdlOutdoorUnitStandIn;
import standin.mqtt.MqttCloud;

/** The multi-split air conditioner (中空小多联): guide, bind result with its indoor units, rename, reset, offline and bound-elsewhere pages. */
@RunWith(RobolectricTestRunner.class)
public class XdlTest {
    private static final String ODU = "ZK08006001000000000000O1";

    @After
    public void closeAll() {
        AddDevTests.closeAll();
    }

    private static CloudState.Device outdoorUnit(CloudServer server) {
        CloudState.Device odu = server.state.addDevice(ODU, "ZKXDL-3", "中空小多联", "ZKXDL", "中央空调", "ZKXDL", "dppw");
        // The reset text set here is what XdlDeviceResetActivity is expected to show.
        odu.resetUrl = "https://static.example/reset/ZKXDL-3.png";
        odu.resetInfo = "长按室外机复位键5秒";
        return odu;
    }

    /** The air conditioner bound to the user with three indoor units, as the pairing left it for the result page. */
    private static void bound(CloudServer server) throws Exception {
        CloudState.Device odu = outdoorUnit(server);
        // The user's cid and family make the outdoor unit count as bound to this user.
        odu.cid = AddDevTests.CID;
        odu.familyId = AddDevTests.FAMILY_ID;
        JSONArray idu = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            CloudState.Device d = server.state.addDevice("ZK08006001000000000000I" + i, "ZKXDL-IDU", "室内机" + i,
                    "ZKXDL", "中央空调", "ZKXDL", "dppw");
            // Indoor units 1 to 3 get devIds 101 to 103 and point to the outdoor unit through
            // oduSn.
            d.devId = 100 + i;
            d.oduSn = ODU;
            d.cid = AddDevTests.CID;
            d.familyId = AddDevTests.FAMILY_ID;
            // The same units go into the idu array saved under XDL_CAT1_INFO, with iduId equal to
            // devId.
            idu.put(new JSONObject().put("name", d.name).put("iduId", d.devId).put("iduSn", d.sn).put("oduSn", ODU));
        }
        DeviceInfo info = new DeviceInfo();
        info.setSn(ODU);
        info.setDm_code("ZKXDL-3");
        // The saved DeviceInfo carries the outdoor unit's sn and model code.
        SharedPref.getInstance().putDeviceInfo(info);
        SharedPref.getInstance().putString("XDL_CAT1_INFO", new JSONObject().put("idu", idu).toString());
    }

    @Test
    public void theGuideOpensTheScanner() throws Exception {
        cloud();
        XdlAddGuideActivity guide = open(XdlAddGuideActivity.class);
        tap(R.id.tv_add_scan);
        // The scanner is started with scan_from set to FROM_ADD_DDEV.
        assertEquals(ScanQrCodeActivity.FROM_ADD_DDEV, next(guide, ScanQrCodeActivity.class).getStringExtra("scan_from"));
    }

    /** The scanned air conditioner, online and bound to nobody, is added with the tap; the result lists its units. */
    @Test
    public void theResultListsTheIndoorUnitsReportsThePairingAndSwitchesAUnitThroughTheOutdoorUnit() throws Exception {
        CloudServer server = cloud();
        outdoorUnit(server);
        MainActivity home = home();
        // MQTT must be logged in before the unit is added to MqttCloud, and the unit must be
        // online before the add starts.
        AppTestSupport.await(() -> MqttManager.getMqttManager().isLoginMQTT());
        XdlOutdoorUnitStandIn odu = (XdlOutdoorUnitStandIn) MqttCloud.addDevice(ODU, "ZKXDL");
        AppTestSupport.await(() -> MqttManager.getMqttManager().isDeviceOnline(ODU));
        // Cleared so that the later await passes only on a pre-bind made in this test with the
        // user's cid.
        BindDeviceRoutes.PRE_BOUND.remove(ODU);
        ActivityUtils.setIntentResult(ODU, 2);
        DirectBindDeviceActivity add = open(DirectBindDeviceActivity.class, next(home, DirectBindDeviceActivity.class));
        tap(R.id.iv_add);

        XdlBindActivity result = open(XdlBindActivity.class, next(add, XdlBindActivity.class));
        // The result page shows the success title for three units, the model code and the unit
        // names.
        assertTrue(shows("3联中央空调添加成功"));
        assertTrue(shows("ZKXDL-3"));
        assertTrue(shows("室内机3"));
        AppTestSupport.await(() -> AddDevTests.CID.equals(BindDeviceRoutes.PRE_BOUND.get(ODU)));

        // Row 1 is the second indoor unit; tapping its power button must set switch 1 on unit 2
        // through the outdoor unit and leave unit 1 untouched.
        View second = ((android.view.ViewGroup) result.findViewById(R.id.ll_xdl_devs)).getChildAt(1);
        second.findViewById(R.id.iv_power).performClick();
        AppTestSupport.await(() -> odu.units.containsKey(2));
        assertEquals(1, odu.units.get(2).get("switch"));
        assertFalse(odu.units.containsKey(1));

        // bt_know hides the first-use panel, and bt_done closes the page.
        tap(R.id.bt_know);
        assertEquals(View.GONE, result.findViewById(R.id.cl_first_use).getVisibility());
        tap(R.id.bt_done);
        assertTrue(result.isFinishing());
    }

    @Test
    public void anIndoorUnitIsRenamedAndMovedIntoARoomOrANewRecommendedOne() throws Exception {
        CloudServer server = cloud();
        bound(server);
        XdlBindActivity result = open(XdlBindActivity.class);
        View first = ((android.view.ViewGroup) result.findViewById(R.id.ll_xdl_devs)).getChildAt(0);
        // The modify dialog lists rooms, including 次卧, which the test waits for, and is prefilled
        // with the unit's current name.
        first.findViewById(R.id.tv_modify).performClick();
        awaitShows("次卧");
        assertTrue(shows("卧室"));
        EditText name = AppTestSupport.find(EditText.class, e -> e.getId() == R.id.device_name);
        assertEquals("室内机1", name.getText().toString());

        // 室内机2 is already unit 2's name, so the dialog stays open and shows the duplicate-nickname
        // toast.
        name.setText("室内机2");
        tap(R.id.bt_next);
        awaitShows("设备昵称已存在，请重新输入");

        name.setText("卧室空调");
        // Choosing the existing 卧室 saves the new name and roomId 2 to the cloud and updates the
        // row's name and room texts.
        tap("卧室");
        tap(R.id.bt_next);
        // 次卧 disappearing means the dialog has closed.
        AppTestSupport.await(() -> !shows("次卧"));
        CloudState.Device idu1 = server.state.devices.get("ZK08006001000000000000I1");
        assertEquals("卧室空调", idu1.name);
        assertEquals(2, idu1.roomId);
        assertEquals("卧室空调", ((android.widget.TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("卧室", ((android.widget.TextView) first.findViewById(R.id.tv_room)).getText().toString());

        first.findViewById(R.id.tv_modify).performClick();
        awaitShows("书房");
        // Choosing 书房 makes the cloud create it as the family's room at index 2, and the unit gets
        // that room's id.
        tap("书房");
        tap(R.id.bt_next);
        AppTestSupport.await(() -> !shows("次卧"));
        CloudState.Room study = server.state.families.get(AddDevTests.FAMILY_ID).rooms.get(2);
        assertEquals("书房", study.roomName);
        assertEquals(study.roomId, idu1.roomId);
        assertEquals("书房", ((android.widget.TextView) first.findViewById(R.id.tv_room)).getText().toString());
    }

    @Test
    public void anAirConditionerBoundElsewhereOffersSharingOrAResetBeforeScanningAgain() throws Exception {
        CloudServer server = cloud();
        CloudState.Device odu = outdoorUnit(server);
        // The unit belongs to a second user, so the scan leads to XdlOtherBondActivity.
        odu.cid = server.state.addUser("10002", "13800000002", "邻居").cid;
        MainActivity home = home();
        // the scanner hands the scanned sn to the home page
        ActivityUtils.setIntentResult(ODU, 2);

        XdlOtherBondActivity other = open(XdlOtherBondActivity.class, next(home, XdlOtherBondActivity.class));
        tap(R.id.tv_view_share);
        DeviceShareGuideActivity guide = Robolectric.buildActivity(DeviceShareGuideActivity.class,
                next(other, DeviceShareGuideActivity.class)).create().get();
        assertEquals(guide.getString(R.string.shareinstruction),
                ((TextView) guide.findViewById(R.id.tv_title)).getText().toString());
        tap(R.id.tv_add_again);
        // Adding again opens the reset page and finishes the bound-elsewhere page.
        XdlDeviceResetActivity reset = open(XdlDeviceResetActivity.class, next(other, XdlDeviceResetActivity.class));
        assertTrue(other.isFinishing());

        assertTrue(shows("长按室外机复位键5秒"));
        // The saved DeviceInfo is flagged as a reset.
        assertTrue(SharedPref.getInstance().getDeviceInfo().isReset());
        tap(R.id.bt_next);
        // Without the checkbox ticked, next only shows a toast asking the user to do the steps and
        // tick the box; once it is ticked, the scanner opens and the reset page finishes.
        assertEquals("请执行以上步骤并勾选", toast());
        ((CheckBox) reset.findViewById(R.id.read_checkbox)).setChecked(true);
        tap(R.id.bt_next);
        next(reset, ScanQrCodeActivity.class);
        assertTrue(reset.isFinishing());
    }

    @Test
    public void anUnboundAirConditionerThatIsOfflineShowsTheOfflinePageWhichGoesHome() throws Exception {
        CloudServer server = cloud();
        // An unbound unit that is offline leads the scan to XdlOfflineActivity.
        outdoorUnit(server).online = false;
        MainActivity home = home();
        ActivityUtils.setIntentResult(ODU, 2);

        XdlOfflineActivity offline = open(XdlOfflineActivity.class, next(home, XdlOfflineActivity.class));
        tap(R.id.bt_back_home);
        // Back home finishes only the offline page; the home activity stays open.
        assertTrue(offline.isFinishing());
        assertFalse(home.isFinishing());
    }
}
