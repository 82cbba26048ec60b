/*
 * Stores the family and the controlled device through CommDataUtil.getIns() and then simulates a
 * process restart with restart(). It reads the values back from the rebuilt singleton, which shows
 * they were reloaded from preferences. It also checks isInSameModelSet, both against the sn itself
 * and against a stored set of model codes.
 */
package com.syvovio.superapp.utility;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvovio.superapp.utility.cache.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;

/** The app state the pages share: the family and the device being controlled, kept across a restart of the app. */
@RunWith(RobolectricTestRunner.class)
public class CommDataUtilTest {

    /** The app's process ends; its memory is gone, its preferences stay. */
    private static void restart() throws Exception {
        // Clears every field of CommDataUtil and SharedPref whose type is the class itself, that
        // is, their singleton instances. The next getIns() then builds fresh objects with no
        // memory of the earlier ones.
        for (Class<?> type : new Class<?>[]{CommDataUtil.class, SharedPref.class}) {
            for (Field f : type.getDeclaredFields()) {
                if (f.getType() == type) {
                    // These fields may be private, so access is opened first. The null target in
                    // set works because the fields are static.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @Test
    public void familyAndControlledDeviceOutliveARestart() throws Exception {
        cloud();
        CommDataUtil.getIns().setFamilyInfo(new JSONObject().put("familyId", 7).put("familyName", "我的家"));
        CommDataUtil.getIns().setControlDevObj(new JSONObject().put("sn", "AC01KFR35GW0000000000001").put("type", "AIRCONDITION"));
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ7", CommDataUtil.getIns().getTvAuthFamilyId());

        restart();

        assertEquals(7, CommDataUtil.getIns().getFamilyId());
        assertEquals("我的家", CommDataUtil.getIns().getFamilyName());
        assertEquals("AC01KFR35GW0000000000001", CommDataUtil.getIns().getControlDevObj().getString("sn"));
    }

    @Test
    public void sameModelIsTheSnsSeventhToTenthCharactersOrOneOfTheSet() throws Exception {
        cloud();
        // "KFR35GW" appears in this sn at indices 3 to 9, and "KFR26GW" does not appear in it at
        // all.
        String sn = "AC0KFR35GW00000000000001";
        assertTrue(CommDataUtil.getIns().isInSameModelSet(sn, "KFR35GW"));
        assertFalse(CommDataUtil.getIns().isInSameModelSet(sn, "KFR26GW"));
        // Once a set is stored, a model in the set matches even when the sn does not contain it:
        // "KFR26GW" is now true.
        CommDataUtil.getIns().setSameModelCodeSet(new HashSet<>(Collections.singletonList("KFR35GW")));
        assertTrue(CommDataUtil.getIns().isInSameModelSet(sn, "KFR26GW"));
        // This sn is only 10 characters long. It is refused even though it contains "KFR35GW" and
        // the set holds that code.
        assertFalse(CommDataUtil.getIns().isInSameModelSet("AC0KFR35GW", "KFR35GW"));
    }
}
