/*
 * Checks ACHandling's lookups from an air-conditioner serial to its model name and to its AcType
 * family. The serial is built as 860, then an AcCode value, then 0001. The case of a code with no
 * known model is checked too.
 */
package com.pelmevia.device.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelmevia.device.ac.data.AcCode;
import com.pelmevia.device.ac.data.AcType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21, the plug package's copy of the SN-to-model lookup. */
@RunWith(RobolectricTestRunner.class)
public class ACHandlingTest {

    @Test
    public void modelAndFamilyFromSn() {
        String sn = "860" + AcCode.AC_Q1B_35 + "0001";
        assertEquals("KFR-35GW/Q1B", ACHandling.getDeviceTypeFromSn(sn));
        assertEquals(AcType.Q1B_GUA, ACHandling.getTypeFromSn(sn));
        assertEquals(AcType.GT_HIK, ACHandling.getDeviceType(AcCode.AC_HIK_W1_H_2_35_type));
        // An unknown serial gives null for the model name but AcType.NONE for the family, so
        // callers meet two different forms of no match.
        assertNull(ACHandling.getDeviceTypeFromSn("86099999990001"));
        assertEquals(AcType.NONE, ACHandling.getTypeFromSn("86099999990001"));
    }
}
