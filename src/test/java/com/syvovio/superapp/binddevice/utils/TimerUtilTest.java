package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TimerUtilTest {

    private static void runMainLooperFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void restartCancelsThePreviousTimer_cancelStopsTheInterval() throws Exception {
        TimerUtil timer = new TimerUtil();
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();

        timer.timer(100, t -> first.incrementAndGet());
        timer.timer(150, t -> second.incrementAndGet());
        runMainLooperFor(500);
        assertEquals(0, first.get());
        assertEquals(1, second.get());

        AtomicInteger ticks = new AtomicInteger();
        timer.interval(50, t -> ticks.incrementAndGet());
        runMainLooperFor(300);
        timer.cancel();
        int counted = ticks.get();
        runMainLooperFor(200);
        assertEquals(counted, ticks.get());
    }
}
