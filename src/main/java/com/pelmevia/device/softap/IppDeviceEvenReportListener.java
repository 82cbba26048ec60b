/*
 * Callback interface told when a device is added and when a device reports an event with an id, an
 * int value and JSON.
 */
package com.pelmevia.device.softap;

import com.syvovio.ippmodel.IppDevice;

public interface IppDeviceEvenReportListener {

    /**
     * 设备被添加
     */
    void deviceAdd(IppDevice device);

    /**
     * 事件上报回调
     */
    void eventReport(IppDevice device, int objectId, int intval, String json);
}
