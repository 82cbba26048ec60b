/*
 * Wraps a Volley JSON request whose body comes from a RequestWrapper and whose headers come from
 * HttpHeaderUtil. Both outcomes are reported through NetRequestLisenerManager, tagged with the
 * wrapper's request type. The constructor builds the request once, and getRequest hands it out.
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

public class AllDeviceBindRequest implements Response.Listener<JSONObject>, Response.ErrorListener {

	JsonObjectRequest request;

	RequestWrapper requestWrapper;

	RequestListener listener;

	public AllDeviceBindRequest(String url, final RequestWrapper wrapper, RequestListener listener) {
		this.requestWrapper = wrapper;
		this.listener = listener;

		// Volley's four-argument constructor sends a POST when the body is non-null and a GET when
		// getPostJson returns null.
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
	 * The body is chosen in this order: data, then the ready object params, then the plain params.
	 * A parse failure is only logged, so the result is null and the request goes out as a GET.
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
		} else {
			if (wrapper.getObjectParams() != null) {
				jsPostJson = wrapper.getObjectParams();
			} else {
				try {
					sPostJson = JsonUtil.toJson(wrapper.getParams());
					jsPostJson = new JSONObject(sPostJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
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
		// Each response passes through matchIsBeKickOut before the whole object is handed on
		// unchanged.
		HttpNetWork.getInstance().matchIsBeKickOut(jsonObject);

		ResponseWrapper responseWrapper = new ResponseWrapper(requestWrapper.getRequestType());
		responseWrapper.setJsonObject(jsonObject);

		NetRequestLisenerManager.getInstance().onRequestSucces(responseWrapper, listener);

	}

}
