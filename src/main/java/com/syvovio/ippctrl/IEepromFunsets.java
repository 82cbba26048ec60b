/*
 * Single-method contract for passing a command string to a hub.
 */
package com.syvovio.ippctrl;

public interface IEepromFunsets {
    /**
     * 向Hub发送命令
     * @param msg
     */
    public void sendCommand(String msg);
}
