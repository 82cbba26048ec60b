/*
 * Maps the wrapper's request type to a base address and a concrete Volley request, and for most
 * types appends the action name, often with a signed query string. getRequest picks the address
 * and the request class. The signed cases build their JSON body first, pass it to getAppUrl or
 * getAppUrlDeviceNew, and hand the finished address to the request class. Both signing helpers
 * combine the fixed token with the shared server time from SuppServiceTime, and each waits one
 * second first if that time is not yet initialised.
 */
package com.elvalio.net.request;

import cn.syvovio.utils.digest.SignUtil;

import com.android.volley.Request;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.utility.SuppServiceTime;

import org.json.JSONObject;

public class RequestFactory {
    /**
     * Fixed token sent in every signed query string and also included in the text that each
     * signature covers.
     */
    private static final String TOKEN = "YOUR_APP_TOKEN";

    /**
     * Returns null for any request type the switch does not handle. UserCenterRequest is returned
     * as the request itself, while the other classes are constructed and then asked for their
     * request through getRequest.
     */
    public static Request<?> getRequest(RequestWrapper wrapper, RequestListener result) {
        Request<?> request = null;
        String url = "https://app-server.example/security/saserver/api/";
        switch (wrapper.getRequestType()) {
            case APP_SERVER:
            case SUPERAPP:
                // Only this action on the two app-server types swaps in a different base address;
                // every other action keeps the default address set above.
                if("ui/latestDeviceUi".equals(wrapper.getAction())){
                    url="https://app-server.example//saserver/api/";
                }
                request = getSuppRequest(wrapper, result, url);
                break;
            case GATEWAY_SERVER:
                url = "https://gateway-server.example/gateway/install/api/";
                request = getSuppRequest(wrapper, result, url);
                break;

            case VOICE_LIST:
                url = "http://203.0.113.10:8082/CHVoiceController";
                url += wrapper.getAction();
                request = new VoiceCustomRequest(url, wrapper, result).getRequest();
                break;
            case DEVICE:
                url = "https://device-server.example/chiqicebox/api/";
                url += wrapper.getAction();
                request = new DeviceRequest(url, wrapper, result).getRequest();
                break;
            case DEVICE_AC:
                url = "https://device-server.example/hookservice/api/";
                url += wrapper.getAction();
                request = new DeviceRequest(url, wrapper, result).getRequest();
                break;
            case DEVICE_WATERPURIFIER:
                url = "https://device-server.example/waterclean/";
                url += wrapper.getAction();
                request = new DeviceWaterPurifierRequest(url, wrapper, result).getRequest();
                break;
            case DEVICE_HEATER:
                url = "https://device-server.example/water/";
                url += wrapper.getAction();
                request = new DeviceWaterPurifierRequest(url, wrapper, result).getRequest();
                break;
            case DEVICE_SMARTCOOKER:
                url = "https://device-server.example/ventservice/";
                url += wrapper.getAction();
                request = new DeviceSmartCookerRequest(url, wrapper, result).getRequest();
                break;
            case DEVICE_ALL:
                // The JSON body is built here only to compute the signature; the signed action is
                // appended to the default app-server address.
                String actionUrl = getAppUrl(DeviceListALLRequest.getPostJson(wrapper).toString(), wrapper.getAction());
                url += actionUrl;
                request = new DeviceListALLRequest(url, wrapper, result).getRequest();
                break;
            case DEVICE_SEC:
                actionUrl = getAppUrlDeviceNew(DeviceSecretRequest.getPostJson(wrapper), wrapper.getAction());
                // Unlike the neighbouring signed cases, this replaces the address instead of
                // appending to the default base.
                url = "https://env-server.example:8080/saserver/api/";
                url += actionUrl;
                request = new DeviceSecretRequest(url, wrapper, result).getRequest();
                break;
            case BIND_DEVICE_NEW:
                actionUrl = getAppUrlDeviceNew(AllDeviceBindRequest.getPostJson(wrapper), wrapper.getAction());
                url += actionUrl;
                request = new AllDeviceBindRequest(url, wrapper, result).getRequest();
                break;
            case DEVICE_SHARE:
                actionUrl = getAppUrlDeviceNew(DeviceShareRequest.getPostJson(wrapper), wrapper.getAction());
                url += actionUrl;
                request = new DeviceShareRequest(url, wrapper, result).getRequest();
                break;
            case DEVICE_UNBIND_NEW:
                actionUrl = getAppUrlDeviceNew(AllDeviceUnbindRequest.getPostJson(wrapper), wrapper.getAction());
                url += actionUrl;
                request = new AllDeviceUnbindRequest(url, wrapper, result).getRequest();
                break;
            case GET_USER_TOKEN:
                url = "https://app-server.example/security/saserver/api/userCenter/getToken";
                request = new UserCenterRequest(url, wrapper, result);
                break;
            case USER_CENTER_API:
                url = "https://gateway-server.example/gateway/user/api/newUserCenter/";
                url += wrapper.getAction();
                request = new UserCenterRequest(url, wrapper, result);
                break;
        }
        return request;
    }

    /**
     * Builds the body once and passes the same JSONObject to both the signature and SuperRequest,
     * so the signed text and the request come from one object.
     */
    static Request<?> getSuppRequest(RequestWrapper wrapper, RequestListener result, String url) {
        Request<?> request;
        JSONObject postJson = SuperRequest.getPostJson(wrapper);
        String actionUrl = getAppUrl(postJson.toString(), wrapper.getAction());
        url += actionUrl;
        request = new SuperRequest(url, wrapper, result, postJson).getRequest();
        return request;
    }

    /**
     * Signs the path prefix, method, server time, token and the object's JSON text, then returns
     * the method followed by time, token and sign as query parameters. The JSON itself is not
     * placed in the query. For method "a" and time 100, the result begins "a?time=100&token=".
     */
    public static String getAppUrlDeviceNew(JSONObject allDeviceWrapper, String method) {
        // Waits a single second when the time is not ready and then continues either way. An
        // interruption is only printed, and the thread's interrupt flag stays cleared.
        if (!SuppServiceTime.isInit()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        String str = "/saserver/api/" + method + SuppServiceTime.getTimeLine() + TOKEN + allDeviceWrapper;
        String sign = SignUtil.signature(str, 0);
        return method + "?time=" + SuppServiceTime.getTimeLine() + "&token=" + TOKEN + "&" + "sign=" + sign;
    }

    /**
     * Performs the same signing as getAppUrlDeviceNew, but over an already serialised body, with
     * one action's text reformatted first.
     */
    public static String getAppUrl(String postJson, String method) {
        if (!SuppServiceTime.isInit()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        String json = postJson;
        // For this action the text is respaced before signing. Every brace and colon changes,
        // including any inside string values, so {"a":1} is signed as {  "a" : 1}. The caller's
        // string is left unchanged.
        if ("sendUserCenterCode".equals(method)) {
            json = json.replace("{", "{  ");
            json = json.replace(":", " : ");
        }
        String str = "/saserver/api/" + method + SuppServiceTime.getTimeLine() + TOKEN + json;

        String sign = SignUtil.signature(str, 0);
        return method + "?" + "time=" + SuppServiceTime.getTimeLine() + "&" + "token=" + TOKEN + "&" + "sign=" + sign;
    }
}
