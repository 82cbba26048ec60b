/*
 * Callbacks that report device online, offline, unbind and list-update events by sn.
 */
package com.pelmevia.device;

public interface OnDeviceOnlineListener {

    void onDeviceOnLine(String sn);

    void onDeviceOffLine(String sn);

    /**
     * 设备解绑
     */
    void onDeviceUnbind(String sn);

    void onUpDeiceList(String sn);
}
