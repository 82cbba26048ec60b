/* Stand-in for the GeTui push SDK (com.igexin.sdk.message): the result of bindAlias, command action 10010. */
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends GTCmdMessage {
    public static final int ACTION = 10010;

    private final String code;

    public BindAliasCmdMessage(String code) {
        super(ACTION);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
