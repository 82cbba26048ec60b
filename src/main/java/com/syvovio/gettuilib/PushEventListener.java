/*
 * Receives the two events GeTuiIntentService forwards: the assigned client id and a tapped
 * notification.
 */
package com.syvovio.gettuilib;

import android.content.Context;

import com.igexin.sdk.message.GTNotificationMessage;

public interface PushEventListener {
    void onClientCidReturn(String clientId);
    void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
