/*
 * Mutable holder pairing a device serial with its status, kept both as the raw string and as an
 * untyped custom object; every field starts null.
 */
package com.pelmevia.device.data;

public class DeviceStatus {
    String deviceSN;
    String rawDeviceStatus;
    /**
     * Typed as Object, so callers must cast it to whatever they stored.
     */
    Object customDeviceStatus;

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getRawDeviceStatus() {
        return rawDeviceStatus;
    }

    public void setRawDeviceStatus(String rawDeviceStatus) {
        this.rawDeviceStatus = rawDeviceStatus;
    }

    public Object getCustomDeviceStatus() {
        return customDeviceStatus;
    }

    public void setCustomDeviceStatus(Object customDeviceStatus) {
        this.customDeviceStatus = customDeviceStatus;
    }
}
