/*
 * Serves a smart socket web page, dispatching by action to voice control, device unbinding, city
 * selection for weather, and infrared code lookup. Voice control and infrared lookup answer
 * through the Cordova callback by returning the page's own JSON object with fields added. City
 * selection is asynchronous: the callback is answered at once, and the chosen city arrives later
 * in onActivityResult, which pushes it to the page through sendJson. Script pushes run on a static
 * handler that each constructor rebinds to its activity's main looper.
 */
package com.syvovio.superapp.devcontrol.deviceBusiness;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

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
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.widget.VoiceManagerPopupWindow;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.ResponseWrapper;
import com.pelmevia.device.UnBindControler;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartSocketBusiness extends BusinessBase  {

    private final HmCordovaWebView hmCordovaWebView;
    private static Handler handler;
    public SmartSocketBusiness(HmCordovaWebView hmCordovaWebView, BaseActivity activity, Device device) {
        super(hmCordovaWebView,activity,device);
        handler = new Handler(activity.getMainLooper());
        this.hmCordovaWebView = hmCordovaWebView;
        // infra is built here so it exists before any ACTIVITY_INFRA_SOCKET message is handled.
        infra = new SocketInfraRed(activity);
    }

    @Override
    public void onWebInit(WebInvokeNative.ACTION action, JSONObject jsObject, ToNativeBridge bridge,
                          CallbackContext callbackContext) {

    }

    @Override
    public void onJsonFromWeb(WebInvokeNative.ACTION action, JSONObject jsObject, CallbackContext callbackContext, ToNativeBridge bridge){
        switch (action) {
            case ACTIVITY_VOICE_CONTROL:
                voiceControl(jsObject,callbackContext);
                break;
            case ACTIVITY_DEVICE_UNWRAP:
                unbindDevice(callbackContext,bridge);
                break;
            case ACTIVITY_GET_WEATHER:
                Log.d("THH","onJsonFromWeb ACTIVITY_GET_WEATHER....");
                Activity act = getActivity();
                if(act != null) {
                    Intent intent = new Intent();
                    intent.setClass(act, CitySelectActivity.class);
                    // Request code 100 is matched again in onActivityResult. success() is sent
                    // right away with no payload, so the page learns the city only from the
                    // message pushed later.
                    act.startActivityForResult(intent, 100);
                }
                callbackContext.success();
                break;

            case ACTIVITY_INFRA_SOCKET:
                try {
                    // A missing matchCode throws JSONException, which is only logged, leaving the
                    // callback unanswered. Otherwise the same jsObject comes back with isError,
                    // plus infraCode when the lookup found one.
                    String matchCode = jsObject.getString("matchCode");
                    String infraCode = infra.getInfraCode(matchCode);
                    if (infraCode == null) {
                        jsObject.put("isError", true);
                    } else {
                        jsObject.put("isError", false);
                        jsObject.put("infraCode", infraCode);
                    }

                    callbackContext.success(jsObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void refreshData(int why) {

    }

    private  void voiceControl(final JSONObject data,final CallbackContext callbackContext){
        final CommandParser commandParser = new CommandParser();
        // The popup's listener maps the recognised result through CommandParser using the command
        // file accommands.txt. It stores the mapped command under voicedata on the page's request
        // object and answers with that object.
        final VoiceManagerPopupWindow voiceWindow =new VoiceManagerPopupWindow(getActivity(), jsonResult -> {
            String result= commandParser.getCommand(getActivity(),"accommands.txt",jsonResult);
            try {
                Log.v("AirconditionBusiness LH","result:"+jsonResult+"------command:"+result);
                data.put("voicedata",result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.success(data);
        });
        // Showing the popup and starting recognition are posted to the UI thread. The home_root
        // view serves as the anchor for placement.
        getActivity().runOnUiThread(() -> {
            //显示在某个View的正中间。
            voiceWindow.showAtLocation(getActivity().<View>findViewById(R.id.home_root), Gravity.CENTER,0,0);
            voiceWindow.startVoice(R.string.speech_tips);
        });
    }

    /**
     * 当Activity有返回值结果回调执行
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 返回城市
        if (requestCode == 100) {
            Log.d("THH", "AirconditionBusiness onActivityResult REQUEST_CITY...");
            // RESULT_OK sends a weather message whose data holds only the chosen city.
            // RESULT_CANCELED sends the action with no data field. Any other result code sends
            // nothing.
            if (resultCode == Activity.RESULT_OK) {
                String city = data.getStringExtra("RETURN_CITY");
                WeatherData weatherData = new WeatherData();
                weatherData.setCity(city);
                String jsonweatherData = JsonUtil.toJson(weatherData);
                JSONObject object = new JSONObject();
                try {
                    object.put("action", "ACTIVITY_GET_WEATHER");
                    object.put("data", new JSONObject(jsonweatherData));
                    Log.d("info", " weather json " + object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (hmCordovaWebView != null)
                    sendJson(hmCordovaWebView,object.toString());
            } else if (resultCode == Activity.RESULT_CANCELED){
                JSONObject object = new JSONObject();
                try {
                    object.put("action", "ACTIVITY_GET_WEATHER");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (hmCordovaWebView != null)
                    sendJson(hmCordovaWebView,object.toString());
            }
        }
    }

    protected void sendJson(HmCordovaWebView hmCordovaWebView, final String jsOnJson) {
        if (hmCordovaWebView != null) {
            // JSONObject.quote turns the JSON into a single JavaScript string literal. For
            // example, {"a":1} becomes "{\"a\":1}" inside the onJSONfromNative call.
            SmartSocketBusiness.loaurl(hmCordovaWebView, "javascript:DataTransport.onJSONfromNative(" + JSONObject.quote(jsOnJson) + ")");
        }
    }

    protected static void loaurl(final HmCordovaWebView webView, final String string) {
        if (string != null) {
            // The script is loaded through the handler's main looper, so sendJson can be called
            // from any thread.
            handler.post(() -> {
                String loadurl = string.replace("\\n","");
                webView.loadUrl(loadurl);
            });
        } else {
            Log.v("JSON解析","JSON为空");
        }
    }

    SocketInfraRed infra;
    /**
     * @Description: 解绑
     */
    private void unbindDevice(CallbackContext callbackContext, ToNativeBridge bridge) {
        // Same unbind flow as the fridge: the model code comes from a second lookup by device ID.
        // A code of "1000" or "done" sets result 114 and finishes the activity; anything else
        // shows a failure toast.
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

}
