/*
 * Callback contract through which notification taps reach code outside the receiver.
 */
package com.syvovio.jiguanglib;

import android.content.Context;

import cn.jpush.android.api.NotificationMessage;

public interface JPushEventListener {
    void onNotifyMessageOpened(Context context, NotificationMessage message);
}
