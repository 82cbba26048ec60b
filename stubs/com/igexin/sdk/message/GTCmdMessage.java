/* Stand-in for the GeTui push SDK (com.igexin.sdk.message): a command result handed in through GTIntentService.deliverCommandResult. */
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
