/*
 * Hosts a Cordova web view that renders a device's control UI package and bridges it to one
 * Bluetooth LE connection. onCreate reads the selected device from CommDataUtil, then loads either
 * a stored debug URL (in log mode) or a cached UI package while asking the server for the latest
 * one, which is downloaded and loaded if its MD5 differs. Page requests arrive through onWebInit
 * and onJsonFromWeb, while BLE and phone status travel back to the page as JSON through
 * sendDataToWeb. The flags isLoadLocalUI, isHtmlLoaded and isLoadError steer failure handling,
 * back navigation and lifecycle calls into the page.
 */
package com.syvovio.superapp.devcontrol;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.singleblebind.SingleBleUtil;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.PhoneStatusUtils;
import com.syvovio.superapp.devcontrol.bean.Device;
import com.syvovio.superapp.uimanager.WebNativeUtility;
import com.syvovio.superapp.uimanager.WebUiManager;
import com.syvovio.superapp.uimanager.ippsdkmanager.UIPkgeInfo;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.SpUtil;
import com.danikula.videocache.CacheListener;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.Appservice;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 蓝牙设备控制页
 */
public class BleControlActivity extends BaseActivity implements CacheListener {
    private HmCordovaWebView mHmCordovaWebView;
    private UIPkgeInfo mUiInfo;//控制UI包
    private Device mDevInfo;//设备实体
    private String mSn;//设备SN
    private boolean isLoadLocalUI;//是否加载了本地UI
    private PhoneStatusUtils mPhoneStatusUtils; //手机状态工具类
    private JSONObject mControlDevInfo; //控制设备信息
    private LinearLayout mContainerView;
    /**
     * Set by onWebInit or when any page starts loading; until then the javascript onResume,
     * onPause and back calls are not sent.
     */
    private boolean isHtmlLoaded;
    /**
     * Set by onPageError; back then finishes the activity instead of handing control to the page.
     */
    private boolean isLoadError;//页面加载出错

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_title_webview);
        mHmCordovaWebView = findViewById(R.id.webView);
        mContainerView = findViewById(R.id.home_root);
        mHmCordovaWebView.onEvent(mWebViewEventListener);
        // initData runs before the BLE util is set up, because it fills mSn, which initInfo needs.
        initData();
        mPhoneStatusUtils = new PhoneStatusUtils(this, this::sendDataToWeb);
        // BLE status callbacks are wrapped by sendStatusDataToWeb before reaching the page.
        SingleBleUtil.getIns().initInfo(mSn, false, this::sendStatusDataToWeb);
        SingleBleUtil.getIns().connectBle();
    }

    private void initData() {
        showLoading();
        mControlDevInfo = CommDataUtil.getIns().getControlDevObj();
        mDevInfo = JsonUtil.fromJson(mControlDevInfo.toString(), Device.class);
        mSn = mDevInfo.getSn();
        // The key combines category ID and material code; loadCacheUi looks packages up under it,
        // and downloaded packages are tagged with it.
        mDevInfo.setUiKey(mDevInfo.getCategoryId() + mDevInfo.getMaterialCode());
        // In log mode, a stored debug URL replaces the whole normal flow, so no cache load and no
        // server request happen.
        if (SuperApplictacion.sShowLog) {
            //调试日志模式
            String url = SpUtil.getInstance(this).getString("SP_KEY_DEVICE_IP_URL", null);
            if (!TextUtils.isEmpty(url)) {
                //加载调试UI
                mHmCordovaWebView.loadUrl(url);
                return;
            }
        }
        // The cached package is loaded first so a page can appear at once; the server request
        // afterwards may replace it.
        loadCacheUi();
        requestDeviceUiInfo();
    }

    /**
     * 加载缓存UI
     */
    private void loadCacheUi() {
        HmLogUtil.d(TAG, "loadCacheUi--" + mDevInfo.getUiKey());
        mUiInfo = WebUiManager.getInstance().getCatchUi(mDevInfo.getUiKey());
        if (mUiInfo != null) {
            HmLogUtil.d(TAG, "加载设备UI包Md5码:" + mUiInfo.getId());
            // Top padding of 35 dp is added when the package URL fails containsCH_; the same check
            // in onPageEnd decides whether page end counts as mounted.
            if (!Kits.StringUtil.containsCH_(mUiInfo.getUrl()))
                mContainerView.setPadding(0, Kits.Dimens.dpToPxInt(this, 35), 0, 0);
            // Unzipping happens before the local-path check below.
            if (!TextUtils.isEmpty(mUiInfo.getZipFileString()))
                WebUiManager.getInstance().unZipFile(mUiInfo);
            // Only a non-empty local path counts as a loaded UI.
            if (!TextUtils.isEmpty(mUiInfo.getLoaclPath())) {//使用本地UI控制
                mHmCordovaWebView.loadUrl("file://" + mUiInfo.getLoaclPath());
                isLoadLocalUI = true;
            }
        }
    }

    /**
     * 网络获取设备控制UI包信息
     */
    private void requestDeviceUiInfo() {
        RequestWrapper requestWrapper = new RequestWrapper(RequestType.SUPERAPP);
        requestWrapper.setAction("ui/latestDeviceUi");
        requestWrapper.setParam("sn", mSn);
        requestWrapper.setParam("categoryid", mDevInfo.getCategoryId());
        HttpNetWork.getInstance().requestData(requestWrapper, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper responseWrapper) {
                Appservice appservice = responseWrapper.getAppservice();
                // Only code "1000" with data goes on; any other reply goes to loadUIFail, which
                // closes the page only when no local UI is showing.
                if (appservice.getCode().equals("1000") && appservice.getData() != null) {
                    String url = appservice.getData().getUip_url();
                    // The reply is dropped here without calling loadUIFail, so nothing closes the
                    // page on this path.
                    if (url != null && url.contains("test")) {
                        //正式环境拉取了测试环境的UI包，不处理
                        HmLogUtil.d(TAG, "获取UI包信息：正式环境拉取了测试环境UI包，则不处理", url);
                        return;
                    }
                    HmLogUtil.d(TAG, "获取当前UI包信息 " + appservice.getData().getCode_md5(), appservice.getData().getUip_url());
                    matchMD5LoadUi(appservice.getData().getCode_md5(), appservice.getData().getUip_url());
                } else {
                    loadUIFail();
                }
            }

            @Override
            public void onErrorResponse() {
                loadUIFail();
            }
        });
    }

    private void loadUIFail() {
        if (!isLoadLocalUI) {
            showToastAndFinish(R.string.get_data_failure);
        }
    }

    /**
     * 匹配md5加载UI
     */
    private void matchMD5LoadUi(String md5, String url) {
        // The MD5 doubles as the package ID, so a match with the loaded package means there is
        // nothing to do. When no local UI is loaded, the check stops before mUiInfo is read, so a
        // null mUiInfo is never dereferenced.
        if (isLoadLocalUI && md5.equals(mUiInfo.getId())) {
            //UI包已加载，且md5与服务端一致
            HmLogUtil.d(TAG, "UI包已加载，MD5与服务端一致：" + md5);
            return;
        }
        // The new package carries the same UI key that loadCacheUi looks up after the download
        // completes.
        UIPkgeInfo info = new UIPkgeInfo();
        info.setDevice(mDevInfo.getUiKey());
        info.setId(md5);
        info.setUrl(url);
        downloadDevUi(info);
        HmLogUtil.d(TAG, "UI包更新Md5码:"+md5, "UI包下载地址:"+url);
    }

    /**
     * 下载设备UI
     */
    private void downloadDevUi(UIPkgeInfo info) {
        // A 60 s (60 × 1000 ms) watchdog closes the page if no local UI has loaded by then. It is
        // not cancelled here, so only its isDestroyed and isLoadLocalUI checks stop it after a
        // success.
        myHandler.postDelayed(() -> {
            if (!isDestroyed() && !isLoadLocalUI)
                showToastAndFinish("当前网络不佳，请稍后重试");
        }, 60 * 1000);
        final String loadingStr = "叮！您的智能" + mDevInfo.getDeviceTypeName() + "正在苏醒，请稍候…";
        WebUiManager.getInstance().getUi(info, new WebUiManager.OnGetUiLisener() {
            @Override
            public void onGetUiLisener(String loaclPath) {
                // Loading goes through runOnUiThread and is skipped once a UI is shown or the
                // activity is gone.
                if (!isLoadLocalUI && !isDistroied())
                    runOnUiThread(() -> {
                        HmLogUtil.d(TAG, "下载完成加载UI包");
                        loadCacheUi();
                    });
            }

            @Override
            public void onGetUiStatus(WebUiManager.UIPKGSTATUS uistatus, int progress) {
                // Progress is appended to the wake-up text, so progress 45 shows the message
                // followed by "45%". This happens only while downloading, not paused, and before
                // any local UI is up.
                if (!isOnPause()) {
                    runOnUiThread(() -> {
                        if (!isLoadLocalUI)
                            if (uistatus == WebUiManager.UIPKGSTATUS.DOWNLOADING) {
                                showLoading(loadingStr + progress + "%");
                            }
                    });
                }
            }
        }, "www/controllPage/html/index.html");
    }

    @Override
    public void onWebInit(JSONArray actionList, ToNativeBridge mWebView, CallbackContext callbackContext) {
        // The flag is set even when the activity is already destroyed, before the early return.
        isHtmlLoaded = true;
        if (isDistroied()) return;
        for (int i = 0; i < actionList.length(); i++) {
            JSONObject json = WebNativeUtility.getJson(actionList, i);
            // Each entry's "action" string must match an ACTION constant name for valueOf to map
            // it.
            WebInvokeNative.ACTION action = WebInvokeNative.ACTION.valueOf(json.optString("action"));
            switch (action) {
                // Answers the page's init request with the raw control-device JSON plus log mode,
                // user cid, status bar height, device token and phone status, in one object
                // through the callback.
                case INVOKE_GET_DEVICEINFO:
                    JSONObject jsDevInfo = JsonUtil.getJsonObject();
                    JsonUtil.put(jsDevInfo, "controlDevInfo", mControlDevInfo);
                    JsonUtil.put(jsDevInfo, "showLog", SuperApplictacion.sShowLog);
                    JsonUtil.put(jsDevInfo, "cid", UserCenter.getInstance().getUserInfo().getCid());
                    JsonUtil.put(jsDevInfo, "statusBarHeight", AppUtil.getStatusBarHeight(this));
                    JsonUtil.put(jsDevInfo, "token", UserCenter.getInstance().getUserInfo().getDeviceToken());
                    JsonUtil.put(jsDevInfo, "phoneStatus", PhoneDeviceUtil.getPhoneStatus(this));
                    callbackContext.success(jsDevInfo);
                    break;
            }
        }
    }

    @Override
    public void onJsonFromWeb(JSONArray actionList, CallbackContext callbackContext, ToNativeBridge mWebView) {
        if (isDistroied()) return;
        for (int i = 0; i < actionList.length(); i++) {
            JSONObject json = WebNativeUtility.getJson(actionList, i);
            WebInvokeNative.ACTION action = WebInvokeNative.ACTION.valueOf(json.optString("action"));
            switch (action) {
                case ACTION_WEB_PAGE_MOUNTED://加载完成
                    onWebPageMounted();
                    break;
                // Connect and write go to the shared SingleBleUtil instance; write data is passed
                // on as the string the page sent.
                case ACTION_BLE_CONNECT:
                    SingleBleUtil.getIns().connectBle();
                    break;
                case ACTION_BLE_WRITE_DATA:
                    SingleBleUtil.getIns().writeData(json.optString("data"));
                    break;
                // Every other action uses the shared WebNativeUtility handling, with this activity
                // as host.
                default:
                    WebNativeUtility.commAction(action, json, callbackContext, this);
                    break;
            }
        }
    }

    /**
     * BLE status is wrapped as {action: DEVICE_STATUS_CHANGE, code, data}, while PhoneStatusUtils
     * passes its string straight to sendDataToWeb.
     */
    private void sendStatusDataToWeb(int code, String data) {
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "action", "DEVICE_STATUS_CHANGE");
        JsonUtil.put(jo, "code", code);
        JsonUtil.put(jo, "data", data);
        sendDataToWeb(jo.toString());
    }

    private void sendDataToWeb(String data) {
        mHmCordovaWebView.sendJson(data);
    }

    /**
     * 页面加载成功
     */
    @Override
    public void onWebPageMounted() {
        super.onWebPageMounted();
        // Reached either from the page's ACTION_WEB_PAGE_MOUNTED or from onPageEnd, and hides the
        // loading view.
        closeLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHmCordovaWebView.onResume();
        // A javascript: URL calls the page's own onResume handler.
        if (isHtmlLoaded)
            mHmCordovaWebView.loadUrl("javascript:onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHmCordovaWebView.onPause();
        if (isHtmlLoaded)
            mHmCordovaWebView.loadUrl("javascript:onPause()");
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view history; at its root the page is asked to handle back. The
        // activity finishes directly only when no page loaded or loading failed.
        if (isHtmlLoaded && !isLoadError) {
            if (mHmCordovaWebView.canGoBack()) {
                mHmCordovaWebView.goBack();
            } else {
                //交由页面处理返回
                mHmCordovaWebView.loadUrl("javascript:requireBack()");
                mHmCordovaWebView.loadUrl("javascript:setReturn()");
            }
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Steps run in order: detach the web view, destroy it, stop phone status, disconnect BLE.
        // An exception in any step is logged and skips the steps after it.
        super.onDestroy();
        try {
            if (mHmCordovaWebView != null) {
                ViewParent parent = mHmCordovaWebView.getParent();
                // The web view is removed from its parent before handleDestroy is called.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mHmCordovaWebView);
                }
                mHmCordovaWebView.handleDestroy();
            }
            if (mPhoneStatusUtils != null)
                mPhoneStatusUtils.onDestroy();
            SingleBleUtil.getIns().exitDisconnect();
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "onDestroy err");
        }
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {

    }

    private final HmCordovaWebView.WebViewEventListener mWebViewEventListener = new HmCordovaWebView.WebViewEventListener() {
        @Override
        public void onPageStart(WebView view, String url) {
            super.onPageStart(view, url);
            isHtmlLoaded = true;
            // The page stays hidden while it loads and is shown again in onPageEnd.
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageEnd(WebView view, String url) {
            super.onPageEnd(view, url);
            view.setVisibility(View.VISIBLE);
            // With no package info (as with a debug URL) or a URL failing containsCH_, page end
            // itself counts as mounted; otherwise the page must send ACTION_WEB_PAGE_MOUNTED.
            if (mUiInfo == null || !Kits.StringUtil.containsCH_(mUiInfo.getUrl()))
                onWebPageMounted();
        }

        @Override
        public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
            super.onPageError(view, errorCode, description, failingUrl);
            isLoadError = true;
            closeLoading();
            // Only a missing-file error closes the page; other errors just mark isLoadError and
            // hide the loading view.
            if (!TextUtils.isEmpty(description) && description.contains("ERR_FILE_NOT_FOUND"))
                showToastAndFinish("文件未找到，请稍后重试");
        }
    };
}
