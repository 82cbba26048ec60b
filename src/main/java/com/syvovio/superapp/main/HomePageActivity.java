/*
 * Hosts a web page in the WebViewActivity container and answers the page's JSON requests.
 * onWebInit returns start-up data built by getInitData. onJsonFromWeb handles a few actions itself
 * and passes all others to WebNativeUtility.commAction. A loading indicator shown in initView
 * stays up until onWebPageMounted closes it. openUrl stores the target's sn in a static field, and
 * an MQTT unbind listener compares against it. That listener is registered in initView and removed
 * in onDestroy.
 */
package com.syvovio.superapp.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.bean.BackRootPageEvent;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.MatchDeviceUtil;
import com.syvovio.superapp.uimanager.WebNativeUtility;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.usercenter.LoginInfo;
import com.syvovio.superapp.utility.AppInfo;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.eventbus.BusProvider;
import com.syvovio.superapp.utility.router.Router;
import com.hm.logutil.HmLogUtil;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.OnDeviceOnlineListener;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载home ui
 */

public class HomePageActivity extends WebViewActivity {
    /**
     * Holds the callback of the latest SCAN_ENCODE or SCAN_NO_CHECK_ENCODE request.
     * onActivityResult answers it for request code 20008, and it stays set afterwards.
     */
    private CallbackContext mCallbackContext;

    @Override
    protected void initView() {
        super.initView();
        mCordovaWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Paired with the unregister call in onDestroy.
        MqttManager.getMqttManager().registerDevOnOfflineListener(mDeviceOnlineListener);
        // Closed only through onWebPageMounted, either directly or after the delay for
        // deviceDetail pages.
        showLoading();
    }

    @Override
    public void onWebInit(JSONArray args, ToNativeBridge toNativeBridge, CallbackContext callbackContext) {
        for (int i = 0; i < args.length(); i++) {
            JSONObject json = WebNativeUtility.getJson(args, i);
            final String action = json.optString("action");
            // If the action name is not in the enum, valueOf throws IllegalArgumentException. This
            // includes the empty string that optString returns when the key is missing.
            WebInvokeNative.ACTION actionEnum = WebInvokeNative.ACTION.valueOf(action);
            // Only INVOKE_GET_DEVICEINFO is answered here; any other init action is ignored.
            switch (actionEnum) {
                case INVOKE_GET_DEVICEINFO:
                    HmLogUtil.d(TAG, "首页主动获取初始化数据");
                    callbackContext.success(getInitData());
                    break;
            }
        }
    }

    public JSONObject getInitData() {
        // isAutoLogin	boolean true代表自动登录，false代表需要自行登录
        // isFirstLogin	boolean true代表首次登录，false代表第N次登录
        // statusBarHeight	number 状态栏高度（android有效）
        // appVersion	string app版本号
        // operationKey	string ui key
        // userInfo	obj cid&token
        JSONObject jsonReturn = JsonUtil.getJsonObject();
        // userInfo is the "data" object inside the stored login JSON, and it is sent whole as
        // userInfo.
        JSONObject userInfo = JsonUtil.getJsonObjFromJsonObj(LoginInfo.getLoginJson(SuperApplictacion.get()), "data");
        // Auto-login is reported exactly when the login data carries a cid.
        JsonUtil.put(jsonReturn, "isAutoLogin", userInfo.has("cid") ? true : false);
        JsonUtil.put(jsonReturn, "isFirstLogin", SuperApplictacion.getApplication().isAppFirstUse);
        JsonUtil.put(jsonReturn, "statusBarHeight", AppUtil.getStatusBarHeight(this));
        JsonUtil.put(jsonReturn, "appVersion", AppInfo.getVersionName());
        JsonUtil.put(jsonReturn, "operationKey", SuperApplictacion.HOME_UI_KEY);
        JsonUtil.put(jsonReturn, "userInfo", userInfo);
        HmLogUtil.d(TAG, "发送给H5的初始化数据 " + jsonReturn);
        return jsonReturn;
    }

    @Override
    public void onJsonFromWeb(JSONArray args, CallbackContext callbackContext, ToNativeBridge tonativeBridge) {
        for (int i = 0; i < args.length(); i++) {
            JSONObject json = WebNativeUtility.getJson(args, i);
            final String action = json.optString("action");
            WebInvokeNative.ACTION actionEnum = WebInvokeNative.ACTION.valueOf(action);
            HmLogUtil.d(TAG, "onJsonFromWeb " + actionEnum);
            switch (actionEnum) {
                // The activity finishes first and then posts BackRootPageEvent.
                case GO_BACK_UI_HOME:
                    finish();
                    BusProvider.getBus().post(new BackRootPageEvent());
                    break;
                case ACTION_WEB_PAGE_MOUNTED:
                    // For a deviceDetail URL, mounting is reported 1000 ms later. The return ends
                    // the whole method, so later entries in args are skipped. For example,
                    // [ACTION_WEB_PAGE_MOUNTED, X] never handles X.
                    if (!TextUtils.isEmpty(mUrl) && mUrl.contains("deviceDetail")) {
                        mCordovaWebView.postDelayed(this::onWebPageMounted, 1000);
                        return;
                    } else {
                        onWebPageMounted();
                    }
                    break;
                // Closes the loading indicator at once, without the deviceDetail delay.
                case deviceDetailLoadFinish:
                    onWebPageMounted();
                    break;
                case ACTIVITY_RECDEVICE_PAGE:
                    MatchDeviceUtil matchUtil = new MatchDeviceUtil(this);
                    matchUtil.MyScanAndConfigNetwork(json.optString("sn"));
                    break;
                case ACTIVITY_GET_LOCATION:
                    // GPS must be on and a location permission must be granted. Otherwise the page
                    // gets an error string instead of a location.
                    if (PhoneDeviceUtil.isGpsSwitchOpen(this)) {
                        if (Kits.Permission.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")) {
                            WebNativeUtility.getLocation(callbackContext, this);
                        } else {
                            callbackContext.error("定位失败，未获取定位权限");
                        }
                    } else {
                        callbackContext.error("定位失败，GPS开关未打开");
                        // A GPS-off error returns from the method, but a missing-permission error
                        // continues with the next args entry.
                        return;
                    }
                    break;
                default:
                    // Only the scan actions keep the callback, because their result arrives later
                    // in onActivityResult.
                    if (actionEnum == WebInvokeNative.ACTION.SCAN_ENCODE || actionEnum == WebInvokeNative.ACTION.SCAN_NO_CHECK_ENCODE) {
                        mCallbackContext = callbackContext;
                    }
                    WebNativeUtility.commAction(actionEnum, json, callbackContext, this);
                    break;
            }
        }
    }

    @Override
    public void onWebPageMounted() {
        super.onWebPageMounted();
        closeLoading();
    }

    /**
     * Launches this activity with the url and takes sn from the text after the last '?'. For
     * example, "page.html?sn=A1&t=2" gives the query "sn=A1&t=2", parsed as "?sn=A1&t=2", so mSn
     * is "A1". A url with no '?' leaves mSn null.
     */
    public static void openUrl(Activity activity, String url) {
        Router.newIntent(activity).to(HomePageActivity.class)
                .putString("url", url)
                .launch();
        // Cleared first, so an sn from an earlier call is not kept when the new url has none.
        mSn = null;
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf("?");
            if (index != -1) {
                String query = url.substring(index + 1);
                Uri mUri = Uri.parse("?" + query);
                mSn = mUri.getQueryParameter("sn");
            }
        }
    }

    /**
     * Static, so all instances share it: openUrl writes it and the unbind listener reads it.
     */
    private static String mSn = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not a successful 20008 scan goes to the web view's own result
        // handling.
        if (requestCode == 20008 && resultCode == Activity.RESULT_OK) {
            String codeBarString = data.getStringExtra("barcode");
            HmLogUtil.d(TAG, "扫描二维码返回: " + codeBarString);
            // With no stored scan callback, the barcode is only logged.
            if (mCallbackContext != null) {
                JSONObject json = JsonUtil.getJsonObject();
                JsonUtil.put(json, "sn", codeBarString);
                mCallbackContext.success(json);
            }
        } else {
            mCordovaWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    OnDeviceOnlineListener mDeviceOnlineListener = new OnDeviceOnlineListener() {
        @Override
        public void onDeviceUnbind(String sn) {
            HmLogUtil.d(TAG, "onDeviceUnbind sn:" + sn);
            // The check is false while mSn is null, so an unbind is acted on only for the sn taken
            // from the last openUrl.
            if (sn.equals(mSn)) {
                showToastAndFinish("设备已经成功解除绑定了哦~");


                // Called after the toast-and-finish to return to the home screen.
                ActivityUtils.backHome();
            }
        }

        @Override
        public void onDeviceOnLine(String sn) {

        }

        @Override
        public void onDeviceOffLine(String sn) {

        }

        @Override
        public void onUpDeiceList(String sn) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        MqttManager.getMqttManager().unRegisterDevOnOfflineListener(mDeviceOnlineListener);
    }

}
