/*
 * Callback contract for device additions, removals and incoming command bytes.
 */
package com.syvovio.smartp;

public interface DeviceListener {
    public void onDeviceAdd(Device dev);
    public void onDeviceRemove(Device dev);
    public void onCommandReceived(Device dev, byte[] data);
}
