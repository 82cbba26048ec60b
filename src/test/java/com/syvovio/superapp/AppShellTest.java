package com.syvovio.superapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.blankj.rxbus.RxBus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.bean.CommonEvent;
import com.syvovio.superapp.main.WebTests;
import com.syvovio.superapp.main.WebViewActivity;
import com.syvovio.superapp.utility.eventbus.BusProvider;
import com.pelmevia.device.MqttTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import standin.mqtt.MqttCloud;

/** What the app shell does around every screen: the app going to the background and back, network changes. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void appGoingToTheBackgroundIsToldToMqttAndThePages() throws Exception {
        WebTests.cloud();
        MqttTestSupport.login();
        List<String> told = new ArrayList<>();
        // The bus keys a subscription by this object, and the same object unsubscribes at the end.
        // The bus comes from a static getter, so without that unregister the callback would go on
        // collecting events in later tests.
        Object subscriber = new Object();
        BusProvider.getBus().subscribe(subscriber, new RxBus.Callback<CommonEvent>() {
            @Override
            public void onEvent(CommonEvent e) {
                // Only "appIntoBack" events are kept, as the text of their data, so the list ends
                // up as the sequence of foreground and background flags the shell sent.
                if ("appIntoBack".equals(e.getActionName())) {
                    told.add(String.valueOf(e.getData()));
                }
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", WebTests.HOME_ASSET);
        // The subscription exists before setup, so the flag sent while the screen first comes up
        // is caught as well; the final assertion expects it as the leading "0".
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();

        screen.pause().stop();
        WebTests.await(() -> "1".equals(MqttCloud.setting("background")));
        assertEquals("示例应用已经切换到后台运行", WebTests.toast());

        screen.start().resume();
        WebTests.await(() -> "0".equals(MqttCloud.setting("background")));
        // Bus callbacks may be posted to the main looper after the cloud setting changes, so the
        // queue is drained before the list is read.
        WebTests.idle();
        // Three flags: "0" from setup, "1" from the stop, "0" from the return.
        assertEquals("[0, 1, 0]", told.toString());
        BusProvider.getBus().unregister(subscriber);
    }

    @Test
    public void screensTellOfNetworkChanges() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Only a network handle is needed here; the shadow connectivity service holds everything
        // known about it.
        Network wifi = ShadowNetwork.newInstance(7);
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The network is registered, made active and given Wi-Fi transport capabilities before
        // NetworkStatusManager.init, so the manager starts out seeing the phone online.
        shadowOf(cm).addNetwork(wifi, wifiInfo);
        shadowOf(cm).setActiveNetworkInfo(wifiInfo);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        NetworkStatusManager.getInstance().init(app);
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", WebTests.HOME_ASSET);
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();

        // The shadow service does not raise network events itself, so each callback the app
        // registered is told in turn that the Wi-Fi network is gone.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onLost(wifi);
        }
        // The status toast is posted to the main looper, so the looper runs before the latest
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.network_status_off), WebTests.toast());

        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            // Reporting the same Wi-Fi capabilities again is what brings the status back to online
            // here.
            cb.onCapabilitiesChanged(wifi, caps);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.network_status_on), WebTests.toast());
    }
}
