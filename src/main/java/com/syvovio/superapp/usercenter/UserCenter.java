/*
 * Runs every login path and holds the signed-in user for the app. Each login method builds a
 * RequestWrapper of either the user-center or the app-server request type and routes it through
 * loginByPwd or loginByAppServer. On the success code, these call onLoginSuccess, which sets
 * mUserInfo and isUserOnline, hands the credentials to HttpNetWork, persists them through
 * LoginInfo and notifies the registered OnLoginListeners, all before the caller's listener gets
 * the response. Other requests go through requestUserCenter or requestAppServer, which turn every
 * reply or network failure into a single JSONObject. loginOut undoes this state.
 */
package com.syvovio.superapp.usercenter;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.ParamData;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseData;
import com.elvalio.net.bean.ResponseWrapper;
import com.elvalio.net.bean.UserSecretInfo;
import com.hm.logutil.HmLogUtil;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.login.LoginManager;
import com.syvovio.superapp.utility.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * 用户中心：登录、验证码、密码、绑定手机号/微信、昵称，保存当前登录用户
 * 用户中心接口(newUserCenter)经TEA加密，成功码"0x0000"；短信、一键、微信登录走app服务器(cuc/userSystem)，成功码"1000"
 * 回调都在主线程，网络失败时code为"-1"
 */
public class UserCenter {
    private static final String TAG = "UserCenter";

    private static final int LOGIN_TYPE_SMS = 1;
    private static final int LOGIN_TYPE_PWD = 2;
    private static final int LOGIN_TYPE_ONE_KEY = 3;
    private static final int LOGIN_TYPE_WECHAT = 4;

    // 同一手机号每天最多获取验证码次数
    private static final int SMS_COUNT_ONE_DAY = 10;
    // 同一手机号两次获取验证码的最小间隔
    private static final long SMS_INTERVAL = 60 * 1000L;

    /**
     * Static and public, so it can be read without the instance. onLoginSuccess and freeLogin set
     * it true and loginOut sets it false; it gates the logout request, the token refresh and
     * setHttpNetWorkUserInfo.
     */
    public static boolean isUserOnline;

    private static UserCenter sInstance;

    /**
     * Never null: it starts as an empty UserInfo and is replaced, not cleared, on login and
     * logout.
     */
    private UserInfo mUserInfo = new UserInfo();
    private final List<OnLoginListener> mLoginListeners = new ArrayList<>();

    /**
     * Created lazily; synchronized so that concurrent first calls still produce one instance.
     */
    public static synchronized UserCenter getInstance() {
        if (sInstance == null) {
            sInstance = new UserCenter();
        }
        return sInstance;
    }

    private UserCenter() {
    }

    /**
     * 当前用户，未登录时各项为空
     */
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * 上次登录保存的用户，没有时返回null
     */
    public UserInfo getCacheUserInfo() {
        // data is not checked for null because getLoginJson always supplies it; the presence of
        // "cid" is what marks a saved login.
        JSONObject data = LoginInfo.getLoginJson(SuperApplictacion.get()).optJSONObject("data");
        if (!data.has("cid")) {
            return null;
        }
        return JsonUtil.fromJson(data.toString(), UserInfo.class);
    }

    public void registerLoginListener(OnLoginListener listener) {
        // A listener that is already registered is ignored, so it is never notified twice.
        if (!mLoginListeners.contains(listener)) {
            mLoginListeners.add(listener);
        }
    }

    public void unRegisterLoginListener(OnLoginListener listener) {
        mLoginListeners.remove(listener);
    }

    /**
     * 用户中心接口请求，参数经TEA加密
     */
    public RequestWrapper newUserRequestWrapper(String action) {
        RequestWrapper wrapper = new RequestWrapper(RequestType.USER_CENTER_API);
        wrapper.setAction(action);
        return wrapper;
    }

    /**
     * 密码登录
     */
    public void login(String phone, String password, OnResponseListener listener) {
        RequestWrapper wrapper = newUserRequestWrapper("login");
        wrapper.setParam("phone", phone);
        wrapper.setParam("password", password);
        // The plain password is passed along so onLoginSuccess can store it for autoLoginByPwd.
        loginByPwd(wrapper, password, listener);
    }

    /**
     * 用保存的手机号密码自动登录
     */
    public void autoLoginByPwd(String phone, String password, String cid, String secrt, OnResponseListener listener) {
        RequestWrapper wrapper = newUserRequestWrapper("login");
        wrapper.setParam("phone", phone);
        wrapper.setParam("password", password);
        wrapper.setParam("cid", cid);
        wrapper.setParam("secrt", secrt);
        loginByPwd(wrapper, password, listener);
    }

    private void loginByPwd(RequestWrapper wrapper, String password, OnResponseListener listener) {
        HttpNetWork.getInstance().requestData(wrapper, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper responseModel) {
                ResponseData data = responseModel.getData();
                // The response starts with only the code and a null msg; the server's message text
                // is not copied into it.
                JSONObject response = result(data.getCode(), null);
                // Both conditions are needed. A success code without data leaves the user logged
                // out, but the caller still gets the response.
                if ("0x0000".equals(data.getCode()) && data.getData() != null) {
                    UserInfo userInfo = toUserInfo(data.getData());
                    // Replaces the server payload with the serialized UserInfo, so the stored
                    // login json carries cid, secrt and the rest under UserInfo's field names,
                    // which is where getFromSp and getCacheUserInfo look for them.
                    JsonUtil.put(response, "data", JsonUtil.getJsonObject(JsonUtil.toJson(userInfo)));
                    onLoginSuccess(LOGIN_TYPE_PWD, password, userInfo, response);
                }
                // Called after onLoginSuccess, so the caller already sees the user online.
                listener.onResponse(response);
            }

            @Override
            public void onErrorResponse() {
                listener.onResponse(netError());
            }
        });
    }

    /**
     * 短信验证码登录
     */
    public void loginByPhoneSmsCode(String phone, String smsCode, OnResponseListener listener) {
        RequestWrapper wrapper = newAppRequestWrapper("cuc/userSystem/loginBySmsCode");
        wrapper.setParam("phone", phone);
        wrapper.setParam("smsCode", smsCode);
        loginByAppServer(wrapper, LOGIN_TYPE_SMS, listener);
    }

    /**
     * 个推一键登录
     *
     * @param token 个推返回的token
     */
    public void loginByPhone(String token, String gyuid, OnResponseListener listener) {
        RequestWrapper wrapper = newAppRequestWrapper("cuc/userSystem/loginByOneKey");
        wrapper.setParam("token", token);
        wrapper.setParam("gyuid", gyuid);
        loginByAppServer(wrapper, LOGIN_TYPE_ONE_KEY, listener);
    }

    /**
     * 短信、一键、微信登录后的自动登录
     *
     * @param secrt       保存的secrt
     * @param periodToken 周期码
     */
    public void loginByCidAndToken(boolean isSmsLogin, String cid, String secrt, String periodToken, OnResponseListener listener) {
        RequestWrapper wrapper = newAppRequestWrapper("cuc/userSystem/loginByToken");
        wrapper.setParam("isSmsLogin", isSmsLogin);
        wrapper.setParam("cid", cid);
        wrapper.setParam("secrt", secrt);
        wrapper.setParam("periodToken", periodToken);
        // Reuses the stored login type, so a token refresh of a Wechat login (stored type 4) is
        // saved again as 4.
        loginByAppServer(wrapper, LoginInfo.getFromSp(SuperApplictacion.get()).getLoginType(), listener);
    }

    /**
     * 微信授权code登录，微信未绑定手机号时返回的data中有openId
     */
    public void loginByWechat(String code, OnResponseListener listener) {
        RequestWrapper wrapper = newAppRequestWrapper("cuc/userSystem/loginByWechat");
        wrapper.setParam("code", code);
        loginByAppServer(wrapper, LOGIN_TYPE_WECHAT, listener);
    }

    /**
     * 微信登录的用户用短信验证码绑定手机号并登录
     */
    public void bindWechatWithPhone(String phone, String smsCode, String openId, OnResponseListener listener) {
        RequestWrapper wrapper = newAppRequestWrapper("cuc/userSystem/bindWechatByPhone");
        wrapper.setParam("phone", phone);
        wrapper.setParam("smsCode", smsCode);
        wrapper.setParam("openId", openId);
        loginByAppServer(wrapper, LOGIN_TYPE_WECHAT, listener);
    }

    /**
     * 微信登录的用户用一键登录的token绑定手机号并登录
     */
    public void bindWxWithPhoneToken(String token, String gyuid, String openId, OnResponseListener listener) {
        RequestWrapper wrapper = newAppRequestWrapper("cuc/userSystem/bindWechatByOneKey");
        wrapper.setParam("token", token);
        wrapper.setParam("gyuid", gyuid);
        wrapper.setParam("openId", openId);
        loginByAppServer(wrapper, LOGIN_TYPE_WECHAT, listener);
    }

    /**
     * 已登录的账号绑定微信
     *
     * @param code 微信授权code
     */
    public void bindPhoneWithWechat(String cid, String code, OnResponseListener listener) {
        RequestWrapper wrapper = newAppRequestWrapper("cuc/userSystem/bindWechat");
        wrapper.setParam("cid", cid);
        wrapper.setParam("code", code);
        requestAppServer(wrapper, listener);
    }

    private void loginByAppServer(RequestWrapper wrapper, int loginType, OnResponseListener listener) {
        requestAppServer(wrapper, response -> {
            // The app server signals success with "1000". A reply whose data does not map to a
            // UserInfo is passed on without logging in.
            if ("1000".equals(JsonUtil.getString(response, "code"))) {
                UserInfo userInfo = JsonUtil.fromJson(String.valueOf(response.optJSONObject("data")), UserInfo.class);
                if (userInfo != null) {
                    // password is null here, so any saved password is cleared for these login
                    // types.
                    onLoginSuccess(loginType, null, userInfo, response);
                }
            }
            listener.onResponse(response);
        });
    }

    /**
     * 用保存的用户信息直接登录，不请求网络
     */
    public void freeLogin(UserInfo userInfo, CallbackContext callbackContext) {
        // Restores the session from memory only: nothing is saved again, no request is sent, and
        // the tokens in userInfo are used as they are.
        HmLogUtil.d(TAG, "freeLogin cid=" + userInfo.cid);
        mUserInfo = userInfo;
        isUserOnline = true;
        setHttpNetWorkUserInfo();
        notifyLogin(true);
        if (callbackContext != null) {
            // The caller receives the whole saved login json, not the userInfo that was passed in.
            callbackContext.success(LoginInfo.getLoginJson(SuperApplictacion.get()));
        }
    }

    /**
     * 获取短信验证码，同一手机号1分钟内只能获取一次，每天最多10次
     */
    public void getSmsCode(String phone, OnResponseListener listener) {
        SpUtil spUtil = SpUtil.getInstance(SuperApplictacion.get());
        long now = System.currentTimeMillis();
        String today = Kits.Date.getYmd(now);
        // The stored count applies only if the saved date is today; on a new day it restarts at 0.
        // The keys carry the phone as a suffix, so the limits are per number.
        int count = today.equals(spUtil.getString("sp_key_last_get_sms_date" + phone, null))
                ? spUtil.getInt("sp_key_one_day_get_sms_count" + phone, 0) : 0;
        // For example, after 10 successful sends today, the 11th call is refused locally with
        // "0x1031" and no request is sent.
        if (count >= SMS_COUNT_ONE_DAY) {
            listener.onResponse(result("0x1031", "今日获取验证码次数已达上限"));
            return;
        }
        // For example, with the last successful send at t=0 and now at t=45000 ms, 45000 < 60000,
        // so "0x10101" is returned; from t=60000 on, the request goes out. A number never seen
        // before reads 0 and passes.
        if (now - spUtil.getLong("sp_key_last_get_sms_code_time" + phone, 0L) < SMS_INTERVAL) {
            listener.onResponse(result("0x10101", "获取验证码过于频繁"));
            return;
        }
        RequestWrapper wrapper = newAppRequestWrapper("sendUserCenterCode");
        wrapper.setParam("phone", phone);
        requestAppServer(wrapper, response -> {
            // The counters change only on a "1000" reply, so failed sends do not use up the daily
            // quota.
            if ("1000".equals(JsonUtil.getString(response, "code"))) {
                ContentValues values = new ContentValues();
                values.put("sp_key_one_day_get_sms_count" + phone, count + 1);
                values.put("sp_key_last_get_sms_date" + phone, today);
                // This stores the time of the reply, not of the request, so the 60-second window
                // starts when the server answered.
                values.put("sp_key_last_get_sms_code_time" + phone, System.currentTimeMillis());
                spUtil.putValues(values);
            }
            listener.onResponse(response);
        });
    }

    /**
     * 校验短信验证码
     */
    public void checkPhoneSmsCode(String phone, String smsCode, OnResponseListener listener) {
        RequestWrapper wrapper = newUserRequestWrapper("checkSmsCode");
        wrapper.setParam("phone", phone);
        wrapper.setParam("smsCode", smsCode);
        requestUserCenter(wrapper, listener);
    }

    /**
     * 手机号是否已注册，"0x1012"为已注册
     */
    public void checkPhoneExist(String phone, OnResponseListener listener) {
        RequestWrapper wrapper = newUserRequestWrapper("checkPhone");
        wrapper.setParam("phone", phone);
        requestUserCenter(wrapper, listener);
    }

    /**
     * 重置/修改密码
     */
    public void resetPassword(String phone, String smsCode, String password, OnResponseListener listener) {
        RequestWrapper wrapper = newUserRequestWrapper("resetPassword");
        wrapper.setParam("phone", phone);
        wrapper.setParam("smsCode", smsCode);
        wrapper.setParam("password", password);
        requestUserCenter(wrapper, listener);
    }

    /**
     * 注册账号
     */
    public void registerAccount(String phone, String smsCode, String password, OnResponseListener listener) {
        RequestWrapper wrapper = newUserRequestWrapper("register");
        wrapper.setParam("phone", phone);
        wrapper.setParam("smsCode", smsCode);
        wrapper.setParam("password", password);
        requestUserCenter(wrapper, listener);
    }

    /**
     * 当前账号换绑手机号
     */
    public void bindPhone(String phone, String smsCode, OnResponseListener listener) {
        RequestWrapper wrapper = newUserRequestWrapper("bindPhone");
        // Needs a logged-in user, because cid and token come from mUserInfo.
        wrapper.setParam("cid", mUserInfo.cid);
        wrapper.setParam("token", mUserInfo.token);
        wrapper.setParam("phone", phone);
        wrapper.setParam("smsCode", smsCode);
        requestUserCenter(wrapper, response -> {
            // User-center replies use "0x0000" for success; only then are the in-memory user and
            // the saved json's data.phone updated together.
            if ("0x0000".equals(JsonUtil.getString(response, "code"))) {
                mUserInfo.phone = phone;
                LoginInfo.updateLoginInfo(SuperApplictacion.get(), "phone", phone);
            }
            listener.onResponse(response);
        });
    }

    /**
     * 修改昵称
     */
    public void modifyNickName(String nickName, OnResponseListener listener) {
        RequestWrapper wrapper = newUserRequestWrapper("nickname");
        wrapper.setParam("cid", mUserInfo.cid);
        wrapper.setParam("token", mUserInfo.token);
        wrapper.setParam("nickName", nickName);
        requestUserCenter(wrapper, response -> {
            // As in bindPhone, the in-memory user and the stored data.nickName change together,
            // and only on success.
            if ("0x0000".equals(JsonUtil.getString(response, "code"))) {
                mUserInfo.nickName = nickName;
                LoginInfo.updateLoginInfo(SuperApplictacion.get(), "nickName", nickName);
            }
            listener.onResponse(response);
        });
    }

    /**
     * 退出登录
     *
     * @param isKickOut     登录已失效，提示用户
     * @param isInLoginPage 已在登录界面，不再打开登录界面
     */
    public void loginOut(Context context, boolean isKickOut, boolean isInLoginPage) {
        HmLogUtil.d(TAG, "loginOut cid=" + mUserInfo.cid);
        // The request is built before mUserInfo is reset, so it carries the current cid and token.
        // The null listener means its outcome is ignored and the local logout goes ahead
        // regardless.
        if (isUserOnline) {
            RequestWrapper wrapper = newUserRequestWrapper("logout");
            wrapper.setParam("cid", mUserInfo.cid);
            wrapper.setParam("token", mUserInfo.token);
            HttpNetWork.getInstance().requestData(wrapper, null);
        }
        isUserOnline = false;
        mUserInfo = new UserInfo();
        HttpNetWork.getInstance().setLoginStateChange(true);
        // Clears the stored type, password and json but keeps the phone number for the next login.
        LoginInfo.logout(context);
        // Listeners receive the new, empty UserInfo.
        notifyLogin(false);
        if (isKickOut) {
            ToastUtils.show("当前登录已失效，请重新登录");
        }
        if (!isInLoginPage) {
            LoginManager.getInstance().gotoSmsLogin(context);
        }
    }

    /**
     * 刷新secat
     */
    public void toGetAuthToken() {
        if (isUserOnline) {
            HttpNetWork.getInstance().getAuthToken();
        }
    }

    /**
     * 把当前用户的token、密钥交给网络层
     */
    public void setHttpNetWorkUserInfo() {
        // Does nothing while logged out, so HttpNetWork keeps whatever credentials it held before.
        if (!isUserOnline) {
            return;
        }
        UserSecretInfo info = new UserSecretInfo();
        info.setCid(mUserInfo.cid);
        info.setToken(mUserInfo.token);
        info.setSecat(mUserInfo.secat);
        info.setSecrt(mUserInfo.secrt);
        info.setSeExpireTime(mUserInfo.seExpireTime);
        HttpNetWork.getInstance().userInfo = info;
        // A missing expiry time becomes 0 for mSafeTimeStamp.
        HttpNetWork.getInstance().mSafeTimeStamp = mUserInfo.seExpireTime == null ? 0 : mUserInfo.seExpireTime;
    }

    private void onLoginSuccess(int loginType, String password, UserInfo userInfo, JSONObject response) {
        HmLogUtil.d(TAG, "登录成功 cid=" + userInfo.cid + " loginType=" + loginType);
        // mUserInfo and isUserOnline must be set before setHttpNetWorkUserInfo, which returns
        // early while offline.
        mUserInfo = userInfo;
        isUserOnline = true;
        setHttpNetWorkUserInfo();
        Context context = SuperApplictacion.get();
        // The response json is saved first and getFromSp then reads it back. Only type, phone and
        // password are overwritten before save, so the json stays as just written.
        LoginInfo.saveLoginJson(context, response);
        LoginInfo info = LoginInfo.getFromSp(context);
        info.setLoginType(loginType);
        // An empty phone in the login result keeps the previously stored number instead of wiping
        // it.
        if (!TextUtils.isEmpty(userInfo.phone)) {
            info.setPhoneNumber(userInfo.phone);
        }
        info.setPassword(password);
        info.save(context);
        notifyLogin(true);
    }

    private void notifyLogin(boolean isLogin) {
        // Iterates over a copy, so a listener may register or unregister during the callback
        // without breaking the loop.
        for (OnLoginListener listener : new ArrayList<>(mLoginListeners)) {
            listener.onLogin(isLogin, mUserInfo, mUserInfo.cid, mUserInfo.deviceToken);
        }
    }

    /**
     * Maps the user-center ParamData names onto UserInfo, for example getUserToken to token and
     * getDevCenterToken to deviceToken.
     */
    private static UserInfo toUserInfo(ParamData data) {
        UserInfo userInfo = new UserInfo();
        userInfo.cid = data.getCid();
        userInfo.token = data.getUserToken();
        userInfo.deviceToken = data.getDevCenterToken();
        userInfo.secat = data.getSecat();
        userInfo.secrt = data.getSecrt();
        userInfo.seExpireTime = data.getSeExpireTime();
        userInfo.phone = data.getPhone();
        userInfo.userName = data.getUserName();
        userInfo.nickName = data.getNickName();
        userInfo.iconURL = data.getIconURL();
        userInfo.syvoVioOpenId = data.getSyvoVioOpenId();
        userInfo.syvoVioUserToken = data.getSyvoVioUserToken();
        return userInfo;
    }

    private void requestUserCenter(RequestWrapper wrapper, OnResponseListener listener) {
        HttpNetWork.getInstance().requestData(wrapper, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper responseModel) {
                // The ResponseData is serialized to JSON, so callers read code and msg the same
                // way as for app-server replies.
                listener.onResponse(JsonUtil.getJsonObject(JsonUtil.toJson(responseModel.getData())));
            }

            @Override
            public void onErrorResponse() {
                listener.onResponse(netError());
            }
        });
    }

    /**
     * app服务器的cuc接口，带签名，返回原始json
     */
    private static RequestWrapper newAppRequestWrapper(String action) {
        RequestWrapper wrapper = new RequestWrapper(RequestType.APP_SERVER);
        wrapper.setAction(action);
        return wrapper;
    }

    private void requestAppServer(RequestWrapper wrapper, OnResponseListener listener) {
        HttpNetWork.getInstance().requestData(wrapper, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper responseModel) {
                // App-server replies are passed on as received, without conversion.
                listener.onResponse(responseModel.getJsonObject());
            }

            @Override
            public void onErrorResponse() {
                listener.onResponse(netError());
            }
        });
    }

    private static JSONObject result(String code, String msg) {
        JSONObject json = JsonUtil.getJsonObject();
        JsonUtil.put(json, "code", code);
        JsonUtil.put(json, "msg", msg);
        return json;
    }

    /**
     * The "-1" code lets callers tell a network failure apart from any code a server returns.
     */
    private static JSONObject netError() {
        return result("-1", "网络异常，请检查您的网络设置");
    }

    /**
     * 接口返回，json含code、msg、data
     */
    public interface OnResponseListener {
        void onResponse(JSONObject response);
    }

    /**
     * 登录、退出登录
     *
     * @param iotid 用户cid，mqtt登录用
     * @param token 设备中心token
     */
    public interface OnLoginListener {
        void onLogin(boolean isLogin, UserInfo userInfo, String iotid, String token);
    }
}
