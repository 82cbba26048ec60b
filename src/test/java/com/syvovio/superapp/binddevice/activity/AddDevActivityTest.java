/*
 * Robolectric tests for the add-device hub and its two panels. They open the hub from a home page
 * web action and check discovery of nearby devices from BLE advertisements, Wi-Fi scan results and
 * a ZigBee gateway. They also cover the manual path by category into bind, reset, naming and
 * control pages, signal and blacklist filtering, and caching of the category list. Most tests
 * first set up the cloud with cloud() and often phoneReady(), then drive screens through the
 * static AddDevTests helpers; closeAll runs after each test.
 */
package com.syvovio.superapp.binddevice.activity;

import static com.syvovio.superapp.binddevice.activity.AddDevTests.awaitShows;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.cloud;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.home;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.next;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.open;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.phoneReady;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.shows;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.tap;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.tapItem;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.tapRow;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syvovio.base.view.PullToRefreshLayout;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.activity.singleblebind.BleBindActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.ConnectFamilyWifiActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceOptionActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.TvAddGuideActivity;
import com.syvovio.superapp.binddevice.activity.xdlbind.XdlAddGuideActivity;
import com.syvovio.superapp.binddevice.bean.CateLevel2;
import com.syvovio.superapp.binddevice.utils.GatewayUtils;
import com.syvovio.superapp.binddevice.utils.ThirdDevUtils;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.devcontrol.ControlDeviceActivity;
import com.syvovio.superapp.devcontrol.DevControlTests;
import com.syvovio.superapp.main.CommonWebActivity;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.main.MainActivityActionsTest;
import com.syvovio.superapp.main.WebTests;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.pelmevia.device.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ble.SingleBleDevice;
import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.device.ZigBeeGatewayStandIn;
import standin.lan.WifiHost;
import standin.mqtt.MqttCloud;

/** The add-device hub (AddDevActivity) and its two panels: auto discovery and the manual choice by category. */
@RunWith(RobolectricTestRunner.class)
public class AddDevActivityTest {

    @After
    public void closeAll() {
        AddDevTests.closeAll();
    }

    private static Intent addDeviceFromHomePage(MainActivity home, JSONObject action) throws Exception {
        // The page load callbacks must fire before the web page can call the native bridge. The
        // action is then sent through ToNativeBridge.sendDataToNative, and the home page must
        // start AddDevActivity for result with request code 123.
        shadowOf((android.webkit.WebView) home.findViewById(R.id.webView)).performSuccessfulPageLoadClientCallbacks();
        new AppTestSupport.WebPage(home.findViewById(R.id.webView)).exec("ToNativeBridge", "sendDataToNative", action);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AddDevActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(123, started.requestCode);
        return started.intent;
    }

    @Test
    public void homePageActionOpensTheHubWithBothPanelsAndTheGatewayDeviceTypes() throws Exception {
        cloud();
        phoneReady();
        // The static child map is emptied first, so the await below can only pass if this hub run
        // fills it.
        GatewayUtils.mChildMap.clear();
        MainActivity home = home();

        Intent intent = addDeviceFromHomePage(home, new JSONObject().put("action", "ACTIVITY_BIND_DEVICE"));
        // The home page's bind action opens the hub with ADD_TYPE 1.
        assertEquals(1, intent.getIntExtra("ADD_TYPE", 0));
        AddDevActivity hub = open(AddDevActivity.class, intent);

        assertTrue(shows("添加设备"));
        assertNotNull(hub.getSupportFragmentManager().findFragmentByTag("fragmentAutoFind"));
        assertNotNull(hub.getSupportFragmentManager().findFragmentByTag("fragmentManual"));
        // Gateway child types arrive asynchronously, so the test waits for ZB-SW01 before checking
        // its name.
        AppTestSupport.await(() -> GatewayUtils.mChildMap.containsKey("ZB-SW01"));
        assertEquals("无线开关", GatewayUtils.mChildMap.get("ZB-SW01").getName());
    }

    /**
     * Device identifiers shared by the cloud state and the MQTT registry in the tests below.
     */
    private static final String GATEWAY = "GW02ZIGBEEGATEWAY0000001";
    private static final String DOOR_SENSOR = "00124B0001A2B3C5";
    private static final String BLASTER = "IR02BWIR3010000000000001";

    /**
     * The family's owner with the stand-in's ZigBee gateway in his living room (a door sensor waiting to join it) and
     * his home page, which has loaded the family as the page's loadFamily() does: the home discovery runs.
     */
    private static MainActivity homeWithGateway(CloudServer server) throws Exception {
        // The gateway is assigned to the owner's family in room 1 on the server, registered with
        // MqttCloud as GATEWAY, and has the door sensor waiting to join as model ZB-DS01.
        CloudState.Device gateway = server.state.devices.get(GATEWAY);
        gateway.cid = AddDevTests.CID;
        gateway.familyId = AddDevTests.FAMILY_ID;
        gateway.roomId = 1;
        ((ZigBeeGatewayStandIn) MqttCloud.addDevice(GATEWAY, "GATEWAY")).join(DOOR_SENSOR, "ZB-DS01");
        return homeWithFamily();
    }

    /** The home page once it has loaded the owner's family as the page's loadFamily() does. */
    private static MainActivity homeWithFamily() throws Exception {
        MainActivity home = home();
        String saserver = "https://superapp.homecloud.example/security/saserver/";
        // The first family from the server's family list is the one saved into the page.
        JSONObject family = MainActivityActionsTest.post(home, saserver + "family/queryFamilyList", new JSONObject()).getJSONObject(0);
        WebTests.send(home, new JSONObject().put("action", "SAVE_FAMILY_INFO").put("familyInfo", family).toString());
        JSONArray devices = MainActivityActionsTest.post(home, saserver + "ewc2/family/getAllDev",
                new JSONObject().put("familyId", family.getInt("familyId")));
        WebTests.send(home, new JSONObject().put("action", "ACTIVITY_FAMILY_DEVS").put("familyDevs", devices).toString());
        // After both actions the home page must have started its home discovery.
        assertTrue(home.isOpenHomeScan);
        return home;
    }

    /** The hub opened while the home discovery still runs lists the devices waiting nearby, and again when reopened. */
    @Test
    public void hubOpenedAsTheFamilyLoadsListsTheDevicesWaiting() throws Exception {
        CloudServer server = cloud();
        phoneReady();
        // Puts the phone on home Wi-Fi; the fridge listing awaited below must come from the scan
        // broadcast sent later.
        WifiHost.onHomeWifi(RuntimeEnvironment.getApplication(), "FR01000501000000000000A1");
        SingleBleDevice humidifier = new SingleBleDevice("JS08007001000000000000A1", "C0:11:22:33:44:A1");
        MainActivity home = homeWithGateway(server);

        // Two visits check that a hub reopened after the first one closed and returned its result
        // still lists all three devices.
        for (int visit = 0; visit < 2; visit++) {
            Intent intent = addDeviceFromHomePage(home, new JSONObject().put("action", "ACTIVITY_BIND_DEVICE"));
            ActivityController<AddDevActivity> hub = AddDevTests.track(Robolectric.buildActivity(AddDevActivity.class, intent).setup());
            // Gives the hub 400 ms to start scanning before the humidifier advertises.
            AppTestSupport.pass(400);
            // the humidifier advertises, the system's own Wi-Fi scan ends with the fridge's hotspot
            assertTrue(humidifier.advertise(-60));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            awaitShows("蓝牙加湿器");
            awaitShows("十字门冰箱");
            awaitShows("门窗传感器");
            // the user goes back: the hub closes and the home page gets its result
            hub.get().onBackPressed();
            // Ends the hub's lifecycle and hands its result code and intent to the home page, as
            // the system would on return.
            hub.pause().stop().destroy();
            shadowOf(home).receiveResult(intent, shadowOf(hub.get()).getResultCode(), shadowOf(hub.get()).getResultIntent());
            AppTestSupport.pass(200);
        }
    }

    /** A ZigBee child picked by hand joins through the family's gateway: its reset guide, then bound, named and placed. */
    @Test
    public void aZigBeeChildPickedByHandJoinsThroughTheFamilysGateway() throws Exception {
        CloudServer server = cloud();
        phoneReady();
        MainActivity home = homeWithGateway(server);
        AddDevActivity hub = open(AddDevActivity.class, addDeviceFromHomePage(home, new JSONObject().put("action", "ACTIVITY_BIND_DEVICE")));
        // The category list loads asynchronously, so the test waits for the gateway category
        // before touching it.
        awaitShows("智能网关");
        touch("智能网关");
        tapItem("网关子设备");
        DevManualActivity models = open(DevManualActivity.class, next(hub, DevManualActivity.class));
        // Picking model ZB-DS01 must lead to its reset guide.
        tapRow("ZB-DS01");

        ChildDevResetActivity reset = open(ChildDevResetActivity.class, next(models, ChildDevResetActivity.class));
        assertEquals("用卡针长按传感器复位孔5秒，指示灯闪烁后松开", ((TextView) reset.findViewById(R.id.tv_reset_tip)).getText().toString());
        assertTrue(((TextView) reset.findViewById(R.id.tv_gateway_tip)).getText().toString().contains("智能网关"));
        // The confirmation box has to be ticked before the next button continues.
        tap(R.id.read_checkbox);
        tap(R.id.bt_next);

        DeviceOptionActivity naming = open(DeviceOptionActivity.class, next(reset, DeviceOptionActivity.class));
        assertEquals("门窗传感器", ((TextView) naming.findViewById(R.id.device_name)).getText().toString());
        // By the naming page the door sensor is already in the gateway's bound list.
        assertTrue(((ZigBeeGatewayStandIn) MqttCloud.getDevice(GATEWAY)).bound.contains(DOOR_SENSOR));
        awaitShows("卧室");
        tapRow("卧室");
        tap(R.id.bt_next);
        CloudState.Device child = server.state.devices.get(DOOR_SENSOR);
        // Picking the bedroom row stores room id 2 on the server; the save is asynchronous, hence
        // the wait.
        AppTestSupport.await(() -> child.roomId == 2);
        assertEquals(AddDevTests.CID, child.cid);
        assertEquals("门窗传感器", child.name);
    }

    /** An IR appliance picked by hand opens its control page on the family's only blaster, with the appliance's model. */
    @Test
    public void anInfraredAppliancePickedByHandIsControlledThroughTheFamilysBlaster() throws Exception {
        CloudServer server = cloud();
        phoneReady();
        // The blaster belongs to the family but is given no room; it is registered with MqttCloud
        // under type HW-ZFQ.
        CloudState.Device blaster = server.state.devices.get(BLASTER);
        blaster.cid = AddDevTests.CID;
        blaster.familyId = AddDevTests.FAMILY_ID;
        MqttCloud.addDevice(BLASTER, "HW-ZFQ");
        MainActivity home = homeWithFamily();
        AddDevActivity hub = open(AddDevActivity.class, addDeviceFromHomePage(home, new JSONObject().put("action", "ACTIVITY_BIND_DEVICE")));
        awaitShows("红外遥控");
        touch("红外遥控");
        tapItem("红外空调");

        Intent control = next(hub, ControlDeviceActivity.class);
        assertEquals(BLASTER, control.getStringExtra("SN"));
        ControlDeviceActivity page = open(ControlDeviceActivity.class, control);
        // The control page must load the BW-IR301 package under its server md5. The double slash
        // comes from the entry path passed to getUi beginning with a slash.
        AppTestSupport.await(() -> DevControlTests.loaded(page).endsWith(server.state.uiPackages.get("BW-IR301").md5
                + "//www/controllPage/html/index.html"));
        // INVOKE_GET_DEVICEINFO goes through onWebInit. The returned controlDevInfo carries the
        // blaster's SN with the appliance's type id and model, not the blaster's own.
        JSONObject device = DevControlTests.init(page, "{\"action\":\"INVOKE_GET_DEVICEINFO\"}").json().getJSONObject("controlDevInfo");
        assertEquals(BLASTER, device.getString("sn"));
        assertEquals(3, device.getInt("typeId"));
        assertEquals("IR-AC01", device.getString("modelId"));
    }

    @Test
    public void netPairHelpFromThePageOpensTheHelpInsteadOfThePermissionPrompts() throws Exception {
        cloud();
        MainActivity home = home();
        // Without phoneReady, a netPairHelp request must open the help web page and ask for no
        // permission.
        Intent intent = addDeviceFromHomePage(home, new JSONObject().put("action", "ACTIVITY_BIND_DEVICE").put("netPairHelp", true));

        AddDevActivity hub = open(AddDevActivity.class, intent);

        ShadowActivity.IntentForResult help = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(CommonWebActivity.class.getName(), help.intent.getComponent().getClassName());
        assertNull(shadowOf(hub).getLastRequestedPermission());
    }

    @Test
    public void moreMenuOpensPreviouslyAddedDevicesAndSavedWifi() throws Exception {
        cloud();
        phoneReady();
        AddDevActivity hub = open(AddDevActivity.class);

        tap(R.id.ib_more);
        // Each menu entry is reached by opening the more menu again.
        tap(R.id.ll_added_dev);
        next(hub, AddedDevListActivity.class);
        tap(R.id.ib_more);
        tap(R.id.ll_my_wifi);
        next(hub, WiFiManagerActivity.class);
    }

    /** The user pulls the page down: both panels search again. */
    private static void pullDown(AddDevActivity hub) {
        PullToRefreshLayout layout = hub.findViewById(R.id.pullToRefresh);
        float distance = 300 * layout.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + distance * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
        AppTestSupport.pass(1200);
    }

    private static CloudState.Device singleBle(CloudServer server, String sn) {
        // Adds a humidifier record to the cloud state with deviceType set to 3.
        CloudState.Device d = server.state.addDevice(sn, "JSQ-01", "加湿器", "HUMIDIFIER", "加湿器", "HUMIDIFIER", "ble1");
        d.deviceType = 3;
        return d;
    }

    @Test
    public void aDeviceAdvertisingNearbyIsListedAndTappingItStartsItsPairing() throws Exception {
        CloudServer server = cloud();
        phoneReady();
        String sn = "JS01BLE00000000000000001";
        singleBle(server, sn);
        SingleBleDevice device = new SingleBleDevice(sn, "C0:11:22:33:44:01");
        MainActivity home = home();
        AddDevActivity hub = open(AddDevActivity.class);
        AppTestSupport.pass(400);
        // The scan area is visible before any pull.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.cl_scan_container).getVisibility());

        pullDown(hub);
        // advertise returns true when the advertisement was delivered.
        assertTrue(device.advertise(-60));
        awaitShows("加湿器");
        assertEquals(View.VISIBLE, hub.findViewById(R.id.cl_scanning_dev).getVisibility());

        tap(R.id.ll_parent);
        next(home, BleBindActivity.class);
        // Tapping the row saves the pairing info before the bind page opens, recording the SN and
        // how the device was found.
        DeviceInfo pairing = SharedPref.getInstance().getDeviceInfo();
        assertEquals(sn, pairing.getSn());
        assertEquals("FIND_AUTO_BLE", pairing.getFindWay());
    }

    @Test
    public void aDeviceHotspotInTheWifiScanIsListedAndTappingItStartsWifiPairing() throws Exception {
        cloud();
        phoneReady();
        // A hotspot whose SSID is the device identifier is put into the shadow WifiManager before
        // the hub opens, so the first scan finds it.
        ScanResult hotspot = new ScanResult();
        hotspot.SSID = "FR01BCD5080000000000001X";
        hotspot.BSSID = "02:11:22:33:44:55";
        hotspot.level = -50;
        hotspot.frequency = 2437;
        hotspot.capabilities = "[ESS]";
        shadowOf(WifiGlobalManager.getInstance().getWifiManager()).setScanResults(Collections.singletonList(hotspot));
        MainActivity home = home();
        AddDevActivity hub = open(AddDevActivity.class);
        AppTestSupport.pass(400);

        pullDown(hub);
        awaitShows("十字门冰箱");

        tap(R.id.ll_parent);
        next(home, ConnectFamilyWifiActivity.class);
        DeviceInfo pairing = SharedPref.getInstance().getDeviceInfo();
        // For Wi-Fi discovery the hotspot SSID becomes the pairing SN.
        assertEquals(hotspot.SSID, pairing.getSn());
        assertEquals("FIND_AUTO_WIFI", pairing.getFindWay());
    }

    @Test
    public void weakOrBlacklistedDevicesAreNotListedAndARemovedOneLeavesTheList() throws Exception {
        CloudServer server = cloud();
        phoneReady();
        String weak = "JS01BLE00000000000000002";
        String blocked = "JS01BLE00000000000000003";
        String shown = "JS01BLE00000000000000004";
        singleBle(server, weak);
        singleBle(server, blocked);
        singleBle(server, shown).dmName = "卧室加湿器";
        DeviceInfo info = new DeviceInfo();
        info.setSn(blocked);
        // Blacklisting by SN keeps the strongest advertiser off the list.
        ThirdDevUtils.getIns().addBlacklist(info);
        AddDevActivity hub = open(AddDevActivity.class);
        AppTestSupport.pass(400);
        pullDown(hub);

        // At -95 dBm the first device stays unlisted. Only the device with a dmName appears, so
        // nothing is shown under the plain category name.
        new SingleBleDevice(weak, "C0:11:22:33:44:02").advertise(-95);
        new SingleBleDevice(blocked, "C0:11:22:33:44:03").advertise(-50);
        new SingleBleDevice(shown, "C0:11:22:33:44:04").advertise(-50);
        awaitShows("卧室加湿器");
        assertFalse(shows("加湿器"));

        // Removing the SN from the found list drops its row and shows the empty state.
        ThirdDevUtils.getIns().removeBleWifiList(shown);
        AppTestSupport.pass(100);
        assertFalse(shows("卧室加湿器"));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.cl_scanning_no_dev).getVisibility());
    }

    @Test
    public void categoriesFromTheCloudOpenTheModelListOrTheMultiSplitAndTvGuides() throws Exception {
        cloud();
        AddDevActivity hub = open(AddDevActivity.class);
        awaitShows("挂式空调");
        assertTrue(shows("冰箱"));
        assertTrue(SharedPref.getInstance().getString("PRODUCT_CATEGORY_LIST").contains("十字门冰箱"));

        tapItem("挂式空调");
        Intent models = next(hub, DevManualActivity.class);
        CateLevel2 category = JSON.parseObject(models.getStringExtra(DevManualActivity.CATE_INFO), CateLevel2.class);
        // The wall-mounted AC category is passed on as JSON with its three models.
        assertEquals(3, category.getModelList().size());

        // The multi-split and TV categories open their own guides instead of the model list, and
        // the search box opens search.
        tapItem("中空小多联");
        next(hub, XdlAddGuideActivity.class);
        touch("影音");
        tapItem("智能电视");
        next(hub, TvAddGuideActivity.class);
        tap(R.id.et_search);
        next(hub, DevSearchActivity.class);
    }

    @Test
    public void theCachedCategoryListShowsFirstAndTheCloudsListIsKeptForNextTime() throws Exception {
        cloud();
        // A cached one-category list is seeded before the hub opens.
        SharedPref.getInstance().putString("PRODUCT_CATEGORY_LIST",
                "[{\"cateName\":\"净水\",\"cateLevel2List\":[{\"cateName\":\"厨下净水器\",\"modelList\":[]}]}]");
        open(AddDevActivity.class);
        assertTrue(shows("厨下净水器"));

        // The cloud's list is saved once it arrives, but the screen keeps the cached list for this
        // visit.
        AppTestSupport.await(() -> SharedPref.getInstance().getString("PRODUCT_CATEGORY_LIST").contains("十字门冰箱"));
        assertTrue(shows("厨下净水器"));
        assertFalse(shows("十字门冰箱"));
    }

    @Test
    public void leavingBeforeTheCategoriesArriveKeepsThemForNextTime() throws Exception {
        // The latch holds the category response until the hub is closed; the late response must
        // still be saved. The finally block stops the server so the blocked route cannot reach
        // later tests.
        CountDownLatch left = new CountDownLatch(1);
        cloud().route("cloud.example/security/saserver/devCate/findCateNewAppList", call -> {
            left.await(10, TimeUnit.SECONDS);
            return new JSONObject().put("code", "1000").put("dataList", new JSONArray().put(new JSONObject()
                    .put("cateName", "净水").put("cateLevel2List", new JSONArray().put(new JSONObject().put("cateName", "厨下净水器")))));
        });
        try {
            open(AddDevActivity.class);
            AddDevTests.closeAll();
            left.countDown();
            AppTestSupport.await(() -> SharedPref.getInstance().getString("PRODUCT_CATEGORY_LIST").contains("厨下净水器"));
        } finally {
            CloudServer.stop();
        }
    }
}
