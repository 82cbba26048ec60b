/*
 * Tests the reset page, which shows the device's reset instructions and then searches for the
 * reset appliance in a way set by the saved device info: its SN hotspot in a Wi-Fi scan for AP
 * pairing, its BLE advert for BLE pairing, or no search at all for one-key devices, which need a
 * confirmation tick instead. Finding the device finishes the page, starts
 * ConnectFamilyWifiActivity and records in the saved info how pairing will go. The search runs
 * against a 90-second countdown on RxJava's computation scheduler, which one test replaces with a
 * TestScheduler. tearDown resets RxJavaPlugins so later tests get the real schedulers back.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import static com.syvovio.superapp.binddevice.activity.thirdbind.ThirdBindTests.SN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelmevia.device.DeviceInfo;
import com.syvovio.smarthome.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import standin.lan.WifiHost;

/** The reset page: the instructions, then the search for the reset appliance (its hotspot or its BLE advert). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ThirdBindTests.PhoneWifi.class, ThirdBindTests.WorkerSleep.class})
public class DeviceResetActivityTest {
    private ThirdBindTests.Home home;

    @Test
    public void theResetDeviceHotspotAppearingInTheScanLeadsToTheWifiPage() throws Exception {
        home = ThirdBindTests.home();
        ThirdBindTests.save(ThirdBindTests.apFridge());
        DeviceResetActivity page = home.show(DeviceResetActivity.class);
        // The instructions come from the reset text of the saved device info.
        assertEquals(ThirdBindTests.apFridge().getReset_info(), ThirdBindTests.text(page, R.id.tv_reset_info));

        // The hotspot appears only after the page is up, so it is the page's running search that
        // finds it.
        home.inRange(SN);
        home.await(() -> home.started(ConnectFamilyWifiActivity.class) != null);
        assertTrue(page.isFinishing());
        // Found through its hotspot, the device is marked both for AP pairing and as reset.
        assertTrue(ThirdBindTests.saved().isUseApConnect());
        assertTrue(ThirdBindTests.saved().isReset());
    }

    @Test
    public void theResetBleApplianceFoundByTheScanLeadsToTheWifiPage() throws Exception {
        home = ThirdBindTests.home();
        ThirdBindTests.save(ThirdBindTests.bleFridge());
        DeviceResetActivity page = home.show(DeviceResetActivity.class);
        // The BLE advert carries the SN, a MAC and the home network details; a device found this
        // way is not marked for AP pairing.
        home.bleAppliance(SN, "00:11:22:33:44:55", WifiHost.HOME_SSID, WifiHost.HOME_PASSWORD);

        home.await(() -> home.started(ConnectFamilyWifiActivity.class) != null);
        assertTrue(page.isFinishing());
        assertFalse(ThirdBindTests.saved().isUseApConnect());
    }

    /** A one-key device cannot be searched for: the user confirms its reset and goes on. */
    @Test
    public void nextNeedsTheResetConfirmed() throws Exception {
        home = ThirdBindTests.home();
        ThirdBindTests.save(ThirdBindTests.multicastFridge());
        DeviceResetActivity page = home.show(DeviceResetActivity.class);
        page.findViewById(R.id.bt_next).performClick();
        // Without the checkbox ticked, next only toasts and starts nothing.
        assertEquals("请执行以上步骤并勾选", ThirdBindTests.toast());
        assertNull(home.started(ConnectFamilyWifiActivity.class));

        ThirdBindTests.tap(page, R.id.read_checkbox);
        ThirdBindTests.tap(page, R.id.bt_next);
        assertNotNull(home.started(ConnectFamilyWifiActivity.class));
        assertFalse(ThirdBindTests.saved().isUseApConnect());
    }

    /** A 2nd-generation appliance whose pairing mode the cloud left empty takes the default (one-key) way. */
    @Test
    public void aNewNetworkApplianceWithNoPairingModeIsResetTheOneKeyWay() throws Exception {
        home = ThirdBindTests.home();
        DeviceInfo fridge = ThirdBindTests.multicastFridge();
        // An empty pairing-mode code must fall back to the one-key layout (ll_kl visible) rather
        // than a hotspot or BLE search.
        fridge.setNet_mode_code("");
        ThirdBindTests.save(fridge);
        DeviceResetActivity page = home.show(DeviceResetActivity.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_kl).getVisibility());

        ThirdBindTests.tap(page, R.id.read_checkbox);
        ThirdBindTests.tap(page, R.id.bt_next);
        assertNotNull(home.started(ConnectFamilyWifiActivity.class));
    }

    @Test
    public void nothingFoundIn90SecondsShowsNotFoundWhoseRetrySearchesAgain() throws Exception {
        // The fake clock is installed before the page is shown so that its countdown is scheduled
        // on it.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        home = ThirdBindTests.home();
        ThirdBindTests.save(ThirdBindTests.apFridge());
        DeviceResetActivity page = home.show(DeviceResetActivity.class);
        // 91 seconds is past the 90-second limit; home.pass then lets the main thread handle the
        // timeout.
        clock.advanceTimeBy(91, TimeUnit.SECONDS);
        home.pass(200);

        Intent notFound = home.started(DeviceNotFoundActivity.class);
        assertNotNull(notFound);
        DeviceNotFoundActivity notFoundPage = home.open(DeviceNotFoundActivity.class, notFound).get();
        // A hotspot search that runs out shows error code 10001.
        assertEquals("错误代码：10001", ThirdBindTests.text(notFoundPage, R.id.tv_err_code));
        ThirdBindTests.tap(notFoundPage, R.id.retry);
        assertTrue(notFoundPage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(notFoundPage).getResultCode());

        // Robolectric does not hand the result back by itself, so it is delivered to the reset
        // page here; RESULT_OK restarts the search.
        shadowOf(page).receiveResult(notFound, Activity.RESULT_OK, null);
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        home.pass(200);
        // One second after the restart the countdown reads 89, so it started again from 90 rather
        // than carrying on from 0.
        assertEquals("89", ThirdBindTests.text(page, R.id.count_time));
        home.inRange(SN);
        home.await(() -> home.started(ConnectFamilyWifiActivity.class) != null);
    }

    @Test
    public void aSingleBleApplianceNotFoundGetsItsOwnHint() throws Exception {
        home = ThirdBindTests.home();
        // The singleBle find type shows no error code and a hint of its own instead.
        DeviceNotFoundActivity page = home.open(DeviceNotFoundActivity.class,
                new Intent().putExtra(DeviceNotFoundActivity.FIND_TYPE, "singleBle")).get();

        assertEquals("", ThirdBindTests.text(page, R.id.tv_err_code));
        assertEquals(page.getString(R.string.single_ble_not_found_tips), ThirdBindTests.text(page, R.id.tv_err_hint));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        if (home != null) {
            home.close();
        }
    }
}
