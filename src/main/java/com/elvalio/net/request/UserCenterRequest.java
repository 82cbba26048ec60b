/*
 * Sends user-centre POSTs whose body and response both pass through TEA. getBody turns the
 * wrapper's params into JSON and encrypts it. The response is read as UTF-8, stripped of double
 * quotes, decrypted, checked for kick-out and parsed into ResponseData. Every failure point
 * reports only the request type to NetRequestLisenerManager.
 */
package com.elvalio.net.request;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.syvovio.base.util.JsonUtil;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.NetRequestLisenerManager;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseData;
import com.elvalio.net.bean.ResponseWrapper;
import com.elvalio.net.utility.HttpHeaderUtil;
import com.elvalio.net.utility.TEA;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterRequest extends StringRequest {
    private static final String TAG ="UerRequest";
    RequestWrapper request;
    String url;

    public UserCenterRequest(String url, RequestWrapper aueryRequest, RequestListener listener) {
        // The callbacks capture the constructor parameters because the fields cannot be assigned
        // before super() returns.
        super(Method.POST, url,
                response -> requestSuccess(listener, response, aueryRequest.getRequestType()),
                error -> {
                    // A null error produces neither a log line nor a failure callback.
                    if (error != null) {
                        HmLogUtil.d(TAG,"HttpNetWork-err",error.toString());
                        requestFailure(listener,error.getMessage(), aueryRequest.getRequestType());
                    }
                });
        this.request = aueryRequest;
        this.url = url;
        // Sets a 10-second initial timeout, one retry and Volley's default backoff multiplier.
        setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> map = new HashMap<>();
        HttpHeaderUtil.setHeaderSecret(map, url);
        return map;
    }

    @Override
    public byte[] getBody() {
        // Only params are sent, and wrapper data is ignored; the body stays null when params are
        // null or empty, or when encryption returns null.
        byte[] body = null;
        Map<String, Object> map = request.getParams();
        if (map != null && map.size() > 0) {
            // The encrypted string is turned into bytes with the platform default charset, since
            // getBytes() is called without an argument.
            String dd = TEA.encrypt(new JSONObject(map).toString());
            if (dd != null) {
                body = dd.getBytes();
            }
        }
        return body;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        // The body is always decoded as UTF-8, whatever charset the response headers declare.
        parsed = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    static void requestSuccess(RequestListener listener, String osig, RequestType requestType) {
        // Every double quote is removed, so a body of "abc" including its quotes becomes abc; an
        // empty or quotes-only body is reported as a failure.
        String sig = osig.replace("\"", "");
        if (TextUtils.isEmpty(sig)) {
            NetRequestLisenerManager.getInstance().onRequestFailure(requestType, listener);
            return;
        }
        String ds = TEA.decrypt(sig);
        if (ds != null) {
            JSONObject jsonObject = JsonUtil.getJsonObject(ds);
            // The kick-out check uses the decrypted JSON before it is mapped to ResponseData.
            HttpNetWork.getInstance().matchIsBeKickOut(jsonObject);
            ResponseData user = JsonUtil.fromJson(ds, ResponseData.class);
            if (user != null) {
                ResponseWrapper wrapper = new ResponseWrapper(requestType);
                wrapper.setData(user);
                NetRequestLisenerManager.getInstance().onRequestSucces(wrapper, listener);
            } else {
                NetRequestLisenerManager.getInstance().onRequestFailure(requestType, listener);
            }
        } else {
            NetRequestLisenerManager.getInstance().onRequestFailure(requestType, listener);
        }
    }

    /**
     * The error text is not used; listeners receive only the request type.
     */
    static void requestFailure(RequestListener listener, String error, RequestType requestType) {
        NetRequestLisenerManager.getInstance().onRequestFailure(requestType, listener);
    }
}
