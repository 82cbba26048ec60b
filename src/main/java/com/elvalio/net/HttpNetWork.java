/*
 * Singleton gateway that sends JSON and string requests through one uncached Volley queue and adds
 * token and signature headers to each request. Typed requests go through RequestFactory and the
 * listener manager. post and postStr sort replies by their "code" field into success or error
 * callbacks. The *WithToken variants call withToken first, which refreshes secat through the user
 * centre when userInfo is set and mSafeTimeStamp has passed. Every JSON reply is checked by
 * matchIsBeKickOut, which clears the login state on codes 6000 or 6005.
 */
package com.elvalio.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.elvalio.net.bean.ParamData;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseBean;
import com.elvalio.net.bean.ResponseData;
import com.elvalio.net.bean.ResponseWrapper;
import com.elvalio.net.bean.UserSecretInfo;
import com.elvalio.net.request.RequestFactory;
import com.elvalio.net.utility.HttpHeaderUtil;
import com.elvalio.net.utility.SuppServiceTime;
import com.hm.logutil.HmLogUtil;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.usercenter.UserCenter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求入口，所有云端接口都经过这里
 * 请求放入Volley队列，回调都在主线程
 */
public class HttpNetWork implements INetWorkProvider {
    private static final String TAG = "HttpNetWork";
    /**
     * Both request builders pair this 10000 ms timeout with a retry count of 0, so a timed-out
     * request is never resent.
     */
    private static final int TIME_OUT = 10000;
    private static final String NET_ERROR_MSG = "网络异常，请检查您的网络设置";

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static HttpNetWork mHttpNetWork;

    private final RequestQueue mQueue;
    /**
     * Set only by init; getAppUniqueId and the logout posted by setLoginStateChange read it, so
     * init must run before either is used.
     */
    private Context mContext;

    /**
     * 登录用户的token与密钥，用户中心登录后设置；为空时请求以未登录身份发出
     */
    public UserSecretInfo userInfo;
    /**
     * secat的过期时间，过期后先刷新再发带token的请求
     */
    public volatile long mSafeTimeStamp;

    private HttpNetWork() {
        // With NoCache every request goes to the network. The queue is started here, so requests
        // added later are dispatched as soon as they are queued.
        mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        mQueue.start();
    }

    /**
     * Synchronized so that concurrent first calls from different threads build only one queue.
     */
    public static synchronized HttpNetWork getInstance() {
        if (mHttpNetWork == null) {
            mHttpNetWork = new HttpNetWork();
        }
        return mHttpNetWork;
    }

    /**
     * 由HttpNetWorkInitProvider在应用启动时调用
     */
    @Override
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void registerRequestListener(RequestListener l, RequestType t) {
        NetRequestLisenerManager.getInstance().registerRequestListener(l, t);
    }

    @Override
    public boolean unRegisterRequestListener(RequestListener l, RequestType t) {
        return NetRequestLisenerManager.getInstance().unRegisterRequestListener(l, t);
    }

    /**
     * 按请求类型由RequestFactory生成请求，结果交给l以及该类型的注册监听
     */
    @Override
    public void requestData(final RequestWrapper model, final RequestListener l) {
        startServiceTime();
        // RequestFactory decides the URL, body and parsing for the RequestType. The resulting
        // request still goes through add, so it is logged and queued like the others.
        add(RequestFactory.getRequest(model, l));
    }

    /**
     * JSON请求：body为空时GET，否则POST
     */
    @Override
    public void requestData(String url, JSONObject jsMapParams, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        add(jsonRequest(url, jsMapParams, response -> {
            // The kick-out check runs before the caller's listener, so a listener that sees a 6000
            // or 6005 reply finds userInfo already cleared.
            matchIsBeKickOut(response);
            listener.onResponse(response);
        }, errorListener));
    }

    /**
     * 字符串请求：spara为空时GET，否则POST
     */
    @Override
    public void requestData(String url, String spara, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        add(stringRequest(url, spara, response -> {
            // The string is parsed only for the kick-out check, and the caller still gets the raw
            // string. If the parse yields null, matchIsBeKickOut returns at once.
            matchIsBeKickOut(JsonUtil.getJsonObject(response));
            listener.onResponse(response);
        }, errorListener));
    }

    /**
     * 先保证secat有效，任何返回码都交给success，网络失败交给error
     */
    public void requestDataWithToken(String url, JSONObject params, Lisenter lisenter) {
        // withToken may hold the send until a token refresh ends, whether the refresh succeeds or
        // fails. Headers are read when Volley sends, so they carry the refreshed secat.
        withToken(() -> add(jsonRequest(url, params, response -> {
            matchIsBeKickOut(response);
            // Replies are not filtered by code here: any server reply reaches success, with its
            // code and msg copied out.
            lisenter.success(new ResponseBean(response.optString("code"), response.optString("msg")), response);
        }, lisenter::error)));
    }

    public void post(String url, JSONObject params, SuccessLisenter success, ErrorLisenter error) {
        post(url, params, success, error, null);
    }

    /**
     * 返回码1000、200交给success，其它返回码交给error并带上整个返回，网络失败为-1
     *
     * @param tag 用于cancleRequest
     */
    public void post(String url, JSONObject params, SuccessLisenter success, ErrorLisenter error, Object tag) {
        // JsonObjectRequest picks the method from the body: a null params object means GET, and
        // any other value means POST.
        Request<?> request = jsonRequest(url, params, response -> dispatch(url, response, success, error),
                volleyError -> fail(url, volleyError, error));
        // Requests that share this tag are dropped together by cancleRequest, and a cancelled
        // request delivers to neither callback.
        request.setTag(tag);
        add(request);
    }

    /**
     * 同post，body为任意字符串（如JSON数组）
     */
    public void postStr(String url, String params, SuccessLisenter success, ErrorLisenter error) {
        add(stringRequest(url, params, response -> {
            JSONObject json = JsonUtil.getJsonObject(response);
            // A reply that is not a JSON object is reported like a network failure, so error gets
            // -1 and NET_ERROR_MSG rather than the body.
            if (json == null) {
                fail(url, new ParseError(), error);
            } else {
                dispatch(url, json, success, error);
            }
        }, volleyError -> fail(url, volleyError, error)));
    }

    public void postWithToken(String url, JSONObject params, ResultLisenter result, ErrorLisenter error) {
        // ResultLisenter's default success forwards to result, so it can be passed straight to
        // post.
        withToken(() -> post(url, params, result, error));
    }

    /**
     * 电视服务不读请求头，token放在body里
     */
    public void postWithTokenTv(String url, JSONObject params, SuccessLisenter success, ErrorLisenter error) {
        // The token is put into params at call time, before withToken may refresh. post still adds
        // the secat headers when it sends.
        JsonUtil.put(params, "token", RequestWrapper.getToken());
        withToken(() -> post(url, params, success, error));
    }

    /**
     * 下载图片保存到path，结果在主线程回调
     */
    public void downloadImage(String url, String path, DownloadLisenter lisenter) {
        // A network failure reaches this constructor's error listener and reports false.
        add(new Request<Boolean>(Request.Method.GET, url, volleyError -> lisenter.onResult(false)) {
            @Override
            protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
                // Runs on a Volley network thread, so the file is written away from the main
                // thread. An existing file at path is overwritten. An IOException becomes an error
                // response, which also ends in the false callback.
                try (FileOutputStream out = new FileOutputStream(path)) {
                    out.write(response.data);
                    return Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) {
                    return Response.error(new VolleyError(e));
                }
            }

            @Override
            protected void deliverResponse(Boolean response) {
                // Receives only true, because write failures are turned into errors before
                // delivery.
                lisenter.onResult(response);
            }
        });
    }

    public void cancleRequest(Object tag) {
        // Volley matches tags by identity, so callers must pass the same object they gave to post.
        mQueue.cancelAll(tag);
    }

    /**
     * 账号、token相关接口的返回不打印到日志
     */
    public boolean canPrintUrl(String url) {
        // Substring test on the lowercased URL, so "login" matches anywhere in the path or the
        // query, e.g. ".../User/Login?x".
        String u = url.toLowerCase();
        return !(u.contains("token") || u.contains("login") || u.contains("usercenter"));
    }

    /**
     * 登录失效（被挤下线、token无效）时清除登录信息
     */
    public void matchIsBeKickOut(JSONObject json) {
        // A null reply, such as a string body that did not parse, is ignored.
        if (json == null) {
            return;
        }
        String code = json.optString("code");
        // optString turns a numeric code into its text, so a reply with the number 6000 also
        // matches "6000".
        if ("6000".equals(code) || "6005".equals(code)) {
            HmLogUtil.e(TAG, "登录已失效", code);
            setLoginStateChange(true);
        }
    }

    /**
     * @param isLoginOut 登录已失效，之后的请求以未登录身份发出；用户仍在线时（被挤下线、token无效）退出登录并提示
     */
    public void setLoginStateChange(boolean isLoginOut) {
        if (isLoginOut) {
            // Clearing userInfo makes later headers carry no secat or sign. Zeroing mSafeTimeStamp
            // means that once a user is set again, the first token request refreshes first.
            userInfo = null;
            mSafeTimeStamp = 0;
            // The method is public and may be called from any thread, so the logout is posted to
            // the main looper and runs after the current callback returns.
            new Handler(Looper.getMainLooper()).post(() -> {
                // isUserOnline is read when the posted task runs, not when it was posted.
                if (UserCenter.isUserOnline) {
                    UserCenter.getInstance().loginOut(mContext, true, false);
                }
            });
        }
    }

    /**
     * 用secrt向用户中心刷新secat
     */
    public void getAuthToken() {
        // Refreshes with no follow-up action, and does nothing while userInfo is null.
        refreshToken(null);
    }

    /**
     * 安装唯一标识，首次使用时生成并保存
     */
    public synchronized String getAppUniqueId() {
        // Reads a private preferences file, which requires mContext to have been set by init.
        SharedPreferences sp = mContext.getSharedPreferences("http_net_work", Context.MODE_PRIVATE);
        String id = sp.getString("app_unique_id", null);
        if (id == null) {
            // A random UUID with its dashes removed gives a 32-character hex id. The method is
            // synchronized, so two first calls cannot store different ids.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("app_unique_id", id).apply();
        }
        return id;
    }

    private void refreshToken(Runnable then) {
        // Read once so the update lands on the same object even if userInfo is replaced or cleared
        // while the request is in flight.
        final UserSecretInfo info = userInfo;
        if (info == null) {
            // With no logged-in user there is nothing to refresh, so the waiting send goes out at
            // once without secat.
            if (then != null) then.run();
            return;
        }
        RequestWrapper wrapper = new RequestWrapper(RequestType.GET_USER_TOKEN);
        wrapper.setParam("cid", info.getCid());
        wrapper.setParam("token", info.getToken());
        wrapper.setParam("secrt", info.getSecrt());
        requestData(wrapper, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper responseModel) {
                ResponseData data = responseModel.getData();
                // Only "0x0000" with a payload updates secat, secrt and the expiry. Any other code
                // still runs then, so the waiting request is sent with the old credentials.
                if ("0x0000".equals(data.getCode()) && data.getData() != null) {
                    ParamData param = data.getData();
                    info.setSecat(param.getSecat());
                    info.setSecrt(param.getSecrt());
                    info.setSeExpireTime(param.getSeExpireTime());
                    // A missing expiry is stored as 0, so the next withToken call refreshes again.
                    mSafeTimeStamp = param.getSeExpireTime() == null ? 0 : param.getSeExpireTime();
                }
                if (then != null) then.run();
            }

            @Override
            public void onErrorResponse() {
                if (then != null) then.run();
            }
        });
    }

    private void withToken(Runnable send) {
        // Sends at once when logged out or while the current time in ms is below the expiry. For
        // example, with an expiry of 1,000,000, a time of 999,999 sends directly, while 1,000,000
        // refreshes first.
        if (userInfo == null || System.currentTimeMillis() < mSafeTimeStamp) {
            send.run();
        } else {
            refreshToken(send);
        }
    }

    private void dispatch(String url, JSONObject response, SuccessLisenter success, ErrorLisenter error) {
        matchIsBeKickOut(response);
        // optString returns "" when the field is absent, and that value goes to the error branch.
        String code = response.optString("code");
        String msg = response.optString("msg");
        try {
            // Only "1000" and "200" count as success. "0" or a missing code go to error, where
            // optInt yields 0 for a missing or non-numeric code.
            if ("1000".equals(code) || "200".equals(code)) {
                if (success != null) success.success(new ResponseBean(code, msg), response);
            } else if (error != null) {
                error.error(response.optInt("code"), msg, response);
            }
        } catch (JSONException e) {
            // A JSONException thrown by a caller's callback is caught and logged with the URL, so
            // it does not reach Volley.
            HmLogUtil.e(TAG, e, url);
        }
    }

    private void fail(String url, VolleyError volleyError, ErrorLisenter error) {
        HmLogUtil.d(TAG, "请求失败：" + url, String.valueOf(volleyError));
        // Volley's error detail goes only to the log; the callback always gets -1, the fixed
        // message and null data.
        if (error != null) error.error(-1, NET_ERROR_MSG, null);
    }

    /**
     * 服务器时间未同步时先同步，签名要用
     */
    private void startServiceTime() {
        if (!SuppServiceTime.isInit()) {
            SuppServiceTime.init();
        }
    }

    /**
     * Every request passes through here, so the server time is checked and the URL logged before
     * queuing.
     */
    private void add(Request<?> request) {
        startServiceTime();
        HmLogUtil.d(TAG, "request：" + request.getUrl());
        mQueue.add(request);
    }

    /**
     * A new map is built on each getHeaders call, so time and sign reflect the moment Volley
     * sends, not the moment the request was built.
     */
    private static Map<String, String> secretHeaders(String url) {
        Map<String, String> map = new HashMap<>();
        HttpHeaderUtil.setHeaderSecret(map, url);
        return map;
    }

    private static JsonObjectRequest jsonRequest(String url, JSONObject params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(url, params, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return secretHeaders(url);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    private static StringRequest stringRequest(String url, String params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Null or empty params means GET with no body; anything else is sent as a UTF-8 POST body.
        StringRequest request = new StringRequest(TextUtils.isEmpty(params) ? Request.Method.GET : Request.Method.POST, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return secretHeaders(url);
            }

            @Override
            public String getBodyContentType() {
                // Declared as JSON whatever the string holds, which matches postStr's use for JSON
                // arrays.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return TextUtils.isEmpty(params) ? null : params.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Always decodes as UTF-8, whereas StringRequest by default takes the charset from
                // the response headers.
                return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    /**
     * 返回码为成功时的回调，JSONObject为整个返回
     */
    public interface SuccessLisenter {
        /**
         * Declared to throw so callbacks can use checked JSONObject getters; dispatch catches the
         * exception.
         */
        void success(ResponseBean bean, JSONObject json) throws JSONException;
    }

    public interface ResultLisenter extends SuccessLisenter {
        void result(ResponseBean bean, JSONObject json) throws JSONException;

        @Override
        default void success(ResponseBean bean, JSONObject json) throws JSONException {
            result(bean, json);
        }
    }

    public interface HttpLisenter extends SuccessLisenter {
    }

    public interface Listener extends SuccessLisenter {
    }

    /**
     * 失败回调：code为服务器返回码，-1为网络失败
     */
    public static class ErrorLisenter {
        /**
         * The default only logs. dispatch and fail always call the three-argument form, which by
         * default forwards here and drops data, so callers may override either overload.
         */
        public void error(int code, String msg) {
            HmLogUtil.d(TAG, "error code:" + code, msg);
        }

        /**
         * @param data 服务器的整个返回，网络失败时为null
         */
        public void error(int code, String msg, JSONObject data) {
            error(code, msg);
        }
    }

    /**
     * Used by requestDataWithToken: success receives every server reply whatever its code, and
     * error receives only Volley failures.
     */
    public interface Lisenter {
        void success(ResponseBean bean, JSONObject json);

        void error(VolleyError error);
    }

    /**
     * Called on the main thread with true only after all the bytes were written to path.
     */
    public interface DownloadLisenter {
        void onResult(boolean success);
    }
}
