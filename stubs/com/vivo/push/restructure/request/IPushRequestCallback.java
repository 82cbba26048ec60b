/* Stand-in for the vivo push SDK (com.vivo.push.restructure.request): the answer to a request sent to the vivo push service. */
package com.vivo.push.restructure.request;

public interface IPushRequestCallback<T> {
    void onSuccess(T result);

    void onError(int errorCode);
}
