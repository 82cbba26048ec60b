package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KitsTest {

    @Test
    public void clickGuardRefusesASecondClickWithinASecond() throws Exception {
        assertTrue(Kits.ClickUtil.isClickAnti());
        assertFalse(Kits.ClickUtil.isClickAnti());
        Thread.sleep(1050);
        assertTrue(Kits.ClickUtil.isClickAnti());
    }

    @Test
    public void getParamByUrlReadsTheScannedSn() {
        String sn = "123456789012345678901234";
        assertEquals(sn, Kits.StringUtil.getParamByUrl("https://qr.example.com/d?dsn=x&sn=" + sn + "&v=2", "sn"));
        assertEquals("a b", Kits.StringUtil.getParamByUrl("https://qr.example.com/d?sn=a%20b#top", "sn"));
        assertEquals("", Kits.StringUtil.getParamByUrl("https://qr.example.com/d?id=1", "sn"));
        assertEquals("", Kits.StringUtil.getParamByUrl(sn + sn, "sn"));
    }
}
