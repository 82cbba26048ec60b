package com.pelmevia.device.softap;

/**
 * Receives online and offline changes for a device given by parent SN and UUID.
 */
public interface IppDeviceOnlineListener {

    /**
     * 设备上线回调
     *
     * @param pSN  设备父SN
     * @param UUID 设备标识
     */
    void onDeviceOnLine(String pSN, String UUID);

    /**
     * 设备下线回调
     *
     * @param pSN  设备父SN
     * @param UUID 设备标识
     */
    void onDeviceOffLine(String pSN, String UUID);
}
