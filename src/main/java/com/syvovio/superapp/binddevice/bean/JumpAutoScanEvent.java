/*
 * IBus event that carries a single int index; with no setter, the value is fixed once the event is
 * built.
 */
package com.syvovio.superapp.binddevice.bean;

import com.syvovio.superapp.utility.eventbus.IBus;

public class JumpAutoScanEvent extends IBus.IEvent {

    public JumpAutoScanEvent(int index) {
        this.index = index;
    }
    /**
     * The initializer runs before the constructor body, which then overwrites it, so the field
     * always holds the constructor argument.
     */
    private int index = 0;

    public int getIndex() {
        return index;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
