/*
 * Tests three help pages of the pairing flow. BindErrorHelpActivity loads its failure reasons from
 * the cloud texts under key "1", and shows a loading layer that retries on tap when that text is
 * missing. Its feedback link, like the one on CommonTipActivity, starts HomePageActivity with a
 * feedback URL in the url extra. ConnectAPHelpActivity chooses its SN picture and wording from the
 * saved device's category.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import static com.syvovio.superapp.binddevice.activity.thirdbind.ThirdBindTests.SN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.pelmevia.device.DeviceInfo;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.main.HomePageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The help pages of the pairing: why it failed (from the cloud), the FAQ, where the SN is. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ThirdBindTests.PhoneWifi.class, ThirdBindTests.WorkerSleep.class})
public class HelpPagesTest {
    private ThirdBindTests.Home home;

    @Test
    public void bindErrorHelpShowsTheCloudsReasonsAndOpensFeedbackAboutTheDevice() throws Exception {
        home = ThirdBindTests.home();
        // Text key "1" holds the reasons; the page's reason text must start with it.
        home.cloud.state.texts.put("1", "1. 请确认Wi-Fi密码正确\n2. 请靠近路由器");
        ThirdBindTests.save(ThirdBindTests.apFridge());
        BindErrorHelpActivity page = home.show(BindErrorHelpActivity.class);
        home.await(() -> ThirdBindTests.text(page, R.id.tv_reason).startsWith("1. 请确认Wi-Fi密码正确"));

        ThirdBindTests.tap(page, R.id.tv_feedback);
        Intent feedback = home.started(HomePageActivity.class);
        // The model, SN and category code of the saved device are appended to the feedback URL,
        // and devUrl stays empty for this device.
        assertTrue(feedback.getStringExtra("url").endsWith("#/FeedBack?needBack=true&fromjdda=true&devUrl=&model=BCD-508&sn="
                + SN + "&categoryid=FRIDGE"));
    }

    @Test
    public void bindErrorHelpWithoutTheTextShowsTheCloudsMessageAndTapRetries() throws Exception {
        home = ThirdBindTests.home();
        // With text "1" removed, the cloud's missing-text message is shown instead.
        home.cloud.state.texts.remove("1");
        ThirdBindTests.save(ThirdBindTests.apFridge());
        BindErrorHelpActivity page = home.show(BindErrorHelpActivity.class);
        home.await(() -> ThirdBindTests.shown("没有该文案") != null);

        // The text is put back before tapping the loading layer, so the retry fetches it and the
        // layer hides.
        home.cloud.state.texts.put("1", "请重置设备后重试");
        ThirdBindTests.tapShown(R.id.fl_loading);
        home.await(() -> "请重置设备后重试".equals(ThirdBindTests.text(page, R.id.tv_reason)));
        assertFalse(page.findViewById(R.id.fl_loading).isShown());
    }

    @Test
    public void faqFeedbackOpensTheFeedbackPage() throws Exception {
        home = ThirdBindTests.home();
        CommonTipActivity page = home.show(CommonTipActivity.class);
        ThirdBindTests.tap(page, R.id.tv_feedback);

        // Without a device, the feedback URL ends after needBack=true.
        assertTrue(home.started(HomePageActivity.class).getStringExtra("url").endsWith("#/FeedBack?needBack=true"));
    }

    @Test
    public void apHelpShowsWhereTheSnIsOnlyForCategoriesWithAPicture() throws Exception {
        home = ThirdBindTests.home();
        ThirdBindTests.save(ThirdBindTests.apFridge());
        ConnectAPHelpActivity fridgeHelp = home.show(ConnectAPHelpActivity.class);
        assertTrue(fridgeHelp.findViewById(R.id.iv_refrigerator).isShown());
        assertEquals(View.GONE, fridgeHelp.findViewById(R.id.iv_washer).getVisibility());
        assertTrue(ThirdBindTests.text(fridgeHelp, R.id.tv_wifi_sign).contains("冰箱"));

        DeviceInfo heater = ThirdBindTests.apFridge();
        // With the category changed to HEATER, neither the picture nor the find-SN hint shows, but
        // the category name still appears in the hotspot text.
        heater.setDy_big_code("HEATER");
        heater.setDy_big_name("热水器");
        ThirdBindTests.save(heater);
        ConnectAPHelpActivity heaterHelp = home.show(ConnectAPHelpActivity.class);
        assertEquals(View.GONE, heaterHelp.findViewById(R.id.iv_refrigerator).getVisibility());
        assertEquals(View.GONE, heaterHelp.findViewById(R.id.tv_findsn).getVisibility());
        assertTrue(ThirdBindTests.text(heaterHelp, R.id.tv_wifi_sign).contains("热水器"));
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.close();
        }
    }
}
