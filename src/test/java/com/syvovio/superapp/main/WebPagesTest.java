/*
 * Drives WebViewActivity and HomePageActivity through the same bridge calls their pages make,
 * using the WebTests helpers. Each test opens a screen with webPage or open, sends an action JSON
 * with send or init, and then checks the started intent, the loaded URL, the views shown or the
 * Reply handed back. Robolectric does not run a started activity by itself, so the tests take the
 * next started intent from the shadow and open it with open. State a test puts into SpUtil or onto
 * BusProvider is undone in that same test, so later tests don't see it.
 */
package com.syvovio.superapp.main;

import static com.syvovio.superapp.main.WebTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;

import com.syvovio.superapp.devcontrol.DevControlTests.Reply;
import com.blankj.rxbus.RxBus;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.ScanQrCodeActivity;
import com.syvovio.superapp.binddevice.bean.BackRootPageEvent;
import com.syvovio.superapp.utility.SpUtil;
import com.syvovio.superapp.utility.eventbus.BusProvider;
import com.pelmevia.device.MqttTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.mqtt.MqttCloud;

/** The web screens WebViewActivity and HomePageActivity, driven as their pages drive them. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void openUrlActionShowsTheUrlInAWebScreenWithItsTitle() throws Exception {
        WebViewActivity page = webPage();
        // ACTION_OPEN_URL carries its own title and URL, and the screen it starts must show that
        // title rather than one reported by the page.
        send(page, "{\"action\":\"ACTION_OPEN_URL\",\"title\":\"常见问题\",\"url\":\"https://help.example/faq\"}");

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity screen = open(WebViewActivity.class, next);
        assertEquals("https://help.example/faq", loaded(screen));
        // A URL opened this way loads with LOAD_NO_CACHE, while the home screen in
        // homePageOpensAtThePathAndHidesLoadingOnceMounted loads with LOAD_DEFAULT.
        assertEquals(WebSettings.LOAD_NO_CACHE, webView(screen).getSettings().getCacheMode());
        assertTrue(shows(screen, "常见问题"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_title_bar).getVisibility());
    }

    @Test
    public void titleComesFromThePageOnlyWhenNoneWasGiven() {
        WebViewActivity untitled = webPage();
        HmCordovaWebView w = webView(untitled);
        // webPage passes no title extra, so the title the page reports through its chrome client
        // is what fills tv_title.
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, "智慧家居");
        assertEquals("智慧家居", ((android.widget.TextView) untitled.findViewById(R.id.tv_title)).getText().toString());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "隐私政策").putExtra("url", HOME_ASSET);
        WebViewActivity titled = open(WebViewActivity.class, intent);
        HmCordovaWebView w2 = webView(titled);
        // With a title extra the same report is ignored and the given title stays.
        shadowOf(w2).getWebChromeClient().onReceivedTitle(w2, "智慧家居");
        assertEquals("隐私政策", ((android.widget.TextView) titled.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void backWalksThePageHistoryThenClosesTheScreen() {
        WebViewActivity screen = webPage();
        // While the web view has history, back goes one page back and keeps the screen open; once
        // no history is left, back finishes the screen.
        shadowOf(webView(screen)).setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowOf(webView(screen)).getGoBackInvocations());
        assertFalse(screen.isFinishing());

        shadowOf(webView(screen)).setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void homePageOpensAtThePathAndHidesLoadingOnceMounted() throws Exception {
        WebViewActivity page = webPage();
        // The path is appended to HOME_ASSET after a hash, so "/deviceDetail?sn=SN0001" becomes
        // HOME_ASSET + "#/deviceDetail?sn=SN0001".
        send(page, "{\"action\":\"ACTION_GOTO_HOME_PAGE\",\"path\":\"/deviceDetail?sn=SN0001\"}");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());

        HomePageActivity home = open(HomePageActivity.class, next);
        assertEquals(HOME_ASSET + "#/deviceDetail?sn=SN0001", loaded(home));
        assertEquals(WebSettings.LOAD_DEFAULT, webView(home).getSettings().getCacheMode());
        // The loading dialog is the latest dialog once the home screen is open, and it stays up
        // until the page reports that it is mounted.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // initData answers at once in its Reply, with operationKey and isAutoLogin among the
        // fields the page reads back.
        Reply init = WebTests.init(home, "{\"action\":\"INVOKE_GET_DEVICEINFO\"}");
        assertEquals("OP_1110", init.json().getString("operationKey"));
        assertFalse(init.json().getBoolean("isAutoLogin"));

        send(home, "{\"action\":\"ACTION_WEB_PAGE_MOUNTED\"}");
        // For a deviceDetail path the dialog stays up after mounting; running the looper 1100 ms,
        // just past one second, closes it.
        assertTrue("a device page waits one more second", loading.isShowing());
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(loading.isShowing());
    }

    @Test
    public void homePageUsesTheDebugAddressWhenOneIsSet() throws Exception {
        WebViewActivity page = webPage();
        ContentValues values = new ContentValues();
        values.put("SP_KEY_MAIN_IP_URL", "192.168.1.5:8080");
        SpUtil.getInstance(page).putValues(values);
        try {
            send(page, "{\"action\":\"ACTION_GOTO_HOME_PAGE\",\"path\":\"/family\"}");
            assertEquals("http://192.168.1.5:8080/#/family", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
        } finally {
            SpUtil.getInstance(page).remove("SP_KEY_MAIN_IP_URL");
        }
    }

    @Test
    public void goBackUiHomeClosesThePageAndTellsTheRootPage() throws Exception {
        List<BackRootPageEvent> events = new ArrayList<>();
        Object subscriber = new Object();
        // The subscriber collects BackRootPageEvent posts from the app bus and is unregistered at
        // the end, so later tests add nothing to this list.
        BusProvider.getBus().subscribe(subscriber, new RxBus.Callback<BackRootPageEvent>() {
            @Override
            public void onEvent(BackRootPageEvent e) {
                events.add(e);
            }
        });
        HomePageActivity home = open(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("url", HOME_ASSET));
        send(home, "{\"action\":\"GO_BACK_UI_HOME\"}");
        assertTrue(home.isFinishing());
        assertEquals(1, events.size());
        BusProvider.getBus().unregister(subscriber);
    }

    @Test
    public void scannedCodeAnswersThePageThatAskedForTheScan() throws Exception {
        HomePageActivity home = open(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("url", HOME_ASSET));
        // The SCAN_ENCODE reply stays pending until the scan returns, so this same Reply later
        // holds the sn.
        Reply reply = send(home, "{\"action\":\"SCAN_ENCODE\",\"isCanBindDev\":true,\"message\":\"扫描设备二维码\"}");

        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ScanQrCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The request code, scan_from, isCanBindDev and the message passed as scan_toast_msg are
        // what ScanQrCodeActivity is started with.
        assertEquals(20008, scan.requestCode);
        assertEquals("FROM_HOME", scan.intent.getStringExtra("scan_from"));
        assertTrue(scan.intent.getBooleanExtra("isCanBindDev", false));
        assertEquals("扫描设备二维码", scan.intent.getStringExtra("scan_toast_msg"));

        // receiveResult delivers the barcode under the request code of the scan intent, and the
        // home page answers the pending reply with that barcode as sn.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("barcode", "SN0000000000000000000042"));
        assertEquals("SN0000000000000000000042", reply.json().getString("sn"));
    }

    @Test
    public void unbindingTheShownDeviceClosesItsPage() throws Exception {
        // Unbind events arrive over MQTT, so an MQTT session must be logged in before any event is
        // published.
        MqttTestSupport.login();
        WebViewActivity page = webPage();
        HomePageActivity.openUrl(page, HOME_ASSET + "#/deviceDetail?sn=SN0000000000000000000077");
        HomePageActivity home = open(HomePageActivity.class, shadowOf(page).getNextStartedActivity());

        // An unbind for a different sn must leave the page open; the sleep and the idle give the
        // event time to reach the main looper before the check.
        MqttCloud.event(MqttCloud.EVENT_DEVICE_UNBIND, "SN0000000000000000000011");
        Thread.sleep(300);
        idle();
        assertFalse("another device's unbind leaves it open", home.isFinishing());

        MqttCloud.event(MqttCloud.EVENT_DEVICE_UNBIND, "SN0000000000000000000077");
        // The matching sn closes the page; the toast is awaited because the event reaches the main
        // thread asynchronously.
        await(() -> "设备已经成功解除绑定了哦~".equals(toast()));
        assertTrue(home.isFinishing());
    }
}
