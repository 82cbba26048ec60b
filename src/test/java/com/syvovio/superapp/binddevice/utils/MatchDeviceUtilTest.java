/*
 * Tests how MatchDeviceUtil turns a scanned code, or a device already chosen, into the next bind
 * page. The next page can be the reset guide, direct bind, the alarm-offline page or the Wi-Fi
 * page. Each test opens home, seeds the cloud with devices and awaits the page that gets started.
 * It then reads the DeviceInfo stored in SharedPref, whose find way records how the device was
 * reached. Some state is static, such as mBindAction, so tests reset it before relying on it.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pelmevia.device.DeviceInfo;
import com.syvovio.superapp.binddevice.activity.thirdbind.ConnectFamilyWifiActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceResetActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.DirectBindDeviceActivity;
import com.syvovio.superapp.binddevice.activity.xdlbind.XdlOfflineActivity;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.BindDeviceRoutes;
import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MatchDeviceUtilTest {

    @After
    public void tearDown() {
        BindDeviceTests.closeHome();
    }

    /** A scanned code reaches the home screen; the device's model is looked up and its reset guide opens. */
    @Test
    public void scannedCodeOpensTheResetGuide() throws Exception {
        MainActivity home = BindDeviceTests.home();
        CloudServer server = BindDeviceTests.loggedIn();
        String sn = "AC04KFR35GW0000000000001";
        BindDeviceTests.device(server, sn, "AIRCONDITION", "sof1", true);

        // Only the part before '#' is used as the SN, as the stored SN shows. The 2 matches the
        // ADD_TYPE that scan() puts in the intent.
        ActivityUtils.setIntentResult(sn + "#http://qr.example/dev", 2);

        BindDeviceTests.await(() -> BindDeviceTests.started(DeviceResetActivity.class) != null);
        DeviceInfo stored = SharedPref.getInstance().getDeviceInfo();
        assertEquals(sn, stored.getSn());
        // A scanned code is stored as FIND_MANUAL, while a device from auto discovery becomes
        // FIND_AUTO_WIFI in the last test.
        assertEquals("FIND_MANUAL", stored.getFindWay());
        assertEquals("AIRCONDITION", stored.getDy_big_code());
    }

    /** The forms a scanned code comes in: a code cut at '#', a beauty-box link, a control pad's JSON; others are refused. */
    @Test
    public void scannedCodeForms() throws Exception {
        MainActivity home = BindDeviceTests.home();
        BindDeviceTests.loggedIn();
        MatchDeviceUtil match = new MatchDeviceUtil(home);

        // The 24-character SN is picked out of the link's path.
        match.initResult(123, Activity.RESULT_OK, scan("https://m.example/beautybox/x/BB0100d19710000000000001/y"));
        assertEquals("BB0100d19710000000000001", match.SN);

        // mBindAction is static, so it is cleared first to prove that this JSON scan is what sets
        // it.
        MatchDeviceUtil.mBindAction = false;
        match.initResult(123, Activity.RESULT_OK, scan("{\"ctrl_pad_sn\":\"CP01CONTROLSCREEN0000001\",\"action\":\"bind\"}"));
        assertEquals("CP01CONTROLSCREEN0000001", match.SN);
        assertTrue(MatchDeviceUtil.mBindAction);

        // Clearing the SN lets a refused code show up as null.
        match.SN = null;
        // Cutting at '#' leaves only 20 characters, so the code is refused with a toast.
        match.initResult(123, Activity.RESULT_OK, scan("AC04KFR35GW000000000#001"));
        assertNull(match.SN);
        assertEquals("识别失败，请重试", BindDeviceTests.toast());
        // A cancelled result is ignored even though it carries a valid code.
        match.initResult(123, Activity.RESULT_CANCELED, scan("AC04KFR35GW0000000000001"));
        assertNull(match.SN);
    }

    /** An online alarm unit and a device a KYD pairing already put on line are bound directly; an offline alarm unit says so. */
    @Test
    public void alarmAndKydDevicesBindDirectly() throws Exception {
        MainActivity home = BindDeviceTests.home();
        CloudServer server = BindDeviceTests.loggedIn();
        String alarm = "XD02ZKXDL000000000000001";
        String alarmOff = "XD02ZKXDL000000000000002";
        String kyd = "AC04KFR35GW0000000000002";
        BindDeviceTests.device(server, alarm, "ZKXDL", "cat1", true);
        // The alarm unit created with false is the one that ends on XdlOfflineActivity.
        BindDeviceTests.device(server, alarmOff, "ZKXDL", "cat1", false);
        BindDeviceTests.device(server, kyd, "AIRCONDITION", "sof1", true);
        BindDeviceRoutes.KYD_ACTIVE.add(kyd);
        MatchDeviceUtil match = new MatchDeviceUtil(home);

        match.MyScanAndConfigNetwork(alarm);
        BindDeviceTests.await(() -> BindDeviceTests.started(DirectBindDeviceActivity.class) != null);
        // The alarm's info is stored under XDL_CAT1_INFO before direct binding.
        assertTrue(SharedPref.getInstance().getString("XDL_CAT1_INFO").contains(alarm));

        match.MyScanAndConfigNetwork(alarmOff);
        BindDeviceTests.await(() -> BindDeviceTests.started(XdlOfflineActivity.class) != null);

        match.toGetConfig(kyd, 1);
        // Waiting for two starts counts this launch after the alarm's earlier one.
        BindDeviceTests.await(() -> BindDeviceTests.starts(DirectBindDeviceActivity.class) == 2);
        assertEquals(kyd, SharedPref.getInstance().getDeviceInfo().getSn());
    }

    /** A device picked from auto discovery goes straight to the Wi-Fi page (no reset guide). */
    @Test
    public void autoFoundDeviceGoesToWifiPage() throws Exception {
        BindDeviceTests.home();
        CloudServer server = BindDeviceTests.loggedIn();
        String sn = "AC04KFR35GW0000000000003";
        BindDeviceTests.device(server, sn, "AIRCONDITION", "sof1", true);
        DeviceInfo found = new DeviceInfo();
        found.setSn(sn);

        ThirdDevUtils.getIns().toAddDev(found, 1);

        BindDeviceTests.await(() -> BindDeviceTests.started(ConnectFamilyWifiActivity.class) != null);
        assertEquals("FIND_AUTO_WIFI", SharedPref.getInstance().getDeviceInfo().getFindWay());
    }

    /**
     * Builds an intent like the scanner's result: the code under "barcode" and ADD_TYPE 2.
     */
    static Intent scan(String code) {
        return new Intent().putExtra("barcode", code).putExtra("ADD_TYPE", 2);
    }
}
