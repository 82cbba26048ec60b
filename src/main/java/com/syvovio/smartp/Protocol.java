/*
 * Holds a protocol name alongside a private native handle that starts at zero.
 */
package com.syvovio.smartp;

public class Protocol {
    // 协议名称
    public String name;
    private long handle = 0;
}
