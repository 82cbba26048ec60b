package com.pelmevia.device;

/**
 * Property keys; the only constant is AC_DEVICE_UPDATE.
 */
public enum DeviceProperty {

    AC_DEVICE_UPDATE
}
