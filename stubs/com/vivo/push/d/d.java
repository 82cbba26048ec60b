/* Stand-in for the vivo push SDK (com.vivo.push.d): passes the answer to c's request on to its listener as a state code. */
package com.vivo.push.d;

import com.vivo.push.restructure.request.IPushRequestCallback;

final class d implements IPushRequestCallback<Integer> {
    private final c task;

    d(c task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Integer state) {
        task.b_3.onStateChanged(state);
    }

    @Override
    public void onError(int errorCode) {
        task.b_3.onStateChanged(errorCode);
    }
}
