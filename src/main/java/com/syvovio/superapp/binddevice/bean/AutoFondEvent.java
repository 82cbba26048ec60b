/*
 * IBus event that carries one sn string, given at construction and then read through getSn; getTag
 * is fixed at 0.
 */
package com.syvovio.superapp.binddevice.bean;

import com.syvovio.superapp.utility.eventbus.IBus;

public class AutoFondEvent extends IBus.IEvent {
    /**
     * The field is final with no setter, so the value cannot change once the event is built,
     * though it can be null if null was passed in.
     */
    private final String sn;

    public AutoFondEvent(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
