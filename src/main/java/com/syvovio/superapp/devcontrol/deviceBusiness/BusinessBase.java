/*
 * Base for the per-device business classes that serve the control web page. It holds the activity,
 * the web view and the device. It declares the callbacks a subclass must handle: page requests,
 * init requests, refreshes and activity results.
 */
package com.syvovio.superapp.devcontrol.deviceBusiness;

import android.content.Intent;

import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.devcontrol.bean.Device;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public abstract  class BusinessBase {
    /**
     * Package-visible so subclasses in this package read it directly, as initLocationAndWeather
     * does.
     */
    BaseActivity activity;
    HmCordovaWebView hmCordovaWebView;

    private final Device deviceinfo;

    /**
     * Destroys the shared web view; subclasses that override this must call it.
     */
    public void onDestroy() {
        hmCordovaWebView.handleDestroy();
    }

    public BusinessBase(HmCordovaWebView hmCordovaWebView, BaseActivity activity, Device deviceinfo) {
        this.hmCordovaWebView = hmCordovaWebView;
        this.activity = activity;
        this.deviceinfo=deviceinfo;
    }

    /**
     * Takes the callback before the bridge, while onWebInit takes them in the opposite order.
     */
    public abstract void onJsonFromWeb(WebInvokeNative.ACTION ACTIVITY, JSONObject json, CallbackContext callbackContext, ToNativeBridge tb);

    public abstract void onWebInit(WebInvokeNative.ACTION action, JSONObject json, ToNativeBridge tb, CallbackContext callbackContext);


    public abstract void refreshData(int action);


    public abstract void onActivityResult(int requestcode, int resultCode, Intent intent);

    protected void sendJson(String data) {
        hmCordovaWebView.sendJson(data);
    }

    public Device getDeviceinfo() {
        return deviceinfo;
    }

    /**
     * Requires that a non-null device was passed to the constructor.
     */
    String getSn(){
        return deviceinfo.getSn();
    }

    BaseActivity getActivity() {
        return activity;
    }
}
