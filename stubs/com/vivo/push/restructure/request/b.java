/* Stand-in for the vivo push SDK (com.vivo.push.restructure.request): a request with its callback and time limit. */
package com.vivo.push.restructure.request;

public class b<T> {
    final Object request;
    final IPushRequestCallback<T> callback;
    final long timeoutMillis;

    public b(Object request, IPushRequestCallback<T> callback, long timeoutMillis) {
        this.request = request;
        this.callback = callback;
        this.timeoutMillis = timeoutMillis;
    }
}
