package com.syvovio.superapp.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.syvovio.base.util.Cst;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.base.util.Service;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.smarthome.R;
import com.syvovio.smartp.Device;
import com.syvovio.superapp.binddevice.activity.BlacklistDevActivity;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.bean.JumpAutoScanEvent;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.uimanager.WebNativeUtility;
import com.syvovio.superapp.uimanager.WebUiManager;
import com.syvovio.superapp.uimanager.ippsdkmanager.UIPkgeInfo;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.eventbus.BusProvider;
import com.syvovio.superapp.utility.router.Router;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.Appservice;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;
import com.pelmevia.device.CommandReceivedListener;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.OnDeviceOnlineListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommonWebActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_no_title_webview;
    }

    private HmCordovaWebView mHmCordovaWebView;
    LinearLayout containerView;
    ExecutorService pool = Executors.newSingleThreadExecutor();
    String uiKey;
    boolean isFromH5Home;
    boolean isHtmlLoaded;

    @Override
    public void initData(Bundle savedInstanceState) {
        isFromH5Home = SharedPref.getInstance().getBoolean("GO_TO_NET_PAIR_HELP");
        SharedPref.getInstance().putBoolean("GO_TO_NET_PAIR_HELP", false);

        containerView = (LinearLayout) findViewById(R.id.home_root);
        mHmCordovaWebView = findViewById(R.id.webView);
        mHmCordovaWebView.onEvent(new HmCordovaWebView.WebViewEventListener() {
            @Override
            public void onPageEnd(WebView view, String url) {
                super.onPageEnd(view, url);
                isHtmlLoaded = true;
                loadingComplete();
            }

            @Override
            public void onPageError(WebView webview, int errorCode, String description, String failingUrl) {
                super.onPageError(webview, errorCode, description, failingUrl);
                isHtmlLoaded = false;
                loadingComplete();
            }
        });
        String uiInfo = SharedPref.getInstance().getString("TO_CUSTOM_UI_DATA");
        uiData = JsonUtil.getJsonObject(uiInfo);
        uiKey = JsonUtil.getString(uiData, "uiKey");
        reTry();
        registerMqttListener();
    }

    @Override
    public void reTry() {
        super.reTry();
        showLoading();
        initWebViewUi();
    }

    void initWebViewUi() {
        uiLoadCheck();
        RequestWrapper wrapper = new RequestWrapper(RequestType.SUPERAPP);
        wrapper.setAction("uipackage/manager/get/uipackagecom");
        wrapper.setParam("key", uiKey);
        HttpNetWork.getInstance().requestData(wrapper, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper responseWrapper) {
                Appservice response = responseWrapper.getAppservice();
                if (response.getCode().equals("1000")) {//成功
                    UIPkgeInfo uiInfo = new UIPkgeInfo();
                    uiInfo.setDevice(uiKey);
                    uiInfo.setId(response.getData().getCode_md5());
                    uiInfo.setUrl(response.getData().getUip_url());
                    HmLogUtil.d(TAG, String.format("服务器UI包Md5码:%s,服务器UI包的下载地址:%s", uiInfo.getId(), uiInfo.getUrl()));
                    WebUiManager.getInstance().getUi(uiInfo, new WebUiManager.OnGetUiLisener() {
                        @Override
                        public void onGetUiStatus(WebUiManager.UIPKGSTATUS uipkgstatus, int s) {
                        }

                        @Override
                        public void onGetUiLisener(String uiRoot) {
                            if (!uiIsLoaded) {
                                loadCacheUi();
                            }
                        }
                    }, "www/controllPage/html/index.html");
                } else {
                    loadCacheUi();
                }
            }

            @Override
            public void onErrorResponse() {
                loadCacheUi();
            }
        });
    }

    void uiLoadCheck() {
        Observable.timer(30, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(aLong -> {
            if (!isHtmlLoaded) {
                showNetError();
            }
        });
    }

    boolean uiIsLoaded;

    void loadCacheUi() {
        UIPkgeInfo uiInfo = WebUiManager.getInstance().getCatchUi(uiKey);
        HmLogUtil.d(TAG, "loadCacheUi uiInfo=" + uiInfo);
        if (uiInfo != null) {
            if (!TextUtils.isEmpty(uiInfo.getZipFileString())) {
                WebUiManager.getInstance().unZipFile(uiInfo);
            }
            uiIsLoaded = true;
            String loadPathUrl = "file://" + uiInfo.getLoaclPath();
            mHmCordovaWebView.loadUrl(loadPathUrl);
        } else {
            showNetError();
        }
    }

    String devSN = "";
    OnDeviceOnlineListener onlineListener = new OnDeviceOnlineListener() {
        @Override
        public void onDeviceUnbind(String sn) {
            onlineStatusChange(sn, 2);
        }

        @Override
        public void onDeviceOnLine(String sn) {
            onlineStatusChange(sn, 1);
        }

        @Override
        public void onDeviceOffLine(String sn) {
            onlineStatusChange(sn, 0);
        }

        @Override
        public void onUpDeiceList(String sn) {

        }

        void onlineStatusChange(String sn, int status) {
            if (devSN.equals(sn)) {
                JSONObject jsonData = JsonUtil.getJsonObject();
                JsonUtil.put(jsonData, "onlineStatus", status);
                sendDataToWeb("DEVICE_ONLINE_STATUS_CHANGE", jsonData);
            }
        }
    };


    void registerMqttListener() {
        MqttManager.getMqttManager().setCommListener(new CommandReceivedListener() {
            @Override
            public void received(String sn, String data) {
                if (devSN.equals(sn)) {
                    sendDataToWeb("DEVICE_STATUS_CHANGE", data);
                }
            }

            @Override
            public void onDeviceAdded(String s) {

            }
        });
        MqttManager.getMqttManager().registerDevOnOfflineListener(onlineListener);
    }

    void sendDataToWeb(String action, Object data) {
        JSONObject json = JsonUtil.getJsonObject();
        JsonUtil.put(json, "action", action);
        JsonUtil.put(json, "data", data);
        String jsArg = json.toString().replace("\\", "\\\\").replace("'", "\\u0027").replace("%", "\\u0025");
        final String jsStr = ("javascript:DataTransport.onJSONfromNative('" + jsArg + "')").replace("\\n", "");
        runOnUiThread(() -> {
            mHmCordovaWebView.loadUrl(jsStr);
            HmLogUtil.d(TAG, "--sendDataToWeb--" + jsStr);
        });
    }

    JSONObject uiData;

    public void onJsonFromWeb(JSONArray args, CallbackContext callbackContext, ToNativeBridge toNativeBridge) {
        HmLogUtil.d(TAG, "onJsonFromWeb：" + args.toString());
        for (int i = 0; i < args.length(); i++) {
            JSONObject json = WebNativeUtility.getJson(args, i);
            WebInvokeNative.ACTION action = WebInvokeNative.ACTION.valueOf(JsonUtil.getString(json, "action"));
            JSONObject jData = JsonUtil.getJsonObject();
            if (json.has("data")) {
                jData = JsonUtil.getJsonObjFromJsonObj(json, "data");
            }
            switch (action) {
                case INVOKE_GET_DEVICEINFO:
                    getDeviceInfo(callbackContext);
                    break;
                case INVOKE_SDK_FUNCTION:
                    String jsonCmd = JsonUtil.getString(jData, "order");
                    pool.execute(() -> MqttManager.getMqttManager().sendCommand(jsonCmd, devSN));
                    break;
                case ACTION_GO_NETIN:
                    String connectType = JsonUtil.getString(json, "sn");
                    if (TextUtils.isEmpty(connectType)) {
                        BusProvider.getBus().post(new JumpAutoScanEvent(0));
                        finish();
                        break;
                    }
                    ActivityUtils.setIntentResult(connectType, 2);
                    break;
                case ACTION_GET_NETINTYPE:
                    String devSn = JsonUtil.getString(uiData, "sn");
                    JSONObject data = JsonUtil.getJsonObject();
                    JsonUtil.put(data, "deviceSn", devSn);
                    callbackContext.success(data);
                    break;
                case ACTION_DEVICE_SN:
                    devSN = JsonUtil.getString(jData, "sn");
                    break;
                case DEVICE_LIST:
                    JSONArray jsonDevices = JsonUtil.getJsonArray();
                    for (Device d : MqttManager.getMqttManager().onlineDevices) {
                        JSONObject json1 = JsonUtil.getJsonObject(JsonUtil.toJson(d));
                        int devNetType = MqttManager.getMqttManager().getSmartPJniDevNetWorkType(d);
                        JsonUtil.put(json1, "devNetType", devNetType);
                        jsonDevices.put(json1);
                    }
                    callbackContext.success(jsonDevices);
                    break;
                case ACTIVITY_CONTROL_FINISH:
                    homepageAction();
                    if (isFromH5Home) {
                        setResult(Cst.FINISH_ACTIVITY, getIntent());
                    }
                    finish();
                    break;
                case SWITCH_TO_APPOINT_FAMILY:
                    Kits.postCommonEvent("switchToAppointFamily", jData);
                    finish();
                    break;
                case ACTION_DISPLAY_IN_STATUS_BAR:
                    containerView.post(() -> containerView.setPadding(0, 0, 0, 0));
                    break;
                case ACTION_TO_BLACKLIST:
                    Router.newIntent(this)
                            .to(BlacklistDevActivity.class)
                            .launch();
                    break;
                default:
                    WebNativeUtility.commAction(action, json, callbackContext, this);
                    break;
            }
        }

    }

    void getDeviceInfo(CallbackContext callbackContext) {
        JSONObject jsonReturn = JsonUtil.getJsonObject();
        JSONObject jsonService = JsonUtil.getJsonObject();
        Field[] fields = Service.class.getFields();
        for (Field field : fields) {
            try {
                String key = field.getName();
                Object obj = field.get(null);
                if (obj != null)
                    JsonUtil.put(jsonService, field.getName(), field.get(null).toString());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        JsonUtil.put(jsonReturn, "cid", UserCenter.getInstance().getUserInfo().getCid());
        JsonUtil.put(jsonReturn, "token", UserCenter.getInstance().getUserInfo().getDeviceToken());
        JsonUtil.put(jsonReturn, "data", uiData);
        JsonUtil.put(jsonReturn, "service", jsonService);
        JsonUtil.put(jsonReturn, "statusBarHeight", AppUtil.getStatusBarHeight(this));
        JsonUtil.put(jsonReturn, "isNewApp", true);
        callbackContext.success(jsonReturn);
    }

    void homepageAction() {
        if ("SMART_PROJECT".equals(uiKey)) {
            JSONObject dataObject = JsonUtil.getJsonObject();
            JsonUtil.put(dataObject, "actionKey", "queryRoleList");
            Kits.postCommonEvent("homepageAction", dataObject);
        }
    }

    @Override
    public void onBackPressed() {
        if (isHtmlLoaded) {
            mHmCordovaWebView.loadUrl("javascript:requireBack()");
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHmCordovaWebView != null) {
            mHmCordovaWebView.handleDestroy();
        }
        MqttManager.getMqttManager().unRegisterCommListener();
        MqttManager.getMqttManager().unRegisterDevOnOfflineListener(onlineListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20008 && resultCode == Activity.RESULT_OK && data != null) {
            String codeBarString = data.getStringExtra("barcode");
            JSONObject dataJson = JsonUtil.getJsonObject();
            JsonUtil.put(dataJson, "uiKey", "NET_PAIR_HELP_NEW");
            JsonUtil.put(dataJson, "sn", codeBarString);
            SharedPref.getInstance().putString("TO_CUSTOM_UI_DATA", dataJson.toString());
            finish();
            Router.newIntent(this)
                    .to(CommonWebActivity.class)
                    .requestCode(Cst.ADD_MANUAL)
                    .launch();
        } else if (resultCode == Cst.ADD_MANUAL) {
            setResult(Cst.ADD_MANUAL, new Intent());
            finish();
        }
    }
}
