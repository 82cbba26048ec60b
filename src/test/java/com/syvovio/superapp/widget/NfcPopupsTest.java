/*
 * Drives the home page's NFC popups under Robolectric. Each test starts the cloud with cloud(),
 * opens the home activity, and hands it a popup request as the page's action JSON through send. It
 * then checks the texts on screen, taps a button and reads, through the returned Reply, the answer
 * the page gets back. The scene-result test advances time with pass to follow the popup's
 * countdown until the popup is gone.
 */
package com.syvovio.superapp.widget;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The NFC tag popups the home page asks for when the phone touches a tag. */
@RunWith(RobolectricTestRunner.class)
public class NfcPopupsTest {

    /**
     * AppTestSupport.find gives null when no view matches, as the last test relies on, so tapping
     * an id that is not on screen ends in a NullPointerException here.
     */
    private static void tap(int id) {
        AppTestSupport.find(TextView.class, v -> v.getId() == id).performClick();
    }

    @Test
    public void tagWithActionsOffersThemAndTellsThePageWhatWasChosen() throws Exception {
        cloud();
        MainActivity home = home();

        Reply detail = send(home, "{\"action\":\"ACTION_SHOW_NFC_FIRST_TOUCH_POPUP\",\"deviceName\":\"客厅空调\","
                + "\"nfcCount\":2,\"actionName\":\"回家模式\"}");
        assertShows("设备碰一碰");
        assertShows("客厅空调");
        assertShows("该标签已关联2个动作，碰一碰即可执行");
        assertShows("回家模式");
        // Tapping the detail link answers this first request with isViewDetail 1 and closes the
        // popup. That is why a second, identical request is needed to test the confirm button.
        tap(R.id.tv_view_detail);
        assertEquals(1, detail.json().getInt("isViewDetail"));
        assertFalse(onScreen("回家模式"));

        // The same request again opens a fresh popup, whose confirm button answers with
        // isViewDetail 0.
        Reply confirm = send(home, "{\"action\":\"ACTION_SHOW_NFC_FIRST_TOUCH_POPUP\",\"deviceName\":\"客厅空调\","
                + "\"nfcCount\":2,\"actionName\":\"回家模式\"}");
        assertShows("去执行");
        tap(R.id.btn_confirm);
        assertEquals(0, confirm.json().getInt("isViewDetail"));
    }

    @Test
    public void piratedTagOffersToBuyAGenuineOne() throws Exception {
        cloud();
        MainActivity home = home();

        Reply reply = send(home, "{\"action\":\"ACTION_SHOW_NFC_PIRATED_POPUP\",\"isDeviceTag\":true}");
        assertShows("非正版标签");
        assertShows("去购买");
        tap(R.id.btn_confirm);

        assertTrue(reply.ok());
        assertFalse(onScreen("非正版标签"));
    }

    @Test
    public void sceneResultShowsForSixSecondsCountingDown() throws Exception {
        cloud();
        MainActivity home = home();

        send(home, "{\"action\":\"ACTION_SHOW_NFC_SCENE_RESULT\",\"title\":\"回家模式已执行\",\"result\":true}");
        TextView result = AppTestSupport.find(TextView.class, v -> v.getId() == R.id.tv_result);
        assertTrue(result.isShown() && result.getText().toString().startsWith("回家模式已执行"));
        pass(1100);
        // After 1.1 s a countdown that began at six seconds may already show 4s or still show 5s,
        // depending on when its first tick lands, so both are accepted.
        assertTrue(onScreen("回家模式已执行 (4s)") || onScreen("回家模式已执行 (5s)"));
        pass(6000);
        // Another 6 s is past the whole countdown, so the result view must be gone rather than
        // stuck at 1s.
        assertFalse(onScreen("回家模式已执行 (1s)"));
        assertTrue(AppTestSupport.find(TextView.class, v -> v.getId() == R.id.tv_result) == null);
    }
}
