/* Stand-in for the vivo push SDK (com.vivo.push.util): a fresh id for a request to the push service. */
package com.vivo.push.util;

import java.util.UUID;

public final class v {
    public static String a() {
        return UUID.randomUUID().toString();
    }
}
