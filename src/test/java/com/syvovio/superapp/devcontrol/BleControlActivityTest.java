/*
 * Runs BleControlActivity against the CloudServer and a SingleBleDevice object. humidifierPage
 * logs in, enables Bluetooth and, for HUMIDIFIER only, publishes a UI package. It then stores the
 * device as the control device and opens the page. The tests wait on what the page's web view
 * loads: first its HTML, then javascript calls whose JSON argument pushed() extracts. They also
 * wait on the device's state, and they send page actions through the ToNativeBridge helpers in
 * DevControlTests. The BLE link is dropped after each test.
 */
package com.syvovio.superapp.devcontrol;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.singleblebind.SingleBleUtil;
import com.syvovio.superapp.utility.CommDataUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ble.SingleBleDevice;
import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.cloud.UiRoutes;

/** The control page of a single-BLE appliance: its UI package from the cloud, the appliance over BLE. */
@RunWith(RobolectricTestRunner.class)
public class BleControlActivityTest {
    /**
     * One serial shared by the device object, the control-device JSON and the assertions.
     */
    static final String SN = "JS08007001000000000000B1";

    @After
    public void disconnect() {
        // Disconnects through SingleBleUtil so the next test does not start with this test's BLE
        // link.
        SingleBleUtil.getIns().exitDisconnect();
    }

    /** The user's appliance next to the phone (Bluetooth on, allowed), its control page opened from the home page; the cloud has the humidifiers' UI package. */
    private static BleControlActivity humidifierPage(SingleBleDevice[] device, String category) throws Exception {
        // cloud() resets the app's singletons, so it runs first. home() then puts up MainActivity,
        // which login() looks for before it waits for the device SDK.
        CloudServer server = cloud();
        home();
        login(server);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        // The device is handed back through the one-element array so the test can drive it after
        // the page is open.
        device[0] = new SingleBleDevice(SN, "C0:11:22:33:44:B1");
        device[0].paired = true;
        // Only HUMIDIFIER gets a UI package. Any other category leaves the cloud without one,
        // which applianceWithoutAUiPackageCannotBeShown relies on.
        if ("HUMIDIFIER".equals(category)) {
            UiRoutes.publish(server, "HUMIDIFIER", "9d8c7b6a5f4e3d2c1b0a9f8e7d6c5b4a",
                    "www/controllPage/html/index.html", "<html><body>加湿器</body></html>");
        }
        // categoryId carries the category passed in, and the page looks up its UI package by that
        // category.
        CommDataUtil.getIns().setControlDevObj(new JSONObject().put("sn", SN).put("categoryId", category)
                .put("materialCode", "8007001").put("deviceTypeName", "加湿器").put("deviceType", "3"));
        return open(BleControlActivity.class, new android.content.Intent());
    }

    /** The JSON text that the last script hands to DataTransport.onJSONfromNative, as the page reads it. */
    private static String pushed(Activity page) {
        String js = loaded(page);
        try {
            // Takes the text between the first '(' and the last ')' of the last load and parses it
            // as one JSON value. For x.onJSONfromNative({"code":6}) it returns {"code":6}. A
            // quoted string argument comes back as its content.
            return String.valueOf(new JSONTokener(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).nextValue());
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            // While the HTML URL is still the last load there are no parentheses. substring(0, -1)
            // then throws, and the empty result keeps await polling.
            return "";
        }
    }

    @Test
    public void pageComesFromTheCloudAndTalksToTheApplianceOverBle() throws Exception {
        SingleBleDevice[] device = new SingleBleDevice[1];
        BleControlActivity page = humidifierPage(device, "HUMIDIFIER");
        // The HTML has to be loaded before the device advertises. advertise is called again and
        // again until it returns true.
        await(() -> loaded(page).endsWith("/www/controllPage/html/index.html"));
        await(() -> device[0].advertise(-60));

        // The page is told of the device through a DEVICE_STATUS_CHANGE push. The test waits for
        // one carrying code 6 before it writes.
        await(() -> pushed(page).contains("DEVICE_STATUS_CHANGE") && pushed(page).contains("\"code\":6"));

        // The write's data is itself a JSON string, hence the double escaping. The device receives
        // {"type":7,"data":{"power":1}}.
        send(page, "{\"action\":\"ACTION_BLE_WRITE_DATA\",\"data\":\"{\\\"type\\\":7,\\\"data\\\":{\\\"power\\\":1}}\"}");
        // The write shows twice: in the device's own state, and in the status pushed back to the
        // page, where it arrives escaped inside a string.
        await(() -> device[0].state.optInt("power") == 1);
        await(() -> pushed(page).contains("\\\"power\\\":1"));
    }

    @Test
    public void pageGetsTheDeviceTheUserAndThePhoneStatus() throws Exception {
        SingleBleDevice[] device = new SingleBleDevice[1];
        BleControlActivity page = humidifierPage(device, "HUMIDIFIER");

        // Goes through initData, not sendDataToNative; the answer is the callback's JSON object.
        JSONObject info = init(page, "{\"action\":\"INVOKE_GET_DEVICEINFO\"}").json();

        assertEquals(SN, info.getJSONObject("controlDevInfo").getString("sn"));
        // 10001 is the cloud user that login() signs in.
        assertEquals("10001", info.getString("cid"));
        // true because humidifierPage enabled the adapter.
        assertTrue(info.getJSONObject("phoneStatus").getBoolean("ble"));
    }

    @Test
    public void applianceWithoutAUiPackageCannotBeShown() throws Exception {
        SingleBleDevice[] device = new SingleBleDevice[1];
        BleControlActivity page = humidifierPage(device, "DEHUMIDIFIER");

        String failure = page.getString(R.string.get_data_failure);
        // With no UI package the page shows the get_data_failure toast and finishes itself.
        await(() -> failure.equals(toast()));
        assertTrue(page.isFinishing());
    }
}
