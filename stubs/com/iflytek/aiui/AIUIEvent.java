/* Stand-in for the iFlytek AIUI SDK (com.iflytek.aiui): an event reported by the agent. */
package com.iflytek.aiui;

import android.os.Bundle;

public class AIUIEvent {
    public int eventType;
    public int arg1;
    public int arg2;
    /** JSON description of the event, e.g. a result's {"data":[{"params":{...},"content":[{"cnt_id":...}]}]}. */
    public String info;
    /** Payload, e.g. result bytes under a result's cnt_id. */
    public Bundle data;

    public AIUIEvent(int eventType, int arg1, int arg2, String info, Bundle data) {
        this.eventType = eventType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.info = info;
        this.data = data == null ? new Bundle() : data;
    }
}
