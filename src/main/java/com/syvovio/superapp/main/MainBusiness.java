/*
 * Connects the Cordova H5 home page to native features: device control and binding, login state,
 * NFC popups, TV connection, voice input and speech, shortcuts, settings and network passthrough.
 * The constructor subscribes to device online/offline events, NFC adapter broadcasts, TV online
 * callbacks and login changes, and onDestroy releases what it registered. onJsonFromWeb turns each
 * web request into an ACTION, keeps the latest payload per action in actionMap, and dispatches it
 * in one switch. Answers go back either through the request's CallbackContext or as JavaScript
 * pushed into the page through sendJson and loadUrl, which needs the web view that onWebInit
 * stores. Requests that finish in another activity park their callback in tempCallbackContext
 * until onActivityResult completes them.
 */
package com.syvovio.superapp.main;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.apm.insight.log.VLog;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.base.util.SaveUtils;
import com.syvovio.base.util.StaticInnerHandler;
import com.syvovio.smarthome.R;
import com.syvovio.smartp.Device;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.AddDevActivity;
import com.syvovio.superapp.binddevice.activity.QrCodeLocationActivity;
import com.syvovio.superapp.binddevice.activity.WiFiManagerActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCallBack;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvVoiceControl;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.DeviceTypeUtil;
import com.syvovio.superapp.binddevice.utils.GatewayUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.MatchDeviceUtil;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.devcontrol.BleControlActivity;
import com.syvovio.superapp.devcontrol.BluetoothControlActivity;
import com.syvovio.superapp.devcontrol.ControlDeviceActivity;
import com.syvovio.superapp.devcontrol.ZigbeeControlActivity;
import com.syvovio.superapp.getui.GeTuiManager;
import com.syvovio.superapp.login.LoginManager;
import com.syvovio.superapp.nfc.TvNfcPopupUtil;
import com.syvovio.superapp.uimanager.WebNativeUtility;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.usercenter.GetHeaderUtils;
import com.syvovio.superapp.usercenter.LoginInfo;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.AppInfo;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.Constant;
import com.syvovio.superapp.utility.HomeDataCacheUtil;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.ShortcutUtil;
import com.syvovio.superapp.utility.SpUtil;
import com.syvovio.superapp.utility.aiui.AIUIUtil;
import com.syvovio.superapp.utility.aliTTS.AliTTSUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.router.Router;
import com.syvovio.superapp.widget.DialogUtil;
import com.syvovio.superapp.widget.NfcEmptyPopupView;
import com.syvovio.superapp.widget.NfcSceneResultView;
import com.cjt2325.cameralibrary.util.DeviceUtil;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.pelmevia.device.DeviceInfo;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.OnDeviceOnlineListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds per-page bridge state: the last web request and its callback, the stored web view, the
 * cached user info and the pending action payloads. It is built with the hosting activity and the
 * binding helper, and onDestroy must be called so the registered listeners and receiver are let
 * go.
 */
public class MainBusiness {
    private static final String TAG = "MainBusiness";
    /**
     * Only used for post and postDelayed: its handlerMessage is empty, so no messages are ever
     * handled, just queued runnables for loadUrl and the delayed pairing toast.
     */
    private final MainHandler mainHandler;

    BaseActivity activity;
    /**
     * Latest request from the page; savePicture reads its "data" array from here rather than
     * taking a parameter, so it must be assigned before the switch dispatches.
     */
    private JSONObject jsonFromWeb;
    MatchDeviceUtil bindDevice;
    /**
     * Never null after construction; an empty object means no logged-in user, and getInitData
     * decides isAutoLogin solely by whether it has a "cid" key.
     */
    private JSONObject mUserInfo = new JSONObject();

    /**
     * Replaced on every onJsonFromWeb call, so any asynchronous work that must answer the right
     * request has to copy it first, as downloadImages does.
     */
    CallbackContext callbackContext;
    /**
     * Callback parked for answers that arrive through onActivityResult: the contact pick (request
     * code 20012) and the scan result (request code 20008) for the scan actions in the default
     * branch.
     */
    private CallbackContext tempCallbackContext;
    /**
     * One entry per action, the newest payload replacing the older one; toConfigNetwork consumes
     * the NFC pairing entry and onDestroy clears the whole map.
     */
    private final Map<WebInvokeNative.ACTION, JSONObject> actionMap = new HashMap<>();

    /**
     * Obtained lazily through getAliTTSUtil, so the speech engine is not touched until the page
     * first asks for speech.
     */
    private AliTTSUtil mAliTTSUtil;
    /**
     * Obtained lazily through getAIUIUtil, shared by recording, entity upload, sync status and
     * version queries.
     */
    private AIUIUtil mAIUIUtil;

    private NfcStatusChangeReceiver nfcStatusChangeReceiver;

    /**
     * Every device status source registered here ends in sendDeviceStatus, which only reaches the
     * page once onWebInit has stored a web view; earlier events are dropped.
     */
    public MainBusiness(BaseActivity activity, MatchDeviceUtil bindDevice) {
        this.activity = activity;
        this.bindDevice = bindDevice;
        MqttManager.getMqttManager().registerDevOnOfflineListener(mainDeviceStatusListener);
        mainHandler = new MainHandler(this);

        // The receiver instance is kept in a field so onDestroy can unregister exactly this
        // object.
        nfcStatusChangeReceiver = new NfcStatusChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        activity.registerReceiver(nfcStatusChangeReceiver, filter);

        // TV devices only report coming online through this callback, so a TV sn is always sent
        // with isOnLine true from here.
        TvCommUtil.getInstance().registerOnlineCallBack(sn -> sendDeviceStatus(sn, true));
        UserCenter.getInstance().registerLoginListener(mLoginListener);
    }

    /**
     * Each release is guarded and the field nulled, so a second call skips the unregister;
     * unregisterReceiver would throw IllegalArgumentException for a receiver that is no longer
     * registered.
     */
    public void onDestroy() {
        if (mainDeviceStatusListener != null) {
            MqttManager.getMqttManager().unRegisterDevOnOfflineListener(mainDeviceStatusListener);
            mainDeviceStatusListener = null;
        }
        UserCenter.getInstance().unRegisterLoginListener(mLoginListener);
        if (getHeaderUtils != null) {
            getHeaderUtils.onDestroy();
        }

        if (nfcStatusChangeReceiver != null) {
            activity.unregisterReceiver(nfcStatusChangeReceiver);
            nfcStatusChangeReceiver = null;
        }
        actionMap.clear();
    }

    /**
     * Uses a fresh empty object rather than null so getInitData can still call has("cid") and
     * report isAutoLogin false.
     */
    public void clearUserInfo() {
        mUserInfo = new JSONObject();
    }

    // 登录后初始化数据带上登录的用户；退出登录（含被挤下线）后清除，并告诉H5
    private final UserCenter.OnLoginListener mLoginListener = (isLogin, userInfo, iotid, token) -> {
        // Logging in only refreshes the cached user; the page is notified just on logout, through
        // a "loginByAuto" event whose init data now carries an empty userInfo and isAutoLogin
        // false.
        if (isLogin) {
            mUserInfo = LoginInfo.getLoginJson(activity).optJSONObject("data");
        } else {
            clearUserInfo();
            Kits.postCommonEvent("loginByAuto", getInitData());
        }
    };

    /**
     * Only online and offline changes are forwarded to the page; device list updates and unbind
     * events are received and ignored.
     */
    OnDeviceOnlineListener mainDeviceStatusListener = new OnDeviceOnlineListener() {

        @Override
        public void onDeviceOnLine(String sn) {
            sendDeviceStatus(sn, true);
        }

        @Override
        public void onDeviceOffLine(String sn) {
            sendDeviceStatus(sn, false);
        }

        @Override
        public void onUpDeiceList(String sn) {

        }

        @Override
        public void onDeviceUnbind(String sn) {

        }
    };

    /**
     * Pushes a message such as {"action":"DEVICE_STATUS","id":"SN1","isOnLine":false} into the
     * page; it goes through sendJson, so quotes are escaped for the JavaScript string literal.
     */
    public void sendDeviceStatus(String sn, boolean isOnLine) {
        JSONObject obj = new JSONObject();
        JsonUtil.put(obj, "action", "DEVICE_STATUS");
        JsonUtil.put(obj, "id", sn);
        JsonUtil.put(obj, "isOnLine", isOnLine);
        sendJson(obj.toString());
    }

    /**
     * 自动登录
     */
    protected void userAutoLogin() {
        // The CallbackContext is built without a callback id or web view and serves purely as a
        // result listener: LoginManager calls its success or error overrides.
        LoginManager.getInstance().autoLogin(activity, new CallbackContext(null, null) {
            @Override
            public void success(JSONObject result) {
                // On success the user is cached first so the "loginByAuto" event built by
                // getInitData reports isAutoLogin true with the user data, then gateway child
                // devices are fetched.
                mUserInfo = result.optJSONObject("data");
                HmLogUtil.d("MainBusiness", "自动登录成功，主动发给H5");
                VLog.d("MainBusiness", "自动登录成功，主动发给H5");
                Kits.postCommonEvent("loginByAuto", getInitData());
                GatewayUtils.getAllChildDevInfo(null);
            }

            @Override
            public void error(JSONObject result) {
                HmLogUtil.d("MainBusiness", "自动登录失败", result.toString());
                String code = JsonUtil.getString(result, "code");
                // Codes "6000" and "6005" end the session locally and tell the page with fresh
                // init data; "-1" only shows a network toast; any other code is just logged.
                if ("6000".equals(code) || "6005".equals(code)) {
                    ToastUtils.show("当前登录已失效，请重新登录");
                    LoginInfo.logout(activity);
                    Kits.postCommonEvent("loginByAuto", getInitData());
                } else if ("-1".equals(code)) {
                    ToastUtils.show("网络异常，请检查您的网络设置");
                }
            }

            @Override
            public void error(String message) {
                HmLogUtil.d("MainBusiness", "自动登录失败", message);
            }
        });
    }

    /**
     * Assembles the page's start-up payload. Example: after a logout mUserInfo is {}, so the
     * object carries isAutoLogin false and userInfo {} alongside status bar height and version
     * name.
     */
    public JSONObject getInitData() {
        JSONObject obj = JsonUtil.getJsonObject();
        boolean isAutoLogin = mUserInfo.has("cid"); //判断用户是否自动登录上
        JsonUtil.put(obj, "isAutoLogin", isAutoLogin);
        JsonUtil.put(obj, "isFirstLogin", SuperApplictacion.getApplication().isAppFirstUse);
        JsonUtil.put(obj, "statusBarHeight", AppUtil.getStatusBarHeight(activity));
        JsonUtil.put(obj, "appVersion", AppInfo.getVersionName());
        JsonUtil.put(obj, "operationKey", SuperApplictacion.HOME_UI_KEY);
        JsonUtil.put(obj, "userInfo", mUserInfo);
        HmLogUtil.d("MainBusiness", "发送给H5的初始化数据 " + obj);
        return obj;
    }

    /**
     * A null web view leaves the stored one in place. Only INVOKE_GET_DEVICEINFO gets an answer;
     * other actions are ignored here. Enum.valueOf throws IllegalArgumentException for a missing
     * or unknown action string.
     */
    public void onWebInit(JSONObject jsonFromWeb, CordovaWebView cordovaWebView, CallbackContext callbackContext) {
        if (cordovaWebView != null) {
            this.mCordovaWebView = cordovaWebView;
        }
        WebInvokeNative.ACTION action = WebInvokeNative.ACTION.valueOf(jsonFromWeb.optString("action")); //action为整个页面动作的描述
        if (action == WebInvokeNative.ACTION.INVOKE_GET_DEVICEINFO) {
            HmLogUtil.d("MainBusiness", "首页主动获取初始化数据");
            VLog.d("MainBusiness", "首页主动获取初始化数据");
            callbackContext.success(getInitData());
        }
    }

    /**
     * Set only by onWebInit; sendJson, the voice callbacks and the NFC receiver all skip their
     * push while it is null.
     */
    CordovaWebView mCordovaWebView;

    /**
     * Records the request and callback in fields and in actionMap before dispatching. Nothing
     * follows the switch, so a case that returns behaves the same as one that breaks. An unknown
     * action string makes valueOf throw before any case runs.
     */
    public void onJsonFromWeb(JSONObject jsonFromWeb, CallbackContext callbackContext) {
        if (jsonFromWeb == null) return;
        this.jsonFromWeb = jsonFromWeb;
        this.callbackContext = callbackContext;
        WebInvokeNative.ACTION action = WebInvokeNative.ACTION.valueOf(jsonFromWeb.optString("action")); //action为整个页面动作的描述
        actionMap.put(action, jsonFromWeb);
        // The typed copy of the request is only read for the device ID in the BEAUTYBOX branch.
        WebInvokeNative win = JsonUtil.fromJson(jsonFromWeb.toString(), WebInvokeNative.class);

        switch (action) {
            case TV_BREAK_CONNECT:
                TvCommUtil.getInstance().disconnect();
                break;
            case TV_CONNECT:
                // Without a deviceInfo object the connect request ends with no answer to the page.
                JSONObject deviceInfo = jsonFromWeb.optJSONObject("deviceInfo"); //data.deviceInfo
                if (deviceInfo == null) return;
                TvCommUtil.getInstance().connDevice(deviceInfo.optString("macAddr"), deviceInfo.optString("sn"), new TvCallBack() {
                    @Override
                    public void setSucceed(int token, int cmdType, String message) {
                        // Results with a command type below 10 are not forwarded; for example
                        // cmdType 5 is dropped while 12 is pushed as DEVICE_STATUS_CHANGE carrying
                        // the token as msgId.
                        if (cmdType < 10) {
                            return;
                        }
                        JSONObject obj = JsonUtil.getJsonObject();
                        JsonUtil.put(obj, "action", "DEVICE_STATUS_CHANGE");
                        JsonUtil.put(obj, "msgId", token);
                        JsonUtil.put(obj, "cmd", cmdType);
                        JsonUtil.put(obj, "data", message);
                        // Backslashes are doubled because sendJson places the text inside a
                        // single-quoted JavaScript literal; JSON text a\"b becomes a\\"b, which
                        // the JavaScript parser turns back into a\"b.
                        sendJson(obj.toString().replace("\\", "\\\\"));
                    }

                    @Override
                    public void onConnStateChange(boolean state, JSONObject obj) {
                        // Connection state objects are pushed unchanged apart from the same
                        // backslash doubling.
                        sendJson(obj.toString().replace("\\", "\\\\"));
                    }
                });
                break;
            case TV_KEY_CODE:
            case TV_CMD_DATA:
            case TV_AIR_MOUSE:
            case ACTION_START_NFC_WRITE:
            case ACTION_STOP_NFC_WRITE:
            case ACTION_CHECK_NFC:
                // These TV and NFC write actions pass the action, payload and callback to
                // TvCommUtil, which answers the page itself.
                TvCommUtil.getInstance().onJsonFromWeb(action, jsonFromWeb, callbackContext);
                break;
            case TV_VOICE_CONTROL:
                TvVoiceControl.getIns().voiceControl(activity, jsonFromWeb.optString("key"));
                break;
            case ACTIVITY_LOGIN:
                // LoginManager owns the callback for these account flows and answers the page when
                // its own screens finish.
                LoginManager.getInstance().oneLogin(activity, callbackContext);
                return;
            case ACTIVITY_CHANGE_PHONE:
                JSONObject changePhoneObj = JsonUtil.getJsonObjFromJsonObj(jsonFromWeb, "data");
                String currentPhone = JsonUtil.getString(changePhoneObj, "phone");
                LoginManager.getInstance().changePhone(activity, currentPhone, callbackContext);
                return;
            case ACTIVITY_MODIFY_PWD:
                JSONObject modifyPwdObj = JsonUtil.getJsonObjFromJsonObj(jsonFromWeb, "data");
                String phone = JsonUtil.getString(modifyPwdObj, "phone");
                LoginManager.getInstance().modifyPwd(activity, phone, callbackContext);
                return;
            case BIND_WECHAT:
                JSONObject bindWeChatObj = JsonUtil.getJsonObjFromJsonObj(jsonFromWeb, "data");
                String cid = JsonUtil.getString(bindWeChatObj, "cid");
                LoginManager.getInstance().bindWeChat(activity, cid, callbackContext);
                break;
            case ACTION_THIRDPLAT_LOGIN:  //第三方登录方式
                HmLogUtil.d(TAG, "onJsonFromWeb: ACTION_THIRDPLAT_LOGIN ");
                return;

            case ACTIVITY_BIND_DEVICE:
                // The mesh controller list is kept only when present, but the help flag is always
                // written, false when the key is missing; scanQr(true, 1) then scans directly if
                // the user is online and the network is up.
                JSONArray jsonArray = JsonUtil.getJsonArrayFromJsonObject(jsonFromWeb, "meshControllers");
                if (jsonArray != null) {
                    SharedPref.getInstance().putString("family_mesh_controllers", jsonArray.toString());
                }
                boolean netPairHelp = JsonUtil.getBoolean(jsonFromWeb, "netPairHelp");
                SharedPref.getInstance().putBoolean("GO_TO_NET_PAIR_HELP", netPairHelp);
                scanQr(true, 1);
                break;
            case ACTIVITY_BACK_CONTROL:
                Intent backIntent;
                // A stored "sp_key_control_from" of 0, or no value, returns to
                // ControlDeviceActivity; any other value returns to the Zigbee page.
                // REORDER_TO_FRONT raises an existing instance instead of stacking a new one.
                if (SharedPref.getInstance().getInt("sp_key_control_from", 0) == 0) {
                    backIntent = new Intent(activity, ControlDeviceActivity.class);
                } else {
                    backIntent = new Intent(activity, ZigbeeControlActivity.class);
                }
                backIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                backIntent.putExtra("intent_extra_is_back", true);
                activity.startActivity(backIntent);
                break;
            case ACTIVITY_CONTROL_DEVICE:
                // deviceInfo is read as text and parsed into an object; type ids "7" and "8" are
                // refused with only a log line, so the page gets no answer.
                JSONObject controlObj = JsonUtil.getJsonObject(JsonUtil.getString(jsonFromWeb, "deviceInfo"));
                String typeId = JsonUtil.getString(controlObj, "typeId");
                if (Objects.equals(typeId, "7") || Objects.equals(typeId, "8")) {
                    HmLogUtil.d(TAG, "to control page error: not support this device, typeId:" + typeId);
                    return;
                }
                // The control object is stored before routing, so it is set for every branch
                // below, including the Bluetooth and BLE pages.
                CommDataUtil.getIns().setControlDevObj(controlObj);
                // Routing order: a top-level deviceType of BEAUTYBOX opens the Bluetooth SDK page,
                // then a control object deviceType of "3" opens the BLE page, then TV devices
                // check location permission, and everything else opens the generic control page.
                if (jsonFromWeb.has("deviceType")) {
                    String deviceType = jsonFromWeb.optString("deviceType");
                    String deviceModel = jsonFromWeb.optString("deviceModel");
                    if ("BEAUTYBOX".equals(deviceType)) {
                        //跳转蓝牙接入SDK默认控制页面
                        goBlueToothControllActivity(win.getDeviceID(), deviceModel);
                        return;
                    }
                }

                String netWayType = controlObj.optString("deviceType");
                if ("3".equals(netWayType)) {
                    Router.newIntent(activity)
                            .to(BleControlActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            .launch();
                    return;
                }

                String deviceCategoryId = JsonUtil.getString(controlObj, "categoryId");
                if ("TV".equals(deviceCategoryId)) {
                    // For a TV without fine location, the authorize button only requests the
                    // permission and logs the outcome, while the later button opens the control
                    // page anyway.
                    if (!Kits.Permission.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        DialogUtil.showCommonDialog(activity,
                                "温馨提示",
                                "请授权应用定位权限以便可以扫描附近的电视设备",
                                "去授权",
                                () -> PermissionUtil.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, true,
                                        (granted, shouldShowRationale) -> HmLogUtil.d(TAG,
                                                "showLocationPermissionApplyDialog granted: " + granted
                                                        + ", shouldShowRationale: " + shouldShowRationale)),
                                "稍后再说",
                                () -> startControl(controlObj));
                        return;
                    }
                }

                startControl(controlObj);
                break;
            case ACTIVITY_ALL_DEVICEINFO:
                // The full device list is kept as JSON text only when the array is present;
                // otherwise the stored value is left as it was.
                JSONArray devInfoArr = JsonUtil.getJsonArrayFromJsonObject(jsonFromWeb, "deviceInfo");
                if (devInfoArr != null) {
                    SharedPref.getInstance().putString("FAMILY_ALL_DEVICEINFO", devInfoArr.toString());
                }
                break;
            case HOME_SEND_COMMAND:
                String targetSn = jsonFromWeb.optString("devSn");
                // The "in progress" toast is only a notice: the command is sent whatever
                // isSecretErr returns.
                if(MqttManager.getMqttManager().isSecretErr(targetSn)){
                    ToastUtils.show("执行中");
                }
                MqttManager.getMqttManager().sendCommand(jsonFromWeb.optString("commandStr"), targetSn);
                break;
            case OPEN_DOC:
                // The document reference is appended to an online viewer address and wrapped as
                // the two-element JSON array text ["OPENDOC", url] that LocalWebActivity receives;
                // an empty reference opens nothing.
                String data = jsonFromWeb.optString("data");
                if (!TextUtils.isEmpty(data)) {
                    String url = "[\"OPENDOC\",\"http://view.officeapps.live.com/op/view.aspx?src=" + data + "\"]";
                    openLocalWebActivity(url, true, "");
                }
                break;
            case ACTIVITY_START_VIRTUAL_DEVICE:
                // success is answered right after startVirtualDevice, even when a missing key only
                // produced the failure toast.
                startVirtualDevice(jsonFromWeb);
                callbackContext.success();
                return;
            case REFRESH_DEVICE_LIST:
                // An empty string is passed to trigger the device list refresh.
                MqttManager.getMqttManager().smartPJniDevAdd("");
                break;
            case INVOKE_QQ:
                //跳转到QQ联系客服
                try {
                    ToastUtils.show("即将跳转到腾讯QQ应用");
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";//uin是发送过去的qq号码
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("请检查是否安装QQ");
                }
                break;
            case GET_SETTING_INFO:
                JSONObject _settingInfoJson = new JSONObject();
                JsonUtil.put(_settingInfoJson, "action", "GET_SETTING_INFO");
                // Message toggles live in a preference file per user id. Missing keys default to
                // true, and values are sent as strings, so a fresh user gets "true" for all three.
                String spFile = "isReceiveMessage_" + UserCenter.getInstance().getUserInfo().getCid();
                SharedPreferences _sharedP = activity.getSharedPreferences(spFile, Context.MODE_PRIVATE);
                boolean _isReceiveFaultMessage = _sharedP.getBoolean("faultMessage", true);
                boolean _isReceiveServiceMessage = _sharedP.getBoolean("serviceMessage", true);
                boolean _isReceiveSystemMessage = _sharedP.getBoolean("smartMessage", true);
                JSONObject _dataJson = new JSONObject();
                JsonUtil.put(_dataJson, "systemtoggle", String.valueOf(_isReceiveSystemMessage));
                JsonUtil.put(_dataJson, "faulttoggle", String.valueOf(_isReceiveFaultMessage));
                JsonUtil.put(_dataJson, "servicetoggle", String.valueOf(_isReceiveServiceMessage));
                JsonUtil.put(_dataJson, "versionCode", AppInfo.getVersionCode());
                JsonUtil.put(_dataJson, "version", AppInfo.getVersionName());
                JsonUtil.put(_settingInfoJson, "data", _dataJson);
                callbackContext.success(_settingInfoJson);
                return;
            case GET_UPDATE_INFO:
                ((MainActivity) activity).manualCheckUpdate();
                break;
            //更新nickname
            case ACTIVITY_CHANGE_NAME:
                // A missing data object returns without answering; otherwise only result code
                // "0x0000" counts as success, echoing back the requested name.
                JSONObject changeNameObj = jsonFromWeb.optJSONObject("data");
                if (changeNameObj == null) {
                    return;
                }
                String newName = changeNameObj.optString("name");
                UserCenter.getInstance().modifyNickName(newName, result -> {
                    String code = JsonUtil.getString(result, "code");
                    if ("0x0000".equals(code)) {
                        JSONObject rs = new JSONObject();
                        JsonUtil.put(rs, "name", newName);
                        callbackContext.success(rs);
                    } else {
                        callbackContext.error("修改昵称失败");
                    }
                });
                break;
            case ACTIVITY_MODIFY_AVATAR:
                // 修改头像
                int type = JsonUtil.getInt(jsonFromWeb, "type");
                if (getHeaderUtils == null)
                    getHeaderUtils = new GetHeaderUtils(activity);
                getHeaderUtils.changeAvatar(callbackContext, type);
                break;
            case ACTIVITY_SIGN_OUT:
                UserCenter.getInstance().loginOut(activity, false, false);
                break;
            case ACTIVITY_GET_LOCATION:
                // GPS switch first, then both location permissions; each failing check answers an
                // error and stops before a location request is made.
                if (!PhoneDeviceUtil.isGpsSwitchOpen(activity)) {
                    callbackContext.error("定位失败，GPS开关未打开");
                    return;
                }

                if (!Kits.Permission.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    callbackContext.error("定位失败，未获取定位权限");
                    return;
                }
                WebNativeUtility.getLocation(callbackContext, activity);
                break;
            case SAVE_FAMILY_INFO:
                // Without familyInfo the request is ignored. Otherwise the family is cached, the
                // master flag is written to preferences and MainActivity, the category list is
                // cleared, and then the home device scan starts.
                JSONObject familyInfo = jsonFromWeb.optJSONObject("familyInfo");
                if (familyInfo == null) {
                    return;
                }
                CommDataUtil.getIns().setFamilyInfo(familyInfo);
                boolean _isMaster = familyInfo.optBoolean("isMaster");

                SharedPref.getInstance().putBoolean("IS_MASTER_IN_FAMILY", _isMaster);
                ((MainActivity) activity).isMaster = _isMaster;
                HmLogUtil.d("MainBusiness", "---SAVE_FAMILY_INFO--familyID：" + familyInfo.optString("familyId") + " isMaster：" + _isMaster);
                GatewayUtils.clearCategoryList();
                ((MainActivity) activity).openHomeDevScan();
                break;
            case ACTIVITY_FAMILY_DEVS:
                // The family device list is handed on together with MainActivity's current
                // home-scan flag before TV presence monitoring starts.
                GatewayUtils.dealFamilyAllDev(jsonFromWeb.optJSONArray("familyDevs"), ((MainActivity) activity).isOpenHomeScan);
                ((MainActivity) activity).startTvPresenceMonitor();
                break;
            case ACTION_PRIVACY_TYPE:
                // "policy" opens the user agreement; any other non-empty type opens the privacy
                // policy; an empty type opens nothing.
                String privacyType = JsonUtil.getString(jsonFromWeb, "type");
                if (!TextUtils.isEmpty(privacyType)) {
                    if (privacyType.equals("policy")) {
                        WebViewActivity.openUrl(activity, "用户协议", "https://docs.example/app/protocol/", true);
                    } else {
                        WebViewActivity.openUrl(activity, "隐私政策", "https://docs.example/app/privacy/", true);
                    }
                }
                break;
            case SET_DOWNLOAD_APK_IN_WIFI:
                // A missing "data" key stores false for the Wi-Fi-only download setting.
                boolean isWifiDownloadApk = JsonUtil.getBoolean(jsonFromWeb, "data");
                ContentValues values = new ContentValues();
                values.put("sp_key_wifi_download_apk_enable", isWifiDownloadApk);
                SpUtil.getInstance(activity).putValues(values);
                break;
            case BIND_XDL:
            case ACTION_NFC_DEVICE_PAIR_NETWORK:
            case ACTIVITY_RECDEVICE_PAGE:
                // These pairing actions remove the payload just stored in actionMap, then look up
                // the device by sn and start pairing from the result.
                actionMap.remove(action);
                getDevInfoFromH5(JsonUtil.getString(jsonFromWeb, "sn"), JsonUtil.getString(jsonFromWeb, "toastMsg"));
                break;
            case ACTIVITY_SAVE_IMAGES:
                // savePicture reads the image list from the jsonFromWeb field assigned at the top
                // of this method.
                savePicture();
                break;
            case ACTIVITY_GET_DEVICE_ADDRESS:
                // An empty result from the phone address lookup is answered as an error instead of
                // an empty identifier.
                String manageTVIp = DeviceUtil.getPhoneMac(activity);
                if (!TextUtils.isEmpty(manageTVIp)) {
                    JSONObject macObj = JsonUtil.getJsonObject();
                    JsonUtil.put(macObj, "identifier", manageTVIp);
                    callbackContext.success(macObj);
                } else {
                    callbackContext.error("获取mac失败");
                }
                break;
            case ACTIVITY_NET_POST:
                // Success passes the response straight through; the error object's string form is
                // parsed back into JSON for the page.
                HttpNetWork.getInstance().requestData(jsonFromWeb.optString("url"),
                        jsonFromWeb.optJSONObject("param"),
                        callbackContext::success,
                        (error) -> callbackContext.error(JsonUtil.getJsonObject(error.toString())));
                break;
            case ACTION_WEB_PAGE_MOUNTED:
                activity.onWebPageMounted();
                break;
            case ACTION_START_NFC_READ:
                // Status is -1 when the phone has no NFC adapter, 1 when enabled and 0 when
                // disabled; a phone without NFC gets {"status":-1}.
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
                int status;
                if (nfcAdapter == null) {
                    status = -1;
                } else {
                    status = nfcAdapter.isEnabled() ? 1 : 0;
                }
                JSONObject jsonObject = JsonUtil.getJsonObject();
                JsonUtil.put(jsonObject, "status", status);
                callbackContext.success(jsonObject);
                break;
            case ACTION_SHOW_EMPTY_NFC:
                showEmptyNfc(jsonFromWeb, callbackContext);
                break;
            case ACTION_SHOW_NFC_SCENE_RESULT:
                showExecuteResult(jsonFromWeb, callbackContext);
                break;
            case ACTION_GOTO_WIFI_MANAGER:
                Router.newIntent(activity)
                        .to(WiFiManagerActivity.class)
                        .launch();
                break;
            case ACTION_SHOW_NFC_OTHER_BIND:
                showNfcOtherBindDialog(jsonFromWeb);
                break;
            case ACTION_SHOW_NFC_FIRST_TOUCH_POPUP:
                showNfcFirstTouch(jsonFromWeb, callbackContext);
                break;
            case ACTION_SHOW_NFC_PIRATED_POPUP:
                showNfcPirated(jsonFromWeb, callbackContext);
                break;
            case ACTION_SHOW_NFC_CONDITION_DELETE:
                showNfcConditionDelete(jsonFromWeb);
                break;
            case GET_DEVICE_STATUS:
                List<String> deviceSnList = new ArrayList<>();
                // Collects the sn of every device MQTT currently lists as online.
                for (Device onlineDevice : MqttManager.getMqttManager().onlineDevices) {
                    deviceSnList.add(onlineDevice.sn);
                }
                String[] deviceSnArr = deviceSnList.toArray(new String[0]);
                // Arrays.toString yields text like [A1, B2]: bracketed, comma and space separated,
                // with no quotes around the sn values.
                String deviceArrJson = Arrays.toString(deviceSnArr);
                callbackContext.success(deviceArrJson);
                break;
            case TO_MESSAGE_LIST:
                // Opening the message list clears the badge count and all shown notifications.
                GeTuiManager.getInstance().setBadgeNumber(0);
                GeTuiManager.getInstance().clearAllNotify();
                break;
            case ACTION_GET_WEB_DEBUG_PATH:
                JSONObject urlObj = JsonUtil.getJsonObject();
                // Either address is null when it has never been set.
                JsonUtil.put(urlObj, "mainUrl", SpUtil.getInstance(activity).getString("SP_KEY_MAIN_IP_URL", null));
                JsonUtil.put(urlObj, "deviceUrl", SpUtil.getInstance(activity).getString("SP_KEY_DEVICE_IP_URL", null));
                callbackContext.success(urlObj);
                break;
            case ACTION_SET_WEB_DEBUG_PATH:
                String mainUrl = JsonUtil.getString(jsonFromWeb, "mainUrl");
                String deviceUrl = JsonUtil.getString(jsonFromWeb, "deviceUrl");
                // values was declared in an earlier case; cases of one switch share a scope, so it
                // is only reassigned here, as in the later cases.
                values = new ContentValues();
                values.put("SP_KEY_MAIN_IP_URL", mainUrl);
                values.put("SP_KEY_DEVICE_IP_URL", deviceUrl);
                SpUtil.getInstance(activity).putValues(values);
                break;
            case ACTION_HOME_DATA:
                // Type 1 saves the "data" object as text and type 2 returns the cached text parsed
                // as JSON; any other type gets no answer. The data variable is shared with the
                // document case.
                int dataActionType = JsonUtil.getInt(jsonFromWeb, "type");
                if (dataActionType == 1) {
                    data = JsonUtil.getJsonObjFromJsonObj(jsonFromWeb, "data").toString();
                    HomeDataCacheUtil.getInstance(activity).saveData(data);
                    callbackContext.success();
                } else if (dataActionType == 2) {
                    data = HomeDataCacheUtil.getInstance(activity).getData();
                    JSONObject dataJson = JsonUtil.getJsonObject(data);
                    callbackContext.success(dataJson);
                }
                break;
            case ACTION_SHORTCUT:
                // Type 1 adds a shortcut from the "device" object, type 2 removes the shortcut
                // whose id is the sn, other types do nothing.
                int shortcutActionType = JsonUtil.getInt(jsonFromWeb, "type");
                if (shortcutActionType == 1) {
                    addShortcut(JsonUtil.getJsonObjFromJsonObj(jsonFromWeb, "device"));
                } else if (shortcutActionType == 2) {
                    deleteShortcut(JsonUtil.getString(jsonFromWeb, "sn"));
                }
                break;
            case ACTION_TO_CONTROL_DEV_OFFLINE:
                HmLogUtil.d(TAG, "需要打开的设备控制页离线了 sn:", JsonUtil.getString(jsonFromWeb, "sn"));
                // When the device whose control page was requested is offline, the user is sent
                // back to the home page.
                ActivityUtils.backHome();
                break;
            case ACTION_SET_SPLASH_AD_SKIP:
                boolean isSplashAdSkip = JsonUtil.getBoolean(jsonFromWeb, "data");
                values = new ContentValues();
                values.put("sp_key_splash_ad_skip_flag", isSplashAdSkip);
                SpUtil.getInstance(activity).putValues(values);
                break;
            case ACTION_GETCONTACTS:
                // The callback is kept so the contact pick, returning under request code 20012,
                // can answer with the chosen phone number.
                tempCallbackContext = callbackContext;
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 20012);
                break;
            case SET_TV_CONTROL_VISIBLE:
                // isShow is declared here and reused by the next case through the shared switch
                // scope.
                boolean isShow = JsonUtil.getBoolean(jsonFromWeb, "data");
                TvNfcPopupUtil.getTvNfcPopupUtil().setTvControlVisible(isShow);
                break;
            case SET_AI_MANAGER_VISIBLE:
                isShow = JsonUtil.getBoolean(jsonFromWeb, "data");
                ((MainActivity) activity).mIsH5AiManagerShow = isShow;
                break;
            case VOICE_BACKGROUND_CONTROL:
                voiceToText(jsonFromWeb, callbackContext);
                break;
            case ACTION_TEXT_TO_SPEECH:
                textToSpeech(jsonFromWeb, callbackContext);
                break;
            case ACTION_EXPORT_LOG:
                HmLogUtil.exportHmLog(activity);
                break;
            case ACTION_UPLOAD_ENTITY_RESOURCE:
                uploadEntityResource(jsonFromWeb);
                break;
            case ACTION_QUERY_SYNC_STATUS:
                JSONObject syncData = JsonUtil.getJsonObjFromJsonObj(jsonFromWeb, "data");
                String sid = JsonUtil.getString(syncData, "sid");
                querySyncStatus(sid);
                break;
            case ACTION_GET_AIUI_VER:
                getAIUIVer(callbackContext);
                break;
            case ACTION_SWITCH_LOG_MODE:
                boolean canLog = JsonUtil.getBoolean(jsonFromWeb, "enable");
                // The log switch takes effect at once through the static flag and is also
                // persisted for later starts.
                SuperApplictacion.sShowLog = canLog;
                values = new ContentValues();
                values.put("sp_key_release_can_log", canLog);
                SpUtil.getInstance(activity).putValues(values);
                break;

            case ACTION_TV_ONE_STEP_CAST_SCREEN:
                String deviceSn = JsonUtil.getString(jsonFromWeb, "data");
                GeTuiManager.getInstance().yjtpFromMessageCenter(deviceSn);
                break;
            case ACTION_SAVE_ALL_DEV_SN:
                String allDevSnListJson = JsonUtil.getString(jsonFromWeb, "data");
                GatewayUtils.setAllDevSnList(allDevSnListJson);
                break;
            case ACTION_SHOW_SCAN_TIP:
                Router.newIntent(activity)
                    .to(QrCodeLocationActivity.class)
                    .launch();
                break;
            default:
                // Scan actions park their callback so a request-code-20008 result can answer with
                // the barcode; all remaining actions go to WebNativeUtility.
                if (action == WebInvokeNative.ACTION.SCAN_ENCODE || action == WebInvokeNative.ACTION.SCAN_NO_CHECK_ENCODE) {
                    tempCallbackContext = callbackContext;
                }
                WebNativeUtility.commAction(action, jsonFromWeb, callbackContext, activity);
                break;
        }
    }

    /**
     * 通过H5发过来的sn查询设备信息并走配网流程
     */
    private void getDevInfoFromH5(String sn, String toastMsg) {
        // A non-empty dm_code counts as a recognized product: pairing starts and the optional
        // toast follows after 300 ms. An empty code shows the add-device dialog instead.
        DeviceTypeUtil.getInstance().requestDevInfo(sn, false, new DeviceTypeUtil.QueryListener() {
            @Override
            public void onResponse(DeviceInfo devInfo) {
                if (!TextUtils.isEmpty(devInfo.getDm_code())) {//产品信息存在
                    bindDevice.MyScanAndConfigNetwork(sn);
                    if (!TextUtils.isEmpty(toastMsg)) {
                        mainHandler.postDelayed(() -> ToastUtils.show(toastMsg), 300);
                    }
                } else {//无产品信息
                    DialogUtil.showCommonDialog(activity, "暂未识别到有效设备信息，请重新碰一碰NFC标签，或手动添加设备。", null, "去添加",
                            () -> Router.newIntent(activity)
                                    .to(AddDevActivity.class)
                                    .launch());
                }
            }

            @Override
            public void onErrorResponse(String error) {
                HmLogUtil.d("MainBusiness", "getDevInfoFromH5 code= " + error);
                // Only error "1001" with a non-empty toastMsg shows the dialog; every other error
                // is just logged, leaving the page unanswered.
                if ("1001".equals(error) && !TextUtils.isEmpty(toastMsg)) {
                    DialogUtil.showCommonDialog(activity, "暂未识别到有效设备信息，请重新碰一碰NFC标签，或手动添加设备。", null, "去添加",
                            () -> Router.newIntent(activity)
                                    .to(AddDevActivity.class)
                                    .launch());
                }
            }
        });
    }

    /**
     * Caches the singleton on first use so later calls skip the lookup.
     */
    private AliTTSUtil getAliTTSUtil() {
        if (mAliTTSUtil == null) {
            mAliTTSUtil = AliTTSUtil.getInstance();
        }

        return mAliTTSUtil;
    }

    /**
     * type "stop" halts playback and ignores the text; anything else speaks the text, with
     * isStream defaulting to false when missing.
     */
    private void textToSpeech(JSONObject data, CallbackContext callbackContext) {
        HmLogUtil.d("MainBusiness", "textToSpeech", data.toString());
        boolean isStop = "stop".equals(data.optString("type"));
        String content = JsonUtil.getString(data, "text");
        if (isStop) {
            getAliTTSUtil().stopSpeak();
        } else {
            boolean isStream = JsonUtil.getBoolean(data, "isStream");
            getAliTTSUtil().startSpeak(content, callbackContext, isStream);
        }
    }

    /**
     * Only the "data" sub-object of the request is uploaded.
     */
    private void uploadEntityResource(JSONObject jsonObject) {
        JSONObject subData = JsonUtil.getJsonObjFromJsonObj(jsonObject, "data");
        getAIUIUtil().uploadEntityResource(subData);
    }

    private void querySyncStatus(String sid) {
        getAIUIUtil().querySyncStatus(sid);
    }

    private void getAIUIVer(CallbackContext callbackContext) {
        getAIUIUtil().getAIUIVer(callbackContext);
    }

    /**
     * Caches the singleton on first use so recording, upload, sync and version calls share it.
     */
    private AIUIUtil getAIUIUtil() {
        if (mAIUIUtil == null) {
            mAIUIUtil = AIUIUtil.getInstance();
        }

        return mAIUIUtil;
    }

    /**
     * key "stop" stops the recognition with the given recognizeId. Otherwise, with the record
     * permission, success is answered at once and recording starts after a 10 ms timer; results
     * and volume go to the page as aiuiRecognizeResult and aiuiVolumeChange calls.
     */
    private void voiceToText(JSONObject data, CallbackContext callbackContext) {
        HmLogUtil.d("MainBusiness", "voiceToText", data.toString());
        boolean isStop = "stop".equals(data.optString("key"));
        String recognizeId = JsonUtil.getString(data, "recognizeId");
        if (isStop) {
            getAIUIUtil().stopRecord(recognizeId);
        } else {
            boolean readAudioGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            if (readAudioGranted) {
                callbackContext.success();
                Observable.timer(10, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(() -> {
                            getAIUIUtil().startRecord(recognizeId, new AIUIUtil.OnVoiceRecognizeListener() {
                                @Override
                                public void onResult(boolean isEnd, String content, JSONObject semantic, boolean isReplace) {
                                    JSONObject obj = new JSONObject();
                                    JsonUtil.put(obj, "isEnd", isEnd);
                                    JsonUtil.put(obj, "text", content);
                                    JsonUtil.put(obj, "semantic", semantic);
                                    JsonUtil.put(obj, "isReplace", isReplace);
                                    JsonUtil.put(obj, "recognizeId", recognizeId);
                                    HmLogUtil.d("MainBusiness", "onResult", obj.toString());
                                    // Each result carries the recognizeId so the page can match it
                                    // to its request; loadUrl posts the call through mainHandler.
                                    loadUrl(mCordovaWebView, "javascript:aiuiRecognizeResult(" + obj + ")");
                                }

                                @Override
                                public void onVolume(int volume) {
                                    loadUrl(mCordovaWebView, "javascript:aiuiVolumeChange(" + volume + ")");
                                }
                            });
                        }).subscribe();
            } else {
                // Without permission an error is answered at once; a grant does not start
                // recording, so the page must send the request again, and a denial reports the
                // error once more.
                callbackContext.error("请先开启录音权限");
                PermissionUtil.requestPermission(activity, Manifest.permission.RECORD_AUDIO, true,
                        ((granted, shouldShowRationale) -> {
                            if (!granted) {
                                callbackContext.error("请先开启录音权限");
                            }
                        }));
            }
        }
    }

    private void deleteShortcut(String sn) {
        // Runs only on API 28 and above when pinned shortcuts are supported, removing the dynamic
        // shortcut whose id is the sn.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                shortcutManager.removeDynamicShortcuts(Collections.singletonList(sn));
                HmLogUtil.d("MainBusiness", "删除桌面快捷方式", sn);
            }
        }
    }

    private void addShortcut(JSONObject obj) {
        ShortcutUtil.addShortcut(obj, activity);
    }

    /**
     * Like the other NFC popups, it attaches to the current top activity and does nothing when
     * there is none. Popup type 0 is labelled as a device sticker when isDeviceTag is true;
     * closing it returns home unless already on MainActivity, then answers success.
     */
    private void showNfcPirated(JSONObject jsonObject, CallbackContext callbackContext) {
        Activity currentActivity = ActivityUtils.getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        HmLogUtil.d("MainBusiness", "showNfcPirated currentActivity = " + currentActivity);
        NfcEmptyPopupView.show(currentActivity, 0,
                JsonUtil.getBoolean(jsonObject,"isDeviceTag") ? "设备贴" : null, 0, null, (which) -> {
                    if (!MainActivity.class.equals(currentActivity.getClass())) {
                        ActivityUtils.backHome();
                    }
                    callbackContext.success();
                });
    }

    private void showNfcConditionDelete(JSONObject jsonObject) {
        Activity currentActivity = ActivityUtils.getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        HmLogUtil.d("MainBusiness", "showNfcConditionDelete currentActivity = " + currentActivity);
        // Popup type 5 is shown with no click handler, so the request receives no answer.
        NfcEmptyPopupView.show(currentActivity, 5,
                JsonUtil.getBoolean(jsonObject,"isDeviceTag") ? "设备贴" : null,
                0, null, null);
    }

    private void showNfcFirstTouch(JSONObject jsonObject, CallbackContext callbackContext) {
        Activity currentActivity = ActivityUtils.getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        HmLogUtil.d("MainBusiness", "showNfcFirstTouch currentActivity = " + currentActivity);
        String deviceName = JsonUtil.getString(jsonObject, "deviceName");
        int nfcCount = JsonUtil.getInt(jsonObject, "nfcCount");
        String defaultSceneName = JsonUtil.getString(jsonObject, "actionName");
        JSONObject obj = JsonUtil.getJsonObject();
        // Popup type is 3 when nfcCount is zero or less and 4 otherwise, so a count of 0 gives 3
        // and a count of 2 gives 4; choosing the first option answers isViewDetail 1, any other
        // answers 0.
        NfcEmptyPopupView.show(currentActivity, nfcCount <= 0 ? 3 : 4,
                deviceName, nfcCount, defaultSceneName, (which) -> {
                    if (!MainActivity.class.equals(currentActivity.getClass())) {
                        ActivityUtils.backHome();
                    }
                    JsonUtil.put(obj, "isViewDetail", which == 0 ? 1 : 0);
                    callbackContext.success(obj);
                });
    }

    /**
     * Shows the scene title with its pass or fail flag; the callback is never answered.
     */
    private void showExecuteResult(JSONObject jsonObject, CallbackContext callbackContext) {
        Activity currentActivity = ActivityUtils.getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        HmLogUtil.d("MainBusiness", "showExecuteResult currentActivity = " + currentActivity);
        NfcSceneResultView.show(currentActivity, JsonUtil.getString(jsonObject, "title"),
                JsonUtil.getBoolean(jsonObject, "result"));
    }

    private void showEmptyNfc(JSONObject jsonObject, CallbackContext callbackContext) {
        Activity currentActivity = ActivityUtils.getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        HmLogUtil.d("MainBusiness", "showEmptyNfc currentActivity = " + currentActivity);
        String deviceName = JsonUtil.getString(jsonObject, "deviceName");
        // No device name picks popup type 2; a name picks type 1 and shows it. Both return home
        // unless already on MainActivity and answer success.
        if (TextUtils.isEmpty(deviceName)) {
            NfcEmptyPopupView.show(currentActivity, 2, null, 0, null,
                    (which) -> {
                        if (!MainActivity.class.equals(currentActivity.getClass())) {
                            ActivityUtils.backHome();
                        }
                        callbackContext.success();
                    });
        } else {
            NfcEmptyPopupView.show(currentActivity, 1,
                    deviceName, 0, null, (which) -> {
                        if (!MainActivity.class.equals(currentActivity.getClass())) {
                            ActivityUtils.backHome();
                        }
                        callbackContext.success();
                    });
        }
    }

    private void showNfcOtherBindDialog(JSONObject jsonObject) {
        Activity currentActivity = ActivityUtils.getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        HmLogUtil.d("MainBusiness", "showNfcOtherBindDialog currentActivity = " + currentActivity);
        String phone = JsonUtil.getString(jsonObject, "phone");
        // The bound phone number is filled into the formatted content string; the dialog has one
        // acknowledge button and no action.
        DialogUtil.showCommonDialog(currentActivity, currentActivity.getString(R.string.nfc_has_bind_title), activity.getResources().getString(R.string.nfc_has_bind_content, phone), activity.getString(R.string.nfc_has_bind_know), null);
    }

    private void savePicture() {
        JSONArray urlArr = JsonUtil.getJsonArrayFromJsonObject(jsonFromWeb, "data");
        // A missing or empty list returns without answering the request.
        if (urlArr == null || urlArr.length() <= 0) {
            return;
        }

        List<String> urlList = new ArrayList<>(urlArr.length());
        for (int i = 0; i < urlArr.length(); i++) {
            // Null entries are skipped, so the list may end up shorter than the array.
            if (urlArr.opt(i) != null) {
                urlList.add(urlArr.opt(i).toString());
            }
        }

        downloadImages(urlList);
    }

    private void downloadImages(List<String> downloadUrls) {
        // The callback is copied because the field can be replaced by a newer request before the
        // downloads finish.
        final CallbackContext saveCallback = callbackContext;
        try {
            // Atomic counters let completions arriving on different threads be counted exactly.
            AtomicInteger failCount = new AtomicInteger(0);
            AtomicInteger finishCount = new AtomicInteger(0);
            for (String url : downloadUrls) {
                File outPath = SaveUtils.newImageFileInAppCache(activity);
                HmLogUtil.d(TAG, "downloadImages url:" + url + ", path=" + outPath.getAbsolutePath());
                // The 1 ms sleep can throw InterruptedException, which the catch below turns into
                // an error answer.
                Thread.sleep(1);
                HttpNetWork.getInstance().downloadImage(url, outPath.getAbsolutePath(), success -> {
                    // The album save is attempted on every completion, whether or not that
                    // download succeeded.
                    SaveUtils.saveImgFileToAlbum(activity, outPath, null);
                    finishCount.getAndIncrement();
                    if (!success) {
                        failCount.getAndIncrement();
                    }
                    // Only the last completion answers. With three URLs and one failure, the third
                    // completion sees finish 3 and fail 1 and reports an error.
                    if (finishCount.get() == downloadUrls.size()) {
                        if (failCount.get() == 0) {
                            saveCallback.success();
                        } else {
                            saveCallback.error("有图片保存失败");
                        }
                    }
                });
            }
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * A logged-out user is signed out on the UI thread and nothing is scanned; without network
     * only a toast appears.
     */
    public void scanQr(boolean isBindFlow, int type) {
        if (!UserCenter.isUserOnline) {
            activity.runOnUiThread(() -> UserCenter.getInstance().loginOut(activity, false, false));
            return;
        }
        if (WifiGlobalManager.getInstance().isNetworkOnline()) {
            if (isBindFlow) {
                bindDevice.ScanDevice(type);
                return;
            }
            boolean isCheck = SharedPref.getInstance().getBoolean("IS_CHECK_READ_QRCODE");
            // Outside the bind flow, until the stored flag says the tip was read, the QR tip page
            // opens instead of the scanner.
            if (!isCheck) {
                Router.newIntent(activity)
                    .to(QrCodeLocationActivity.class)
                    .launch();
            } else {
                bindDevice.ScanDevice(type);
            }
        } else {
            ToastUtils.show("请先连接网络");
        }
    }

    private void openLocalWebActivity(String data, boolean titleshow, String intentTitle) {
        Intent intent = new Intent();
        intent.putExtra("data", data.replace("\\/", "/"));
        intent.putExtra("titleshow", titleshow);
        intent.putExtra("title", intentTitle);
        intent.setClass(activity, LocalWebActivity.class);
        activity.startActivity(intent);
    }

    private void startVirtualDevice(JSONObject dataObj) {
        JSONObject deviceInfo = JsonUtil.getJsonObject(dataObj.optString("deviceInfo"));
        // The control object is stored even when an empty key ends in the failure toast.
        CommDataUtil.getIns().setControlDevObj(deviceInfo);
        String type = dataObj.optString("key");
        if (!TextUtils.isEmpty(type)) {
            Intent loadingIntent = new Intent();
            loadingIntent.setClass(activity, ControlDeviceActivity.class);
            loadingIntent.putExtra("Virtual", true);
            loadingIntent.putExtra("TYPE", type);
            // The page opens with request code 114, so its result also passes through
            // onActivityResult.
            activity.startActivityForResult(loadingIntent, 114);
        } else {
            activity.showToast(R.string.start_virtual_failure);
        }
    }

    private void startControl(JSONObject deviceInfo) {
        Intent loadingIntent = new Intent();
        loadingIntent.setClass(activity, ControlDeviceActivity.class);
        loadingIntent.putExtra("SN", deviceInfo.optString("sn"));
        loadingIntent.putExtra("iscontrol", true);
        loadingIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(loadingIntent);
        // The slide transition must be set right after startActivity to apply to this launch.
        activity.overridePendingTransition(R.anim.activity_in_right_to_left, R.anim.activity_out_right_to_left);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HmLogUtil.d("MainBusiness", "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Every result goes to the binding helper first, whatever its request code; the checks
        // below then add their own handling.
        bindDevice.initResult(requestCode, resultCode, data);
        if (requestCode == 20008 && resultCode == Activity.RESULT_OK) {
            String sn = data.getStringExtra("barcode");
            HmLogUtil.d(TAG, "扫描二维码返回: " + sn);
            if (tempCallbackContext != null) {
                JSONObject obj = JsonUtil.getJsonObject();
                JsonUtil.put(obj, "sn", sn);
                tempCallbackContext.success(obj);
            }
        }
        // 头像相关的请求码交给GetHeaderUtils处理
        if (requestCode == 2 || requestCode == 1 || requestCode == 3) {
            if (getHeaderUtils != null) {
                getHeaderUtils.onActivityResult(requestCode, resultCode, data);
            } else {
                HmLogUtil.e(TAG, "GetHeaderUtils is null");
            }
        }
        if (requestCode == 20012 && resultCode == Activity.RESULT_OK) {
            try {
                // 获取选择的联系人的 Uri
                Uri contactUri = data.getData();
                // A missing contact Uri answers an error and skips the query.
                if (contactUri == null) {
                    tempCallbackContext.error("无法获取电话号码");
                    return;
                }

                // 查询联系人的电话号码
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                // Only the number column is requested, and only the first row is used.
                Cursor cursor = activity.getContentResolver().query(contactUri, projection, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    // 获取联系人的电话号码
                    int phoneNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phoneNumber = cursor.getString(phoneNumberIndex);
                    HmLogUtil.d("MainBusiness", "邀请联系人，选择的电话号码：" + phoneNumber);
                    JSONObject dataJson = JsonUtil.getJsonObject();
                    JsonUtil.put(dataJson, "phoneNumber", phoneNumber);
                    tempCallbackContext.success(dataJson);
                    cursor.close();
                } else {
                    tempCallbackContext.error("无法获取电话号码");
                }
            } catch (Exception e) {
                HmLogUtil.d("MainBusiness", "获取电话号码出错", e.getMessage());
                tempCallbackContext.error("获取电话号码出错");
            }
        }
    }

    /**
     * 跳转至蓝牙SDK默认控制页面
     *
     * @param model 模式
     */
    private void goBlueToothControllActivity(String sn, String model) {
        // The sn and model become extras for the Bluetooth SDK control page.
        Router.newIntent(activity).to(BluetoothControlActivity.class)
                .putString("SN", sn)
                .putString("MODEL", model).launch();
    }

    protected void sendJson(String message) {
        if (mCordovaWebView != null) {
            // Single quotes are escaped because the message sits in a single-quoted JavaScript
            // literal; it's becomes it\'s. Nothing is sent while no web view is stored.
            loadUrl(mCordovaWebView, "javascript:DataTransport.onJSONfromNative('" + message.replace("'", "\\'") + "')");
        }
    }

    /**
     * A null url is ignored, and the web view is checked again inside the posted runnable. The
     * literal two-character sequence backslash-n is removed, not real newlines, so text a\nb
     * inside JSON becomes ab.
     */
    protected void loadUrl(CordovaWebView cordovaWebView, String url) {
        if (url != null) {
            mainHandler.post(() -> {
                String tmp = url.replace("\\n", "");

                if (cordovaWebView != null) {
                    cordovaWebView.loadUrl(tmp);
                }
            });
        }
    }

    /**
     * Created lazily by the avatar case and released in onDestroy when present.
     */
    public GetHeaderUtils getHeaderUtils;

    /**
     * Extends StaticInnerHandler around this object; since handlerMessage is empty, it only runs
     * posted runnables.
     */
    private static class MainHandler extends StaticInnerHandler<MainBusiness> {
        public MainHandler(MainBusiness t) {
            super(t);
        }

        @Override
        public void handlerMessage(MainBusiness object, Message msg) {

        }
    }

    /**
     * 回到前台时，有定位权限则执行待处理的配网
     */
    void onRestart() {
        // Pairing is retried only when fine location is granted; without it the stored request
        // stays in actionMap.
        if (activity != null) {
            if (Kits.Permission.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                toConfigNetwork();
            }
        }
    }

    /**
     * Removes the stored NFC pairing request before pairing, so each stored request triggers at
     * most one attempt; synchronized keeps concurrent callers from both taking it.
     */
    synchronized void toConfigNetwork() {
        JSONObject obj = actionMap.get(WebInvokeNative.ACTION.ACTION_NFC_DEVICE_PAIR_NETWORK);
        if (obj != null) {
            actionMap.remove(WebInvokeNative.ACTION.ACTION_NFC_DEVICE_PAIR_NETWORK);
            bindDevice.MyScanAndConfigNetwork(obj.optString("sn"));
        }
    }

    /**
     * Pairs with the given sn directly, leaving actionMap untouched.
     */
    void toConfigNetwork(String sn) {
        bindDevice.MyScanAndConfigNetwork(sn);
    }

    /**
     * 获取配网相关的配置参数，保存在sp本地
     */
    void getInNetConfig() {
        // Posts an empty body; a missing or empty data array leaves the saved configuration
        // unchanged.
        HttpNetWork.getInstance().post("https://server.example/saserver/api/app/getCode", JsonUtil.getJsonObject(),
                (bean, jsonObject) -> {

                    JSONArray dataArr = jsonObject.optJSONArray("data");
                    if (dataArr != null && dataArr.length() > 0) {
                        JSONObject dataObj = JsonUtil.getJsonObject();
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject item = dataArr.optJSONObject(i);
                            if (item == null) continue;
                            String code = item.optString("code");
                            if (TextUtils.isEmpty(code)) continue;

                            switch (code) {
                                case "inNetEstimateTime":
                                    // Known codes set numeric timing and signal settings;
                                    // Integer.parseInt throws NumberFormatException if content is
                                    // not an integer.
                                    Kits.inNetConfig.NET_ESTIMATE_TIME = Integer.parseInt(item.optString("content"));
                                    break;
                                case "bleSignal":
                                    Kits.inNetConfig.BLE_SIGNAL = Integer.parseInt(item.optString("content"));
                                    HmLogUtil.d(TAG, "获取配置的蓝牙信号强度：" + Kits.inNetConfig.BLE_SIGNAL);
                                    break;
                                case "inNetTimeout":
                                    Kits.inNetConfig.BIND_ALL_TIME = Integer.parseInt(item.optString("content"));
                                    HmLogUtil.d(TAG, "获取配置的绑定超时时间：" + Kits.inNetConfig.BIND_ALL_TIME);
                                    break;
                                default:
                                    // Other items lose code, id and type and are stored under
                                    // their code, so {"code":"x","id":1,"type":2,"content":"v"}
                                    // becomes "x":{"content":"v"} in the saved object.
                                    item.remove("code");
                                    item.remove("id");
                                    item.remove("type");
                                    JsonUtil.put(dataObj, code, item);
                                    break;
                            }

                        }
                        SharedPref.getInstance().putString(Constant.IN_NET_CONFIG, dataObj.toString());
                    }
                },
                new HttpNetWork.ErrorLisenter() {
                    @Override
                    public void error(int code, String message) {
                        // Errors are only passed to the parent listener; the saved configuration
                        // stays as it was.
                        super.error(code, message);
                    }
                }
        );
    }

    /**
     * NFC开关状态变化的监听广播
     */
    private class NfcStatusChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Adapter changes before onWebInit stored a web view are dropped.
            if (mCordovaWebView == null){
                return;
            }

            // NfcAdapter defines STATE_ON as 3 and STATE_OFF as 1; the turning-on and turning-off
            // states are not forwarded. A missing extra defaults to 1 and so reads as off. State 3
            // sends nfcSwitch({"on":true}).
            int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, 1);
            if (state == 3 || state == 1) {
                JSONObject stateObj = JsonUtil.getJsonObject();
                JsonUtil.put(stateObj, "on", state == 3);
                mCordovaWebView.loadUrl("javascript:nfcSwitch(" + stateObj + ")");
            }
        }
    }

}
