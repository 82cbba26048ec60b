/*
 * Pins the seven-digit codes that ErrorCodeGenerateUtils builds from a DeviceInfo, a step and an
 * error, and the checksum that Crc16 gives.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;

import com.pelmevia.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorCodeGenerateUtilsTest {

    /** The code a failed pairing shows: entry, generation, category, mode and error (server errors mapped to 51-61). */
    @Test
    public void pairingErrorCodes() {
        DeviceInfo fridge = new DeviceInfo();
        fridge.setDy_big_code("FRIDGE");
        fridge.setBindType(0);
        fridge.setUseApConnect(true);
        assertEquals("1302111", ErrorCodeGenerateUtils.getErrorCode(fridge, 3, 11));
        fridge.setUseApConnect(false);
        // The last two digits are the error padded to two places, so 11 gives "11" and 5 gives
        // "05". Turning AP connect off changes the fifth digit from 1 to 3.
        assertEquals("1302305", ErrorCodeGenerateUtils.getErrorCode(fridge, 3, 5));

        DeviceInfo quickLink = new DeviceInfo();
        quickLink.setDy_big_code("LAMP");
        quickLink.setBindType(2);
        quickLink.setNet_mode_code("kl1");
        // The server error 3043 becomes 53 and the error -1 becomes 51, both in the 51-61 range.
        assertEquals("3200253", ErrorCodeGenerateUtils.getErrorCode(quickLink, 2, 3043));
        assertEquals("3200251", ErrorCodeGenerateUtils.getErrorCode(quickLink, 2, -1));
    }

    /** A 28-character scanned code carries a CRC-16 (XMODEM, low byte first) of its 24-character SN. */
    @Test
    public void scannedCodeChecksum() {
        // "123456789" is the standard check input, and CRC-16/XMODEM gives 0x31C3 for it, printed
        // low byte first as "C331".
        assertEquals("C331", Crc16.ComputeChecksum("123456789"));
        assertEquals("0000", Crc16.ComputeChecksum(""));
    }
}
