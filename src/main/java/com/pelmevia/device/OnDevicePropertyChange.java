/*
 * Callback that receives a changed device property together with its new value.
 */
package com.pelmevia.device;

public interface OnDevicePropertyChange {

    void onPropertyChange(DeviceProperty property, Object value);
}
