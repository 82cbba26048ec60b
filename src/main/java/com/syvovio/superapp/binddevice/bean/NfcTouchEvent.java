package com.syvovio.superapp.binddevice.bean;

import com.syvovio.superapp.utility.eventbus.IBus;

/**
 * @Description: NFC触碰事件
 */
public class NfcTouchEvent extends IBus.IEvent {
    /**
     * Event with no payload; posted when an NFC touch happens.
     */
    @Override
    public int getTag() {
        return 0;
    }
}
