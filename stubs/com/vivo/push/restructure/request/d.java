/* Stand-in for the vivo push SDK (com.vivo.push.restructure.request): sends requests to the vivo push system service.
   That service does not exist here, so every request is answered at once with NO_SERVICE. */
package com.vivo.push.restructure.request;

public final class d {
    /** Error code of the stand-in: no vivo push service to send the request to. */
    public static final int NO_SERVICE = -1;

    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    public void a(b<?> request) {
        if (request.callback != null) {
            request.callback.onError(NO_SERVICE);
        }
    }
}
