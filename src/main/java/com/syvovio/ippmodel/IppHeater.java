/*
 * Represents a heater-type device on top of IppDevice. Status reads and command sends go through
 * IppCoreJni by mDeviceID, and the inherited mProtocolType is compared with
 * IppConstractData.IPP_LAN and IPP_WAN. Of the public fields, only heaterStatus is assigned in
 * this class.
 */
package com.syvovio.ippmodel;

import com.syvovio.ippctrl.IHeaterFunsets;
import com.syvovio.ippjni.IppCoreJni;

import java.util.List;

public class IppHeater extends IppDevice implements IHeaterFunsets{

    public List<IppCooker> cooker; /*灶头*/
    public IppHood hood;
    public IppDtime hocotime;
    public IppHocoStatus status;
    public String verifyCode;
    public String heaterStatus;

    String TAG = "HocoCtrl";

    public IppHeater(String mDeviceName, String mNickName, int mDeviceID,
                     int mDeviceType, int mOnLineStatus, long mFunctionID,
                     String mMacAdddress, String mSetUpTime, String monitorETag,
                     String key, int modClass, int modId, String timeCreate,
                     String timezone, String driverRemoveable, String phoneNumber) {
        super(mDeviceName, mNickName, mDeviceID, mDeviceType, mOnLineStatus,
                mFunctionID, mMacAdddress, mSetUpTime, monitorETag, key,
                modClass, modId, timeCreate, timezone, driverRemoveable,
                phoneNumber);
    }

    @Override
    public String getStatus() {
        if ((mProtocolType == IppConstractData.IPP_LAN)) {
            heaterStatus = null;
        }
        // The native status is fetched whatever the protocol type. It is stored in heaterStatus
        // and returned when non-null. A null result falls through to the final return null.
        heaterStatus = IppCoreJni.fnHOCOGetHeaterStatus(mDeviceID);
        if(heaterStatus!=null){
            return heaterStatus;
        }

        if ((mProtocolType == IppConstractData.IPP_WAN)) {
        }
        return null;
    }


    @Override
    public void sendCommand(String code) {
        // A command reaches the device only when the protocol type is IPP_LAN. In every other case
        // nothing is sent, and the void return gives the caller no signal either way.
        if ((mProtocolType == IppConstractData.IPP_LAN)) {
            IppCoreJni.fnHOCOSendCommand(mDeviceID, code);
        }

        if ((mProtocolType == IppConstractData.IPP_WAN)) {

        }
    }
}
