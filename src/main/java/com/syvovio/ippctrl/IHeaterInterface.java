/*
 * Callback receiving status string updates reported for a device ID.
 */
package com.syvovio.ippctrl;

public interface IHeaterInterface {
    /**
     * Status上报更新,
     * @param devID
     * @param status
     */
    public void OnStatusReport(String devID, String status);
}
