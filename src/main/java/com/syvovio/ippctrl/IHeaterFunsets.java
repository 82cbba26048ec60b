/*
 * Lets callers send a command string to a hub and read back its status string.
 */
package com.syvovio.ippctrl;

public interface IHeaterFunsets {
    /**
     * 向Hub发送命令
     * @param msg
     */
    public void sendCommand(String msg);

    /**
     * 获取Hub的状态
     * @return
     */
    public String getStatus();
}
