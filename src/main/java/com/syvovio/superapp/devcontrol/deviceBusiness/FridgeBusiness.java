/*
 * Bridges a fridge control web page to native services. Each page message is parsed into a
 * WebInvokeNative and dispatched by its action: weather for the located city, device unbinding, or
 * reading, updating and resetting the device's remind settings on the SUPERAPP HTTP service.
 * Results go back through the Cordova CallbackContext. The remind endpoints report failure by
 * calling success with "0", not error. Resetting chains into the remind query, and each successful
 * query overwrites the cached configList.
 */
package com.syvovio.superapp.devcontrol.deviceBusiness;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.binddevice.activity.mqttdevice.DeviceListManager;
import com.syvovio.superapp.devcontrol.bean.Device;
import com.syvovio.superapp.devcontrol.weather.data.WeatherData;
import com.syvovio.superapp.uimanager.WebNativeUtility;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.WeatherUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.AppData;
import com.elvalio.net.bean.Appservice;
import com.elvalio.net.bean.ConfigureInfo;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;
import com.pelmevia.device.UnBindControler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

class FridgeBusiness extends BusinessBase {
    boolean isModify;
    /**
     * service返回错误or成功标志值
     */
    private final String ERRORRESPONSE = "0";
    /**
     * Sent through callbackContext.success when an update is answered with code "1000".
     * ERRORRESPONSE takes the same success path, so the page can tell the outcomes apart only by
     * the string.
     */
    private final String SUCCESSRESPONSE = "1";
    /**
     * 配置确认信息配置
     */
    private final List<ConfigureInfo> configList = new ArrayList<ConfigureInfo>();
    public FridgeBusiness(HmCordovaWebView hmCordovaWebView, BaseActivity activity, Device device) {
        super(hmCordovaWebView, activity, device);
    }
    String TAG = "FridgeBusiness";

    @Override
    public void onWebInit(WebInvokeNative.ACTION action, JSONObject jsObject, ToNativeBridge bridge,
                          CallbackContext callbackContext) {
        Log.d("onWebInit", jsObject.toString());
        // The switch uses the action parsed from jsObject, not the action parameter. JSON that
        // cannot be parsed yields null, and the call ends without answering the callback.
        WebInvokeNative webInvokeNative = JsonUtil.fromJson(jsObject.toString(), WebInvokeNative.class);
        if (webInvokeNative == null)
            return;

        // Only ACTIVITY_GETCITY_WEATHER is acted on at init; every other action returns without
        // touching the callback.
        switch (webInvokeNative.getAction()) {
            case ACTIVITY_GETCITY_WEATHER:
                initLocationAndWeather(callbackContext);
                break;

            default:
                break;
        }
    }

    @Override
    public void onJsonFromWeb(WebInvokeNative.ACTION action, JSONObject jsObject,
                              CallbackContext callbackContext, ToNativeBridge bridge) {
        WebInvokeNative webInvokeNative =
                JsonUtil.fromJson(jsObject.toString(), WebInvokeNative.class);
        if (null == webInvokeNative) {
            return;
        }
        // A message without an action is skipped, so the page gets no answer for it.
        if (webInvokeNative.getAction() != null)
            switch (webInvokeNative.getAction()) {
                case ACTIVITY_DEVICE_UNWRAP:
                    unbindDevice(callbackContext,bridge);
                    break;
                case ACTIVITY_GET_REMIND:
                    getRemind(callbackContext);
                    break;
                case ACTIVITY_SET_REMIND:
                    Log.v(TAG,"配置状态设置");
                    // Each entry from the page contributes only is_send and smt_id. The user's
                    // cid, this device's serial number and its model code are filled in natively.
                    // The list is sent as {"configList": [...]} to sendMsg/updateConfig/v1.
                    RequestWrapper configQwrapper = new RequestWrapper(RequestType.SUPERAPP);
                    configQwrapper.setAction("sendMsg/updateConfig/v1");
                    List<ConfigureInfo> configlist = new ArrayList<>();
                    for (ConfigureInfo config: webInvokeNative.getData()){
                        ConfigureInfo configure = new ConfigureInfo();
                        configure.setCid(UserCenter.getInstance().getUserInfo().getCid());
                        configure.setIs_send(config.getIs_send());
                        configure.setSmt_id(config.getSmt_id());
                        configure.setSn(getSn());
                        configure.setDm_code(getDeviceinfo().getAcmodel());
                        configlist.add(configure);
                    }
                    Map<String,Object> params = new HashMap<>();
                    params.put("configList",configlist);
                    configQwrapper.setData(params);
                    Log.v(TAG,"设置参数"+ JsonUtil.toJson(params));
                    // Code "1000" answers "1". Any other code falls through to onErrorResponse, so
                    // both a server rejection and a network failure answer "0".
                    HttpNetWork.getInstance().requestData(configQwrapper, new RequestListener(){
                        @Override
                        public void onResponse(ResponseWrapper responseInfo) {
                            Appservice svc = responseInfo.getAppservice();
                            if (svc.getCode().equals("1000")) {
                                Log.v(TAG,"配置状态设置成功");
                                callbackContext.success(SUCCESSRESPONSE);
                            }else{
                                onErrorResponse();
                            }
                        }

                        @Override
                        public void onErrorResponse() {
                            Log.v(TAG,"配置状态设置失败");
                            callbackContext.success(ERRORRESPONSE);
                        }
                    });
                    break;
                case ACTIVITY_RESTORE_DEFAULTS:
                    Log.v(TAG,"恢复出厂配置" );
                    RequestWrapper restoreRequest = new RequestWrapper(RequestType.SUPERAPP);
                    // Resets the remind settings for this user and serial number. On code "1000"
                    // it does not answer directly but reruns getRemind, so the same callback
                    // receives the refreshed list instead of "1".
                    restoreRequest.setAction("sendMsg/resetConfig/v1");
                    restoreRequest.setParam("cid",UserCenter.getInstance().getUserInfo().getCid());
                    restoreRequest.setParam("sn",getSn());
                    HttpNetWork.getInstance().requestData(restoreRequest, new RequestListener() {
                        @Override
                        public void onResponse(ResponseWrapper responseInfo) {
                            Appservice svc = responseInfo.getAppservice();
                            if (svc.getCode().equals("1000")) {
                                Log.v(TAG,"恢复出厂配置成功");
                                getRemind( callbackContext);
                            }else{
                                onErrorResponse();
                            }
                        }

                        @Override
                        public void onErrorResponse() {
                            Log.v(TAG,"恢复出厂配置失败");
                            callbackContext.success(ERRORRESPONSE);
                        }
                    });
                    break;
                default:
                    break;
            }
        Log.d("onJsonFromWeb", jsObject.toString());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void refreshData(int why) {
    }


    /**
     * Reads the city already stored in WebNativeUtility.mCity; this method never sets it. A null
     * callback ends silently, and a null or empty city answers an error without any weather
     * request.
     */
    private void initLocationAndWeather(CallbackContext callbackContext) {
        if (callbackContext == null)
            return;
        String currentCity = WebNativeUtility.mCity;
        if (TextUtils.isEmpty(currentCity)) {
            callbackContext.error("定位失败！");
        } else {
            requestWeatherData(currentCity, callbackContext);
        }
    }

    private void requestWeatherData(final String currentCity, final CallbackContext callbackContext) {
        if (currentCity == null) {
            return;
        }
        // The request body is {"cityName": city}. If building it fails, the page gets an error and
        // no request is made.
        JSONObject obj = new JSONObject();
        try {
            obj.put("cityName", currentCity);
        } catch (JSONException e) {
            if (callbackContext != null) {
                callbackContext.error("获取天气失败！");
            }
            return;
        }

        WeatherUtil.getInstance().requestWeather(obj, new Response.Listener<JSONObject>() {
            final String city = currentCity;

            @Override
            public void onResponse(JSONObject response) {
                // A null response ends without any callback. A response lacking a "data" object
                // answers an error.
                if (null != response) {
                    JSONObject content = response.optJSONObject("data");
                    if (content != null) {
                        WeatherData weatherData = new WeatherData();
                        weatherData.setCity(city);
                        weatherData.setCond(content.optString("weather"));
                        weatherData.setHum(content.optString("hum"));
                        weatherData.setTemp(content.optString("realTimeTemp"));
                        weatherData.setWindDirect(content.optString("WD"));
                        // optDouble yields NaN when wind_speed is missing or not numeric, so
                        // windSc becomes "NaN". A value of 3 becomes "3.0".
                        weatherData.setWindSc(Double.valueOf(content.optDouble("wind_speed")).toString());
                        weatherData.setPmValue(content.optString("pm25"));
                        weatherData.setLevel(content.optString("level"));
                        // The bean is serialised and parsed back so the page receives
                        // {"action":"ACTIVITY_GET_WEATHER","data":{...}} as one string. If that
                        // parse fails, the action is still sent, without data.
                        String data = JsonUtil.toJson(weatherData);
                        JSONObject dataObj = new JSONObject();
                        try {
                            dataObj.put("action", "ACTIVITY_GET_WEATHER");
                            dataObj.put("data", new JSONObject(data));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (callbackContext != null) {
                            callbackContext.success(dataObj.toString());
                        }
                    } else {
                        if (callbackContext != null) {
                            callbackContext.error("获取天气失败！");
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null VolleyError leaves the callback unanswered. Otherwise its message, which
                // may be null, is passed to error.
                if (null != error) {
                    String msg = error.getMessage();
                    if (callbackContext != null) {
                        callbackContext.error(msg);
                    }
                }
            }
        });
    }

    /**
     * @Description: 解绑
     */
    private void unbindDevice(CallbackContext callbackContext, ToNativeBridge bridge) {
        // Finds the device by this business's serial number, then looks it up again by its ID to
        // take the model code. devCode stays empty when the ID lookup finds nothing.
        Device device = DeviceListManager.getDeviceBySn(getSn());
        String devCode = "";
        if (DeviceListManager.getDeviceByID(device.getDeviceID()) != null) {
            devCode = DeviceListManager.getDeviceByID(device.getDeviceID()).getAcmodel();
        }

        UnBindControler.getIns().unwrapDevice(
                UserCenter.getInstance().getUserInfo().getCid(), device.getSn(), new RequestListener() {

                    @Override
                    public void onResponse(ResponseWrapper responseInfo) {
                        try {
                            // Either "1000" or "done" counts as success: result code 114 is set
                            // and the hosting activity finishes. Any other code, or a response
                            // whose code cannot be read, shows the unbind-failed toast.
                            if (responseInfo.getJsonObject().getString("code")
                                    .equals("1000") || responseInfo.getJsonObject().getString("code")
                                    .equals("done")) {// done:请求成功
                                getActivity().setResult(114);
                                getActivity().finish();
                            } else {
                                getActivity().showToast(R.string.data_collection_unbind_failed);
                            }
                        } catch (JSONException e) {
                            getActivity().showToast(R.string.data_collection_unbind_failed);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse() {
                        getActivity().showToast("解绑失败");
                    }
                }, devCode);
    }
    private void getRemind(final CallbackContext callbackContext){
        RequestWrapper wrapper = new RequestWrapper(RequestType.SUPERAPP);
        // Queries sendMsg/configList/v1 for this user, device model and serial number. The answer
        // goes to whichever callback was passed, including the one from a reset.
        wrapper.setAction("sendMsg/configList/v1");
        wrapper.setParam("cid", UserCenter.getInstance().getUserInfo().getCid());
        wrapper.setParam("deviceType",getDeviceinfo().getAcmodel());
        wrapper.setParam("sn",getSn());
        Log.v(TAG,"查询参数"+ JsonUtil.toJson(wrapper.getParams()));
        HttpNetWork.getInstance().requestData(wrapper, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper responseInfo) {
                Appservice svc = responseInfo.getAppservice();
                if (svc.getCode().equals("1000")) {
                    Log.v(TAG,"配置状态查询成功");
                    // configList is cleared and rebuilt only on code "1000", so after a failure it
                    // still holds the last successful result. The rebuilt list is sent to the page
                    // as a JSON array.
                    configList.clear();
                    for (AppData data:svc.getDataList()){
                        ConfigureInfo info = new ConfigureInfo(data.getCid(),data.getIs_send(),data.getSmt_code(),data.getSmt_id(),data.getSmt_name());
                        configList.add(info);
                    }
                    Log.v(TAG,"configList: "+JsonUtil.toJson(configList));
                    callbackContext.success(JsonUtil.toJson(configList));
                }else{
                    onErrorResponse();
                }
            }

            @Override
            public void onErrorResponse() {
                Log.v(TAG,"配置状态查询失败");
                callbackContext.success(ERRORRESPONSE);
            }
        });
    }
    }
