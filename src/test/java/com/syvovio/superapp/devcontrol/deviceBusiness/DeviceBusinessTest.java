/*
 * Each test builds a fresh cloud, home screen and logged-in user, and registers one device with a
 * given serial, model and category. It then opens that device's ControlDeviceActivity through
 * page() and sends JSON actions the way the web page would. Results are read from the reply of
 * send, from the next activity the page started (via Robolectric's shadow), or from a toast.
 * page() sets the server field so a test can edit the cloud's device records after the page is
 * open.
 */
package com.syvovio.superapp.devcontrol.deviceBusiness;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.devcontrol.ControlDeviceActivity;
import com.syvovio.superapp.main.LocalWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** The page actions of the air cleaner, smart socket, smart cooker and water purifier pages. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBusinessTest {

    /**
     * Assigned by page(), and stays null until a test calls it, so each test opens exactly one
     * page.
     */
    private CloudServer server;

    /** The control page of a device of the user, added to the cloud as model / category. */
    private ControlDeviceActivity page(String sn, String model, String category, String mqttType) throws Exception {
        // A new cloud per call, so devices and users from other tests never show here.
        server = cloud();
        home();
        CloudState.User user = login(server);
        // The model and category strings are each passed twice or more, so every model and
        // category field of the device record matches.
        server.state.addDevice(sn, model, model, category, category, category, "sof1");
        // mqttType is passed separately from the category; the smart socket test pairs SMARTSOCKET
        // with category AIRCONDITION.
        return devicePage(server, user, sn, mqttType);
    }

    @Test
    public void airCleanerOpensOnlyWebLinksInTheBrowser() throws Exception {
        ControlDeviceActivity page = page("AC01KJ300000000000000001", "KJ300", "AIRCLEANER", "AIRCLEANER");

        // An https link is accepted, and the page starts an ACTION_VIEW intent carrying the URL
        // unchanged.
        assertTrue(send(page, "{\"action\":\"ACTIVITY_START_BROWSER\",\"URL\":\"https://shop.example/filter\"}").ok());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/filter", browser.getDataString());

        // A file: URL starts no activity, so the next started activity is null: only web links
        // reach the browser.
        send(page, "{\"action\":\"ACTIVITY_START_BROWSER\",\"URL\":\"file:///sdcard/a.html\"}");
        assertNull(shadowOf(page).getNextStartedActivity());

        // The purchase action opens a shop URL built by the app, and only its prefix is compared.
        send(page, "{\"action\":\"ACTIVITY_MATERIAL_PURCHASE\"}");
        assertTrue(shadowOf(page).getNextStartedActivity().getDataString().startsWith("http://shop.example/vshop/"));
    }

    @Test
    public void smartSocketLooksUpTheInfraredCodeOfAMatchCode() throws Exception {
        ControlDeviceActivity page = page("AC01KKCZ0000000000000001", "KKCZ-01", "AIRCONDITION", "SMARTSOCKET");

        // Match code 1002 is known to the cloud, so the reply has isError false and an infrared
        // code; only the code's leading hex is compared.
        JSONObject found = send(page, "{\"action\":\"ACTIVITY_INFRA_SOCKET\",\"matchCode\":\"1002\"}").json();
        assertFalse(found.getBoolean("isError"));
        assertTrue(found.getString("infraCode").startsWith("26004A00926E"));

        // An unknown match code comes back as a normal reply with isError true, not as a failed
        // send.
        assertTrue(send(page, "{\"action\":\"ACTIVITY_INFRA_SOCKET\",\"matchCode\":\"9999\"}").json().getBoolean("isError"));
    }

    @Test
    public void smartCookerForwardsItsPageToALocalPage() throws Exception {
        ControlDeviceActivity page = page("SC01CXW20000000000000001", "CXW-200", "SMARTCOOKER", "SMARTCOOKER");

        // The data value is a JSON array holding one string that is itself JSON; after both levels
        // of Java and JSON unescaping it reads ["{\"url\":\"recipe.html\"}"].
        send(page, "{\"action\":\"ACTIVITY_PAGE_FORWARDING\",\"data\":\"[\\\"{\\\\\\\"url\\\\\\\":\\\\\\\"recipe.html\\\\\\\"}\\\"]\"}");

        Intent local = shadowOf(page).getNextStartedActivity();
        assertEquals(LocalWebActivity.class.getName(), local.getComponent().getClassName());
        // The forwarded extra holds the inner object no longer quoted, which means the string
        // element was parsed back into an object.
        assertEquals("[{\"url\":\"recipe.html\"}]", local.getStringExtra("data"));
    }

    @Test
    public void unbindingADeviceNoLongerBoundToTheUserFails() throws Exception {
        ControlDeviceActivity page = page("WP01RO500000000000000002", "RO-500", "WATERPURIFIER", "WATERPURIFIER");
        // Moves the device to another cid after the page opened, so the cloud no longer sees it
        // bound to the logged-in user.
        server.state.devices.get("WP01RO500000000000000002").cid = "10002";

        send(page, "{\"action\":\"ACTIVITY_DEVICE_UNWRAP\"}");

        String failed = page.getString(R.string.data_collection_unbind_failed);
        // The failure shows only as a toast, and it is awaited because the unbind answers
        // asynchronously.
        await(() -> failed.equals(toast()));
        // On failure the page stays open.
        assertFalse(page.isFinishing());
    }
}
