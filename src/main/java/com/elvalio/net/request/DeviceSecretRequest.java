/*
 * Posts a body serialized from a RequestWrapper and accepts the reply only when its code is the
 * string 1000, passing the array at data.data to the listener. Any other code, a missing field or
 * a network error becomes a failure. Failures are reported through NetRequestLisenerManager with
 * the wrapper's request type.
 */
package com.elvalio.net.request;

import android.text.TextUtils;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSecretRequest implements Response.Listener<JSONObject>, Response.ErrorListener {

    JsonObjectRequest request;

    RequestWrapper requestWrapper;

    RequestListener listener;

    public DeviceSecretRequest(String url, final RequestWrapper wrapper, RequestListener listener) {
        this.requestWrapper = wrapper;
        this.listener = listener;

        request = new JsonObjectRequest(url, getPostJson(wrapper), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Headers are filled from the URL afresh on each call.
                HttpHeaderUtil.setHeaderSecret(params, url);
                return params;
            }
        };
    }

    /**
     * Takes data when present, otherwise params; an unparseable result is logged and gives null,
     * which makes Volley send a GET.
     */
    public static JSONObject getPostJson(RequestWrapper wrapper) {
        JSONObject jsPostJson = null;
        String sPostJson = wrapper.getData() == null ? JsonUtil.toJson(wrapper.getParams())
                : JsonUtil.toJson(wrapper.getData());
        try {
            jsPostJson = new JSONObject(sPostJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsPostJson;
    }

    public JsonObjectRequest getRequest() {
        return request;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        NetRequestLisenerManager.getInstance().onRequestFailure(requestWrapper.getRequestType(), listener);

    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        HttpNetWork.getInstance().matchIsBeKickOut(jsonObject);
        // Built before the code check but used only on the success path.
        ResponseWrapper responseWrapper = new ResponseWrapper(requestWrapper.getRequestType());
        try {
            String sCode = jsonObject.getString("code");
            // TextUtils.equals compares strings, so {"code":"1001"} fails here and returns before
            // data is read; org.json's getString turns a numeric 1000 into "1000".
            if (!TextUtils.equals(sCode, "1000")) {
                NetRequestLisenerManager.getInstance().onRequestFailure(requestWrapper.getRequestType(), listener);
                return;
            }
            // Both levels are required: {"code":"1000","data":{"data":[...]}} succeeds, while a
            // missing inner array throws into the catch below.
            JSONObject jsData = jsonObject.getJSONObject("data");
            JSONArray jsDataJson = jsData.getJSONArray("data");
            responseWrapper.setJsons(jsDataJson);
            NetRequestLisenerManager.getInstance().onRequestSucces(responseWrapper, listener);
        } catch (JSONException e) {
            NetRequestLisenerManager.getInstance().onRequestFailure(requestWrapper.getRequestType(), listener);
            e.printStackTrace();
        }

    }

}
