/*
 * Contract for the network layer: init takes an Android Context, then requests go out as Volley
 * calls with a JSON or String body and Volley listeners, or as a RequestWrapper answered through a
 * RequestListener, which can also be registered per RequestType.
 */
package com.elvalio.net;

import android.content.Context;

import com.android.volley.Response;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;

import org.json.JSONObject;

/**
 * 网络访问接口
 * 包括String类型以及Json类型的请求
 */


public interface INetWorkProvider {
    boolean unRegisterRequestListener(RequestListener l, RequestType t);

    void registerRequestListener(RequestListener l, RequestType t);

    void init(Context context);

    void requestData(String url, JSONObject jsMapParams, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    void requestData(String url, String spara, Response.Listener<String> listener, Response.ErrorListener errorListener);

    void requestData(final RequestWrapper model, final RequestListener l);
}
