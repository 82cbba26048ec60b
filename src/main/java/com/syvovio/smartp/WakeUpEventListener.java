/*
 * Callback contract for wake-up events carrying a type code, byte payload and length.
 */
package com.syvovio.smartp;

public interface WakeUpEventListener {
    public void onWakeUpEvent(int type, byte[] data, int len);
}
