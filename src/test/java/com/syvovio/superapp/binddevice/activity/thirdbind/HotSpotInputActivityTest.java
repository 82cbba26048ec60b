/*
 * Tests the page where the user enters the phone's own hotspot as the network the appliance should
 * join. Next stores the name and password in InNetStatUtil as the router, sets the SharedPref flag
 * for hotspot use and starts BindActivity. The name and, unless the user opts out, the password
 * are remembered and pre-filled when the page opens again.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The phone-hotspot page: the hotspot becomes the network the appliance gets, and is remembered. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ThirdBindTests.PhoneWifi.class, ThirdBindTests.WorkerSleep.class})
public class HotSpotInputActivityTest {
    private ThirdBindTests.Home home;

    @Test
    public void theHotspotGoesToThePairingAsTheRouterAndIsOfferedNextTime() throws Exception {
        home = ThirdBindTests.home();
        ThirdBindTests.save(ThirdBindTests.bleFridge());
        ConnectFamilyWifiActivity wifiPage = home.show(ConnectFamilyWifiActivity.class);
        // The hotspot option on the Wi-Fi page starts this page, and the intent it started is used
        // to open it.
        ThirdBindTests.tap(wifiPage, R.id.tv_use_hotspot);
        HotSpotInputActivity page = home.open(HotSpotInputActivity.class, home.started(HotSpotInputActivity.class)).get();
        ThirdBindTests.type(page, R.id.et_hotspot_name, "MyPhone");
        ThirdBindTests.type(page, R.id.et_hotspot_pwd, "hot12345");
        ThirdBindTests.tap(page, R.id.bt_next);

        // The SharedPref flag is what later lets a retry go straight on to pairing with this
        // hotspot.
        assertTrue(home.started(BindActivity.class) != null);
        assertTrue(SharedPref.getInstance().getBoolean("THIRD_BIND_SELECT_USE_HOTSPOT"));
        assertEquals("MyPhone", InNetStatUtil.get().mWifiInfo.getSsid());
        assertEquals("hot12345", InNetStatUtil.get().mWifiInfo.getPwd());
        assertEquals("00:00:00:00:00:00", InNetStatUtil.get().mWifiInfo.getMac());
        // A fresh page pre-fills the name and password remembered from this run.
        HotSpotInputActivity again = home.show(HotSpotInputActivity.class);
        assertEquals("MyPhone", ThirdBindTests.text(again, R.id.et_hotspot_name));
        assertEquals("hot12345", ThirdBindTests.text(again, R.id.et_hotspot_pwd));
    }

    @Test
    public void theNameIsNeededAndAPasswordNotToBeRememberedIsKeptEmpty() throws Exception {
        home = ThirdBindTests.home();
        ThirdBindTests.save(ThirdBindTests.bleFridge());
        HotSpotInputActivity page = home.show(HotSpotInputActivity.class);
        // An empty name only toasts and starts nothing.
        ThirdBindTests.tap(page, R.id.bt_next);
        assertEquals("请输入手机热点名称", ThirdBindTests.toast());
        assertNull(home.started(BindActivity.class));

        ThirdBindTests.type(page, R.id.et_hotspot_name, "OfficePhone");
        ThirdBindTests.type(page, R.id.et_hotspot_pwd, "secret99");
        // Tapping the remember box turns remembering off: the password still goes to the pairing,
        // but a reopened page shows it empty.
        ThirdBindTests.tap(page, R.id.cb_password);
        ThirdBindTests.tap(page, R.id.bt_next);

        assertEquals("secret99", InNetStatUtil.get().mWifiInfo.getPwd());
        HotSpotInputActivity again = home.show(HotSpotInputActivity.class);
        assertEquals("OfficePhone", ThirdBindTests.text(again, R.id.et_hotspot_name));
        assertEquals("", ThirdBindTests.text(again, R.id.et_hotspot_pwd));
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.close();
        }
    }
}
