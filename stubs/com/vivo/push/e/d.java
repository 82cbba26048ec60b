/* Stand-in for the vivo push SDK (com.vivo.push.e): the profileId operations run by e, f and g. The profile ids live
   with the vivo push service, so the operation is sent there as a request (and the stand-in's dispatcher answers NO_SERVICE). */
package com.vivo.push.e;

import com.vivo.push.restructure.request.IPushRequestCallback;

final class d {
    private static final long TIMEOUT_MILLIS = 3000L;

    /** operation: 1 add, 2 delete one, 3 delete all. */
    @SuppressWarnings("unchecked")
    static void access$3500(d manager, String profileId, IPushRequestCallback callback, int operation) {
        Object request = operation + ":" + profileId;
        com.vivo.push.restructure.request.d.a().a(new com.vivo.push.restructure.request.b<>(request, callback, TIMEOUT_MILLIS));
    }
}
