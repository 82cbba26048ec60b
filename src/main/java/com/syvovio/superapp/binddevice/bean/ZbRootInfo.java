/*
 * Wrapper that pairs a method name string with a ZbPayload body; both start as null and are set
 * through setters with no checks.
 */
package com.syvovio.superapp.binddevice.bean;

public class ZbRootInfo {




    private String method;




    private ZbPayload payload;

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public void setPayload(ZbPayload payload) {
        this.payload = payload;
    }

    public ZbPayload getPayload() {
        return payload;
    }
}
