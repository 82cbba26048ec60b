/*
 * Callback contract for raw message bytes and numbered events carrying byte payloads.
 */
package com.syvovio.smartp;

public interface MqttEventListener {
    public void onMsgEvent(byte[] data);
    public void onEvent(int event, byte[] data);
}
