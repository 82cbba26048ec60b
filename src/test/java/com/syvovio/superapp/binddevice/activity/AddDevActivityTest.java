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
import static com.syvovio.superapp.binddevice.activity.AddDevTests.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.syvovio.base.view.PullToRefreshLayout;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.activity.singleblebind.BleBindActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.ConnectFamilyWifiActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.TvAddGuideActivity;
import com.syvovio.superapp.binddevice.activity.xdlbind.XdlAddGuideActivity;
import com.syvovio.superapp.binddevice.bean.CateLevel2;
import com.syvovio.superapp.binddevice.utils.GatewayUtils;
import com.syvovio.superapp.binddevice.utils.ThirdDevUtils;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.main.CommonWebActivity;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.pelmevia.device.DeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import standin.ble.SingleBleDevice;
import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** The add-device hub (AddDevActivity) and its two panels: auto discovery and the manual choice by category. */
@RunWith(RobolectricTestRunner.class)
public class AddDevActivityTest {

    @After
    public void closeAll() {
        AddDevTests.closeAll();
    }

    private static Intent addDeviceFromHomePage(MainActivity home, JSONObject action) throws Exception {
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
        GatewayUtils.mChildMap.clear();
        MainActivity home = home();

        Intent intent = addDeviceFromHomePage(home, new JSONObject().put("action", "ACTIVITY_BIND_DEVICE"));
        assertEquals(1, intent.getIntExtra("ADD_TYPE", 0));
        AddDevActivity hub = open(AddDevActivity.class, intent);

        assertTrue(shows("添加设备"));
        assertNotNull(hub.getSupportFragmentManager().findFragmentByTag("fragmentAutoFind"));
        assertNotNull(hub.getSupportFragmentManager().findFragmentByTag("fragmentManual"));
        AppTestSupport.await(() -> GatewayUtils.mChildMap.containsKey("ZB-SW01"));
        assertEquals("无线开关", GatewayUtils.mChildMap.get("ZB-SW01").getName());
    }

    @Test
    public void netPairHelpFromThePageOpensTheHelpInsteadOfThePermissionPrompts() throws Exception {
        cloud();
        MainActivity home = home();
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
        assertEquals(View.VISIBLE, hub.findViewById(R.id.cl_scan_container).getVisibility());

        pullDown(hub);
        assertTrue(device.advertise(-60));
        awaitShows("加湿器");
        assertEquals(View.VISIBLE, hub.findViewById(R.id.cl_scanning_dev).getVisibility());

        tap(R.id.ll_parent);
        next(home, BleBindActivity.class);
        DeviceInfo pairing = SharedPref.getInstance().getDeviceInfo();
        assertEquals(sn, pairing.getSn());
        assertEquals("FIND_AUTO_BLE", pairing.getFindWay());
    }

    @Test
    public void aDeviceHotspotInTheWifiScanIsListedAndTappingItStartsWifiPairing() throws Exception {
        cloud();
        phoneReady();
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
        ThirdDevUtils.getIns().addBlacklist(info);
        AddDevActivity hub = open(AddDevActivity.class);
        AppTestSupport.pass(400);
        pullDown(hub);

        new SingleBleDevice(weak, "C0:11:22:33:44:02").advertise(-95);
        new SingleBleDevice(blocked, "C0:11:22:33:44:03").advertise(-50);
        new SingleBleDevice(shown, "C0:11:22:33:44:04").advertise(-50);
        awaitShows("卧室加湿器");
        assertFalse(shows("加湿器"));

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
        assertEquals(3, category.getModelList().size());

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
        SharedPref.getInstance().putString("PRODUCT_CATEGORY_LIST",
                "[{\"cateName\":\"净水\",\"cateLevel2List\":[{\"cateName\":\"厨下净水器\",\"modelList\":[]}]}]");
        open(AddDevActivity.class);
        assertTrue(shows("厨下净水器"));

        AppTestSupport.await(() -> SharedPref.getInstance().getString("PRODUCT_CATEGORY_LIST").contains("十字门冰箱"));
        assertTrue(shows("厨下净水器"));
        assertFalse(shows("十字门冰箱"));
    }
}
