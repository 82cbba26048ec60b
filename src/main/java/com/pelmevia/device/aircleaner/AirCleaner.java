/*
 * Builds the firmware update query for this device type from its AcDeviceInfo and hands it, with
 * the serial number, to the inherited checkDeviceAcmode.
 */
package com.pelmevia.device.aircleaner;

import com.pelmevia.device.ac.AirCondition;
import com.pelmevia.device.ac.data.AcDeviceInfo;
import com.pelmevia.device.ac.data.deviceupgrade.DeviceUpdateObject;

public class AirCleaner extends AirCondition {
    @Override
    protected void checkDeviceUpdate(AcDeviceInfo acDeviceInfo) {

        DeviceUpdateObject updateObject = new DeviceUpdateObject();
        updateObject.pkgName = mainAppContext.getPackageName();
        updateObject.softVersion = acDeviceInfo.getDeviceVersion();
        // A null or empty hardware version falls back to the fixed "1.0.2", so hardVersion is
        // never left unset.
        if (acDeviceInfo.getHardVersion()!= null && !acDeviceInfo.getHardVersion().equals("")){
            updateObject.hardVersion = acDeviceInfo.getHardVersion();
        }else {
            //新风需要写死硬件版本
            updateObject.hardVersion = "1.0.2";
        }
        updateObject.serialNumber = acDeviceInfo.getAcsn();
        updateObject.socType = acDeviceInfo.getSocType();
        // Fixed product type; platform "0" is the Android value per DeviceUpdateObject.
        updateObject.deviceType = "121";
        updateObject.platform = "0";
        checkDeviceAcmode(updateObject, acDeviceInfo.getAcsn());
    }
}
