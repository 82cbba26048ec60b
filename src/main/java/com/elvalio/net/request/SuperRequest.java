/*
 * Wraps a Volley JsonObjectRequest that posts a JSON body and reports the outcome through
 * NetRequestLisenerManager. The instance is its own success and error listener and keeps the
 * wrapper and listener so that callbacks can tag results with the request type. APP_SERVER and
 * GATEWAY_SERVER responses are passed on as raw JSON, while other types are parsed into
 * Appservice. Only the request returned by getRequest is sent, and only once the caller queues it.
 */
package com.elvalio.net.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syvovio.base.util.JsonUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.NetRequestLisenerManager;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.Appservice;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;
import com.elvalio.net.utility.HttpHeaderUtil;
import com.elvalio.net.utility.SuppServiceTime;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超级官家 请求类
 */
public class SuperRequest implements Response.Listener<JSONObject>, Response.ErrorListener {


    JsonObjectRequest request;
    RequestWrapper requestWrapper;
    RequestListener listener;

    public SuperRequest(String url, RequestWrapper wrapper, RequestListener result, JSONObject postJson) {
        requestWrapper = wrapper;
        listener = result;
        // Headers are rebuilt on each call from the url captured from the constructor argument.
        request = new JsonObjectRequest(url, postJson, this, this) {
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
     * Data takes precedence over params: it is serialised with JsonUtil and parsed again, and if
     * that parse fails the method falls back to params.
     */
    public static JSONObject getPostJson(RequestWrapper wrapper) {
        if (wrapper.getData() != null) {
            try {
                return new JSONObject(JsonUtil.toJson(wrapper.getData()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject(wrapper.getParams());
    }


    @Override
    public void onResponse(JSONObject response) {
        // A null response is reported as a failure before any kick-out check runs.
        if (response == null) {
            NetRequestLisenerManager.getInstance().onRequestFailure(requestWrapper.getRequestType(), listener);
            return;
        }
        // Every non-null response is checked for a kick-out before it is dispatched, whatever the
        // request type.
        HttpNetWork.getInstance().matchIsBeKickOut(response);
        ResponseWrapper wrapper = new ResponseWrapper(requestWrapper.getRequestType());

        // SUPERAPP and any other type not listed falls to the Appservice parsing branch.
        switch (requestWrapper.getRequestType()) {
            case GATEWAY_SERVER:
            case APP_SERVER:
                wrapper.setJsonObject(response);
                NetRequestLisenerManager.getInstance().onRequestSucces(wrapper, listener);
                break;
            default:
                Appservice user = JsonUtil.fromJson(response.toString(), Appservice.class);
                if (user == null) {
                    NetRequestLisenerManager.getInstance().onRequestFailure(requestWrapper.getRequestType(), listener);
                } else {
                    // Code "60002" reinitialises SuppServiceTime but is still delivered as a
                    // success, so the listener has to look at the code itself.
                    if ("60002".equals(user.getCode())) {
                        SuppServiceTime.init();
                    }
                    wrapper.setAppservice(user);
                    NetRequestLisenerManager.getInstance().onRequestSucces(wrapper, listener);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any exception thrown while reporting the failure is printed and not passed back into
        // Volley's delivery.
        try {
            NetRequestLisenerManager.getInstance().onRequestFailure(requestWrapper.getRequestType(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
