/*
 * Opens the customer service web screen with title, url and showTitleBar extras after the cloud,
 * home screen and login are set up. The tests then hand URLs straight to the WebView's client
 * through its shadow. A service link becomes a HomePageActivity start with a device-select route
 * that carries the user's cid. A FAQ link loads in place. A weixin: link with no app to handle it
 * shows a toast and opens the market page, and the screen stays open.
 */
package com.syvovio.superapp.devcontrol;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.main.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** The customer service web screen (Udesk), opened by a page's ACTION_CALL_UDESK. */
@RunWith(RobolectricTestRunner.class)
public class UdeskWebViewActivityTest {
    static final String CHAT = "https://udesk.service.example/im/chat?channel=app";

    private UdeskWebViewActivity chat() throws Exception {
        CloudServer server = cloud();
        // home and login run first because the intercepted link's route embeds the logged-in
        // user's cid, which is 10001 in the expected URL below.
        home();
        login(server);
        return open(UdeskWebViewActivity.class, new Intent().putExtra("title", "客服会话").putExtra("url", CHAT)
                .putExtra("showTitleBar", true));
    }

    @Test
    public void chatPageOpensAndItsServiceLinksPickADeviceOnTheHomePage() throws Exception {
        UdeskWebViewActivity page = chat();
        WebView web = page.findViewById(R.id.webView);
        assertEquals(CHAT, shadowOf(web).getLastLoadedUrl());
        assertEquals("客服会话", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://udesk.service.example/link/baoxiu");
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("file:///android_asset/www/operation/index.html#/selectDevice?type=2&needBack=true&cid=10001",
                home.getStringExtra("url"));

        // This link is not turned into a new screen; it becomes the last URL loaded into the same
        // WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://udesk.service.example/faq/1");
        assertEquals("https://udesk.service.example/faq/1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void weChatLinkWithoutWeChatSendsToTheMarket() throws Exception {
        UdeskWebViewActivity page = chat();
        WebView web = page.findViewById(R.id.webView);

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business/?t=abc");

        assertEquals("请先安装微信", toast());
        // Nothing handles the weixin scheme here, so the page falls back to the market details
        // link for com.tencent.mm.
        assertEquals("market://details?id=com.tencent.mm", shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(!page.isFinishing());
    }
}
