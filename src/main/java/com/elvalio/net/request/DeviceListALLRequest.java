/*
 * Requests a device list with a body serialized from a RequestWrapper and hands the listener the
 * response's dataList array. A response without that array is reported through
 * NetRequestLisenerManager as a failure, just like a network error. Both paths tag the callback
 * with the wrapper's request type.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListALLRequest implements Response.Listener<JSONObject>, Response.ErrorListener {

    JsonObjectRequest request;

    RequestWrapper requestWrapper;

    RequestListener listener;

    public DeviceListALLRequest(String url, final RequestWrapper wrapper, RequestListener listener) {
        this.requestWrapper = wrapper;
        this.listener = listener;

        request = new JsonObjectRequest(url, getPostJson(wrapper), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Headers are rebuilt from the URL on each call.
                HttpHeaderUtil.setHeaderSecret(params, url);
                return params;
            }
        };
    }

    public JsonObjectRequest getRequest() {
        return request;
    }

    /**
     * Uses data when present, otherwise params; there is no object-params branch here. If the
     * serialized text does not parse as an object, null is returned and Volley sends a GET.
     */
    public static JSONObject getPostJson(RequestWrapper wrapper) {
        JSONObject result = null;
        String sPostJson = wrapper.getData() == null ? JsonUtil.toJson(wrapper.getParams())
                : JsonUtil.toJson(wrapper.getData());
        try {
            result = new JSONObject(sPostJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onResponse(JSONObject responseJSONObject) {
        HttpNetWork.getInstance().matchIsBeKickOut(responseJSONObject);
        ResponseWrapper responseWrapper = new ResponseWrapper(requestWrapper.getRequestType());
        try {
        	// getJSONArray throws when dataList is missing or is not an array, for example
        	// {"dataList":{}}, and that case lands in the failure branch.
        	JSONArray dataList = responseJSONObject.getJSONArray("dataList");
        	responseWrapper.setJsons(dataList);
            // The success call comes after the array lookup, so it is reached only once dataList
            // has been read.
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
