/*
 * tapCastPush sets up a logged-in home screen on the home Wi-Fi with location enabled and audio
 * permission granted, plus fine-location permission if asked. It then delivers a JPush tap of type
 * "yjtp" and returns the YiTouPingPopup that appears with its searching text. A TV answering at
 * the given IP starts TvMirrorScreenActivity and dismisses the popup. An address nobody answers on
 * leaves the popup up with the not-found text and the home SSID. Without location permission the
 * popup shows the not-found text and a permission prompt instead of searching. A last test checks
 * the static router and subnet comparisons directly.
 */
package com.syvovio.superapp.jgpush.view;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;

import com.syvovio.jiguanglib.JPushReceiver;
import com.syvovio.superapp.binddevice.activity.tvbind.TvMirrorScreenActivity;
import com.syvovio.superapp.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;
import standin.cloud.CloudServer;
import standin.lan.WifiHost;
import standin.tv.TvStandIn;

/** The one-tap cast popup a "yjtp" push opens over the screen in front: it finds the TV on the phone's Wi-Fi and starts mirroring. */
@RunWith(RobolectricTestRunner.class)
public class YiTouPingPopupTest {

    /** The home screen of a logged-in user on the home Wi-Fi with location on; a "yjtp" push for tvIp is tapped. */
    private static YiTouPingPopup tapCastPush(String tvIp, boolean locationAllowed) throws Exception {
        // Each call builds a new cloud and home screen, so one popup is opened per test.
        Application app = RuntimeEnvironment.getApplication();
        CloudServer server = cloud();
        MainActivity main = home();
        login(server);
        // Puts the phone on the home Wi-Fi, so a failed search can show HOME_SSID.
        WifiHost.onHomeWifi(app);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        if (locationAllowed) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        NotificationMessage m = new NotificationMessage();
        // wifiMac is fixed, and the TV is started only in the mirroring test, so only the ip
        // decides whether a TV answers.
        m.notificationExtras = "{\"type\":\"yjtp\",\"ip\":\"" + tvIp + "\",\"wifiMac\":\"0A:1B:2C:3D:4E:5F\"}";
        JPushMessageReceiver.deliverNotificationOpened(app, JPushReceiver.class, m);

        // The popup is the latest dialog shown, and it must already be up right after the tap.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof YiTouPingPopup && popup.isShowing());
        assertShows("正在搜索电视信号...");
        // the system gives the shown popup's window the focus
        popup.onWindowFocusChanged(true);
        return (YiTouPingPopup) popup;
    }

    @Test
    public void castPushOpensThePopupWhichStartsMirroringOnceTheTvAnswers() throws Exception {
        TvStandIn tv = TvStandIn.start();
        try {
            YiTouPingPopup popup = tapCastPush(TvStandIn.IP, true);

            await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent mirror = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(TvMirrorScreenActivity.class.getName(), mirror.getComponent().getClassName());
            assertEquals(TvStandIn.IP, mirror.getStringExtra("tvIp"));
            // The popup has closed by the time mirroring starts.
            assertFalse(popup.isShowing());
        } finally {
            tv.stop();
        }
    }

    @Test
    public void tvThatDoesNotAnswerShowsThePhonesWifi() throws Exception {
        YiTouPingPopup popup = tapCastPush("127.0.0.2", true);

        // Awaited, because the not-found state comes only once the search ends.
        await(() -> onScreen("未搜索到电视信号"));
        assertShows(WifiHost.HOME_SSID);
        assertTrue(popup.isShowing());
    }

    @Test
    public void withoutLocationThePopupAsksForItInsteadOfSearching() throws Exception {
        tapCastPush(TvStandIn.IP, false);

        // Asserted at once without waiting, so no search runs without the permission.
        assertShows("未搜索到电视信号");
        assertShows("开启定位权限后可查看>");
    }

    @Test
    public void sameRouterIsTheSameMacPrefixAndSubnetsCompareThePrefixBits() {
        // Only the first three octets are compared, ignoring case and the separator: 0a:1b:2c
        // matches 0A-1B-2C.
        assertTrue(YiTouPingPopup.isSameRouter("0a:1b:2c:00:00:01", "0A-1B-2C-99-99-99"));
        // The third octets 2c and 2D differ, so the routers differ.
        assertFalse(YiTouPingPopup.isSameRouter("0a:1b:2c:00:00:01", "0A:1B:2D:00:00:01"));
        // An empty MAC never matches.
        assertFalse(YiTouPingPopup.isSameRouter("", "0A:1B:2C:00:00:01"));
        // With /24, both share 192.168.1, so they match despite hosts 20 and 200.
        assertTrue(YiTouPingPopup.isSameSubnet("192.168.1.20", "192.168.1.200", 24));
        assertFalse(YiTouPingPopup.isSameSubnet("192.168.1.20", "192.168.2.20", 24));
        // With /20, the third octets 1 (00000001) and 2 (00000010) share their top 4 bits, and
        // only those fall inside the first 20, so they match.
        assertTrue(YiTouPingPopup.isSameSubnet("192.168.1.20", "192.168.2.20", 20));
        // A prefix of 33, past the 32 bits of an IPv4 address, gives false for these two hosts.
        assertFalse(YiTouPingPopup.isSameSubnet("192.168.1.20", "192.168.1.21", 33));
    }
}
