/*
 * Event type for the IBus bus that carries no data; getTag always returns 0.
 */
package com.syvovio.superapp.binddevice.bean;

import com.syvovio.superapp.utility.eventbus.IBus;

/**
 * @Description:账号冲突
 */
public class AccountConflict extends IBus.IEvent {
    @Override
    public int getTag() {
        return 0;
    }
}
