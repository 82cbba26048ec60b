/* Stand-in for the GeTui one-key login SDK (com.g.gysdk): a response handed in through GYManager's hooks. */
package com.g.gysdk;

public class GYResponse {
    private final int code;
    private final String msg;
    private final String gyuid;

    public GYResponse(int code, String msg, String gyuid) {
        this.code = code;
        this.msg = msg;
        this.gyuid = gyuid;
    }

    public int getCode() {
        return code;
    }

    /** JSON text, e.g. {"errorCode":-20202} on failure or {"data":{"token":"..."}} after login. */
    public String getMsg() {
        return msg;
    }

    public String getGyuid() {
        return gyuid;
    }
}
