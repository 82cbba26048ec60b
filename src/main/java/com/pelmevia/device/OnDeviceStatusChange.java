/*
 * Callback that is handed a device's updated DeviceStatus object.
 */
package com.pelmevia.device;

import com.pelmevia.device.data.DeviceStatus;

public interface OnDeviceStatusChange {

    void onStatusChange(DeviceStatus deviceStatus);
}
