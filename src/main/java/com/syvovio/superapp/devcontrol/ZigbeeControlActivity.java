/*
 * Hosts a Cordova web view that shows a device control page from a UI package, and connects that
 * page to a device SDK object obtained from the MQTT manager. On creation it reads the current
 * control device JSON from CommDataUtil, builds the device business helper and the device handle,
 * and registers status listeners. It then loads any cached UI package and also asks a server for
 * package details, downloading a package when the reported md5 is not cached. The isLoadLocalUI
 * flag decides between the cached load and the network replies, so a network failure closes the
 * screen only when nothing local was loaded. Page messages arrive through onWebInit and
 * onJsonFromWeb, keyed by action name; SDK calls run on a single-thread executor, other actions go
 * to network requests, navigation or the business helper, and device status pushes are forwarded
 * to the page on the handler thread.
 */
package com.syvovio.superapp.devcontrol;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvovio.base.networkstatus.NetworkStatus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.base.util.Service;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.mqttdevice.DeviceListManager;
import com.syvovio.superapp.binddevice.activity.mqttdevice.DeviceListStatusLisener;
import com.syvovio.superapp.binddevice.bean.DevTypeInfo;
import com.syvovio.superapp.binddevice.bean.SetResult;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.GatewayUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.devcontrol.bean.Device;
import com.syvovio.superapp.devcontrol.deviceBusiness.BusinessBase;
import com.syvovio.superapp.devcontrol.deviceBusiness.BusinessFactory;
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
import com.danikula.videocache.CacheListener;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.bean.ResponseBean;
import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.DeviceInterface;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.OnDeviceStatusChange;
import com.pelmevia.device.ac.data.DeviceGetAllStateCommand;
import com.pelmevia.device.data.DeviceStatus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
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
 * CacheListener is implemented with an empty onCacheAvailable; the real work is in the web bridge
 * callbacks that this class overrides from its parents (onWebInit, onJsonFromWeb) and in the
 * device and list listeners held as fields.
 */
public class ZigbeeControlActivity extends BaseActivity implements CacheListener {
    private final static String TAG = "ZigbeeControlActivity";
    private HmCordovaWebView mHmCordovaWebView;
    LinearLayout containerView;
    // 线程池
    ExecutorService pool = Executors.newSingleThreadExecutor();
    // 设备业务处理
    BusinessBase deviceBusiness;
    // SDK使用逻辑类
    private DeviceInterface device;
    // 判断页面时候加载结束
    boolean isHtmlLoaded = false;
    // 设备对象
    Device deviceInfo;
    List<DevTypeInfo> devTypes = new ArrayList<>();
    /**
     * Raw JSON for the device being controlled, read in initDeviceInfo. Its sn and devId decide in
     * onNewIntent whether a new launch targets the same device, its type selects the UI package,
     * and its isBackHome flag chooses where ACTIVITY_CONTROL_FINISH goes.
     */
    private JSONObject controlDevInfo;
    // 按action缓存H5最近一次传来的json
    private final Map<WebInvokeNative.ACTION, JSONObject> actionMap = new HashMap<>();
    /**
     * Starts true, but initCloudUi sets it false before any page load. After onCreate,
     * loadLocalWeb therefore resolves a DEB_URL page under the unpacked package directory instead
     * of the bundled assets.
     */
    boolean isTest = true;
    /**
     * 设备状态监听器
     */
    DeviceListStatusLisener deviceOnlineListener = new DeviceListStatusLisener() {
        @Override
        public void onDeviceOnLineStatusChange(Device d) {
        }

        @Override
        public void onDeviceUnbind(String deviceId) {
            // Posted to myHandler so the toast and finish run on the handler's thread whichever
            // thread reports the unbind; unbinds of other devices are ignored.
            myHandler.post(()->{
                // 如果解绑的是当前控制的设备
                if(deviceInfo.getSn().equals(deviceId)) {
                    showToast("设备已经成功解除绑定了哦~");
                    finish();
                }
            });
        }
        @Override
        public void onDeviceListChange(List<Device> devices) {

        }
    };
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 是否是返回，是则调用H5的返回方法
        boolean isBack = intent.getBooleanExtra("intent_extra_is_back",false);
        // The intent_extra_is_back flag only tells the loaded page to go back to its home view;
        // nothing is reloaded.
        if(isBack){
            mHmCordovaWebView.loadUrl("javascript:backToHome()");
        } else {
            String devSN = JsonUtil.getString(controlDevInfo, "sn");
            String devId = JsonUtil.getString(controlDevInfo, "devId");

            String curDevId = JsonUtil.getString(CommDataUtil.getIns().getControlDevObj(), "devId");

            // Device ids match when both are null or when they are equal. For example, null and
            // null count as the same device, but "a" and null do not.
            boolean devIdSame = (devId == null && curDevId == null) || (devId != null && devId.equals(curDevId));
            // 相同设备直接返回首页
            if(intent.getStringExtra("SN").equals(devSN) && devIdSame){
                mHmCordovaWebView.loadUrl("javascript:backToHome()");
            } else {
                // For a different device the screen is rebuilt: this instance finishes and the
                // same intent is started 100 ms later, so the new instance reads the control
                // device again in onCreate.
                finish();
                myHandler.postDelayed(()->startActivity(intent),100);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_title_webview);
        mHmCordovaWebView = (HmCordovaWebView) findViewById(R.id.webView);
        containerView = (LinearLayout) findViewById(R.id.home_root);
        // 设置webview的页面事件监听
        mHmCordovaWebView.onEvent(new HmCordovaWebView.WebViewEventListener() {
            @Override
            public void onPageStart(WebView view, String url) {
                super.onPageStart(view, url);
                // The flag is set as soon as a page starts loading, so from then on onBackPressed
                // hands back handling to the page instead of finishing.
                isHtmlLoaded = true;
                //隐藏webview
                view.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onPageEnd(WebView view, String url) {
                super.onPageEnd(view, url);
                // The view stays hidden from page start to page end. It then becomes visible, and
                // the loading dialog opened in initDeviceInfo is closed.
                view.setVisibility(View.VISIBLE);
                closeLoading();
            }

            @Override
            public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
                super.onPageError(view, errorCode, description, failingUrl);
                closeLoading();
                // 检查UI包资源
                if(!TextUtils.isEmpty(description) && description.contains("ERR_FILE_NOT_FOUND")){
                    // Only a missing local file closes the screen; any other load error just
                    // dismisses the loading dialog.
                    showToast("文件未找到，请稍后重试");
                    finish();
                }
            }
        });

        // initDeviceInfo calls finish and leaves deviceInfo null when the stored JSON can't be
        // mapped to a Device. Returning here keeps the rest of setup from using it.
        initDeviceInfo();
        if(deviceInfo == null){
            return;
        }
        // The business helper and device handle are created before the UI loads because the page's
        // first messages in onWebInit depend on them; onWebInit returns early while device is
        // null.
        deviceBusiness = BusinessFactory.getDeviceBusiness(mHmCordovaWebView,this,deviceInfo);
        device = MqttManager.getMqttManager().getDevice(DeviceCategory.BIG_CATEGORY,false,"");
        // Binds the shared SDK device object to this device's SN and uuid. The uuid is also the
        // key whose chat listener onDestroy removes from MqttManager.
        device.setDeviceSNWithUuid(deviceInfo.getSn(),deviceInfo.getUuidValue());
        device.registerDeviceStatusListener(deviceStatusListener);
        // Each registration in onCreate has a matching unregister in onDestroy.
        DeviceListManager.getInstance().registerListener(deviceOnlineListener);
        // 加载UI
        deviceInfo.setUiKey(controlDevInfo.optString("type"));
        // The UI key is the control device's type string. It names the cached package and is sent
        // to the server as material.
        initCloudUi(deviceInfo.getUiKey());
    }

    /**
     * Forwards raw status strings from the SDK to the page as
     * [{"action":"DEVICE_STATUS_CHANGE","data":raw}]. Reports with an empty SN or empty data are
     * dropped, as are reports for any other SN (compared ignoring case).
     */
    OnDeviceStatusChange deviceStatusListener = new OnDeviceStatusChange() {

        @Override
        public void onStatusChange(DeviceStatus deviceStatus) {
            if (deviceStatus != null) {
                String deviceId = deviceStatus.getDeviceSN();
                String result = deviceStatus.getRawDeviceStatus();
                if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(deviceId)) {
                    if(deviceId.equalsIgnoreCase(deviceInfo.getSn())) {
                        JSONArray jsonArray = new JSONArray();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("action", "DEVICE_STATUS_CHANGE");
                            jsonObject.put("data", result);
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String jsonArrayData = jsonArray.toString();
                        // The serialized string is built on the reporting thread, and only the
                        // sendJson call is posted to myHandler.
                        myHandler.post(()->mHmCordovaWebView.sendJson(jsonArrayData));
                    }
                }
            }
        }
    };

     /**
      * Becomes true once the UI package request returns with success or error. Until then, and
      * before any page has started, back presses do nothing.
      */
     boolean hasDeviceInfo = false;
     /**
      * The package found by the last loadCacheUi call; loadLocalWeb uses its id to build DEB_URL
      * paths.
      */
     UIPkgeInfo uiInfo = null;
    /**
     * 设备信息初始化
     */
     void initDeviceInfo() {
        // The loading dialog stays up until onPageEnd or onPageError closes it.
        showLoading();
        controlDevInfo = CommDataUtil.getIns().getControlDevObj();
        // Maps the stored JSON onto a Device bean; a null result shows a toast and finishes the
        // screen.
        deviceInfo = JsonUtil.fromJson(controlDevInfo.toString(),Device.class);
        if(deviceInfo == null){
            Toast.makeText(this,"无法连接设备",Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * Starts a package download and arms a 30-second watchdog. When it fires, if the screen is not
     * paused and no local UI has been loaded, it shows a toast and finishes. The fixed index path
     * is passed to WebUiManager together with the package info.
     */
    public void initDevice(UIPkgeInfo info) {
        // 超时处理：如果规定时间内请求没成功，并且没有找到本地资源则结束请求
        myHandler.postDelayed(()->{
            if(!isOnPause()){
                if(!isLoadLocalUI) {
                    showToast("当前网络不佳或断网，请稍后重试");
                    finish();
                }
            }
        },30000);
        // 加载新UI Url
        WebUiManager.getInstance().getUi(info, new WebUiManager.OnGetUiLisener() {
            @Override
            public void onGetUiLisener(String path) {
                // 页面未销毁且尚未加载本地UI时，加载下载好的UI包
                if (!isDistroied() && !isLoadLocalUI) {
                    ZigbeeControlActivity.this.runOnUiThread(() -> {
                        HmLogUtil.d(TAG, "下载完成加载UI包");
                        // The downloaded package is looked up again by UI key through loadCacheUi,
                        // which unpacks and loads it and sets isLoadLocalUI; the path passed to
                        // this callback is not used.
                        loadCacheUi(deviceInfo.getUiKey());
                    });
                }
            }

            @Override
            public void onGetUiStatus(WebUiManager.UIPKGSTATUS status, int percent) {
                if (!isOnPause()) {
                    runOnUiThread(()->{
                        // 未加载本地UI时显示下载进度
                        if (!isLoadLocalUI && status == WebUiManager.UIPKGSTATUS.DOWNLOADING) {
                            // Progress is shown as the up_control_ui text followed by the percent,
                            // for example ":42%" at 42.
                            showLoading(getString(R.string.up_control_ui) + ":" + percent + "%");
                        }
                    });
                }
            }
        },"/www/controllPage/html/index.html");
    }
    public void loadLocalWeb(String indexPath) {
        String deb_url = getIntent().getStringExtra("DEB_URL");
        String loadUrl;
        if(TextUtils.isEmpty(deb_url)) {
            loadUrl = "file://"+indexPath;
        } else {
            // test 本地加载
            String baseDebUrl = null;
            if(isTest){
                baseDebUrl = "/android_asset";
            }else {
                if(uiInfo != null){
                    baseDebUrl = getFilesDir().getAbsolutePath() + "/UI/" + uiInfo.getId();
                }
            }
            loadUrl = "file://"+ baseDebUrl +"/"+ deb_url;
        }
        mHmCordovaWebView.loadUrl(loadUrl);
    }

    /**
     * Set true only when loadCacheUi actually loads a cached package. Every network failure path
     * checks it, so a screen that already shows local UI stays open.
     */
    private boolean isLoadLocalUI = false; //是否加载本地的UI包，主要为了处理启动时请求缓存与请求返回同时执行是执行优先级处理。
    public void initCloudUi(String uiKey){
        isTest = false ;
        // Cached UI loads first; the server is still asked afterwards so that a package with a
        // different md5 can be fetched.
        loadCacheUi(uiKey);
        if(NetworkStatus.OFF == NetworkStatusManager.getInstance().getNetworkStatus()){
            // With no network, finish is scheduled on the handler after the cached attempt has
            // been made.
            myHandler.postAtTime(this::finish,100);
        }
        //查询在线可用UI包
        requestBluetoothDevUi(uiKey);
    }
    /**
     * The request body is {material: uiKey, appType: 1}. On code 1000, the reply's md5Code is used
     * as the package id. If a cached package has that id, it is loaded by its device key when
     * nothing local is shown yet. Otherwise a new package record is built and downloaded through
     * initDevice.
     */
    public void requestBluetoothDevUi(String uiKey){
        JSONObject jobj = JsonUtil.getJsonObject();
        JsonUtil.put(jobj,"material",uiKey);
        JsonUtil.put(jobj,"appType",Integer.valueOf(1));
        HmLogUtil.d(TAG,"--ACTIVITY_CONTROL_DEVICE--获取蓝牙设备UI包--" + jobj);
        HttpNetWork.getInstance().requestDataWithToken("https://app-api.example/security/saserver/ewc2/uipackage/detailPlus", jobj, new  HttpNetWork.Lisenter(){
            @Override
            public void success(ResponseBean bean,JSONObject json){
                // Set on any reply, so onBackPressed may finish the screen once the request has
                // returned.
                hasDeviceInfo = true;
                String code = JsonUtil.getString(json,"code");
                if(code.equals("1000")){
                    JSONObject obj = JsonUtil.getJsonObjFromJsonObj(json,"data");
                    String uiUrl = JsonUtil.getString(obj,"uiUrl");
                    // 如果是测试环境下拉取的
                    if(uiUrl != null && uiUrl.contains("test")){
                        // The reply is dropped: no download starts and the screen keeps whatever
                        // UI it already has.
                        HmLogUtil.d(TAG,"获取UI包信息：正式环境拉取了测试环境UI包，则不处理",uiUrl);
                        return;
                    }
                    String uiMd5Code = JsonUtil.getString(obj,"md5Code");
                    // The lookup is by md5 rather than by UI key, so a cached package whose id
                    // differs from the server's md5 counts as missing and triggers a download.
                    UIPkgeInfo info = WebUiManager.getInstance().getCatchUiById(uiMd5Code);
                    if(info != null){
                        HmLogUtil.d(TAG,"查找md5Code，UI包存在且"+isLoadLocalUI+"加载");
                        if(!isLoadLocalUI){ // 未加载
                            loadCacheUi(info.getDevice());
                        }
                    } else {
                        info = new UIPkgeInfo();
                        info.setDevice(uiKey);
                        info.setId(uiMd5Code);
                        info.setUrl(JsonUtil.getString(obj,"uiUrl"));
                        HmLogUtil.d(TAG,String.format("服务器UI包Md5码:%s,服务器UI包的下载地址:%s",info.getId(),info.getUrl()));
                        initDevice(info);
                    }
                } else {
                    // A code other than 1000 closes the screen only when no cached UI is showing.
                    if(!isLoadLocalUI) {
                        showToast(R.string.get_data_failure);
                        finish();
                    }
                }
            }

            @Override
            public void error(VolleyError error) {
                hasDeviceInfo = true;
                if(!isLoadLocalUI) {
                    showToast(R.string.get_data_failure);
                    finish();
                }
            }
        });
    }

    /**
     * Loads the cached package for the key, if any. A non-empty zip string takes priority over an
     * existing local path; the zip is unpacked before its local path is loaded.
     */
    public void loadCacheUi(String deviceKey){
        uiInfo = WebUiManager.getInstance().getCatchUi(deviceKey);
        // 如果存在缓存
        if(uiInfo != null){
            HmLogUtil.d(TAG,"loadCacheUi: 加载设备UI包Md5码:"+deviceKey+" id:"+uiInfo.getId());
            // 为状态栏留出顶部间距
            if(!Kits.StringUtil.containsCH_(uiInfo.getUrl())){
                containerView.setPadding(0, Kits.Dimens.dpToPxInt(this,35.0F),0,0);
            }
            // 优先使用zip文件
            if(!TextUtils.isEmpty(uiInfo.getZipFileString())){
                WebUiManager.getInstance().unZipFile(uiInfo);
                loadLocalWeb(uiInfo.getLoaclPath());
                isLoadLocalUI = true;
            } else if(!TextUtils.isEmpty(uiInfo.getLoaclPath())){
                loadLocalWeb(uiInfo.getLoaclPath());
                isLoadLocalUI = true;
            }
        } else { // 如果不存在缓存，必须从服务器获取
            // A cache miss clears the flag, so later network results may still load UI or close
            // the screen.
            isLoadLocalUI = false;
        }
    }
    /**
     * Once a page has started, back is passed to the page by calling requireBack and then
     * setReturn. Before that, the screen closes only if the UI request has returned; otherwise
     * back does nothing.
     */
    @Override
    public void onBackPressed() {
        // 如果html加载完成，调用requireBack
        if(isHtmlLoaded ){
            mHmCordovaWebView.loadUrl("javascript:requireBack()");
            mHmCordovaWebView.loadUrl("javascript:setReturn()");
        } else {
            if(hasDeviceInfo){
                finish();
            }
        }
    }
    @Override
    public void onWebInit(JSONArray jsonArray,ToNativeBridge toNativeBridge, CallbackContext callbackContext) {
        // Page requests are handled in array order, and each one may answer the same
        // callbackContext.
        HmLogUtil.d(TAG, "onWebInit: " + jsonArray.toString());
        isHtmlLoaded = true;
        // 设备未初始化或页面已销毁时不处理
        if (null == device || isDistroied()) {
            return;
        }
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject json = WebNativeUtility.getJson(jsonArray, i);
            // valueOf throws IllegalArgumentException for an action string that is not a
            // WebInvokeNative.ACTION name, which stops the rest of the array.
            WebInvokeNative.ACTION action = WebInvokeNative.ACTION.valueOf(json.optString("action"));
            switch (action){
                case INVOKE_SDK_FUNCTION:{// 设备控制
                    // 若有已缓存的设备全部状态，先直接返回给H5
                    judgeIsGetAllStatus(json,callbackContext);
                    // judgeIsGetAllStatus may already have answered with cached state. The SDK
                    // call still runs, and hasSavedData then sends its result through sendJson
                    // instead of the callback.
                    WebInvokeNative invoke = JsonUtil.fromJson(json.toString(), WebInvokeNative.class);
                    if(invoke != null) {
                        // JSON that can't be mapped to WebInvokeNative gets no SDK call, though a
                        // cached-state reply may already have gone out.
                        initNativeControlFunction(invoke, callbackContext);
                    }
                    break;
                } case INVOKE_GET_DEVICEINFO:{
                    this.getDeviceInfo(callbackContext);
                    break;
                } case INVOKE_GET_DEVICE_UPDATE_INFO:{
                    this.getDeviceUpdateInfo(callbackContext);
                    break;
                }
                default:{
                    // Actions not handled here go to the per-device business helper.
                    deviceBusiness.onWebInit(action,json,toNativeBridge,callbackContext);
                }

            }
        }
    }
    /**
     * Set once a cached full-state reply has answered a page callback, and never cleared. From
     * then on, every SDK result from initNativeControlFunction is pushed with sendJson rather than
     * through its callback.
     */
    public boolean hasSavedData;
    /**
     * Only the first entry of functions is checked. If its name is one of the
     * DeviceGetAllStateCommand names and the application holds a status string for this SN, the
     * callback is answered at once with [{name, action, data, functionName, sn}]. A missing
     * functions key throws JSONException, which is logged and ignored.
     */
    private void judgeIsGetAllStatus(JSONObject jsonObject, CallbackContext callbackContext) {
        if (jsonObject == null) {
            return;
        }
        HmLogUtil.e(TAG,"当前接收到的json："+jsonObject);
        try {
            String functionName = null;
            JSONArray functionsJsonArray = jsonObject.getJSONArray("functions");
            if (functionsJsonArray != null && functionsJsonArray.length() > 0) {
                JSONObject functionObject = functionsJsonArray.getJSONObject(0);
                functionName = functionObject.getString("name");
                /* 获取设备全部状态的指令 */
                if (TextUtils.equals(functionName, DeviceGetAllStateCommand.AIRCONDITION) ||
                        TextUtils.equals(functionName, DeviceGetAllStateCommand.AIRCLEANER) ||
                        TextUtils.equals(functionName, DeviceGetAllStateCommand.HEATER_ELECTRIC) ||
                        TextUtils.equals(functionName, DeviceGetAllStateCommand.HEATER_GAS) ||
                        TextUtils.equals(functionName, DeviceGetAllStateCommand.REFRIGERATER) ||
                        TextUtils.equals(functionName, DeviceGetAllStateCommand.SMART_SMOKE_STOVE) ||
                        TextUtils.equals(functionName, DeviceGetAllStateCommand.WATER_PURIFIER)) {

                    JSONArray jsonArray = new JSONArray();
                    String devSN = deviceInfo.getSn();
                    String deviceData = SuperApplictacion.getApplication().deviceStatus.get(devSN);
                    HmLogUtil.d(TAG,"返回给html的数据：" + deviceData);
                    if (!TextUtils.isEmpty(deviceData)) {
                        JSONObject object = new JSONObject();
                        object.put("name", deviceInfo.getmName());
                        object.put("action", "INVOKE_SDK_FUNCTION");
                        object.put("data", deviceData);
                        object.put("functionName", functionName);
                        object.put("sn", deviceInfo.getSn());
                        jsonArray.put(object);
                        hasSavedData = true;
                        callbackContext.success(jsonArray);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on the single-thread pool, so SDK calls are serialized in arrival order. After invoke,
     * each Function's return value is read back and reported per function in one array.
     */
    private void initNativeControlFunction(WebInvokeNative invoke, CallbackContext callbackContext) {
        // 在线程池中调用SDK，并把各function的返回值回传给H5
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                WebInvokeNativeUtils.invoke(invoke, device);
                // 打包数据
                JSONArray jsonArray = new JSONArray();
                List<Function> functions = invoke.getFunctions();
                for (Function function : functions) {
                    // 构造返回对象
                    JSONObject object = new JSONObject();
                    try {
                        object.put("name", deviceInfo.getmName());
                        object.put("action", "INVOKE_SDK_FUNCTION");
                        object.put("data", function.getReturnValue());
                        object.put("functionName", function.getName());
                        object.put("sn", deviceInfo.getSn());
                        // An empty return value from any function is treated as a failed
                        // connection. The screen shows a toast and finishes, and run returns
                        // without answering the page for any function.
                        if(TextUtils.isEmpty((String)function.getReturnValue())){
                            myHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(R.string.device_connect_failure_nb);
                                    finish();
                                }
                            });
                            return;
                        }
                        jsonArray.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //设备控制-- 返回UI
                if(hasSavedData){
                    // sendJson is posted to the handler; the callback path answers directly from
                    // the pool thread.
                    myHandler.post(()-> mHmCordovaWebView.sendJson(jsonArray.toString()));
                } else {
                    callbackContext.success(jsonArray);
                }
                try {
                    // The pause keeps the single pool thread busy, so consecutive SDK tasks start
                    // at least 100 ms apart.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        pool.execute(runnable);
    }

    /**
     * Handles page messages after init. Each entry's JSON is cached in actionMap under its action,
     * replacing the previous one, and ACTION_SAVE_TO_FILE receives that map.
     */
    @Override
    public void onJsonFromWeb(JSONArray jsonArray,final CallbackContext callbackContext, ToNativeBridge toNativeBridge) {
        if (!isDistroied()) {
            JSONObject json;
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                json = WebNativeUtility.getJson(jsonArray, i);
                //取action
                WebInvokeNative.ACTION action = WebInvokeNative.ACTION.valueOf(json.optString("action"));
                actionMap.put(action,json);
                switch (action){
                    case INVOKE_SDK_FUNCTION:{//设备控制
                        WebInvokeNative invoke = null;
                        try {
                            invoke = JsonUtil.fromJson(jsonArray.getString(i),WebInvokeNative.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        WebInvokeNative invoke1 = invoke;
                        // Unlike onWebInit, the reply is the whole WebInvokeNative serialized
                        // after invoke, and no per-function check is made.
                        Runnable runnable = ()->{
                            WebInvokeNativeUtils.invoke(invoke1,device);
                            callbackContext.success(JsonUtil.toJson(invoke1));
                        };
                        pool.execute(runnable);
                        break;
                    }case ACTIVITY_NET_POST:{ // 网络请求
                        requestClient(json,callbackContext);
                        break;
                    }case INVOKE_CALL_DEVICE_UPDATE:{
                        // The update URL goes to the SDK, and the original request JSON is echoed
                        // as success immediately, without waiting for the update.
                        callDeviceUpdate(json);
                        callbackContext.success(json);
                        break;
                    }case ACTION_DISPLAY_IN_STATUS_BAR:{
                        //取消顶部间距
                        containerView.post(()->containerView.setPadding(0,0,0,0));
                        break;
                    }case ACTIVITY_CONTROL_FINISH:{
                         // 退出当前界面
                        if(controlDevInfo != null && controlDevInfo.optBoolean("isBackHome")){// 是否返回首页
                            // With isBackHome the app returns home. Otherwise
                            // ControlDeviceActivity is brought to front with intent_extra_is_back.
                            // In the isBackHome branch, return skips any later entries and the
                            // final log.
                            ActivityUtils.backHome();
                            finish();
                            return;
                        } else {
                            Intent intent = new Intent(this, ControlDeviceActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("intent_extra_is_back",true);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    }case ACTIVITY_BACK_HOME_UI:{ // 更多服务 - 回到首页，并且携带参数
                        gotoHomeUI(json);
                        break;
                    }case ACTIVITY_GET_ALLCHILD_DEV: {
                        try {
                            // Needs typeId and sn; if either key is missing the error is logged
                            // and the action is ignored.
                            getBlueAndZigDeviceInfo(json.getString("typeId"),json.getString("sn"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // 存入文件
                    case ACTION_SAVE_TO_FILE:{
                        Kits.File.saveToFile(this,json,actionMap,callbackContext);
                        break;
                    }case ACTIVITY_MODIFY_USERNIKENAME:{
                        modifyUserNikeNameWithToken(json,callbackContext);
                        break;
                    }case ACTIVITY_VOICE_CONTROL:
                    case ACTIVITY_GET_VOICELIST:
                    case ACTIVITY_GET_REMIND:
                    case ACTIVITY_SET_REMIND:
                    case ACTIVITY_RESTORE_DEFAULTS:
                    case ACTIVITY_AUDIO_RECORDER:{
                        // 设备业务稍后回复H5，通用处理会先回复空结果
                        deviceBusiness.onJsonFromWeb(action,json,callbackContext,toNativeBridge);
                        break;
                    }default:{
                        // Everything else goes to both the business helper and the shared
                        // commAction handler.
                        deviceBusiness.onJsonFromWeb(action,json,callbackContext,toNativeBridge);
                        WebNativeUtility.commAction(action,json,callbackContext,this);
                    }
                }
            }
        }
        // Logged even when the screen was destroyed and nothing was handled.
        HmLogUtil.d(TAG, "onJsonFromWeb", jsonArray.toString());
    }

    /**
     * Stores sp_key_control_from = 1 and starts MainActivity with path and params. After 10 ms it
     * posts a SetResult with code 20011 carrying the same intent on the event bus. This screen
     * finishes only when path is "scene" and otherwise stays in the back stack.
     */
    private void gotoHomeUI(JSONObject json) {
        SharedPref.getInstance().putInt("sp_key_control_from",1);
        String urlPath = JsonUtil.getString(json,"path");
        String params = JsonUtil.getString(json,"params");
        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("path",urlPath);
        intent.putExtra("params",params);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        myHandler.postDelayed(()->{
            //通知首页处理跳转
            SetResult result = new SetResult();
            result.setCode(20011);
            result.setIntent(intent);
            BusProvider.getBus().post(result);
            if("scene".equals(urlPath)){
                finish();
            }
        },10);

    }

    /**
     * getAllChildDevInfo reports through the given callback. Only its no-argument success is
     * overridden, and it opens the child device reset screen with the given typeId and sn.
     */
    public void getBlueAndZigDeviceInfo(final String typeid, final String sn){
        CallbackContext callbackContext = new CallbackContext(null,null){
            @Override
            public void success() {
                GatewayUtils.toChildDevResetActivity(ZigbeeControlActivity.this,typeid,sn);
            }
        };
        GatewayUtils.getAllChildDevInfo(callbackContext);


    }
    /**
     * A missing updateURL is logged and no update command is sent.
     */
    private void callDeviceUpdate(JSONObject jsonObject){
        if(jsonObject != null){
            try {
                String update = jsonObject.getString("updateURL");
                HmLogUtil.d(TAG, "callDeviceUpdate: " + update);
                device.cmdDeviceUpdate(update);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择城市等页面的返回交给设备业务处理
        if (deviceBusiness != null) {
            deviceBusiness.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * All teardown steps share one try block, so an exception at any step skips the steps after it
     * and is passed to handleException.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(mHmCordovaWebView != null) {
                mHmCordovaWebView.handleDestroy();
            }
            device.unRegisterDeviceStatusListener(deviceStatusListener);
            if (deviceInfo!=null)MqttManager.getMqttManager().removeChatListener(deviceInfo.getUuidValue());
            DeviceListManager.getInstance().unRegisterListener(deviceOnlineListener);
            actionMap.clear();
        } catch (Exception e){
            Kits.ExceptionUtil.handleException(e);
        }
    }

    /**
     * 功能描述：获取设备的信息
     */
    private void getDeviceInfo(CallbackContext callbackContext) {
        try {
            /* 获取设备的信息 */
            String devicedata = JsonUtil.toJson(deviceInfo);
            JSONObject jsonObject = new JSONObject(devicedata);
            JSONObject Jsonservice = new JSONObject();
            // Each public field of Service that can be read with get(null) and is non-null becomes
            // service[name] = value.toString(). Fields that throw the caught exceptions are logged
            // and skipped.
            Field[] declaredFields = Service.class.getFields();
            for (int i = 0; i < declaredFields.length; i++) {
                try {
                    if(declaredFields[i].getName() != null && declaredFields[i].get(null) !=null){
                        Jsonservice.put(declaredFields[i].getName(),declaredFields[i].get(null).toString());
                    }
                } catch (IllegalAccessException|IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            JsonUtil.put(jsonObject,"statusBarHeight", Integer.valueOf(AppUtil.getStatusBarHeight(this)));
            jsonObject.put("controlDevInfo",controlDevInfo);
            jsonObject.put("service",Jsonservice);
            jsonObject.put("action", "INVOKE_GET_DEVICEINFO");
            jsonObject.put("cid", UserCenter.getInstance().getUserInfo().getCid());
            jsonObject.put("token", UserCenter.getInstance().getUserInfo().getDeviceToken());
            callbackContext.success(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能描述：获取设备的升级信息
     */
    private void getDeviceUpdateInfo(CallbackContext callbackContext) {
        try {
            // The SDK's update info must parse as a JSON object; if it doesn't, the exception is
            // logged and the callback is never answered.
            JSONObject jsonObject = new JSONObject(device.getDeviceUpdateInfo());
            jsonObject.put("action", "INVOKE_GET_DEVICE_UPDATE_INFO");
            callbackContext.success(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能描述：修改设备昵称
     *
     * @param json H5传来的请求，含URL和DATA
     */
    private void modifyUserNikeNameWithToken(JSONObject json,CallbackContext callbackContext) {
        // The SN and new name are read from DATA at locations that depend on which service the
        // page's URL targets: phone.accode/newname, device.sn/nickname, or phone.sccode/newname.
        // If no URL matches, both stay empty strings. They replace DATA.phone as {sn, nickname},
        // and the request goes to one shared nickname endpoint.
        final String oldRequestUrl = JsonUtil.getString(json,"URL");
        JSONObject reqDataJson = JsonUtil.getJsonObjFromJsonObj(json,"DATA");
        String sn = "";
        String nickName = "";
        if (oldRequestUrl.contains("https://appliance.example/hookservice/api/")
                || oldRequestUrl.contains("https://appliance.example/chiqicebox/api/")) {
            JSONObject objSC = JsonUtil.getJsonObjFromJsonObj(reqDataJson, "phone");
            sn = JsonUtil.getString(objSC, "accode");
            nickName = JsonUtil.getString(objSC, "newname");
        } else if (oldRequestUrl.contains("https://appliance.example/waterclean/")
                || oldRequestUrl.contains("https://appliance.example/water/")) {
            JSONObject objSC = JsonUtil.getJsonObjFromJsonObj(reqDataJson, "device");
            sn = JsonUtil.getString(objSC, "sn");
            nickName = JsonUtil.getString(objSC, "nickname");
        } else if (oldRequestUrl.contains("https://appliance.example/ventservice/")) {
            JSONObject objSC = JsonUtil.getJsonObjFromJsonObj(reqDataJson,"phone");
            sn = JsonUtil.getString(objSC, "sccode");
            nickName = JsonUtil.getString(objSC, "newname");
        }

        JSONObject phoneJson = JsonUtil.getJsonObject();
        JsonUtil.put(phoneJson,"sn",sn);
        JsonUtil.put(phoneJson,"nickname",nickName);

        // reqDataJson is the DATA object from the page's JSON, so the request object is changed in
        // place before sending.
        JsonUtil.put(reqDataJson,"phone",phoneJson);
        HttpNetWork.getInstance().requestDataWithToken("https://devcenter.example/security/cdc-whitegoods/user/modifydevicenickname",reqDataJson,new HttpNetWork.Lisenter() {

            @Override
            public void success(ResponseBean bean,JSONObject jsonObj) {
                //修改设备成功
                JSONObject retrunJsonObj = new JSONObject();
                // The reply wrapper holds jsonObj itself, so the marker added below to jsonObj
                // (result.code or server.resultcode) appears in what the page receives.
                JsonUtil.put(retrunJsonObj, "action", "ACTIVITY_NET_POST");
                JsonUtil.put(retrunJsonObj, "RESULT",Boolean.valueOf(true));
                JsonUtil.put(retrunJsonObj, "DATA",jsonObj);

                // 判断返回结果
                if (bean.getCode().equals("1000")){
                    JSONObject serverObj = JsonUtil.getJsonObject();
                    // The water services get result.code = "1000"; every other URL gets
                    // server.resultcode = "done".
                    if (oldRequestUrl.contains("https://appliance.example/waterclean/")
                            || oldRequestUrl.contains("https://appliance.example/water/")) {
                        JsonUtil.put(serverObj, "code", "1000");
                        JsonUtil.put(jsonObj, "result",serverObj);
                    } else {
                        JsonUtil.put(serverObj, "resultcode", "done");
                        JsonUtil.put(jsonObj, "server", serverObj);
                    }
                    // 返回参数发送给h5
                    callbackContext.success(retrunJsonObj);
                } else if(bean.getCode().equals("3043")){
                    // Code 3043 shows the server message first. Every non-1000 code ends in error,
                    // which answers the page with RESULT false through success, not error.
                    ToastUtils.show(bean.getMsg());
                    error(new VolleyError());
                } else {
                    error(new VolleyError());
                }
            }

            @Override
            public void error(VolleyError volleyError) {
                JSONObject retrunjson = new JSONObject();
                JsonUtil.put(retrunjson,"RESULT",Boolean.valueOf(false));
                callbackContext.success(retrunjson);
            }
        });
    }

    /**
     * URLs containing either nickname marker take the nickname path. All others are posted with
     * the DATA object, and the reply is wrapped as {action, RESULT true, DATA}. Failures call
     * uploadError, which answers through callbackContext.error with RESULT false.
     */
    public void requestClient(JSONObject json,CallbackContext callbackContext){
        final String url = json.optString("URL");
        final String modifyDeviceNicknameUrl = "modifyDeviceNickname";
        final String modifyOtherDeviceNicknameUrl = "mobile/modify";
        // 判断是否是修改设备用户名
        if(url.contains(modifyDeviceNicknameUrl) || url.contains(modifyOtherDeviceNicknameUrl)){
            modifyUserNikeNameWithToken(json,callbackContext);
        } else { // 其他请求
            HttpNetWork.getInstance().post(url, json.optJSONObject("DATA"),(bean,data)->{
                JSONObject retrunJsonObj = JsonUtil.getJsonObject();
                JsonUtil.put(retrunJsonObj, "action", "ACTIVITY_NET_POST");
                JsonUtil.put(retrunJsonObj, "RESULT",Boolean.valueOf(true));
                JsonUtil.put(retrunJsonObj, "DATA",data);
                // 返回参数发送给h5
                callbackContext.success(retrunJsonObj);
            },new HttpNetWork.ErrorLisenter(){
                @Override
                public void error(int code, String message) {
                    super.error(code, message);
                    uploadError(callbackContext);
                }
            });
        }
    }


    private void uploadError(CallbackContext callbackContext){
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("RESULT",false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackContext.error(resultJson);
    }

    @Override
    public void onCacheAvailable(File file, String s, int i) {

    }
}
