/*
 * Sends a request built from a RequestWrapper and decodes the reply itself as UTF-8. It reports
 * the result object's code and msg to the listener in a fresh DeviceService, together with the raw
 * response text. A body that fails to parse arrives as null and is reported as a failure through
 * NetRequestLisenerManager, like a network error or a reply without a result object.
 */
package com.elvalio.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syvovio.base.util.JsonUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.NetRequestLisenerManager;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.DeviceService;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;
import com.elvalio.net.utility.HttpHeaderUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceWaterPurifierRequest implements Response.Listener<JSONObject>, Response.ErrorListener {

    JsonObjectRequest request;

    RequestWrapper requestWrapper;

    RequestListener listener;

    public DeviceWaterPurifierRequest(String url, final RequestWrapper wrapper, RequestListener listener) {
        this.requestWrapper = wrapper;
        this.listener = listener;

        request = new JsonObjectRequest(url, getPostJson(wrapper), this, this) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                JSONObject JsonData = null;
                try {
                    String str = new String(response.data, StandardCharsets.UTF_8);

                    JsonData = new JSONObject(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Even when parsing failed this returns success with null, so the error listener
                // is skipped and onResponse handles the null.
                return Response.success(JsonData, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                HttpHeaderUtil.setHeaderSecret(params, url);
                return params;
            }
        };
    }

    public JsonObjectRequest getRequest() {
        return request;
    }

    /**
     * Data comes first; otherwise, when params are set, the ready object params are used. With
     * both null the body is null and Volley sends a GET.
     */
    public static JSONObject getPostJson(RequestWrapper wrapper) {
        JSONObject jsPostJson = null;
        String sPostJson = null;
        if (wrapper.getData() != null) {
            try {
                sPostJson = JsonUtil.toJson(wrapper.getData());
                jsPostJson = new JSONObject(sPostJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (wrapper.getParams() != null) {
            jsPostJson = wrapper.getObjectParams();
        }
        return jsPostJson;
    }

    @Override
    public void onResponse(JSONObject responseJSONObject) {
        // Catches the null produced by parseNetworkResponse for a malformed body.
        if(responseJSONObject == null) {
            NetRequestLisenerManager.getInstance().onRequestFailure(requestWrapper.getRequestType(), listener);
            return;
        }

        HttpNetWork.getInstance().matchIsBeKickOut(responseJSONObject);
        ResponseWrapper responseWrapper = new ResponseWrapper(requestWrapper.getRequestType());
        try {
        	String strData = responseJSONObject.toString();
        	if(strData.equals("")) {
                NetRequestLisenerManager.getInstance().onRequestFailure(requestWrapper.getRequestType(), listener);
        	} else {
        		// The full response text travels with the wrapper alongside the parsed code and
        		// msg.
        		responseWrapper.setReponseData(strData);
        		DeviceService deviceService = new DeviceService();
        		// getJSONObject throws when result is missing, and the catch turns that into a
        		// failure. optString gives empty strings for an absent code or msg, so
        		// {"result":{}} succeeds with both empty.
        		String code = responseJSONObject.getJSONObject("result").optString("code");
        		String msg = responseJSONObject.getJSONObject("result").optString("msg");
        		deviceService.setResultcode(code);
        		deviceService.setMsg(msg);
        		responseWrapper.setDeviceService(deviceService);
        		NetRequestLisenerManager.getInstance().onRequestSucces(responseWrapper, listener);
        	}
        } catch(Exception e) {
            // Catching Exception also covers runtime errors in the steps above; all of them are
            // reported as failures.
            NetRequestLisenerManager.getInstance().onRequestFailure(requestWrapper.getRequestType(), listener);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetRequestLisenerManager.getInstance().onRequestFailure(requestWrapper.getRequestType(), listener);

    }

}
