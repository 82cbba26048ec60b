/*
 * Hosts a Cordova web view that shows one device's H5 control package and connects the page to the
 * device SDK. onCreate reads the device JSON that CommDataUtil holds and picks a business handler.
 * For a real device it also registers with MQTT. It then calls initCloudUi, which loads any cached
 * package and, when online, asks the server for the current package and downloads it if its md5 is
 * not cached. Page messages arrive through onWebInit and onJsonFromWeb and are dispatched by
 * action. SDK calls run on a single-thread pool, and device status pushes are forwarded to the
 * page through myHandler. The isLoadLocalUI flag is shared by these paths and decides whether a
 * later failure closes the page.
 */
package com.syvovio.superapp.devcontrol;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.syvovio.base.networkstatus.NetworkStatus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.base.util.Service;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.binddevice.activity.mqttdevice.DeviceListManager;
import com.syvovio.superapp.binddevice.activity.mqttdevice.DeviceListStatusLisener;
import com.syvovio.superapp.binddevice.bean.SetResult;
import com.syvovio.superapp.binddevice.utils.GatewayUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.devcontrol.bean.Device;
import com.syvovio.superapp.devcontrol.deviceBusiness.BusinessBase;
import com.syvovio.superapp.devcontrol.deviceBusiness.BusinessFactory;
import com.syvovio.superapp.foodspace.FoodSpaceActivity;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.uimanager.WebInvokeNativeUtils;
import com.syvovio.superapp.uimanager.WebNativeUtility;
import com.syvovio.superapp.uimanager.WebUiManager;
import com.syvovio.superapp.uimanager.ippsdkmanager.UIPkgeInfo;
import com.syvovio.superapp.uimanager.protocol.Function;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.eventbus.BusProvider;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.bean.ResponseBean;
import com.pelmevia.device.DeviceInterface;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.OnDeviceStatusChange;
import com.pelmevia.device.data.DeviceStatus;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备控制页：加载设备的控制UI包，经MQTT控制设备。
 * extras: SN 设备sn，Virtual/TYPE 按UI标识打开虚拟设备，intent_extra_is_back 从其它页面返回。
 * 设备在此页解绑时由设备业务类设置结果码114。
 */
public class ControlDeviceActivity extends BaseActivity {
    /**
     * Carries every message between this activity and the H5 page, both JS calls and sendJson
     * pushes.
     */
    private HmCordovaWebView mHmCordovaWebView;
    /**
     * Root layout; loadCacheUi may give it a top padding and ACTION_DISPLAY_IN_STATUS_BAR clears
     * it again.
     */
    private LinearLayout containerView;
    // 线程池
    private final ExecutorService pool = Executors.newSingleThreadExecutor();
    // 设备业务处理
    private BusinessBase deviceBusiness;
    // SDK使用逻辑类，虚拟设备没有
    private DeviceInterface device;
    // 设备对象
    private Device deviceInfo;
    /**
     * The untouched device JSON handed over through CommDataUtil. Unlike deviceInfo, its type is
     * never overwritten, so onNewIntent compares SNs against it and getDeviceInfo echoes it to the
     * page.
     */
    private JSONObject controlDevInfo;
    // 按action缓存H5最近一次传来的json
    private final Map<WebInvokeNative.ACTION, JSONObject> actionMap = new HashMap<>();
    /**
     * Set when a page starts or on the first onWebInit; onBackPressed uses it to hand the back key
     * to the page instead of finishing.
     */
    private boolean isHtmlLoaded = false;
    /**
     * Becomes true once a local package path has been loaded into the web view. From then on,
     * request failures and the download timeout no longer close the page, and a finished download
     * does not reload it.
     */
    private boolean isLoadLocalUI = false;
    /**
     * Result of the latest cache lookup in loadCacheUi, null on a miss; its id is compared with
     * the server's md5 to skip a reload.
     */
    private UIPkgeInfo uiInfo;

    /**
     * 设备解绑监听
     */
    private final DeviceListStatusLisener deviceOnlineListener = new DeviceListStatusLisener() {
        @Override
        public void onDeviceOnLineStatusChange(Device d) {
        }

        @Override
        public void onDeviceUnbind(String deviceId) {
            myHandler.post(() -> {
                // Unbind events for other SNs are ignored; the toast and finish run through
                // myHandler rather than on the listener's calling thread.
                if (deviceInfo.getSn().equals(deviceId)) {
                    showToast("设备已经成功解除绑定了哦~");
                    finish();
                }
            });
        }

        @Override
        public void onDeviceListChange(List<Device> devices) {
        }
    };

    /**
     * Registered only on the SDK device of a non-virtual page, and removed in onDestroy.
     */
    private final OnDeviceStatusChange deviceStatusListener = new OnDeviceStatusChange() {
        @Override
        public void onStatusChange(DeviceStatus deviceStatus) {
            if (deviceStatus == null) {
                return;
            }
            String deviceId = deviceStatus.getDeviceSN();
            String result = deviceStatus.getRawDeviceStatus();
            // The SN match ignores case, and an empty raw status is dropped without notifying the
            // page.
            if (!TextUtils.isEmpty(result) && deviceId != null && deviceId.equalsIgnoreCase(deviceInfo.getSn())) {
                // The page receives a one-element array
                // [{"action":"DEVICE_STATUS_CHANGE","data":<raw status string>}]; the status is
                // passed on as a string, not parsed.
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                JsonUtil.put(jsonObject, "action", "DEVICE_STATUS_CHANGE");
                JsonUtil.put(jsonObject, "data", result);
                jsonArray.put(jsonObject);
                String jsonArrayData = jsonArray.toString();
                // The JSON text is built on the listener's thread and only the send is posted to
                // myHandler.
                myHandler.post(() -> mHmCordovaWebView.sendJson(jsonArrayData));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_title_webview);
        mHmCordovaWebView = findViewById(R.id.webView);
        containerView = findViewById(R.id.home_root);
        // The web view is hidden from page start until page end, so a half-rendered page is not
        // shown; onPageStart also marks the HTML as loaded for back handling.
        mHmCordovaWebView.onEvent(new HmCordovaWebView.WebViewEventListener() {
            @Override
            public void onPageStart(WebView view, String url) {
                super.onPageStart(view, url);
                isHtmlLoaded = true;
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageEnd(WebView view, String url) {
                super.onPageEnd(view, url);
                view.setVisibility(View.VISIBLE);
                closeLoading();
            }

            @Override
            public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
                super.onPageError(view, errorCode, description, failingUrl);
                closeLoading();
                // Only a file-not-found error closes the page; any other error just removes the
                // loading indicator.
                if (!TextUtils.isEmpty(description) && description.contains("ERR_FILE_NOT_FOUND")) {
                    showToastAndFinish("文件未找到，请稍后重试");
                }
            }
        });

        // The indicator stays up until onPageEnd, onPageError or a finishing path removes it.
        showLoading();
        controlDevInfo = CommDataUtil.getIns().getControlDevObj();
        // If the JSON cannot be turned into a Device, the page closes, and the return keeps the
        // rest of setup from running with a null deviceInfo.
        deviceInfo = JsonUtil.fromJson(controlDevInfo.toString(), Device.class);
        if (deviceInfo == null) {
            showToastAndFinish("无法连接设备");
            return;
        }
        // H5传来的type是UI标识；设备品类取设备列表中的设备
        Device listDevice = DeviceListManager.getDeviceBySn(deviceInfo.getSn());
        // An SN that is not in the device list keeps the type from the handed-over JSON.
        if (listDevice != null) {
            deviceInfo.setType(listDevice.getType());
        }
        // Created before the virtual check, so virtual pages also get a business handler and can
        // answer page actions.
        deviceBusiness = BusinessFactory.getDeviceBusiness(mHmCordovaWebView, this, deviceInfo);
        if (getIntent().getBooleanExtra("Virtual", false)) {
            // 虚拟设备不连设备，按传入的UI标识加载
            deviceInfo.setUiKey(getIntent().getStringExtra("TYPE"));
        } else {
            // getDevice is called with the category type set above, so the SDK object matches the
            // real device kind; its SN and uuid must be set before status listening starts.
            device = MqttManager.getMqttManager().getDevice(deviceInfo.getType(), false, "");
            device.setDeviceSNWithUuid(deviceInfo.getSn(), deviceInfo.getUuidValue());
            device.registerDeviceStatusListener(deviceStatusListener);
            DeviceListManager.getInstance().registerListener(deviceOnlineListener);
            // Read from controlDevInfo rather than deviceInfo, because deviceInfo's type may just
            // have been replaced by the list category.
            deviceInfo.setUiKey(controlDevInfo.optString("type"));
        }
        initCloudUi(deviceInfo.getUiKey());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从其它页面返回，调用H5的返回方法
        if (intent.getBooleanExtra("intent_extra_is_back", false)) {
            mHmCordovaWebView.loadUrl("javascript:backToHome()");
            return;
        }
        // 相同设备直接返回首页，否则重新打开
        if (TextUtils.equals(intent.getStringExtra("SN"), JsonUtil.getString(controlDevInfo, "sn"))) {
            mHmCordovaWebView.loadUrl("javascript:backToHome()");
        } else {
            finish();
            myHandler.postDelayed(() -> startActivity(intent), 100);
        }
    }

    private void initCloudUi(String uiKey) {
        // The cache is tried first, so an offline phone with a cached package still opens the
        // page; offline without a cache closes it, and online always checks the server even after
        // a cache hit.
        loadCacheUi(uiKey);
        if (NetworkStatus.OFF == NetworkStatusManager.getInstance().getNetworkStatus()) {
            if (!isLoadLocalUI) {
                showToastAndFinish(R.string.get_data_failure);
            }
            return;
        }
        requestDevUi(uiKey);
    }

    /**
     * 查询在线可用UI包，md5不同则下载
     */
    private void requestDevUi(String uiKey) {
        // Request body is {"material": uiKey, "appType": 1}.
        JSONObject jobj = JsonUtil.getJsonObject();
        JsonUtil.put(jobj, "material", uiKey);
        JsonUtil.put(jobj, "appType", Integer.valueOf(1));
        HttpNetWork.getInstance().requestDataWithToken("https://app-api.example/security/saserver/ewc2/uipackage/detailPlus", jobj, new HttpNetWork.Lisenter() {
            @Override
            public void success(ResponseBean bean, JSONObject json) {
                // Any code other than "1000" counts as failure; loadUiFail then closes the page
                // only if nothing was loaded from cache.
                if (!"1000".equals(JsonUtil.getString(json, "code"))) {
                    loadUiFail();
                    return;
                }
                JSONObject obj = JsonUtil.getJsonObjFromJsonObj(json, "data");
                String uiUrl = JsonUtil.getString(obj, "uiUrl");
                // 正式环境拉取了测试环境UI包，不处理
                if (uiUrl != null && uiUrl.contains("test")) {
                    HmLogUtil.d(TAG, "获取UI包信息：正式环境拉取了测试环境UI包，则不处理", uiUrl);
                    return;
                }
                String uiMd5Code = JsonUtil.getString(obj, "md5Code");
                // Cached packages use the server md5 as their id, so an equal id means the package
                // on screen is already current.
                if (isLoadLocalUI && uiInfo != null && TextUtils.equals(uiMd5Code, uiInfo.getId())) {
                    HmLogUtil.d(TAG, "UI包已加载，MD5与服务端一致：" + uiMd5Code);
                    return;
                }
                // A package with this md5 may already be cached under its own device key; it is
                // loaded by that key only when no package is on screen yet.
                UIPkgeInfo info = WebUiManager.getInstance().getCatchUiById(uiMd5Code);
                if (info != null) {
                    if (!isLoadLocalUI) {
                        loadCacheUi(info.getDevice());
                    }
                } else {
                    // Not cached: a package record keyed by this uiKey and md5 is built from the
                    // server data and downloaded.
                    info = new UIPkgeInfo();
                    info.setDevice(uiKey);
                    info.setId(uiMd5Code);
                    info.setUrl(uiUrl);
                    downloadDevUi(info);
                }
            }

            @Override
            public void error(VolleyError error) {
                loadUiFail();
            }
        });
    }

    private void loadUiFail() {
        if (!isLoadLocalUI) {
            showToastAndFinish(R.string.get_data_failure);
        }
    }

    private void downloadDevUi(UIPkgeInfo info) {
        // 规定时间内没有加载到UI则退出
        myHandler.postDelayed(() -> {
            if (!isDestroyed() && !isLoadLocalUI) {
                showToastAndFinish("当前网络不佳或断网，请稍后重试");
            }
        }, 30000);
        WebUiManager.getInstance().getUi(info, new WebUiManager.OnGetUiLisener() {
            @Override
            public void onGetUiLisener(String path) {
                // A finished download is shown only if nothing is on screen yet. The lookup uses
                // deviceInfo's uiKey, the key the download record was created with, and runs on
                // the UI thread because the web view is touched there.
                if (!isDistroied() && !isLoadLocalUI) {
                    runOnUiThread(() -> {
                        HmLogUtil.d(TAG, "下载完成加载UI包");
                        loadCacheUi(deviceInfo.getUiKey());
                    });
                }
            }

            @Override
            public void onGetUiStatus(WebUiManager.UIPKGSTATUS status, int percent) {
                // Progress appears as "<label>:<percent>%", for example 42 becomes ":42%" after
                // the label. It is shown only while the page is not paused and no package is
                // loaded.
                if (!isOnPause()) {
                    runOnUiThread(() -> {
                        if (!isLoadLocalUI && status == WebUiManager.UIPKGSTATUS.DOWNLOADING) {
                            showLoading(getString(R.string.up_control_ui) + ":" + percent + "%");
                        }
                    });
                }
            }
        }, "/www/controllPage/html/index.html");
    }

    private void loadCacheUi(String uiKey) {
        // A cache miss returns silently, leaving the caller to decide whether to download or
        // close.
        uiInfo = WebUiManager.getInstance().getCatchUi(uiKey);
        if (uiInfo == null) {
            return;
        }
        HmLogUtil.d(TAG, "loadCacheUi: 加载设备UI包:" + uiKey + " id:" + uiInfo.getId());
        // 为状态栏留出顶部间距
        if (!Kits.StringUtil.containsCH_(uiInfo.getUrl())) {
            containerView.setPadding(0, Kits.Dimens.dpToPxInt(this, 35.0F), 0, 0);
        }
        // A package still held as a zip string is unpacked before its local path is used.
        if (!TextUtils.isEmpty(uiInfo.getZipFileString())) {
            WebUiManager.getInstance().unZipFile(uiInfo);
        }
        // isLoadLocalUI is set only when a local path exists, so a cache record without a path
        // still counts as not loaded.
        if (!TextUtils.isEmpty(uiInfo.getLoaclPath())) {
            mHmCordovaWebView.loadUrl("file://" + uiInfo.getLoaclPath());
            isLoadLocalUI = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Once a page exists, back is passed to it through requireBack then setReturn, and the
        // page decides whether to leave; before that, back simply finishes.
        if (isHtmlLoaded) {
            // 交由页面处理返回
            mHmCordovaWebView.loadUrl("javascript:requireBack()");
            mHmCordovaWebView.loadUrl("javascript:setReturn()");
        } else {
            finish();
        }
    }

    @Override
    public void onWebInit(JSONArray jsonArray, ToNativeBridge toNativeBridge, CallbackContext callbackContext) {
        // Marks the page loaded even if onPageStart has not fired. Nothing is answered when no
        // business handler exists or the activity is destroyed.
        isHtmlLoaded = true;
        if (deviceBusiness == null || isDistroied()) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = WebNativeUtility.getJson(jsonArray, i);
            // An action string that is not an ACTION constant, including an empty one, makes
            // valueOf throw and ends the loop.
            WebInvokeNative.ACTION action = WebInvokeNative.ACTION.valueOf(json.optString("action"));
            switch (action) {
                case INVOKE_SDK_FUNCTION: {
                    WebInvokeNative invoke = JsonUtil.fromJson(json.toString(), WebInvokeNative.class);
                    // Virtual pages have no SDK device, so an SDK call from them gets no reply.
                    if (invoke != null && device != null) {
                        initNativeControlFunction(invoke, callbackContext);
                    }
                    break;
                }
                case INVOKE_GET_DEVICEINFO:
                    getDeviceInfo(callbackContext);
                    break;
                case INVOKE_GET_DEVICE_UPDATE_INFO:
                    if (device != null) {
                        // The SDK's update info is returned with the action name added, so the
                        // page can tell the reply apart.
                        JSONObject jsonObject = JsonUtil.getJsonObject(device.getDeviceUpdateInfo());
                        JsonUtil.put(jsonObject, "action", "INVOKE_GET_DEVICE_UPDATE_INFO");
                        callbackContext.success(jsonObject);
                    }
                    break;
                default:
                    // Every other action is handed to the device-specific business handler.
                    deviceBusiness.onWebInit(action, json, toNativeBridge, callbackContext);
                    break;
            }
        }
    }

    /**
     * 在线程池中调用SDK，并把各function的返回值回传给H5
     */
    private void initNativeControlFunction(WebInvokeNative invoke, CallbackContext callbackContext) {
        pool.execute(() -> {
            WebInvokeNativeUtils.invoke(invoke, device);
            JSONArray jsonArray = new JSONArray();
            for (Function function : invoke.getFunctions()) {
                if (TextUtils.isEmpty((String) function.getReturnValue())) {
                    myHandler.post(() -> {
                        showToast(R.string.device_connect_failure_nb);
                        finish();
                    });
                    return;
                }
                JSONObject object = new JSONObject();
                JsonUtil.put(object, "name", deviceInfo.getmName());
                JsonUtil.put(object, "action", "INVOKE_SDK_FUNCTION");
                JsonUtil.put(object, "data", function.getReturnValue());
                JsonUtil.put(object, "functionName", function.getName());
                JsonUtil.put(object, "sn", deviceInfo.getSn());
                jsonArray.put(object);
            }
            // The reply is sent from the pool thread.
            callbackContext.success(jsonArray);
        });
    }

    @Override
    public void onJsonFromWeb(JSONArray jsonArray, CallbackContext callbackContext, ToNativeBridge toNativeBridge) {
        HmLogUtil.d(TAG, "onJsonFromWeb", jsonArray.toString());
        if (deviceBusiness == null || isDistroied()) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = WebNativeUtility.getJson(jsonArray, i);
            WebInvokeNative.ACTION action = WebInvokeNative.ACTION.valueOf(json.optString("action"));
            // The newest JSON for each action is stored before dispatch; ACTION_SAVE_TO_FILE
            // receives the whole map.
            actionMap.put(action, json);
            switch (action) {
                case INVOKE_SDK_FUNCTION: {//设备控制
                    WebInvokeNative invoke = JsonUtil.fromJson(json.toString(), WebInvokeNative.class);
                    if (invoke != null && device != null) {
                        // Unlike onWebInit, the reply is the whole invoke object serialized after
                        // the call, with no check on the return values.
                        pool.execute(() -> {
                            WebInvokeNativeUtils.invoke(invoke, device);
                            callbackContext.success(JsonUtil.toJson(invoke));
                        });
                    }
                    break;
                }
                case ACTIVITY_NET_POST: // 网络请求
                    requestClient(json, callbackContext);
                    break;
                case ACTIVITY_MODIFY_USERNIKENAME:
                    modifyUserNikeNameWithToken(json, callbackContext);
                    break;
                case INVOKE_CALL_DEVICE_UPDATE: // 设备升级
                    // The request is echoed back even when no SDK device exists and no update
                    // command was sent.
                    if (device != null) {
                        device.cmdDeviceUpdate(json.optString("updateURL"));
                    }
                    callbackContext.success(json);
                    break;
                case ACTION_DISPLAY_IN_STATUS_BAR: //取消顶部间距
                    // Posted to the view's queue so the padding change happens on the view's
                    // thread.
                    containerView.post(() -> containerView.setPadding(0, 0, 0, 0));
                    break;
                case ACTIVITY_BACK_HOME_UI: // 回到首页，并且携带参数
                    gotoHomeUI(json);
                    break;
                case ACTIVITY_GET_ALLCHILD_DEV: {
                    String typeId = json.optString("typeId");
                    String sn = json.optString("sn");
                    // A CallbackContext with no id or web view serves only as a local callback;
                    // its success() opens the child reset page for the typeId and SN the page
                    // sent.
                    GatewayUtils.getAllChildDevInfo(new CallbackContext(null, null) {
                        @Override
                        public void success() {
                            GatewayUtils.toChildDevResetActivity(ControlDeviceActivity.this, typeId, sn);
                        }
                    });
                    break;
                }
                case ACTION_SAVE_TO_FILE: // 存入文件
                    Kits.File.saveToFile(this, json, actionMap, callbackContext);
                    break;
                case START_ZIGBEE_ACTIVITY: { // 打开子设备控制页，退出时回到本页
                    JSONObject subDevInfo = JsonUtil.getJsonObject(json.optString("deviceInfo"));
                    // The shared control object is replaced before ZigbeeControlActivity starts so
                    // that page reads the child device the way this page read its own. This page
                    // keeps its own copies in controlDevInfo and deviceInfo.
                    CommDataUtil.getIns().setControlDevObj(subDevInfo);
                    Intent intent = new Intent(this, ZigbeeControlActivity.class);
                    intent.putExtra("SN", subDevInfo.optString("sn"));
                    startActivity(intent);
                    break;
                }
                case ACTIVITY_SLEEP_MUSIC: // 睡眠音乐
                    startActivity(new Intent(this, MusicPlayActivity.class));
                    break;
                case PLAY_MSG_VIDEO: {
                    Intent intent = new Intent(this, FridgeMsgVideoActivity.class);
                    intent.putExtra(FridgeMsgVideoActivity.ExtraBigVideo, json.optString("url"));
                    startActivity(intent);
                    break;
                }
                case TO_FOOD_PAGE: { // 食材空间
                    Intent intent = new Intent(this, FoodSpaceActivity.class);
                    intent.putExtra("INTENT_CID", UserCenter.getInstance().getUserInfo().getCid());
                    intent.putExtra("INTENT_PHONE", UserCenter.getInstance().getUserInfo().getPhone());
                    intent.putExtra("INTENT_FAMILY_ID", String.valueOf(CommDataUtil.getIns().getFamilyId()));
                    intent.putExtra("INTENT_DEV_SN", deviceInfo.getSn());
                    intent.putExtra("INTENT_DEV_MODEL", deviceInfo.getAcmodel());
                    intent.putExtra("INTENT_ADD_FOOD", json.optBoolean("isAddFood"));
                    startActivity(intent);
                    break;
                }
                case ACTIVITY_VOICE_CONTROL:
                case ACTIVITY_GET_VOICELIST:
                case ACTIVITY_GET_REMIND:
                case ACTIVITY_SET_REMIND:
                case ACTIVITY_RESTORE_DEFAULTS:
                case ACTIVITY_AUDIO_RECORDER: // 设备业务稍后回复H5，通用处理会先回复空结果
                    deviceBusiness.onJsonFromWeb(action, json, callbackContext, toNativeBridge);
                    break;
                default:
                    // The business handler runs first, then the common handler, which replies for
                    // actions the business does not finish.
                    deviceBusiness.onJsonFromWeb(action, json, callbackContext, toNativeBridge);
                    WebNativeUtility.commAction(action, json, callbackContext, this);
                    break;
            }
        }
    }

    /**
     * 选择城市等页面的返回交给设备业务处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (deviceBusiness != null) {
            deviceBusiness.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void gotoHomeUI(JSONObject json) {
        // 首页的返回控制页回到本页
        SharedPref.getInstance().putInt("sp_key_control_from", 0);
        String urlPath = JsonUtil.getString(json, "path");
        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("path", urlPath);
        intent.putExtra("params", JsonUtil.getString(json, "params"));
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        // 10 ms later the same intent is posted on the bus inside a SetResult with code 20011 for
        // the home page. Only the "scene" path closes this page; other paths leave it behind the
        // home page.
        myHandler.postDelayed(() -> {
            //通知首页处理跳转
            SetResult result = new SetResult();
            result.setCode(20011);
            result.setIntent(intent);
            BusProvider.getBus().post(result);
            if ("scene".equals(urlPath)) {
                finish();
            }
        }, 10);
    }

    /**
     * 设备信息、服务地址和用户信息回传给H5
     */
    private void getDeviceInfo(CallbackContext callbackContext) {
        // Starts from deviceInfo as it stands, with the list category type and chosen uiKey
        // applied.
        JSONObject jsonObject = JsonUtil.getJsonObject(JsonUtil.toJson(deviceInfo));
        JSONObject jsonService = new JSONObject();
        // Each public field of Service is read with a null receiver and, if non-null, stored as a
        // string under its field name; a field that cannot be read is printed and skipped.
        for (Field field : Service.class.getFields()) {
            try {
                if (field.get(null) != null) {
                    jsonService.put(field.getName(), field.get(null).toString());
                }
            } catch (IllegalAccessException | IllegalArgumentException | JSONException e) {
                e.printStackTrace();
            }
        }
        JsonUtil.put(jsonObject, "statusBarHeight", Integer.valueOf(AppUtil.getStatusBarHeight(this)));
        JsonUtil.put(jsonObject, "controlDevInfo", controlDevInfo);
        JsonUtil.put(jsonObject, "service", jsonService);
        JsonUtil.put(jsonObject, "action", "INVOKE_GET_DEVICEINFO");
        JsonUtil.put(jsonObject, "cid", UserCenter.getInstance().getUserInfo().getCid());
        JsonUtil.put(jsonObject, "token", UserCenter.getInstance().getUserInfo().getDeviceToken());
        callbackContext.success(jsonObject);
    }

    private void requestClient(JSONObject json, CallbackContext callbackContext) {
        String url = json.optString("URL");
        // 修改设备昵称走设备中心
        if (url.contains("modifyDeviceNickname") || url.contains("mobile/modify")) {
            modifyUserNikeNameWithToken(json, callbackContext);
            return;
        }
        // Other URLs are posted with the page's DATA. Success replies
        // {"action":"ACTIVITY_NET_POST","RESULT":true,"DATA":data}, and failure goes through
        // error() with {"RESULT":false}.
        HttpNetWork.getInstance().post(url, json.optJSONObject("DATA"), (bean, data) -> {
            JSONObject retrunJsonObj = JsonUtil.getJsonObject();
            JsonUtil.put(retrunJsonObj, "action", "ACTIVITY_NET_POST");
            JsonUtil.put(retrunJsonObj, "RESULT", Boolean.valueOf(true));
            JsonUtil.put(retrunJsonObj, "DATA", data);
            callbackContext.success(retrunJsonObj);
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int code, String message) {
                super.error(code, message);
                JSONObject resultJson = JsonUtil.getJsonObject();
                JsonUtil.put(resultJson, "RESULT", Boolean.valueOf(false));
                callbackContext.error(resultJson);
            }
        });
    }

    /**
     * 修改设备昵称：从各设备服务的请求里取sn和昵称，发到设备中心
     *
     * @param json H5传来的请求，含URL和DATA
     */
    private void modifyUserNikeNameWithToken(JSONObject json, CallbackContext callbackContext) {
        final String oldRequestUrl = json.optString("URL");
        // Three URL families store the SN and nickname under different keys. For example, a water
        // DATA of {"device":{"sn":"A1","nickname":"Kitchen"}} gains
        // "phone":{"sn":"A1","nickname":"Kitchen"}. A URL matching none of them sends empty
        // strings.
        final boolean isWater = oldRequestUrl.contains("https://appliance.example/waterclean/")
                || oldRequestUrl.contains("https://appliance.example/water/");
        JSONObject reqDataJson = JsonUtil.getJsonObjFromJsonObj(json, "DATA");
        String sn = "";
        String nickName = "";
        if (oldRequestUrl.contains("https://appliance.example/hookservice/api/")
                || oldRequestUrl.contains("https://appliance.example/chiqicebox/api/")) {
            JSONObject objSC = JsonUtil.getJsonObjFromJsonObj(reqDataJson, "phone");
            sn = JsonUtil.getString(objSC, "accode");
            nickName = JsonUtil.getString(objSC, "newname");
        } else if (isWater) {
            JSONObject objSC = JsonUtil.getJsonObjFromJsonObj(reqDataJson, "device");
            sn = JsonUtil.getString(objSC, "sn");
            nickName = JsonUtil.getString(objSC, "nickname");
        } else if (oldRequestUrl.contains("https://appliance.example/ventservice/")) {
            JSONObject objSC = JsonUtil.getJsonObjFromJsonObj(reqDataJson, "phone");
            sn = JsonUtil.getString(objSC, "sccode");
            nickName = JsonUtil.getString(objSC, "newname");
        }
        JSONObject phoneJson = JsonUtil.getJsonObject();
        JsonUtil.put(phoneJson, "sn", sn);
        JsonUtil.put(phoneJson, "nickname", nickName);
        // The page's DATA object is changed in place, and its original keys are sent along with
        // the added phone object.
        JsonUtil.put(reqDataJson, "phone", phoneJson);
        HttpNetWork.getInstance().requestDataWithToken("https://devcenter.example/security/cdc-whitegoods/user/modifydevicenickname", reqDataJson, new HttpNetWork.Lisenter() {
            @Override
            public void success(ResponseBean bean, JSONObject jsonObj) {
                if ("1000".equals(bean.getCode())) {
                    // 按原服务的返回格式回给H5
                    JSONObject serverObj = JsonUtil.getJsonObject();
                    // The device center's reply is given the success marker of the service the
                    // page called: result.code "1000" for water URLs, server.resultcode "done" for
                    // the others.
                    if (isWater) {
                        JsonUtil.put(serverObj, "code", "1000");
                        JsonUtil.put(jsonObj, "result", serverObj);
                    } else {
                        JsonUtil.put(serverObj, "resultcode", "done");
                        JsonUtil.put(jsonObj, "server", serverObj);
                    }
                    JSONObject retrunJsonObj = JsonUtil.getJsonObject();
                    JsonUtil.put(retrunJsonObj, "action", "ACTIVITY_NET_POST");
                    JsonUtil.put(retrunJsonObj, "RESULT", Boolean.valueOf(true));
                    JsonUtil.put(retrunJsonObj, "DATA", jsonObj);
                    callbackContext.success(retrunJsonObj);
                } else if ("3043".equals(bean.getCode())) {
                    ToastUtils.show(bean.getMsg());
                    error(new VolleyError());
                } else {
                    error(new VolleyError());
                }
            }

            @Override
            public void error(VolleyError volleyError) {
                JSONObject retrunjson = JsonUtil.getJsonObject();
                JsonUtil.put(retrunjson, "RESULT", Boolean.valueOf(false));
                // Failure is reported through success() with RESULT false, unlike requestClient,
                // which uses error().
                callbackContext.success(retrunjson);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When a business handler exists, its onDestroy runs instead of calling handleDestroy on
        // the web view here.
        if (deviceBusiness != null) {
            deviceBusiness.onDestroy();
        } else {
            mHmCordovaWebView.handleDestroy();
        }
        // Listeners are removed only when an SDK device exists, matching the non-virtual
        // registration in onCreate.
        if (device != null) {
            device.unRegisterDeviceStatusListener(deviceStatusListener);
            MqttManager.getMqttManager().removeChatListener(deviceInfo.getUuidValue());
            DeviceListManager.getInstance().unRegisterListener(deviceOnlineListener);
        }
        actionMap.clear();
        // shutdown rejects new SDK tasks but lets a task that is already queued finish.
        pool.shutdown();
    }
}
