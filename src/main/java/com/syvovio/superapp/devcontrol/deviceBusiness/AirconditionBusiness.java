/*
 * Connects the device control web page to native features: weather lookup, city selection, voice
 * commands, audio recording, a password check, fetching the voice list and unbinding the device.
 * The page calls onWebInit and onJsonFromWeb with an action, and most cases answer through the
 * Cordova CallbackContext. City selection answers later: onActivityResult receives request code
 * 100 and pushes JSON into the page with sendJson. Script and URL loads are posted to a static
 * Handler on the main looper, and every constructor replaces that Handler, so the static loaurl
 * only works after at least one instance has been built.
 */
package com.syvovio.superapp.devcontrol.deviceBusiness;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.android.volley.Response;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.binddevice.activity.mqttdevice.DeviceListManager;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.devcontrol.CitySelectActivity;
import com.syvovio.superapp.devcontrol.audio.AudioRecordActivity;
import com.syvovio.superapp.devcontrol.bean.Device;
import com.syvovio.superapp.devcontrol.speech.CommandParser;
import com.syvovio.superapp.devcontrol.weather.data.WeatherData;
import com.syvovio.superapp.uimanager.WebNativeUtility;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.usercenter.LoginInfo;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.AppInfo;
import com.syvovio.superapp.utility.WeatherUtil;
import com.syvovio.superapp.widget.VoiceManagerPopupWindow;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;
import com.pelmevia.device.UnBindControler;

import java.util.Objects;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

class AirconditionBusiness extends BusinessBase {
    /**
     * Shadows the package-visible field of the same name in BusinessBase; the constructor sets
     * both to the same web view.
     */
    private final HmCordovaWebView hmCordovaWebView;
    /**
     * Static, so it is shared by all instances and by loaurl; each new instance overwrites it with
     * a Handler on its activity's main looper.
     */
    private static Handler handler;
    private final BaseActivity mActivity;

    public AirconditionBusiness(HmCordovaWebView hmCordovaWebView, BaseActivity mActivity, Device device) {
        super(hmCordovaWebView, mActivity,  device);
        handler = new Handler(mActivity.getMainLooper());
        this.hmCordovaWebView = hmCordovaWebView;
        this.mActivity = mActivity;
    }

    /**
     * Handles requests made while the page initialises. ACTIVITY_GET_WEATHER answers with the
     * weather of the saved or located city. ACTIVITY_COMPARE_VERSION answers with a string such as
     * {"action":"ACTIVITY_COMPARE_VERSION","android":<version code>}. Other actions get no answer.
     */
    @Override
    public void onWebInit(WebInvokeNative.ACTION action, JSONObject json, ToNativeBridge tb, CallbackContext callbackContext) {
        if(action ==null ||action.equals("")){
            return;
        }
        switch (action) {

            case ACTIVITY_GET_WEATHER:
                initLocationAndWeather(callbackContext);
                break;
            case ACTIVITY_COMPARE_VERSION:
                try {
                    JSONObject res = new JSONObject();
                    res.put("action", "ACTIVITY_COMPARE_VERSION");
                    res.put("android",AppInfo.getVersionCode());
                    callbackContext.success(res.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;
            default:
                break;
        }

    }

    /**
     * Dispatches page requests by action. Cases gated by a permission answer later, from the
     * permission callback. A denial still answers with success, with a prompt to grant the
     * permission placed under voicedata in the request JSON.
     */
    @Override
    public void onJsonFromWeb(WebInvokeNative.ACTION ACTIVITY, JSONObject json, CallbackContext callbackContext, ToNativeBridge tb) {

        switch (ACTIVITY) {
            //跳转城市选择页面
            case ACTIVITY_GET_WEATHER:
                Log.d("THH", "onJsonFromWeb ACTIVITY_GET_WEATHER....");
                // The city page opens with request code 100, which onActivityResult matches.
                // Success is sent at once, and the chosen city reaches the page later as a pushed
                // message rather than through this callback.
                Activity activity = getActivity();
                if (activity != null) {
                    Intent i = new Intent();
                    i.setClass(activity, CitySelectActivity.class);
                    activity.startActivityForResult(i, 100);
                }

                callbackContext.success();
                break;
            case ACTIVITY_VOICE_CONTROL:
                // Recording needs RECORD_AUDIO; when it is granted, voiceControl answers the
                // callback once speech is recognised.
                PermissionUtil.requestPermission(mActivity, Manifest.permission.RECORD_AUDIO, true, (granted,result) -> {
                    if (granted) {
                        voiceControl(json, callbackContext);
                    } else {
                        JsonUtil.put(json, "voicedata", "请先开启录音权限");
                        callbackContext.success(json);
                    }
                });
                break;
            case ACTIVITY_DEVICE_UNWRAP:
                unbindDevice(callbackContext,tb);
                break;
            case ACTIVITY_GET_VOICELIST:
                getVoiceList(callbackContext,tb);
                break;
            case ACTIVITY_AUDIO_RECORDER:

                Activity ac =getActivity();
                // With no activity, nothing is started and the callback is not answered.
                if(ac!=null){
                    // Storage permission is asked first, then recording. From API level R onwards
                    // the storage result is ignored and the flow always continues to the recording
                    // request. Below R, a storage denial ends the flow with a storage prompt under
                    // voicedata.
                    PermissionUtil.requestPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Build.VERSION.SDK_INT < Build.VERSION_CODES.R, (granted, result) -> {
                        if (granted || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            PermissionUtil.requestPermission(mActivity, Manifest.permission.RECORD_AUDIO, true, (isGranted, r) -> {
                                if (isGranted) {
                                    // On success the callback is not answered here; the request
                                    // JSON is handed to AudioRecordActivity as the jsonStr extra.
                                    Intent i = new Intent();
                                    i.setClass(ac, AudioRecordActivity.class);
                                    i.putExtra("jsonStr", json.toString());
                                    ac.startActivity(i);
                                } else {
                                    JsonUtil.put(json, "voicedata", "请先开启录音权限");
                                    callbackContext.success(json);
                                }

                            });

                        } else {
                            JsonUtil.put(json, "voicedata", "请先开启存储权限");
                            callbackContext.success(json);
                        }
                    });

                }
                break;
            case SAFE_PASSWORD_CHECKOUT:
                // Compares the password sent by the page with the one in the saved login info and
                // replies {"result":true} or {"result":false}. If the request has no password key,
                // getString throws, the exception is only printed, and the callback is not
                // answered.
                LoginInfo loginfo = LoginInfo.getFromSp(getActivity());
                try {
                    String pwd = json.getString("password");
                    JSONObject msg = new JSONObject();
                    msg.put("result", Objects.equals(loginfo.getPassword(), pwd));

                    callbackContext.success(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }

    }

    /**
     * Sends a VOICE_LIST request with action /airconlist. The reply uses the envelope the page
     * expects: functionName getAirController, action ACTIVITY_GET_VOICELIST, the device name and
     * serial, and data. The error path sends the same envelope with data set to an empty string,
     * so the page gets a success call in both cases.
     */
    private void getVoiceList(CallbackContext callbackContext,ToNativeBridge tb) {
        RequestWrapper wrapper = new RequestWrapper(RequestType.VOICE_LIST);
        wrapper.setAction("/airconlist");
        HttpNetWork.getInstance().requestData(wrapper, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper wrapper) {
                JSONObject jtc= new JSONObject();
                Device device = DeviceListManager.getDeviceBySn(getSn());
                try {
                    jtc.put("functionName","getAirController"); //答复的名字跟原请求名称一致   后面直接填写对应结构体下action
                    jtc.put("action","ACTIVITY_GET_VOICELIST"); //答复的名字跟原请求名称一致   后面直接填写对应结构体下action
                    // If the serial is not known to DeviceListManager, name falls back to an empty
                    // string and sn falls back to this instance's own serial.
                    jtc.put("name", device == null ? "" : device.getmName());
                    jtc.put("sn", device == null ? getSn() : device.getSn());
                    jtc.put("data", wrapper.getJsons());
                    callbackContext.success(jtc);
                } catch (JSONException e) {
                    onErrorResponse();
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse() {
                JSONObject jtc= new JSONObject();
                Device device = DeviceListManager.getDeviceBySn(getSn());
                try {
                    jtc.put("functionName","getAirController"); //答复的名字跟原请求名称一致   后面直接填写对应结构体下action
                    jtc.put("action","ACTIVITY_GET_VOICELIST"); //答复的名字跟原请求名称一致   后面直接填写对应结构体下action
                    jtc.put("name", device == null ? "" : device.getmName());
                    jtc.put("sn", device == null ? getSn() : device.getSn());
                    jtc.put("data", "");
                    callbackContext.success(jtc);
                } catch (JSONException e) {
                    onErrorResponse();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The base implementation destroys the web view, so the super call has to stay.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Shows the voice popup. For each recognition result, CommandParser maps the spoken text to a
     * command using the file accommands.txt. The command is stored under voicedata in the request
     * JSON, and that same object is returned as success.
     */
    private void voiceControl(JSONObject json, CallbackContext callbackContext) {
        final CommandParser parser = new CommandParser();
        VoiceManagerPopupWindow mVoiceWindow = new VoiceManagerPopupWindow( getActivity(), result -> {
            final String command = parser.getCommand(getActivity(), "accommands.txt", result);
            try {
                Log.v("AirconditionBusiness LH", "result:" + result + "------command:" + command);
                json.put("voicedata", command);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.success(json);

        });

        // Window operations must run on the UI thread. The popup is centred over the activity's
        // home_root view, which must exist in its layout.
        getActivity().runOnUiThread(()->{
            mVoiceWindow.showAtLocation(getActivity().<View>findViewById(R.id.home_root), Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
            mVoiceWindow.startVoice(R.string.speech_tips);
        });
    }

    /**
     * Loads a URL into the given web view on the main looper through the static handler. Every
     * literal backslash-n pair is removed first; these are the two characters, not real line
     * breaks, so a\nb written with a real backslash becomes ab. A null url is only logged.
     */
    protected static void loaurl(HmCordovaWebView hmCordovaWebView,final String url) {
        if (url != null) {
            handler.post(() -> {
                String U=url.replace("\\n","");
                hmCordovaWebView.loadUrl(U);
            });

        } else {
            Log.v("JSON解析", "JSON为空");
        }

    }

    /**
     * Does nothing for this business.
     */
    @Override
    public void refreshData(int action) {

    }


    @Override
    public void onActivityResult(int requestcode, int resultCode, Intent intent) {
        // Matches the request code used when CitySelectActivity is opened in onJsonFromWeb.
        if (requestcode == 100) {//选择城市页面返回
            Log.d("THH", "AirconditionBusiness onActivityResult REQUEST_CITY...");
            if (resultCode == Activity.RESULT_OK) {
                // Only the city from the RETURN_CITY extra is set on the WeatherData; it is sent
                // under data with action ACTIVITY_GET_WEATHER.
                String city = intent.getStringExtra("RETURN_CITY");
                WeatherData weatherData = new WeatherData();
                weatherData.setCity(city);
                String jstr = JsonUtil.toJson(weatherData);
                JSONObject res = new JSONObject();
                try {
                    res.put("action", "ACTIVITY_GET_WEATHER");
                    res.put("data", new JSONObject(jstr));
                    Log.d("info", " weather json " + res);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (hmCordovaWebView != null) {
                    sendJson(hmCordovaWebView, res.toString());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                JSONObject res = new JSONObject();
                try {
                    res.put("action", "ACTIVITY_GET_WEATHER");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (hmCordovaWebView != null) {
                    sendJson(hmCordovaWebView, res.toString());
                }
            }
        }
    }

    /**
     * Pushes a message into the page by running DataTransport.onJSONfromNative. Literal
     * backslash-n pairs are removed first, then JSONObject.quote escapes quotes and backslashes so
     * the text stays one string argument. For example, {"a":1} becomes
     * javascript:DataTransport.onJSONfromNative("{\"a\":1}"), loaded on the handler's looper.
     */
    protected void sendJson(HmCordovaWebView hmCordovaWebView,String data) {
        if (hmCordovaWebView != null) {
            final String value = JSONObject.quote(data.replace("\\n", ""));
            handler.post(() -> hmCordovaWebView.loadUrl("javascript:DataTransport.onJSONfromNative(" + value + ")"));
        }
    }



    /**
     * Unbinds this device for the logged-in user's cid. It passes the acmodel of the device found
     * by its ID, or an empty string if none is found. A server code of 1000 or done counts as
     * success and finishes the activity with result code 114. Any other code, a missing code or a
     * network error shows an unbind-failed toast.
     */
    private void unbindDevice(CallbackContext callbackContext,ToNativeBridge tb) {
        Device device = DeviceListManager.getDeviceBySn(getSn());
        String acmodel ="";
        if(DeviceListManager.getDeviceByID(device.getDeviceID())!=null){
            acmodel = DeviceListManager.getDeviceByID(device.getDeviceID()).getAcmodel();
        }

        UnBindControler.getIns().unwrapDevice(UserCenter.getInstance().getUserInfo().getCid(), device.getSn(), new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper wrapper) {
                try {
                    if (!wrapper.getJsonObject().getString("code").equals("1000") && !wrapper.getJsonObject().getString("code").equals("done")) {
                        getActivity().showToast(R.string.data_collection_unbind_failed);
                    } else {
                        getActivity().setResult(114);
                        getActivity().finish();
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
        }, acmodel);
    }

    /**
     * Picks the city for the weather request. It uses the SELECTED_CITY value in the SHARED_PRE
     * preferences if that value is non-empty, otherwise WebNativeUtility.mCity. When both are
     * empty the callback gets an error. Without a callback nothing is requested.
     */
    private void initLocationAndWeather(CallbackContext callbackCon) {
        if (callbackCon == null)
            return;
        SharedPreferences shares = activity.getSharedPreferences("SHARED_PRE", Context.MODE_PRIVATE);
        String currentCity = shares.getString("SELECTED_CITY", null);
        if (currentCity != null && !currentCity.equals("")) {
            //已选择城市，请求该城市天气
            requestWeatherData(currentCity, callbackCon);
        } else {
            currentCity = WebNativeUtility.mCity;
            if (TextUtils.isEmpty(currentCity)) {
                callbackCon.error("定位失败！");
            } else {
                requestWeatherData(currentCity, callbackCon);
            }
        }
    }

    /**
     * Requests weather for the city and copies fields of the response's data object into a
     * WeatherData. The answer is the string {"action":"ACTIVITY_GET_WEATHER","data":{...}}. A
     * response without data, or a request error, answers with an error. A null response or a null
     * error leaves the callback unanswered.
     */
    private void requestWeatherData(final String currentCity, final CallbackContext callbackContext) {
        if (currentCity != null) {
            JSONObject req = new JSONObject();
            try {
                req.put("cityName", currentCity);
            } catch (JSONException e2) {
                if (callbackContext != null) {
                    callbackContext.error("获取天气失败！");
                }
                return;
            }
            WeatherUtil.getInstance().requestWeather(req, new Response.Listener<JSONObject>() {
                final String city = currentCity;

                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        JSONObject jd = response.optJSONObject("data");
                        if (jd != null) {
                            WeatherData wd = new WeatherData();
                            wd.setCity(city);
                            wd.setCond(jd.optString("weather"));
                            wd.setHum(jd.optString("hum"));
                            wd.setTemp(jd.optString("realTimeTemp"));
                            wd.setWindDirect(jd.optString("WD"));
                            // optDouble gives NaN when wind_speed is missing or not numeric, so
                            // the page then receives "NaN"; a value of 3 becomes "3.0".
                            wd.setWindSc(Double.valueOf(jd.optDouble("wind_speed")).toString());
                            wd.setPmValue(jd.optString("pm25"));

                            String jstr = JsonUtil.toJson(wd);
                            JSONObject res = new JSONObject();
                            try {
                                res.put("action", "ACTIVITY_GET_WEATHER");
                                res.put("data", new JSONObject(jstr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Without a callback, the result is pushed into the page through the
                            // base sendJson instead.
                            if (callbackContext != null) {
                                callbackContext.success(res.toString());
                            } else {
                                sendJson(res.toString());
                            }
                        } else {
                            if (callbackContext != null) {
                                callbackContext.error("获取天气失败！");
                            }
                        }
                    }
                }
            }, error -> {
                if (error != null) {
                    String errMsg = error.getMessage();
                    if (callbackContext != null) {
                        callbackContext.error(errMsg);
                    }

                }
            });
        }
    }





}
