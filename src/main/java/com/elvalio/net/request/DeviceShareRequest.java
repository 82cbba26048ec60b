/*
 * Sends a JSON request built from a RequestWrapper and, on any HTTP success, hands the full
 * response object to the listener without checking its content. Network errors become failures.
 * Both outcomes go through NetRequestLisenerManager with the wrapper's request type.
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

public class DeviceShareRequest implements Response.Listener<JSONObject>, Response.ErrorListener {

	JsonObjectRequest request;

	RequestWrapper requestWrapper;

	RequestListener listener;

	public DeviceShareRequest(String url, final RequestWrapper wrapper, RequestListener listener) {
		this.requestWrapper = wrapper;
		this.listener = listener;

		// A null body from getPostJson makes Volley use GET instead of POST.
		request = new JsonObjectRequest(url, getPostJson(wrapper), this, this) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();
				HttpHeaderUtil.setHeaderSecret(params, url);
				return params;
			}
		};

	}

	/**
	 * data takes precedence over params; a JSONException is logged and leaves the result null.
	 */
	public static JSONObject getPostJson(RequestWrapper wrapper) {
		JSONObject jsPostJson = null;
		String sPostJson = wrapper.getData() == null ? JsonUtil.toJson(wrapper.getParams()) : JsonUtil.toJson(wrapper
				.getData());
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
		// Called for every delivered response, before the success callback.
		HttpNetWork.getInstance().matchIsBeKickOut(jsonObject);

		ResponseWrapper responseWrapper = new ResponseWrapper(requestWrapper.getRequestType());
		// No field is parsed, so an error reported inside the body still reaches the listener as a
		// success.
		responseWrapper.setJsonObject(jsonObject);
		NetRequestLisenerManager.getInstance().onRequestSucces(responseWrapper, listener);

	}

}
