/* Stand-in for the GeTui push SDK (com.igexin.sdk): the checked exception of PushManager.checkManifest. */
package com.igexin.sdk;

public class GetuiPushException extends Exception {
    public GetuiPushException(String message) {
        super(message);
    }
}
