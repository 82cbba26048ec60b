/*
 * Bridges an air-cleaner web page running in a Cordova web view to native Android features:
 * weather lookup, city selection, voice commands, the voice command list, device unbinding and
 * opening links in an external browser. Requests from the page arrive in onWebInit and
 * onJsonFromWeb, which dispatch on the action and answer either directly through the Cordova
 * callback or later by injecting JavaScript into the web view. City selection is asynchronous:
 * onJsonFromWeb starts the picker with request code 100, and onActivityResult later pushes the
 * chosen city to the page through sendJson. Every script injection is posted to a static
 * main-thread handler created in the constructor.
 */
package com.syvovio.superapp.devcontrol.deviceBusiness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.binddevice.activity.mqttdevice.DeviceListManager;
import com.syvovio.superapp.devcontrol.CitySelectActivity;
import com.syvovio.superapp.devcontrol.bean.Device;
import com.syvovio.superapp.devcontrol.speech.CommandParser;
import com.syvovio.superapp.devcontrol.weather.data.WeatherData;
import com.syvovio.superapp.uimanager.WebNativeUtility;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.WeatherUtil;
import com.syvovio.superapp.widget.VoiceManagerPopupWindow;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;
import com.pelmevia.device.UnBindControler;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AirCleanerBusiness extends BusinessBase {
    /**
     * Kept so that onActivityResult can push results back to the page; both push paths skip
     * sending when it is null.
     */
    private final HmCordovaWebView hmCordovaWebView;
    /**
     * Static and shared by every instance; each constructor call replaces it, and loaurl posts to
     * whichever handler was created last.
     */
    private static Handler handler;

    public AirCleanerBusiness(HmCordovaWebView hmCordovaWebView, BaseActivity activity, Device device) {
        super(hmCordovaWebView, activity, device);
        // Bound to the activity's main looper so that scripts posted by loaurl call loadUrl on the
        // UI thread.
        handler = new Handler(activity.getMainLooper());
        this.hmCordovaWebView = hmCordovaWebView;
    }

    @Override
    public void refreshData(int malfunctionCode) {

    }

    @Override
    public void onWebInit(WebInvokeNative.ACTION action, JSONObject json, ToNativeBridge toNativeBridge, CallbackContext callbackContext) {
        if (action != null && !action.equals("")) {
            switch (action) {
                // Fetches weather for the remembered or located city and answers through the given
                // callback, with no picker shown.
                case ACTIVITY_GET_WEATHER:
                    initLocationAndWeather(callbackContext);
                    break;
            }
        }
    }

    public void openURLByBrowser(String URL) {
        if (URL == null) {
            return;
        }
        Uri uri = Uri.parse(URL);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            Log.w("AirCleanerBusiness", "unsupported url scheme: " + scheme);
            return;
        }
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // The browsable category limits the intent to activities that accept links coming from a
        // browser context.
        it.addCategory(Intent.CATEGORY_BROWSABLE);
        getActivity().startActivity(it);
    }

    @Override
    public void onJsonFromWeb(WebInvokeNative.ACTION action, JSONObject json, CallbackContext callbackContext, ToNativeBridge toNativeBridge) {
        switch (action) {
            // Opens the city picker and answers success immediately; the chosen city reaches the
            // page later through onActivityResult and sendJson, not through this callback.
            case ACTIVITY_GET_WEATHER:
                Log.d("THH", "onJsonFromWeb ACTIVITY_GET_WEATHER....");
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent();
                    intent.setClass(activity, CitySelectActivity.class);
                    // Request code 100 must match the check in onActivityResult, or the selection
                    // is ignored.
                    activity.startActivityForResult(intent, 100);
                }
                callbackContext.success();
                break;
            case ACTIVITY_VOICE_CONTROL:
                voiceControl(json, callbackContext);
                break;
            case ACTIVITY_DEVICE_UNWRAP:
                unbindDevice(callbackContext, toNativeBridge);
                break;
            case ACTIVITY_MATERIAL_PURCHASE:
                // A fixed http address, so it passes the scheme check in openURLByBrowser; success
                // is reported whether or not a browser starts.
                openURLByBrowser("http://shop.example/vshop/index?_tt=2&channel=menu%5E%23%5E6YCb5ZWG5Z+O");
                callbackContext.success();
                break;
            case ACTIVITY_GET_VOICELIST:
                getVoiceList(callbackContext, toNativeBridge);
                break;
            case ACTIVITY_START_BROWSER:
                try {
                    // If "URL" is missing, the JSONException is only logged and the callback is
                    // never completed; a present URL with an unsupported scheme still reports
                    // success.
                    String URL = json.getString("URL");
                    openURLByBrowser(URL);
                    callbackContext.success();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Shows a voice popup and, once speech is recognized, maps the recognized text to a command
     * using the "accommands.txt" table and returns it to the page.
     */
    private void voiceControl(JSONObject json, CallbackContext callbackContext) {
        final CommandParser commmandParser = new CommandParser();
        final JSONObject jsonObject = json;
        final CallbackContext callback = callbackContext;
        final VoiceManagerPopupWindow vm = new VoiceManagerPopupWindow(getActivity(), new VoiceManagerPopupWindow.OnVoiceResultListener() {
            @Override
            public void onVoiceResult(String result) {
                String command = commmandParser.getCommand(getActivity(), "accommands.txt", result);
                try {
                    Log.v("AirconditionBusiness LH", "result:" + result + "------command:" + command);
                    // Writes the command into the JSON object that the page sent, so the page gets
                    // its own request back with an added "voicedata" field.
                    jsonObject.put("voicedata", command);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.success(jsonObject);
            }
        });
        // The popup is created on the calling thread but shown on the UI thread, centered over the
        // home_root view.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vm.showAtLocation(getActivity().<View>findViewById(R.id.home_root), Gravity.CENTER, 0, 0);
                vm.startVoice(R.string.speech_tips);
            }
        });
    }

    /**
     * Requests the voice list for "/cleanerlist" and always answers with success: on a network
     * error the same payload is sent with an empty "data" string, so the page has to check "data"
     * to tell a failure from a real list.
     */
    private void getVoiceList(final CallbackContext callbackContext, final ToNativeBridge toNativeBridge) {
        RequestWrapper req = new RequestWrapper(RequestType.VOICE_LIST);
        req.setAction("/cleanerlist");
        HttpNetWork.getInstance().requestData(req, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper response) {
                JSONObject jsonObject = new JSONObject();
                // The device is looked up again by serial at response time; if it has been removed
                // from the list, an empty name and the stored serial are sent instead.
                Device newDevice = DeviceListManager.getDeviceBySn(getSn());
                try {
                    jsonObject.put("functionName", "getAirController");
                    jsonObject.put("action", "ACTIVITY_GET_VOICELIST");
                    jsonObject.put("name", newDevice == null ? "" : newDevice.getmName());
                    jsonObject.put("sn", newDevice == null ? getSn() : newDevice.getSn());
                    jsonObject.put("data", response.getJsons());
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    // Falls back to the error payload, which uses the same keys, so the page still
                    // gets an answer when building the success payload fails.
                    onErrorResponse();
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse() {
                JSONObject jsonObject = new JSONObject();
                Device newDevice = DeviceListManager.getDeviceBySn(getSn());
                try {
                    jsonObject.put("functionName", "getAirController");
                    jsonObject.put("action", "ACTIVITY_GET_VOICELIST");
                    jsonObject.put("name", newDevice == null ? "" : newDevice.getmName());
                    jsonObject.put("sn", newDevice == null ? getSn() : newDevice.getSn());
                    jsonObject.put("data", "");
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    onErrorResponse();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only handles the city picker started from onJsonFromWeb; other request codes are
        // ignored.
        if (reqCode == 100) {
            Log.d("THH", "AirconditionBusiness onActivityResult REQUEST_CITY...");
            if (resultCode == Activity.RESULT_OK) {
                // Only the city name is filled in; the remaining WeatherData fields stay at their
                // defaults in the JSON sent to the page.
                String city = data.getStringExtra("RETURN_CITY");
                WeatherData weatherData = new WeatherData();
                weatherData.setCity(city);
                String weatherDataJson = JsonUtil.toJson(weatherData);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "ACTIVITY_GET_WEATHER");
                    jsonObject.put("data", new JSONObject(weatherDataJson));
                    Log.d("info", " weather json " + jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (hmCordovaWebView != null) {

                    sendJson(hmCordovaWebView, jsonObject.toString());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", "ACTIVITY_GET_WEATHER");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (hmCordovaWebView != null) {

                    sendJson(hmCordovaWebView, jsonObject.toString());
                }
            }
        }
    }

    /**
     * 通过JS回调将json从native层发送至web层
     */
    protected void sendJson(HmCordovaWebView webView, String json) {
        if (webView != null) {
            // 转义引号和反斜杠，避免破坏JS字符串字面量
            String jsonFunStr = "javascript:DataTransport.onJSONfromNative(" + JSONObject.quote(json) + ")";
            loaurl(webView, jsonFunStr);
        }
    }

    protected static void loaurl(final HmCordovaWebView webView, final String script) {
        if (script != null) {
            // Posting goes through the static handler, so this has to run after at least one
            // instance has been constructed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Removes two-character backslash-n sequences, such as newlines that quote has
                    // escaped, before the script is loaded; actual newline characters are left as
                    // they are.
                    String realJS = script.replace("\\n", "");
                    webView.loadUrl(realJS);
                }
            });
        } else {
            Log.v("JSON解析", "JSON为空");
        }
    }

    /**
     * 根据city信息，从网络中获取天气数据
     */
    private void initLocationAndWeather(CallbackContext callbackContext) {
        if (callbackContext == null)
            return;
        // A city saved in the "SELECTED_CITY" preference takes priority; the located city in
        // WebNativeUtility.mCity is used only when no city is saved or the saved value is empty.
        SharedPreferences sp = activity.getSharedPreferences("SHARED_PRE", Context.MODE_PRIVATE);
        String currentCity = sp.getString("SELECTED_CITY", null);
        if (currentCity == null || currentCity.equals("")) {
            currentCity = WebNativeUtility.mCity;
            if (TextUtils.isEmpty(currentCity))//表示定位失败
                callbackContext.error("定位失败！");
            else
                requestWeatherData(currentCity, callbackContext);
        } else {
            requestWeatherData(currentCity, callbackContext);
        }
    }

    /**
     * Queries the weather service with {"cityName": city} and maps the fields of the response's
     * "data" object into a WeatherData, which is sent back as {"action": "ACTIVITY_GET_WEATHER",
     * "data": {...}}.
     */
    private void requestWeatherData(final String currentCity, final CallbackContext callbackContext) {
        if (currentCity != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cityName", currentCity);
            } catch (JSONException e) {
                if (callbackContext != null)
                    callbackContext.error("获取天气失败！");
                return;
            }
            WeatherUtil.getInstance().requestWeather(jsonObject, new Response.Listener<JSONObject>() {
                // Captures the requested city, so the reply carries the name that was asked for,
                // not one taken from the response.
                final String city = currentCity;

                @Override
                public void onResponse(JSONObject response) {
                    // When the response itself is null, neither success nor error is sent, so the
                    // page gets no answer.
                    if (response != null) {
                        JSONObject result = response.optJSONObject("data");
                        if (result != null) {
                            WeatherData weatherData = new WeatherData();
                            weatherData.setCity(city);  // 添加城市名
                            weatherData.setCond(result.optString("weather"));  // 天气
                            weatherData.setHum(result.optString("hum"));       // 湿度
                            weatherData.setTemp(result.optString("realTimeTemp"));  // 实时温度
                            weatherData.setWindDirect(result.optString("WD"));      // 风向
                            // optDouble yields NaN when "wind_speed" is missing, so the field
                            // becomes "NaN"; a value of 3 becomes "3.0".
                            weatherData.setWindSc(Double.valueOf(result.optDouble("wind_speed")).toString());    // 风级
                            weatherData.setPmValue(result.optString("pm25"));      // PM值
                            String weatherDataJson = JsonUtil.toJson(weatherData);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("action", "ACTIVITY_GET_WEATHER");
                                jsonObject.put("data", new JSONObject(weatherDataJson));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // This caller always passes a callback, since initLocationAndWeather
                            // returns early on null; the sendJson branch covers other callers.
                            if (callbackContext != null) {
                                callbackContext.success(jsonObject.toString());
                            } else {
                                sendJson(jsonObject.toString());
                            }
                        } else {
                            if (callbackContext != null)
                                callbackContext.error("获取天气失败！");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error is forwarded only when it is non-null, and its message may itself
                    // be null.
                    if (error != null) {
                        String msg = error.getMessage();
                        if (callbackContext != null) {
                            callbackContext.error(msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * 解绑操作
     */
    private void unbindDevice(final CallbackContext callbackContext, final ToNativeBridge toNativeBridge) {
        // Looks the device up again by serial, then finds the model by device ID; the model is ""
        // when no entry matches that ID.
        Device newDevice = DeviceListManager.getDeviceBySn(getSn());
        String acModel = DeviceListManager.getDeviceByID(newDevice.getDeviceID()) == null ? "" : DeviceListManager.getDeviceByID(newDevice.getDeviceID()).getAcmodel();
        UnBindControler.getIns().unwrapDevice(UserCenter.getInstance().getUserInfo().getCid(), newDevice.getSn(), new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper response) {
                try {

                    // The server reports success with the code "1000" or "done"; any other code,
                    // or a missing "code" field, shows the unbind-failed toast.
                    if (response.getJsonObject().getString("code").equals("1000") || response.getJsonObject().getString("code").equals("done")) {//表示解绑成功
                        // Result code 114 tells the calling activity that the device was unbound
                        // before this screen closes.
                        getActivity().setResult(114);
                        getActivity().finish();
                    } else {//表示解绑失败
                        getActivity().showToast(R.string.data_collection_unbind_failed);
                    }

                } catch (JSONException e) {
                    getActivity().showToast(R.string.data_collection_unbind_failed);
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse() {
                // A network failure shows a hard-coded message instead of the string resource used
                // for the other failure cases.
                getActivity().showToast("解绑失败");
            }
        }, acModel);

    }
}
