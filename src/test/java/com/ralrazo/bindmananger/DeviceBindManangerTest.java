/*
 * Runs DeviceBindMananger.isWifiExist with the Wi-Fi state WifiHost prepares for the home network
 * and the serial SN. It checks the listener calls in order, the hotspot configuration the manager
 * enables, and the BindBean it fills with the configuration parameters. The second test checks
 * DeviceInfo's default pairing type for a new-network device.
 */
package com.ralrazo.bindmananger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.elvalio.net.bean.RequestType;
import com.pelmevia.device.DeviceCategory;
import com.ralrazo.bean.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.lan.WifiHost;

/** The bind manager facade: its status codes reach the caller's listener on the caller's looper. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindManangerTest {
    private static final String SN = "FR03BCD5080000000000004C";

    @Test
    public void joinsTheDeviceHotspotAndHandsOverTheConfigParams() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // onHomeWifi prepares the Wi-Fi state for the home network and SN, and returns the
        // WifiManager the loop below inspects.
        WifiManager wifi = WifiHost.onHomeWifi(app, SN);
        List<Object> told = new ArrayList<>();
        ReturnStatusHandleListener listener = new ReturnStatusHandleListener() {
            @Override
            public void handleReturnStatus(int msg) {
                // Status codes must arrive on the main looper; this assertion fails if the manager
                // calls back from another thread.
                assertTrue(Looper.getMainLooper().isCurrentThread());
                told.add(msg);
            }

            @Override
            public void handleToast(String toast) {
                told.add(toast);
            }

            @Override
            public void setDeviceName(String s) {
                told.add(s);
            }
        };
        // "sof" becomes the BindBean's config type and FRIDGE its device category. The hotspot
        // value is the password expected on the joined network.
        DeviceInfo info = new DeviceInfo();
        info.setNet_mode_code("sof");
        info.setDy_big_code("FRIDGE");
        info.setDm_name("十字门冰箱");
        info.setHotspot("12345678");

        DeviceBindMananger manager = DeviceBindMananger.getBindManager(app);
        manager.isWifiExist(listener, SN, true, "", false, info);
        WifiConfiguration joined = null;
        // The loop runs for up to 10 seconds until status 125 arrives, idling the main looper in
        // 50 ms steps so posted callbacks run. It keeps the last configuration WifiHost reported
        // as enabled, because that configuration may no longer be enabled when the loop ends.
        for (long end = System.currentTimeMillis() + 10000; !told.contains(125) && System.currentTimeMillis() < end; ) {
            WifiConfiguration enabled = WifiHost.connectEnabled(wifi);
            joined = enabled != null ? enabled : joined;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        // The exact order must be: the device name first, then 141, 140, 141 and finally 125.
        assertEquals(Arrays.asList("十字门冰箱", 141, 140, 141, 125), told);
        // WifiConfiguration stores SSIDs and pre-shared keys in double quotes, so the serial and
        // the hotspot password come back quoted.
        assertEquals("\"" + SN + "\"", joined.SSID);
        assertEquals("\"12345678\"", joined.preSharedKey);
        BindBean param = manager.getParam();
        assertEquals("sof", param.getConfigType());
        assertEquals(SN, param.getSSID());
        // The bean keeps the home network's SSID and network id alongside the device's own SSID.
        assertEquals(WifiHost.HOME_SSID, param.getLOCALSSID());
        assertEquals(WifiHost.HOME_NET_ID, param.getNetID());
        assertTrue(param.isHasPassword());
        assertFalse(param.isNeedBind());
        assertEquals(DeviceCategory.FRIDGE, param.getDeviceCategory());
        assertEquals(RequestType.DEVICE, param.getRequestType());
    }

    /** A new-network device whose pairing mode the cloud left empty gets the default pair type, also in its log text. */
    @Test
    public void aNewNetworkDeviceWithNoPairingModeGetsTheDefaultPairType() {
        DeviceInfo info = new DeviceInfo();
        info.setIs_new_network("1");
        info.setDm_name("十字门冰箱");

        // With is_new_network "1" and no pairing mode set, getNetPairType gives 4, and toString
        // reports the same value.
        assertEquals(4, info.getNetPairType());
        assertTrue(info.toString().contains("\"netPairType\":4"));
    }
}
