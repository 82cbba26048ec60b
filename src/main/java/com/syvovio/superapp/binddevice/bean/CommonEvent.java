/*
 * Generic IBus event that carries an action name and an optional payload in two independent forms:
 * any Object through data, or a String through dataStr. A receiver has to know which one the
 * sender filled, since both start as null. getTag is fixed at 0.
 */
package com.syvovio.superapp.binddevice.bean;

import com.syvovio.superapp.utility.eventbus.IBus;

public class CommonEvent extends IBus.IEvent {

    private String actionName;
    private Object data;
    private String dataStr;

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }

    /**
     * Returns the raw Object, so the caller must cast it to the type it expects.
     */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
    }

    public String getDataStr() {
        return dataStr;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
