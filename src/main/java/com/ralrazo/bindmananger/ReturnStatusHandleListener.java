/*
 * Receives forwarded status codes, toast text and corrected device names.
 */
package com.ralrazo.bindmananger;

public interface ReturnStatusHandleListener {
    void handleReturnStatus(int msg);

    void handleToast(String toast);

    void setDeviceName(String s);
}
