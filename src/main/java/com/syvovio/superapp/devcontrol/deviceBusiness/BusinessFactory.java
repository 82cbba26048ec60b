/*
 * Chooses the business class for a device from its type, so callers get the matching page handler
 * through the BusinessBase interface without naming concrete classes.
 */
package com.syvovio.superapp.devcontrol.deviceBusiness;

import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.devcontrol.bean.Device;

public class BusinessFactory {
    public static BusinessBase getDeviceBusiness(HmCordovaWebView hmCordovaWebView, BaseActivity baseActivity, Device baseDevice){
        BusinessBase baseBusiness;
        // A switch on a null enum throws NullPointerException, so both the device and its type
        // must be set.
        switch (baseDevice.getType()) {
            case FRIDGE:
                baseBusiness = new FridgeBusiness(hmCordovaWebView, baseActivity, baseDevice);
                break;
            case SMARTSOCKET:
                baseBusiness = new SmartSocketBusiness(hmCordovaWebView, baseActivity, baseDevice);
                break;
            case AIRCLEANER:
                baseBusiness = new AirCleanerBusiness(hmCordovaWebView, baseActivity, baseDevice);
                break;
            case WATERPURIFIER:
                baseBusiness = new WaterPurifierBusiness(hmCordovaWebView, baseActivity, baseDevice);
                break;
            case SMARTCOOKER:
                baseBusiness = new SmartCookerBusiness(hmCordovaWebView, baseActivity, baseDevice);
                break;
            // Any type not listed above gets AirconditionBusiness.
            default:
                baseBusiness = new AirconditionBusiness(hmCordovaWebView, baseActivity, baseDevice);
                break;
        }
        return baseBusiness;
    }


}
