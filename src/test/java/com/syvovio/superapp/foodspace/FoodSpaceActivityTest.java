/*
 * Opens the fridge page, sends TO_FOOD_PAGE with isAddFood true, takes the intent it starts and
 * opens FoodSpaceActivity with that intent. The page's loaded URL must carry the user's cid, the
 * family id from CommDataUtil, the serial and the phone, in that order, and end with
 * isAddFood=true. In add-food mode the back button finishes the activity.
 */
package com.syvovio.superapp.foodspace;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvovio.superapp.devcontrol.ControlDeviceActivity;
import com.syvovio.superapp.utility.CommDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** The food-space page the fridge's control page opens: the user's and the fridge's page; in add-food mode back closes it. */
@RunWith(RobolectricTestRunner.class)
public class FoodSpaceActivityTest {
    /**
     * The same fridge serial FridgeBusinessTest uses.
     */
    static final String SN = "FR01BCD5080000000000001X";

    @Test
    public void fridgePageOpensTheFoodSpaceOfItsUserAndBackClosesItInAddFoodMode() throws Exception {
        CloudServer server = cloud();
        home();
        CloudState.User user = login(server);
        ControlDeviceActivity fridge = devicePage(server, user, SN, "FRIDGE");

        send(fridge, "{\"action\":\"TO_FOOD_PAGE\",\"isAddFood\":true}");
        Intent started = shadowOf(fridge).getNextStartedActivity();
        assertEquals(FoodSpaceActivity.class.getName(), started.getComponent().getClassName());
        // The fridge page only starts the intent, so the test opens a real activity from it to see
        // what it loads.
        FoodSpaceActivity page = open(FoodSpaceActivity.class, started);

        String url = loaded(page);
        // The devModel value is not checked: the prefix ends at "devModel=".
        assertTrue(url, url.startsWith("https://foodspace.example/NfcFoodSpace/#/FoodSpace?cid=" + user.cid
                + "&familyId=" + CommDataUtil.getIns().getFamilyId() + "&sn=" + SN + "&phone=" + user.phone + "&devModel="));
        assertTrue(url, url.endsWith("&isAddFood=true"));
        // The back button's id comes from the Cordova library's resources, not the app's.
        page.findViewById(org.apache.cordova.R.id.ib_back).performClick();
        assertTrue(page.isFinishing());
    }
}
