/*
 * Checks how ACHandling reads an air conditioner's model name and family from its SN or model
 * name. An unknown code gives null, a non-numeric code gives an empty string, and either of these,
 * or an empty SN, gives AcType.NONE.
 */
package com.pelmevia.device.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelmevia.device.ac.data.AcCode;
import com.pelmevia.device.ac.data.AcType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21: the air conditioner's model and family read from its SN (characters 3 to 10 hold the model code). */
@RunWith(RobolectricTestRunner.class)
public class ACHandlingTest {

    @Test
    public void modelAndFamilyFromSn() {
        // The code is placed between the prefix "860" and the suffix "0001", so it starts at index
        // 3 as the class comment describes.
        String sn = "860" + AcCode.AC_Q1V_72 + "0001";
        assertEquals("KFR-72LW/Q1V", ACHandling.getDeviceTypeFromSn(sn));
        assertEquals(AcType.Q1V_gui, ACHandling.getTypeFromSn(sn));
    }

    @Test
    public void familyRules() {
        // two digits after "KFR-": below 50 wall-mounted, else floor-standing
        assertEquals(AcType.Q1V_gua, ACHandling.getTypeFromSn("860" + AcCode.AC_Q1V_35 + "0001"));
        // This name does not match any of the model codes from the SN test, yet it still maps to
        // the QC family.
        assertEquals(AcType.QC, ACHandling.getDeviceType("KFR-35LW/ZDVPB"));
        // longer names are matched before the shorter ones they contain
        assertEquals(AcType.GT_DKIZ, ACHandling.getDeviceType(AcCode.AC_DKIZ_W1_H_2_35_type));
        assertEquals(AcType.GT_KIZ, ACHandling.getDeviceType(AcCode.AC_KIZ_W1_H_2_35_type));
        assertEquals(AcType.GT_DHIK, ACHandling.getDeviceType(AcCode.AC_DHIK_W1_H_2_35_type));
        assertEquals(AcType.AIR_CLEANER, ACHandling.getDeviceType(AcCode.AC_AIRCLEANER_B2M_type));
        // unknown code, non-numeric code, empty SN
        assertNull(ACHandling.getDeviceTypeFromSn("86099999990001"));
        assertEquals(AcType.NONE, ACHandling.getTypeFromSn("86099999990001"));
        // The same SN layout with letters in place of digits gives an empty string and not null,
        // which is how a non-numeric code differs from an unknown one.
        assertEquals("", ACHandling.getDeviceTypeFromSn("860ABCDEFG0001"));
        assertEquals(AcType.NONE, ACHandling.getTypeFromSn(""));
    }
}
