/*
 * Binds a device to the user's family by posting its serial, share code and optional verification
 * code to the bind service with the user's token; the context only serves to read cached family
 * info. On a success code the callback also fires a registration-backup request and asks the MQTT
 * fridge device for its data before answering the listener. Other codes reach the listener
 * unchanged, and transport errors reach its error callback.
 */
package com.ralrazo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.base.util.Service;
import com.syvovio.superapp.utility.Constant;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseBean;
import com.elvalio.net.bean.ResponseWrapper;
import com.pelmevia.controler.ConfigNetWorkControler;
import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.DeviceInterface;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.fridge.Fridge;

import org.json.JSONObject;

public class BindDeviceUtil {
    private static final String TAG = "BindDeviceUtil";
    private final Context mContext;

    public BindDeviceUtil(final Context context) {
        mContext = context;
    }

    /**
     * Passes invitCode on as the share code and vericode as the verification code; the result
     * always arrives later through requestListener, never as a return value.
     */
    public void bandDeviceNew(String SN, String CID,
                              final RequestType requestType, String vericode, String
                                      invitCode, final RequestListener requestListener) {
        commonBind(SN, CID, invitCode, requestListener, vericode);
    }


    private void commonBind(final String SN, final String CID, String sharecode, final RequestListener requestListener, String password) {
        JSONObject obj = JsonUtil.getJsonObject();
        JSONObject params = JsonUtil.getJsonObject();
        JsonUtil.put(obj, "sharecode", sharecode == null ? "" : sharecode);
        JsonUtil.put(obj, "sn", SN);
        // familyId comes from the JSON cached under CACHE_FAMILY_INFO; with nothing cached the
        // default "{}" has no familyId, so optInt's fallback value is sent.
        JsonUtil.put(obj, "familyId", JsonUtil.getJsonObject(mContext.getSharedPreferences(Constant.CACHE_SP_NAME, Context.MODE_PRIVATE).getString(Constant.CACHE_FAMILY_INFO, "{}")).optInt("familyId"));
        // vcode is left out entirely, not sent empty, when no verification code was given.
        if (!TextUtils.isEmpty(password)) {
            JsonUtil.put(obj, "vcode", password);
        }
        JsonUtil.put(params, "phone", obj);
        HmLogUtil.d(TAG, "commonBind params:" + params);
        HttpNetWork.getInstance().requestDataWithToken(Service.BIND_DEVICE, params, new HttpNetWork.Lisenter() {
            @Override
            public void success(ResponseBean responseBean, JSONObject jsonObject) {
                ResponseWrapper response = new ResponseWrapper(RequestType.BIND_DEVICE_NEW);
                response.setJsonObject(jsonObject);
                // Only "1000" or "done" triggers the follow-up steps; the listener gets the same
                // wrapped response either way and must check the code itself.
                if (responseBean.getCode().equals("1000") || responseBean.getCode().equals("done")) {
                    //设备注册备份
                    RequestWrapper request = new RequestWrapper(RequestType.SUPERAPP);
                    request.setAction("user/register/backups/v1");
                    request.setParam("cid", CID);
                    request.setParam("sn", SN);
                    // The backup request gets a null listener, so its outcome does not reach
                    // requestListener or change the bind result.
                    HttpNetWork.getInstance().requestData(request, null);
                    DeviceInterface deviceInterface = MqttManager.getMqttManager().getDevice(DeviceCategory.FRIDGE, ConfigNetWorkControler.isIntegration, ConfigNetWorkControler.statusCommand);
                    // The fridge data command is sent only when the MQTT manager currently holds a
                    // Fridge for the fridge category; otherwise this step is skipped silently.
                    if (deviceInterface instanceof Fridge) {
                        Fridge fridge = (Fridge) MqttManager.getMqttManager().getDevice(DeviceCategory.FRIDGE, ConfigNetWorkControler.isIntegration, ConfigNetWorkControler.statusCommand);
                        Fridge.RequestFridgeDataCmd rfdc = fridge.new RequestFridgeDataCmd(SN);
                        fridge.sendCommand(rfdc);
                    }
                    requestListener.onResponse(response);
                } else {
                    requestListener.onResponse(response);
                }
            }

            @Override
            public void error(VolleyError error) {
                // The listener gets no details, since the VolleyError is not passed on.
                requestListener.onErrorResponse();
            }
        });
    }

}
