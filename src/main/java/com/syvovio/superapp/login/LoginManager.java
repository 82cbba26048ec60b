/*
 * Coordinates the app's sign-in flows. It initializes the GYManager one-key SDK and pre-fetches
 * the number, then sends a login request to the one-key or SMS page depending on whether that
 * pre-fetch succeeded. It also runs automatic login from saved LoginInfo and starts WeChat auth
 * for login or for binding. Web-layer callers pass a CallbackContext that is queued in FIFO order,
 * and the result methods each poll one and answer it. Shared state is the two status bytes, which
 * a network listener resets and retries, plus mContext, mIsBindWX and mCid, which the WeChat path
 * sets and onWxAuthResp reads.
 */
package com.syvovio.superapp.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.apm.insight.log.VLog;
import com.syvovio.base.networkstatus.NetworkStatus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.usercenter.LoginInfo;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.usercenter.UserInfo;
import com.syvovio.superapp.utility.AppInfo;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.Constant;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.GyConfig;
import com.hm.logutil.HmLogUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayDeque;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class LoginManager {
    /**
     * These three values are shared by mInitStatus and mPreLoginStatus; only SUCCESS is tested
     * for, so NONE and FAILED both lead to a retry.
     */
    private static final byte INIT_STATUS_FAILED = -1; // 初始化失败
    private static final byte INIT_STATUS_NONE = 0;    // 未初始化
    private static final byte INIT_STATUS_SUCCESS = 1; // 初始化成功
    private static final String TAG = "LoginManager";
    /**
     * SDK init state; it becomes SUCCESS only in the init onSuccess callback, so while an init is
     * still in flight a new call sees it as not ready.
     */
    private byte mInitStatus = INIT_STATUS_NONE;
    /**
     * Number pre-fetch state; gotoLoginPage opens the one-key page only when this is SUCCESS,
     * otherwise the SMS page.
     */
    private byte mPreLoginStatus = INIT_STATUS_NONE;
    // 登录回调上下文
    private final Queue<CallbackContext> mCallbackContextQueue = new ArrayDeque<>();

    // 绑定微信需要Activity
    private Context mContext;
    /**
     * Chooses the branch in onWxAuthResp: true binds the account (mContext must be a
     * MainActivity), false logs in (mContext must be a LoginActivity).
     */
    private boolean mIsBindWX;
    /**
     * Set by bindWeChat and sent later by bindPhoneWithWX when the WeChat code arrives.
     */
    private String mCid;

    private static LoginManager sInstance;

    /**
     * Lazily creates the single instance; the first call also registers the network listener in
     * the constructor.
     */
    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    private LoginManager() {
        // 切换到移动网络后，补做初始化或预取号
        NetworkStatusManager.getInstance().registerNetworkStatusChangeLisener(status -> {
            HmLogUtil.d(TAG, "网络状态变化：" + status);
            // On switching to mobile data, waits 500 ms on the main thread, then re-inits if init
            // has not succeeded, or else only re-fetches the number if that has not succeeded.
            if (status == NetworkStatus.MOBILE) {
                Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
                    if (mInitStatus != INIT_STATUS_SUCCESS) {
                        init(SuperApplictacion.get());
                    } else {
                        if (mPreLoginStatus != INIT_STATUS_SUCCESS) {
                            prepareOneKeyVerify();
                        }
                    }
                }).subscribe();
            } else {
                // Any non-mobile status resets both states to NONE, so the next oneLogin opens the
                // SMS page and starts a fresh init.
                mInitStatus = INIT_STATUS_NONE;
                mPreLoginStatus = INIT_STATUS_NONE;
            }
        });
    }

    /**
     * 初始化个推一键登录
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Skips work only after a successful init; a FAILED or NONE state starts another init each
        // call.
        if (mInitStatus != INIT_STATUS_SUCCESS) {
            HmLogUtil.d(TAG, "个推一键登录开始初始化");
            GYManager.getInstance().init(GyConfig.with(context.getApplicationContext()).callBack(new GyCallBack() {
                @Override
                public void onSuccess(GYResponse gyResponse) {
                    // 初始化成功
                    mInitStatus = INIT_STATUS_SUCCESS;
                    HmLogUtil.d(TAG, "个推一键登录初始化成功，开始预取号");
                    // 做一键登录预取号
                    prepareOneKeyVerify();
                }

                @Override
                public void onFailed(GYResponse gyResponse) {
                    // 初始化失败
                    mInitStatus = INIT_STATUS_FAILED;
                    HmLogUtil.d(TAG, "个推一键登录初始化失败: " + gyResponse.getCode() + "，" + gyResponse.getMsg());
                }
            }).build());
        }
    }

    /**
     * 个推一键登录
     *
     * @param context 上下文
     */
    public void oneLogin(Context context, CallbackContext callbackContext) {
        HmLogUtil.d(TAG, "开始登录 callbackContext=" + callbackContext);
        // Queued before navigation so that the page's outcome (loginSuccess or loginCancel) can
        // poll it later; with several pending requests, the oldest is answered first.
        mCallbackContextQueue.offer(callbackContext);
        // Navigation uses the current pre-fetch state; the retries below affect only later calls,
        // so this request still goes to the SMS page.
        gotoLoginPage(context);
        if (mInitStatus != INIT_STATUS_SUCCESS) {
            // 初始化失败，需要再初始化一次
            HmLogUtil.d(TAG, "再初始化一次，可能上次是因为没有网络");
            init(context);
        } else {
            if (mPreLoginStatus != INIT_STATUS_SUCCESS) {
                // 可能上次网络预取号失败，再预取号一次
                HmLogUtil.d(TAG, "再预取一次，可能上次是因为没有网络");
                prepareOneKeyVerify();
            }
        }
    }

    // 需要等初始化成功后，使用
    public void prepareOneKeyVerify() {
        // Called after init success or from the network listener; the result only updates
        // mPreLoginStatus and never opens a page.
        GYManager.getInstance().ePreLogin(8000, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse gyResponse) {
                HmLogUtil.d(TAG, "个推预取号成功: " + gyResponse.getCode() + "，" + gyResponse.getMsg());
                mPreLoginStatus = INIT_STATUS_SUCCESS;
            }

            @Override
            public void onFailed(GYResponse gyResponse) {
                // The error code is read from a JSON body inside getMsg; the cases below only
                // change the log text.
                int errorCode = JsonUtil.getInt(JsonUtil.getJsonObject(gyResponse.getMsg()), "errorCode");
                switch (errorCode) {
                    case -20301: // 退出授权页面
                        HmLogUtil.d(TAG, "退出授权页面");
                        break;
                    case -20200: // 流量无网络
                        HmLogUtil.d(TAG, "个推预取号失败 流量无网络");
                        break;
                    case -20201: // 未插卡
                        HmLogUtil.d(TAG, "个推预取号失败 未插卡");
                        break;
                    case -20202: // 未开启流量开关
                        HmLogUtil.d(TAG, "个推预取号失败 未开启流量开关");
                        break;
                    default: // 其它
                        HmLogUtil.d(TAG, "个推预取号失败: " + gyResponse.getCode() + "，" + gyResponse.getMsg());
                        break;
                }
                // Every failure, including leaving the auth page (-20301), marks pre-fetch FAILED,
                // so the next oneLogin retries it.
                mPreLoginStatus = INIT_STATUS_FAILED;
            }
        });
    }

    /**
     * 判断是否个推一键进入的微信登录页面
     *
     * @return 是否个推一键登录
     */
    public boolean isClickOneKeyWechat() {
        // True for any mContext that is not a LoginActivity, including null after a result method
        // has cleared it.
        return !(mContext instanceof LoginActivity);
    }

    /**
     * 登录成功回调
     */
    public void loginSuccess(JSONObject responseResult) {
        // Polled before the event is posted, so the loginByAuto event is reported even when no
        // callback is waiting.
        CallbackContext callbackContext = mCallbackContextQueue.poll();
        HmLogUtil.d(TAG, "H5主动登录成功回调回去", "callbackContext=" + callbackContext);
        VLog.d(TAG, "H5主动登录成功回调回去");
        // 上报登录事件
        JSONObject data = new JSONObject();
        // The event's userInfo is the "data" object of the server response.
        JsonUtil.put(data, "userInfo", JsonUtil.getJsonObjFromJsonObj(responseResult, "data"));
        JsonUtil.put(data, "appVersion", AppInfo.getVersionName());
        JsonUtil.put(data, "operationKey", SuperApplictacion.HOME_UI_KEY);
        Kits.postCommonEvent("loginByAuto", data);
        // mContext is cleared only when a queued callback was answered.
        if (callbackContext != null) {
            callbackContext.success(responseResult);
            mContext = null;
        }
    }

    /**
     * 自动登录
     */
    public void autoLogin(Context context, CallbackContext callbackContext) {
        LoginInfo info = LoginInfo.getFromSp(context);
        HmLogUtil.d(TAG, "autoLogin last loginInfo: " + info);
        // A loginType of -1 means nothing was saved, and the caller gets an error.
        if (info.getLoginType() != -1) {
            // Type 2 uses the password path; any other saved type uses cid and token, with
            // loginType == 1 sent as the boolean flag (for example, type 1 gives true and type 3
            // gives false).
            if (info.getLoginType() == 2) {
                // 密码登录
                autoLoginByPwd(info.getPhoneNumber(), info.getPassword(), info.getCid(), info.getSecrt(), callbackContext);
            } else {
                autoLoginBySmsOrOneKey(info.getLoginType(), info.getCid(), info.getSecrt(), info.getPeriodToken(), callbackContext);
            }
        } else {
            if (callbackContext != null) {
                callbackContext.error("自动登录失败，之前没有登录过！");
            }
            HmLogUtil.d(TAG, "自动登录失败，之前没有登录过！");
        }
    }

    /**
     * 自由登录
     */
    public void freeLogin(Context context, CallbackContext callbackContext) {
        LoginInfo info = LoginInfo.getFromSp(context);
        HmLogUtil.d(TAG, "freeLogin last loginInfo: " + info);
        if (info.getLoginType() != -1) {
            // A cached UserInfo allows UserCenter.freeLogin; without one it falls back to
            // autoLogin, which reads the saved LoginInfo again.
            UserInfo userInfo = UserCenter.getInstance().getCacheUserInfo();
            if (userInfo != null) {
                // 自由登录
                UserCenter.getInstance().freeLogin(userInfo, callbackContext);
            } else {
                // 自动登录
                autoLogin(context, callbackContext);
            }
        } else {
            if (callbackContext != null) {
                callbackContext.error("自动登录失败，之前没有登录过！");
            }
            HmLogUtil.d(TAG, "自动登录失败，之前没有登录过！");
        }
    }

    /**
     * 密码自动登录
     *
     * @param phoneNumber 手机号码
     * @param password    密码
     * @param cid         cid
     * @param signCode    保存的secrt
     */
    private void autoLoginByPwd(String phoneNumber, String password, String cid, String signCode, CallbackContext callbackContext) {
        UserCenter.getInstance().autoLoginByPwd(phoneNumber, password, cid, signCode, responseResult -> {
            // The password path treats code "0x0000" as success, whereas the cid/token path below
            // uses "1000"; both answer the given callback directly rather than through the queue.
            if (Objects.equals(JsonUtil.getString(responseResult, "code"), "0x0000")) {
                if (callbackContext != null) {
                    callbackContext.success(responseResult);
                }
            } else {
                if (callbackContext != null) {
                    callbackContext.error(responseResult);
                }
            }
        });
    }

    /**
     * 非密码自动登录
     * 使用cid和token登录
     *
     * @param loginType   短信登录、一键登录
     * @param cid         cid
     * @param signCode    保存的secrt
     * @param periodToken 周期码
     */
    private void autoLoginBySmsOrOneKey(int loginType, String cid, String signCode, String periodToken,
                                        CallbackContext callbackContext) {
        HmLogUtil.d(TAG, "非密码自动登录方式");
        // The loginType == 1 flag is the only way this path tells UserCenter which saved login
        // type it is retrying.
        UserCenter.getInstance().loginByCidAndToken(loginType == 1, cid, signCode, periodToken, responseResult -> {
            if (Objects.equals(JsonUtil.getString(responseResult, "code"), "1000")) {
                if (callbackContext != null) {
                    callbackContext.success(responseResult);
                }
            } else {
                if (callbackContext != null) {
                    callbackContext.error(responseResult);
                }
            }
        });
    }

    private void gotoLoginPage(Context context) {
        HmLogUtil.d(TAG, "gotoLoginPage: mInitStatus=" + mInitStatus + ", mPreLoginStatus=" + mPreLoginStatus);
        if (mPreLoginStatus == INIT_STATUS_SUCCESS) {
            // 跳转一键登录页面
            Observable.timer(1, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> gotoOneKeyLogin(context)).subscribe();
        } else {
            // 跳转短信登录页面
            gotoSmsLogin(context);
        }
    }

    /**
     * 修改手机号码
     */
    public void changePhone(Context context, String phoneNumber, CallbackContext callbackContext) {
        HmLogUtil.d(TAG, "修改手机号码 callbackContext=" + callbackContext);
        // Answered later by changePhoneSuccess, or by loginCancel if the page is closed.
        mCallbackContextQueue.offer(callbackContext);
        try {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            // LoginActivity reads this byte to pick its mode: 4 here, 2 in modifyPwd, 5 in
            // gotoOneKeyLogin and 1 in gotoSmsLogin.
            intent.putExtra("login_type", (byte) 4);
            intent.putExtra("phone_number", phoneNumber);
            // Needed because the context may be the application context; Android requires NEW_TASK
            // when starting an activity from outside an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // A failed start is only logged, so the callback queued above stays in the queue and
            // will be answered by the next result method that polls.
            HmLogUtil.e(TAG, e, "changePhone error:");
        }
    }

    /**
     * 修改密码
     */
    public void modifyPwd(Context context, String phoneNumber, CallbackContext callbackContext) {
        HmLogUtil.d(TAG, "修改密码 callbackContext=" + callbackContext);
        // Answered later by modifyPwdSuccess, or by loginCancel.
        mCallbackContextQueue.offer(callbackContext);
        try {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            intent.putExtra("login_type", (byte) 2);
            intent.putExtra("phone_number", phoneNumber);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "changePhone error:");
        }
    }

    /**
     * 一键登录
     */
    public void gotoOneKeyLogin(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            intent.putExtra("login_type", (byte) 5);
            // Extra flag read by LoginActivity alongside login_type 5.
            intent.putExtra("one_key_type", (byte) 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "gotoSmsLogin error:");
        }
    }

    /**
     * 短信登录
     */
    public void gotoSmsLogin(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            intent.putExtra("login_type", (byte) 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "gotoSmsLogin error:");
        }
    }

    /**
     * 微信登录
     */
    public void gotoWechatLogin(Context context, boolean isBindWX) {
        // Kept for onWxAuthResp, which casts it according to mIsBindWX; it is cleared by the
        // result methods or in bindPhoneWithWX.
        mContext = context;
        mIsBindWX = isBindWX;
        final SendAuth.Req req = new SendAuth.Req();
        // scope asks WeChat for user-info access; state is an opaque value that the WeChat SDK
        // returns with the response.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk";
        IWXAPI api = WXAPIFactory.createWXAPI(mContext.getApplicationContext(), Constant.WEIXIN_APP_ID);
        // Registration with the app id must come before sendReq for the request to be sent.
        api.registerApp(Constant.WEIXIN_APP_ID);
        api.sendReq(req);
    }

    /**
     * 绑定微信
     */
    public void bindWeChat(Context context, String cid, CallbackContext callbackContext) {
        // When WeChat is missing, the caller gets an error with code -1 right away; nothing is
        // queued and mCid is unchanged, and callbackContext must be non-null here.
        if (!AppUtil.isWechatInstall(context)) {
            JSONObject data = JsonUtil.getJsonObject();
            JsonUtil.put(data, "code", -1);
            callbackContext.error(data);
        } else {
            this.mCid = cid;
            HmLogUtil.d(TAG, "绑定微信 callbackContext=" + callbackContext);
            mCallbackContextQueue.offer(callbackContext);
            gotoWechatLogin(context, true);
        }
    }

    /**
     * 微信登录结果回调
     *
     * @param code 微信code
     */
    public void onWxAuthResp(String code) {
        // A null mContext means no WeChat flow is pending or it was already finished, so the code
        // is dropped.
        if (mContext != null) {
            if (mIsBindWX) {
                bindPhoneWithWX(code);
            } else {
                // Login flows must have passed a LoginActivity to gotoWechatLogin, or this cast
                // throws.
                LoginActivity activity = (LoginActivity) mContext;
                // 微信登录
                activity.loginByWXCode(code);
            }
        }
    }

    /**
     * 绑定微信
     *
     * @param code 微信code
     */
    private void bindPhoneWithWX(String code) {
        if (mContext != null) {
            // The bind flow relies on bindWeChat having been called with a MainActivity context.
            MainActivity activity = (MainActivity) mContext;
            activity.showLoading("绑定微信中...", Color.parseColor("#44000000"));
            UserCenter.getInstance().bindPhoneWithWechat(mCid, code, responseResult -> {
                // The loading view is closed and mContext is cleared before the queued callback is
                // answered, whatever the result.
                activity.closeLoading();
                mContext = null;
                String resultCode = JsonUtil.getString(responseResult, "code");
                CallbackContext callbackContext = mCallbackContextQueue.poll();
                if (callbackContext != null) {
                    // Binding counts as success only for code "1000"; any other code, or a missing
                    // one, goes to error.
                    if (Objects.equals(resultCode, "1000")) {
                        callbackContext.success(responseResult);
                    } else {
                        callbackContext.error(responseResult);
                    }
                }
            });
        }
    }

    /**
     * 修改手机号码成功
     *
     * @param phoneNumber 手机号码
     */
    public void changePhoneSuccess(String phoneNumber) {
        // Answers the oldest pending request, which is expected to be the one queued by
        // changePhone, with a JSON object {"phone": phoneNumber}.
        CallbackContext callbackContext = mCallbackContextQueue.poll();
        if (callbackContext != null) {
            JSONObject responseResult = JsonUtil.getJsonObject();
            JsonUtil.put(responseResult, "phone", phoneNumber);
            callbackContext.success(responseResult);
            mContext = null;
        }
    }

    /**
     * 修改密码成功
     */
    public void modifyPwdSuccess() {
        // Answers the oldest pending request with an empty success.
        CallbackContext callbackContext = mCallbackContextQueue.poll();
        if (callbackContext != null) {
            callbackContext.success();
            mContext = null;
        }
    }

    /**
     * 关闭登录界面
     */
    public void loginCancel() {
        // The oldest pending request receives an error string, so the web side can tell that the
        // user closed the page apart from a failed login.
        CallbackContext callbackContext = mCallbackContextQueue.poll();
        HmLogUtil.d(TAG, "loginCancel callbackContext=" + callbackContext);
        if (callbackContext != null) {
            callbackContext.error("用户主动关闭登录界面");
            mContext = null;
        }
    }
}
