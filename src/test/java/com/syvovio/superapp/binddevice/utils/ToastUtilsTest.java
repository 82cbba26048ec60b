/*
 * Checks ToastUtils through ShadowToast: text sent from a worker thread appears once the main
 * looper runs, later messages reuse the same Toast instance with their own duration, and an empty
 * message leaves the last text on show.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.Toast;

import com.syvovio.superapp.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    /** Messages from any thread show on the main thread in one reused toast; an empty one shows nothing. */
    @Test
    public void messagesShowInOneToastFromAnyThread() throws Exception {
        ToastUtils.show("已保存");
        Toast first = ShadowToast.getLatestToast();
        assertEquals("已保存", BindDeviceTests.toast());

        Thread worker = new Thread(() -> ToastUtils.showLong("绑定成功"));
        worker.start();
        // The worker is joined before pass() so its post is already queued when the main looper
        // runs.
        worker.join();
        AppTestSupport.pass(50);

        assertEquals("绑定成功", BindDeviceTests.toast());
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // Empty text changes nothing: the last message is still the one read back.
        ToastUtils.show("");
        assertEquals("绑定成功", BindDeviceTests.toast());
    }
}
