/*
 * Sends a request whose body is always nested under a phone key, then maps the response's server
 * object into a DeviceService. Its result code is taken from server.resultcode when that value is
 * non-empty. A network error or a missing server object is reported as a failure through
 * NetRequestLisenerManager with the wrapper's request type.
 */
package com.elvalio.net.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syvovio.base.util.JsonUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.NetRequestLisenerManager;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.DeviceService;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;
import com.elvalio.net.utility.HttpHeaderUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSmartCookerRequest implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Built once in the constructor and handed out by getRequest.
     */
    JsonObjectRequest request;

    RequestWrapper requestWrapper;

    RequestListener listener;

    public DeviceSmartCookerRequest(String url, final RequestWrapper wrapper, RequestListener listener) {
        this.requestWrapper = wrapper;
        this.listener = listener;

        // getPostJson never returns null, so this request is always a POST.
        request = new JsonObjectRequest(url, getPostJson(wrapper), this, this) {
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
     * The parsed object is always placed under phone, so {"id":"5"} becomes {"phone":{"id":"5"}}.
     * On a parse failure the empty object is returned, giving a body of {}.
     */
    JSONObject getPostJson(RequestWrapper wrapper) {
        JSONObject result = new JSONObject();
        String sPostJson = wrapper.getData() == null ? JsonUtil.toJson(wrapper.getParams())
                : JsonUtil.toJson(wrapper.getData());
        try {
            JSONObject jsTemp;
            jsTemp = new JSONObject(sPostJson);
            result.put("phone", jsTemp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onResponse(JSONObject responseJSONObject) {
        HttpNetWork.getInstance().matchIsBeKickOut(responseJSONObject);
        ResponseWrapper responseWrapper = new ResponseWrapper(requestWrapper.getRequestType());
        // Stays null when server is missing or is not an object.
        String sResultcode = null;
        try {
            JSONObject jsTemp = responseJSONObject.getJSONObject("server");
            sResultcode = jsTemp.optString("resultcode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            DeviceService response = null;
            // getString yields the server object's JSON text; a missing server throws and sends
            // the listener a failure.
            response = JsonUtil.fromJson(responseJSONObject.getString("server"), DeviceService.class);
            if (response != null) {
                // An empty or absent resultcode keeps whatever JsonUtil filled in.
                if (sResultcode != null && !sResultcode.equals("")) {
                    response.setResultcode(sResultcode);
                }
                responseWrapper.setDeviceService(response);
            }

            // A null from JsonUtil still ends in success, just without a DeviceService.
            NetRequestLisenerManager.getInstance().onRequestSucces(responseWrapper, listener);
        } catch (JSONException e) {
            NetRequestLisenerManager.getInstance().onRequestFailure(requestWrapper.getRequestType(), listener);
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetRequestLisenerManager.getInstance().onRequestFailure(requestWrapper.getRequestType(), listener);

    }

}
