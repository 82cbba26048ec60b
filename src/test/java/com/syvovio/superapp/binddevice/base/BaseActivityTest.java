/*
 * Runs two binddevice screens under Robolectric to check the frame they share. Each screen's
 * layout is wrapped in an ErrorAndLoadingView, and its title and back button work. A failed cloud
 * request shows the error overlay until a tap on it repeats the request. The second test routes
 * the text query on the logged-in CloudServer and waits for the screen to react.
 */
package com.syvovio.superapp.binddevice.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.CheckFailedResonActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceNotFoundActivity;
import com.syvovio.superapp.binddevice.utils.BindDeviceTests;
import com.syvovio.superapp.binddevice.view.ErrorAndLoadingView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A binddevice screen: its layout sits in the error/loading frame, its title is set and the back button closes it. */
    @Test
    public void screenShowsTitleAndBackCloses() {
        DeviceNotFoundActivity screen = Robolectric.buildActivity(DeviceNotFoundActivity.class).setup().get();

        // The first child of the content frame is the view the screen set as its content, so it
        // must be the wrapper rather than the screen's own layout.
        View content = ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof ErrorAndLoadingView);
        assertEquals("重置设备", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // With nothing loading, the loading overlay stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.fl_loading).getVisibility());

        screen.mIbBack.performClick();

        assertTrue(screen.isFinishing());
    }

    /** A failed load covers the screen with the server's message; a tap on it retries, and the answer uncovers it. */
    @Test
    public void errorOverlayRetriesOnTap() throws Exception {
        CloudServer server = BindDeviceTests.loggedIn();
        AtomicInteger asked = new AtomicInteger();
        // The counter makes the first query fail with code 3001, and every later one succeed with
        // code 1000 and the reason text.
        server.route("superapp.example/security/saserver/newNetwork/queryText", call -> asked.incrementAndGet() == 1
                ? new JSONObject().put("code", "3001").put("msg", "服务繁忙")
                : new JSONObject().put("code", "1000").put("data", new JSONObject().put("text", "请重置设备后再试")));
        CheckFailedResonActivity screen = Robolectric.buildActivity(CheckFailedResonActivity.class).setup().get();
        View overlay = screen.findViewById(R.id.fl_loading);
        TextView error = screen.findViewById(R.id.error_msg);
        // The query answers asynchronously, so the test waits until the error message reaches the
        // overlay before checking it.
        BindDeviceTests.await(() -> "服务繁忙".equals(error.getText().toString()));
        assertEquals(View.VISIBLE, overlay.getVisibility());

        overlay.performClick();

        BindDeviceTests.await(() -> overlay.getVisibility() == View.GONE);
        // Two queries: the one made when the screen opened and the retry from the tap.
        assertEquals(2, asked.get());
        assertEquals("请重置设备后再试", ((TextView) screen.findViewById(R.id.failedreason_tv)).getText().toString());
        assertFalse(screen.isFinishing());
    }
}
