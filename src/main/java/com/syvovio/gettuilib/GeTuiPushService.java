/*
 * Subclasses the push SDK's PushService with no changes to its behaviour.
 */
package com.syvovio.gettuilib;

import com.igexin.sdk.PushService;

public class GeTuiPushService extends PushService {
}
