/*
 * Opens the fridge's control page for a logged-in user and drives two groups of actions. For push
 * settings, it reads the list and changes one item, then checks both the reply and the cloud's
 * msgSettings entry keyed by the user's cid and the serial. Restoring defaults then clears that
 * entry. For weather, the city comes from WebNativeUtility.mCity, a static field the test sets
 * before each request; a city the cloud has no data for gives a failed reply whose text is the
 * error message.
 */
package com.syvovio.superapp.devcontrol.deviceBusiness;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.syvovio.superapp.devcontrol.ControlDeviceActivity;
import com.syvovio.superapp.uimanager.WebNativeUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** The fridge's control page: its message-push settings in the cloud, and the weather where the phone is. */
@RunWith(RobolectricTestRunner.class)
public class FridgeBusinessTest {
    /**
     * The same serial FoodSpaceActivityTest uses; devicePage receives it directly, and this class
     * never calls addDevice.
     */
    static final String SN = "FR01BCD5080000000000001X";

    /**
     * Both fields are set by fridgePage(), so the tests read them only after calling it.
     */
    private CloudServer server;
    private CloudState.User user;

    private ControlDeviceActivity fridgePage() throws Exception {
        server = cloud();
        home();
        user = login(server);
        return devicePage(server, user, SN, "FRIDGE");
    }

    /**
     * Sends a bare action with no data, waits for the reply, and parses its text as a JSON array;
     * parsing throws if the text is not an array.
     */
    private static JSONArray settings(ControlDeviceActivity page, String action) throws Exception {
        Reply reply = send(page, "{\"action\":\"" + action + "\"}");
        await(reply::answered);
        return new JSONArray(reply.text());
    }

    @Test
    public void pushSettingsAreReadChangedAndRestored() throws Exception {
        ControlDeviceActivity page = fridgePage();

        JSONArray list = settings(page, "ACTIVITY_GET_REMIND");
        // The list has three items, and index 1 is the one the test later changes.
        assertEquals(3, list.length());
        assertEquals("温度异常", list.getJSONObject(1).getString("smt_name"));
        assertEquals("1", list.getJSONObject(1).getString("is_send"));

        // smt_id 2 names the item at index 1, and is_send "0" turns its push off; the reply text
        // "1" is the accepted answer.
        Reply set = send(page, "{\"action\":\"ACTIVITY_SET_REMIND\",\"data\":[{\"is_send\":\"0\",\"smt_id\":2}]}");
        await(set::answered);
        assertEquals("1", set.text());
        // The cloud stores the value under "cid/serial" and then under the smt_id, here 2.
        assertEquals("0", server.state.msgSettings.get(user.cid + "/" + SN).get(2));
        // Reading again returns the changed value, so the list comes from the cloud and not from a
        // page cache.
        assertEquals("0", settings(page, "ACTIVITY_GET_REMIND").getJSONObject(1).getString("is_send"));

        JSONArray restored = settings(page, "ACTIVITY_RESTORE_DEFAULTS");
        assertEquals("1", restored.getJSONObject(1).getString("is_send"));
        // After restoring, the whole entry is gone rather than set back, while the returned list
        // already shows the default "1".
        assertNull(server.state.msgSettings.get(user.cid + "/" + SN));
    }

    @Test
    public void weatherIsThatOfTheCityThePhoneIsIn() throws Exception {
        ControlDeviceActivity page = fridgePage();
        // The static city field is set directly, so no location lookup is needed.
        WebNativeUtility.mCity = "深圳市";

        // Sent with init, the page's start-up message, not with send.
        Reply weather = init(page, "{\"action\":\"ACTIVITY_GETCITY_WEATHER\"}");
        await(weather::answered);
        JSONObject data = new JSONObject(weather.text()).getJSONObject("data");
        assertEquals("深圳市", data.getString("city"));
        assertEquals("优", data.getString("level"));
        // windSc comes back as the string "3.0", not as a number.
        assertEquals("3.0", data.getString("windSc"));

        // A city the cloud has no weather for.
        WebNativeUtility.mCity = "拉萨市";
        Reply unknown = init(page, "{\"action\":\"ACTIVITY_GETCITY_WEATHER\"}");
        await(unknown::answered);
        // A failed reply still carries text: the error message shown to the user.
        assertFalse(unknown.ok());
        assertEquals("获取天气失败！", unknown.text());
    }
}
