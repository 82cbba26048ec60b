/*
 * Tests BluetoothControlActivity, where the web page itself drives a BLE scan, connection and
 * write through ACTIVITY_SENDERORDER_BLUETOOTCH orders. boxPage prepares the app as the other
 * device-page tests do, publishes the MX-1 UI package and waits for its HTML. order() wraps a data
 * object into that action and sends it through ToNativeBridge. Results come back as javascript
 * loads in the web view, so the tests poll loaded(page) for the expected words.
 */
package com.syvovio.superapp.devcontrol;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.syvovio.superapp.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ble.BeautyBoxDevice;
import standin.cloud.CloudServer;
import standin.cloud.UiRoutes;

/** The beauty box's own BLE page: its UI package from the cloud; the page finds, connects and talks to the box. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothControlActivityTest {
    /**
     * The box advertises under this name, and the connect order names the box by it.
     */
    static final String NAME = "BeautyBox-01";

    /** The home page's ACTIVITY_CONTROL_DEVICE for a BEAUTYBOX of model MX-1 opens its page; Bluetooth is on. */
    private static BluetoothControlActivity boxPage() throws Exception {
        CloudServer server = cloud();
        home();
        login(server);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        // Published under MX-1, the same value the page is given as MODEL below.
        UiRoutes.publish(server, "MX-1", "0a1b2c3d4e5f60718293a4b5c6d7e8f9",
                "www/controllPage/html/index.html", "<html><body>美容仪</body></html>");
        BluetoothControlActivity page = open(BluetoothControlActivity.class,
                new Intent().putExtra("SN", "BB01MX1000000000000000001").putExtra("MODEL", "MX-1"));
        await(() -> loaded(page).endsWith("/www/controllPage/html/index.html"));
        return page;
    }

    private static void order(BluetoothControlActivity page, String data) throws Exception {
        // data is spliced in as raw text, so it has to be a JSON object literal, not a quoted
        // string.
        send(page, "{\"action\":\"ACTIVITY_SENDERORDER_BLUETOOTCH\",\"data\":" + data + "}");
    }

    @Test
    public void pageFindsConnectsAndTalksToTheBox() throws Exception {
        BluetoothControlActivity page = boxPage();
        BeautyBoxDevice box = new BeautyBoxDevice(NAME, "C0:11:22:33:44:C1");

        // The order types follow the test's steps: "1" before the box is found, "2" with the box's
        // name before it connects, and "3" with a hex message before the box receives it.
        order(page, "{\"type\":\"1\"}");
        // advertise is polled until it reports true.
        await(() -> box.advertise(-50));
        await(() -> loaded(page).contains("findDevice") && loaded(page).contains(NAME));

        order(page, "{\"type\":\"2\",\"kCBAdvDataLocalName\":\"" + NAME + "\"}");
        await(() -> loaded(page).contains("\"type\":\"connection\"") && loaded(page).contains("success"));

        order(page, "{\"type\":\"3\",\"sendMessage\":\"A50102EF\"}");
        // The order sent upper-case hex, yet the box and the page both show it in lower case.
        await(() -> box.received.contains("a50102ef"));
        await(() -> loaded(page).contains("deviceData") && loaded(page).contains("a50102ef"));
    }

    @Test
    public void bluetoothSwitchedOffIsToldToThePage() throws Exception {
        BluetoothControlActivity page = boxPage();

        // The page hears of Bluetooth going off only through this broadcast. The adapter itself is
        // not disabled in this test.
        page.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Gives the broadcast 50 ms to be delivered before polling the page.
        pass(50);

        await(() -> loaded(page).contains("bluetoothOff"));
    }

    @Test
    public void pageStartedWithBluetoothOffAsksToSwitchItOn() throws Exception {
        BluetoothControlActivity page = boxPage();
        // Bluetooth goes off after the page has loaded, so the page finds out only when it is
        // asked to scan.
        BluetoothAdapter.getDefaultAdapter().disable();

        order(page, "{\"type\":\"1\"}");
        assertShows("请打开蓝牙开关");
        // Taps the dialog's 打开 button, found by its text in any window.
        AppTestSupport.find(TextView.class, v -> "打开".contentEquals(v.getText())).performClick();

        // The settings screen is started for a result, so it is read with
        // getNextStartedActivityForResult.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(page).getNextStartedActivityForResult().intent.getAction());
    }
}
