/*
 * Result value that holds a status code, an optional message and a success flag.
 */
package com.huawei.hwidauth.api;

public final class Status implements Result {
    /**
     * Neither constructor sets this, so it stays false until setSuccessFlag is called; isSuccess
     * never looks at statusCode.
     */
    private boolean successFlag;
    private int statusCode;
    private String statusMessage;

    /**
     * The message reads null.
     */
    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override // com.huawei.hwidauth.api.Result
    public Status getStatus() {
        return null;
    }

    public void setSuccessFlag(boolean successFlag) {
        this.successFlag = successFlag;
    }

    public boolean isSuccess() {
        return this.successFlag;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getStatusMessage() {
        return this.statusMessage;
    }
}
