/*
 * Runs the device binding flow: one timer limits the whole wait, the device's online status is
 * polled about once a second until it reports "1", and then a bind request is sent and retried on
 * certain error codes. A set of boolean flags is shared by the timer, the polling threads and the
 * HTTP callbacks. Once stopTag or timeCountDownTag is set, pending callbacks return without
 * reporting anything. Progress reaches the caller through BindLisenter as step numbers: 2 for the
 * online stage and 3 for binding. Failures are also written to InNetStatUtil under the two keys
 * built in the constructor. searchOnlineBind does a single status check and binds straight away.
 */
package com.syvovio.superapp.binddevice.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.bean.ResponseBean;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BindUtils {
    private static final String TAG = "BindUtils";
    /**
     * Set once the device reports online status "1". When the timer fires, it decides whether the
     * timeout counts as a bind failure or an online failure.
     */
    private boolean onLineTag = false;
    private boolean bindTag = false;
    /**
     * Set when the overall timer fires. From then on the polling threads and HTTP callbacks return
     * without calling the listener.
     */
    private boolean timeCountDownTag = false;
    /**
     * Set by stopBind and after any final bind outcome. Nothing here clears it again, so once set
     * it stays set for this instance.
     */
    private boolean stopTag = false;
    private boolean isBleTag;
    /**
     * The overall timeout timer. stopBind disposes it so the timeout is not reported.
     */
    private Disposable mSubscribe;
    private String mOnlineStr;
    /**
     * The Wi-Fi name match subscription, disposed from inside its own first callback.
     */
    private Disposable mDisposable;
    private String mBindStr;
    //是否正在绑定
    private boolean isBinding;

    public BindUtils() {
        initInNetStr();
    }

    public BindUtils(boolean isBleTag) {
        this.isBleTag = isBleTag;
        initInNetStr();
    }

    private void initInNetStr() {
        // The stored flag is parsed as an int and increased by one to form the key suffix; for
        // example "0" gives "Innetwork_1" and "BindDevice_1". A non-numeric value makes parseInt
        // throw, so the constructor fails.
        int isNewNet = Integer.parseInt(SharedPref.getInstance().getDeviceInfo().getIs_new_network()) + 1;
        mOnlineStr = "Innetwork_" + isNewNet;
        mBindStr = "BindDevice_" + isNewNet;
    }

    /**
     * 设备是否在线，根据设备在线检测判断，超过该时间则判定 配网 上线 绑定 失败
     */
    public void startCheckDeviceOnlineAndBind(String sn, int timeOutPut, boolean needMatchWifi, BindLisenter lisenter) {
        HmLogUtil.d(TAG, "startCheckDeviceOnlineAndBind countDownSecond:" + timeOutPut);
        // Runs on a new thread because the optional 3 second sleep and the start of polling must
        // not block the caller. stopTag is not reset here, unlike the other flags.
        new Thread(() -> {
            onLineTag = false;
            bindTag = false;
            timeCountDownTag = false;
            // Fires once after timeOutPut seconds. If bindTag is still false, it reports stepType
            // 3 with code 10004 when the device came online, or stepType 2 with code 10003 when it
            // never did. It then logs the matching statistic.
            mSubscribe = Observable.timer(timeOutPut, TimeUnit.SECONDS).subscribe(aLong -> {
                timeCountDownTag = true;
                if (stopTag) {
                    return;
                }
                if (!bindTag) {
                    String msg = onLineTag ? "绑定超时" : "设备上线超时";
                    HmLogUtil.d(TAG, "startCheckDeviceOnlineAndBind 时间到了：", msg);
                    lisenter.error(onLineTag ? 3 : 2, onLineTag ? 10004 : 10003, msg);
                    if (onLineTag) {
                        InNetStatUtil.get().setBindErrAndSaveLog(mBindStr, "1");
                    } else {
                        InNetStatUtil.get().setErrorAndSaveLog("Device", mOnlineStr, "3");
                    }
                }
            });
            JSONObject o = JsonUtil.getJsonObject();
            JsonUtil.put(o, "sn", sn);
            if (needMatchWifi) {
                SystemClock.sleep(3000);
                // The Wi-Fi match gets 20 seconds less than the overall timeout; for example 120
                // leaves 100. Polling starts whatever the match result is. An empty name only
                // records online error type "1".
                mDisposable = WifiGlobalManager.getInstance().matchWifiName(sn, timeOutPut - 20,
                        s -> {
                            if (TextUtils.isEmpty(s)) {
                                InNetStatUtil.get().setErrorInfoType("Device", mOnlineStr, "1");
                            }
                            mDisposable.dispose();
                            searchDevOnline(sn, lisenter, o);
                        });
            } else {
                searchDevOnline(sn, lisenter, o);
            }
        }).start();
    }


    /**
     * 中断检测在线及绑定
     */
    public void stopBind() {
        // Cancels only the overall timer. HTTP requests already in flight and scheduled retries
        // still run, but their callbacks see stopTag and return.
        stopTag = true;
        if (mSubscribe != null) {
            mSubscribe.dispose();
        }
    }

    /**
     * 检测设备是否上线
     *
     * @param sn
     * @param bindLisenter
     * @param o
     */
    private void searchDevOnline(String sn, BindLisenter bindLisenter, JSONObject o) {
        // Polls the activity endpoint. When data.onlineStatus is "1", it marks the device online,
        // reports success(2), waits 1 second for BLE devices and then binds with an empty
        // sharecode and vcode. Any other status, or a request error, schedules another poll 1
        // second later on a fresh thread. This repeats until the timer or a stop ends it.
        // getJSONObject throws when "data" is missing.
        HttpNetWork.getInstance().post("https://api.example/security/cdc-whitegoods/device/isActive", o, new HttpNetWork.ResultLisenter() {
            @Override
            public void result(ResponseBean bean, JSONObject jsonObject) throws JSONException {
                if (stopTag || timeCountDownTag) {
                    return;
                }
                String s = jsonObject.getJSONObject("data").optString("onlineStatus");
                if ("1".equals(s)) {
                    onLineTag = true;
                    bindLisenter.success(2);
                    HmLogUtil.d(TAG, "searchDevOnline 设备上线了，开始绑定");
                    if (isBleTag) {
                        SystemClock.sleep(1000);
                    }
                    commonBind(sn, "", "", bindLisenter);
                } else {
                    // A new thread is used so the 1 second sleep does not block the HTTP callback
                    // thread. Each retry checks the timer flag again before sleeping.
                    new Thread(() -> {
                        if (timeCountDownTag) {
                            return;
                        }
                        SystemClock.sleep(1000);
                        searchDevOnline(sn, bindLisenter, o);
                    }).start();
                }
            }
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int code, String errorMessage) {
                if (stopTag || timeCountDownTag) {
                    return;
                }
                new Thread(() -> {
                    HmLogUtil.d(TAG, "searchDevOnline error", "code:" + code + ", errorMessage:" + errorMessage);
                    SystemClock.sleep(1000);
                    searchDevOnline(sn, bindLisenter, o);
                    // Only a network error, code -1, is recorded as online error type "2". The
                    // retry still happens for every code.
                    if (code == -1) {
                        InNetStatUtil.get().setErrorInfoType("Device", mOnlineStr, "2");
                    }
                }).start();
            }
        });
    }

    /**
     * 绑定设备
     *
     * @param SN
     * @param bindLisenter
     */
    public synchronized void commonBind(final String SN, String sharecode, String vcode, final BindLisenter bindLisenter) {
        if (isBinding) {
            return;
        }
        isBinding = true;
        InNetStatUtil.get().setStepRouterInfo(mBindStr);
        JSONObject param = JsonUtil.getJsonObject();
        JsonUtil.put(param, "sn", SN);
        int familyId = CommDataUtil.getIns().getFamilyId();
        JsonUtil.put(param, "familyId", familyId);
        JsonUtil.put(param, "vcode", vcode);
        JsonUtil.put(param, "sharecode", sharecode);

        JSONObject params = JsonUtil.getJsonObject();
        JsonUtil.put(params, "phone", param);
        HmLogUtil.d(TAG, "commonBind: params: " + params);

        HttpNetWork.getInstance().postWithToken("https://api.example/security/cdc-whitegoods/user/newbind/newApp", params, new HttpNetWork.ResultLisenter() {
            @Override
            public void result(ResponseBean bean, JSONObject jsonObject) {
                // Cleared before the flag check so a later retry or call can send a new request
                // even after a stop.
                isBinding = false;
                if (stopTag || timeCountDownTag) {
                    return;
                }
                HmLogUtil.d(TAG, "commonBind 设备绑定成功");
                postBindSucEvent(SN, bindLisenter);
                // Set after success so the pending timer callback returns without reporting a
                // timeout.
                stopTag = true;
            }
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int code, String errorMessage) {
                isBinding = false;
                if (stopTag || timeCountDownTag) {
                    return;
                }
                HmLogUtil.d(TAG, "commonBind 设备绑定失败", "code:" + code + ", errorMessage:" + errorMessage);
                // Code 3043 means the device is already bound, so it is handled like success.
                if (code == 3043) {  //设备已被绑定成功
                    postBindSucEvent(SN, bindLisenter);
                    stopTag = true;
                } else if (code == 2003 || code == 2004 || code == 3004) {
                    //重新设置网络用户信息后重试
                    UserCenter.getInstance().setHttpNetWorkUserInfo();
                    // Retries have no count limit. Only stopTag or timeCountDownTag ends the loop,
                    // and searchOnlineBind starts no timer, so retries from there end only through
                    // stopBind.
                    delayReBind(SN, sharecode, vcode, bindLisenter);
                } else if (code == -1 || code == 2001 || code == 2101 || code == 3002 || code == 3033 || code == 3101 || code == 3102 || code == 3103 || code == 3104) {
                    delayReBind(SN, sharecode, vcode, bindLisenter);
                } else  {
                    // Any other code is final: it reports stepType 3 with the server code, logs
                    // the statistic and stops. Code 3106 also shows the server message as a toast.
                    if (code == 3106) {
                        //toast提示错误信息
                        ToastUtils.showLong(errorMessage);
                    }
                    bindLisenter.error(3, code, errorMessage);
                    InNetStatUtil.get().setBindErrAndSaveLog(mBindStr, String.valueOf(code));
                    stopTag = true;
                }
            }
        });
    }

    private void delayReBind(final String SN, String sharecode, String vcode, BindLisenter bindLisenter) {
        // Calls commonBind again after 1 second. The subscription is not kept, so stopBind cannot
        // cancel it; the retried call's callbacks check the flags instead.
        Observable.timer(1000, TimeUnit.MILLISECONDS).doOnComplete(() -> commonBind(SN, sharecode, vcode, bindLisenter)).subscribe();
    }

    /**
     * 绑定成功后发出通知
     *
     * @param SN
     * @param bindLisenter
     */
    private void postBindSucEvent(String SN, BindLisenter bindLisenter) {
        // Records the step value "1000", reports success(3) and posts a "bindFamilyId" event
        // carrying the serial.
        InNetStatUtil.get().setStepRouterInfo("1000");
        bindLisenter.success(3);
        //发出广播通知绑定家庭
        Kits.postCommonEvent("bindFamilyId", null, SN);
    }

    /**
     * 在线绑定检测
     *
     * @param sn
     * @param bindLisenter
     */
    public void searchOnlineBind(String sn, BindLisenter bindLisenter) {
        // Makes one status check without the timer. A missing "data" object or any status other
        // than "1" is reported as error(2, 1000, "offline"). An HTTP error is passed on with
        // stepType 2.
        InNetStatUtil.get().setStepRouterInfo(mOnlineStr);
        JSONObject o = JsonUtil.getJsonObject();
        JsonUtil.put(o, "sn", sn);
        HttpNetWork.getInstance().post("https://api.example/security/cdc-whitegoods/device/isActive", o, new HttpNetWork.ResultLisenter() {
            @Override
            public void result(ResponseBean bean, JSONObject jsonObject) {
                HmLogUtil.d(TAG, "searchOnlineBind sn: " + sn + ", result: " + jsonObject.toString());
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null && "1".equals(data.optString("onlineStatus"))) { //设备在线
                    commonBind(sn, "", "", bindLisenter);
                } else {
                    bindLisenter.error(2, 1000, "offline");
                }
            }
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int code, String errorMessage) {
                HmLogUtil.d(TAG, "searchOnlineBind sn: " + sn + ", code:" + code + ", errorMessage:" + errorMessage);
                bindLisenter.error(2, code, errorMessage);
                if (code == -1) {
                    InNetStatUtil.get().setErrorInfoType("Device", mOnlineStr, "2");
                }
            }
        });
    }

    /**
     * stepType and stepDev carry 2 for the online stage and 3 for the bind stage, as used in this
     * class.
     */
    public interface BindLisenter {
        void error(int stepType, int code, String errorMessage);

        void success(int stepDev);
    }
}
