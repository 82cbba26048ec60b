/*
 * Handles device pages for a water purifier. Of all the web actions, it only acts on the unbind
 * request; the other BusinessBase callbacks are empty. onJsonFromWeb sends ACTIVITY_DEVICE_UNWRAP
 * to unbindDevice. That method looks up the device's model by sn and calls UnBindControler with
 * the user's cid and sn. Depending on the response, it then finishes the activity with a result or
 * shows a failure toast.
 */
package com.syvovio.superapp.devcontrol.deviceBusiness;

import android.content.Intent;

import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.binddevice.activity.mqttdevice.DeviceListManager;
import com.syvovio.superapp.devcontrol.bean.Device;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.usercenter.UserCenter;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.ResponseWrapper;
import com.pelmevia.device.UnBindControler;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * 净水器设备页业务：解绑设备
 */
class WaterPurifierBusiness extends BusinessBase {

    public WaterPurifierBusiness(HmCordovaWebView hmCordovaWebView, BaseActivity activity, Device device) {
        super(hmCordovaWebView, activity, device);
    }

    /**
     * The page needs no setup data from native code, so init is a no-op.
     */
    @Override
    public void onWebInit(WebInvokeNative.ACTION action, JSONObject json, ToNativeBridge tb, CallbackContext callbackContext) {
    }

    @Override
    public void onJsonFromWeb(WebInvokeNative.ACTION action, JSONObject json, CallbackContext callbackContext, ToNativeBridge tb) {
        switch (action) {
            case ACTIVITY_DEVICE_UNWRAP:
                unbindDevice();
                break;
            // Every other action from the page is ignored.
            default:
                break;
        }
    }

    @Override
    public void refreshData(int action) {
    }

    @Override
    public void onActivityResult(int requestcode, int resultCode, Intent intent) {
    }

    /**
     * 解绑成功返回114并关闭控制页
     */
    private void unbindDevice() {
        Device device = DeviceListManager.getDeviceBySn(getSn());
        // If the sn is not in the device list, the unbind call is sent with an empty model string.
        String acmodel = device != null ? device.getAcmodel() : "";
        UnBindControler.getIns().unwrapDevice(UserCenter.getInstance().getUserInfo().getCid(), getSn(), new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper wrapper) {
                String code = wrapper.getJsonObject().optString("code");
                // Only the codes "1000" and "done" count as success; a missing code reads as ""
                // from optString and falls through to the failure toast.
                if ("1000".equals(code) || "done".equals(code)) {
                    // The result is set before finish so that the caller's onActivityResult
                    // receives it.
                    getActivity().setResult(114);
                    getActivity().finish();
                } else {
                    getActivity().showToast(R.string.data_collection_unbind_failed);
                }
            }

            @Override
            public void onErrorResponse() {
                // A transport error shows fixed text, while a rejected response shows the string
                // resource.
                getActivity().showToast("解绑失败");
            }
        }, acmodel);
    }
}
