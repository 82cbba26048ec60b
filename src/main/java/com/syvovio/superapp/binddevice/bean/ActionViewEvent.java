/*
 * Event type for the IBus bus with no payload; its tag is fixed at 0.
 */
package com.syvovio.superapp.binddevice.bean;

import com.syvovio.superapp.utility.eventbus.IBus;

public class ActionViewEvent extends IBus.IEvent {
    @Override
    public int getTag() {
        return 0;
    }
}
