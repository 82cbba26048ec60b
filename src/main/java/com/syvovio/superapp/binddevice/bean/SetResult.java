/*
 * IBus event that pairs an Android Intent with an int code, much like an activity result; getTag
 * is fixed at 0.
 */
package com.syvovio.superapp.binddevice.bean;

import android.content.Intent;

import com.syvovio.superapp.utility.eventbus.IBus;

public class SetResult extends IBus.IEvent {
    private Intent mIntent;
    private int code;

    public Intent getIntent() {
        // Creates an empty Intent on first access when none was set, so this never returns null
        // and callers can add extras right away; setIntent(null) brings back that lazy behavior.
        if (mIntent == null) {
            mIntent = new Intent();
        }
        return mIntent;
    }

    public void setIntent(Intent intent) {
        this.mIntent = intent;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
