/*
 * Unbinds a device from the user's account through a token-authenticated request and reports the
 * outcome to an optional RequestListener. On code 1000 it also sends a registration delete to a
 * second service and removes the device from MqttManager; on 3070 it only reports the response;
 * any other code or a network error reports onErrorResponse.
 */
package com.pelmevia.controler;

import android.util.Log;

import com.android.volley.VolleyError;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.base.util.Service;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseBean;
import com.elvalio.net.bean.ResponseWrapper;
import com.pelmevia.device.MqttManager;

import org.json.JSONObject;

/**
 * 解绑服务
 */

public class UnBindControler {
    public void unwrapDevice(String CID, String SN,  String UDID, RequestType requestDeviceType, RequestListener requestListener,String deviceModel) {
        // CID is passed on as the userId that the delete request sends as cid.
        unBindDeviceCommon(SN, CID,requestListener,deviceModel);
    }
    private void unBindDeviceCommon(String SN,String userId, RequestListener requestListener, String model) {
        // Body: {"phone":{"sn":SN,"vcode":""}}, plus "device":{"categoryid":"TV"} when model is
        // "TV"; model must not be null because equals is called on it.
        JSONObject phoneParams = JsonUtil.getJsonObject();
        JsonUtil.put(phoneParams, "sn", SN);
        JsonUtil.put(phoneParams, "vcode", "");

        JSONObject params = JsonUtil.getJsonObject();
        JsonUtil.put(params, "phone", phoneParams);
        if(model.equals("TV")){
            JSONObject deviceParams =JsonUtil.getJsonObject();
            JsonUtil.put(deviceParams, "categoryid", "TV");
            JsonUtil.put(params, "device", deviceParams);
            Log.d("unbindTV-API-Params", params.toString());
        }

        HttpNetWork.getInstance().requestDataWithToken(Service.UNBIND_DEVICE, params, new HttpNetWork.Lisenter() {
            @Override
            public void success(ResponseBean responseBean, JSONObject response) {
                if (responseBean.getCode().equals("1000")) {
                    ResponseWrapper responseWrapper = new ResponseWrapper(RequestType.DEVICE_UNBIND_NEW);
                    responseWrapper.setJsonObject(response);
                    RequestWrapper requestWrapper = new RequestWrapper(RequestType.SUPERAPP);
                    // The delete request is sent with a null listener, so its outcome is not
                    // observed; dm_code is added only for a non-empty model.
                    requestWrapper.setAction("user/register/delete/v1");
                    requestWrapper.setParam("cid", userId);
                    requestWrapper.setParam("sn", SN);
                    if (!model.equals("")) {
                        requestWrapper.setParam("dm_code", model);
                    }
                    HttpNetWork.getInstance().requestData(requestWrapper, null);
                    if (requestListener != null) {
                        requestListener.onResponse(responseWrapper);
                    }
                    MqttManager.getMqttManager().smartPJniDevRemove(SN);
                } else if (responseBean.getCode().equals("3070")) {
                    // 3070 also reaches onResponse, but without the delete request or the MQTT
                    // removal.
                    ResponseWrapper responseWrapper = new ResponseWrapper(RequestType.DEVICE_UNBIND_NEW);
                    responseWrapper.setJsonObject(response);
                    if (requestListener != null) requestListener.onResponse(responseWrapper);
                } else {
                    // Like the branches above, this path checks requestListener for
                    // null.
                    if (requestListener != null) requestListener.onErrorResponse();
                }
            }

            @Override
            public void error(VolleyError error) {
                if (requestListener != null) requestListener.onErrorResponse();
            }
        });
    }
}
