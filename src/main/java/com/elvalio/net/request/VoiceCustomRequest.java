/*
 * Posts a JSON body that nests the wrapper's payload under "phone" and delivers the response's
 * "data" array through NetRequestLisenerManager. The instance acts as its own success and error
 * listener, keeping the wrapper and listener so results carry the request type. The actual Volley
 * request is exposed through getRequest.
 */
package com.elvalio.net.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syvovio.base.util.JsonUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.NetRequestLisenerManager;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;
import com.elvalio.net.utility.HttpHeaderUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音控制类
 */
public class VoiceCustomRequest implements Response.Listener<JSONObject>, Response.ErrorListener {
    JsonObjectRequest request;
    RequestWrapper requestWrapper;
    RequestListener listener;

    public VoiceCustomRequest(String url, RequestWrapper requestWrapper, RequestListener listener) {
        this.requestWrapper = requestWrapper;
        this.listener = listener;
        request = new JsonObjectRequest(url, getPostJson(requestWrapper), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                HttpHeaderUtil.setHeaderSecret(map, url);
                return map;
            }
        };
    }

    public JsonObjectRequest getRequest() {
        return request;
    }

    /**
     * Data takes precedence over params, and the chosen one is serialised and parsed again; params
     * {id:1} produce {"phone":{"id":1}}. If the text is not a JSON object the error is printed and
     * {} is posted.
     */
    JSONObject getPostJson(RequestWrapper requestWrapper) {
        String postStr = "";
        if (requestWrapper.getData() == null) {
            postStr = JsonUtil.toJson(requestWrapper.getParams());
        } else {
            postStr = JsonUtil.toJson(requestWrapper.getData());
        }
        JSONObject json = new JSONObject();
        try {
            json.put("phone", new JSONObject(postStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onResponse(JSONObject response) {

        // The kick-out check runs before the "data" field is read.
        HttpNetWork.getInstance().matchIsBeKickOut(response);
        ResponseWrapper responseWrapper = new ResponseWrapper(requestWrapper.getRequestType());
        try {
            // A missing "data" field, or one that is not an array, throws JSONException and is
            // reported as a failure.
            responseWrapper.setJsons(response.getJSONArray("data"));
            NetRequestLisenerManager.getInstance().onRequestSucces(responseWrapper, listener);
        } catch (JSONException e) {
            NetRequestLisenerManager.getInstance().onRequestFailure(requestWrapper.getRequestType(), listener);
            e.printStackTrace();
        }


    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every network error is reported as a failure with only the request type, so its details
        // are dropped.
        NetRequestLisenerManager.getInstance().onRequestFailure(requestWrapper.getRequestType(), listener);
    }
}
