/*
 * Robolectric shadow for SystemClock: a sleep on a worker thread blocks for real, while a sleep on
 * the main looper stays with ShadowPausedSystemClock, which only moves the paused clock ahead.
 * Tests turn it on through @Config(shadows = ...).
 */
package com.syvovio.superapp.binddevice.utils;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host as Android has it for code that waits with SystemClock.sleep on its own threads: there the thread
 * blocks for that long, while Robolectric's clock only jumps ahead. On the main thread it stays Robolectric's.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so a worker loop that checks it can still stop.
            Thread.currentThread().interrupt();
        }
    }
}
