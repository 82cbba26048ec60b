/*
 * Hosts a Cordova web view that shows a downloaded H5 control page for one device model and relays
 * Bluetooth LE commands between that page and the device. initData reads the serial and model from
 * the intent, asks the server for the latest UI package, and either reuses the cached package when
 * its md5 matches or downloads a new one before loading it from disk. The page sends commands
 * through onJsonFromWeb: type "1" starts Bluetooth and scanning, "2" connects, "3" writes, "4"
 * rescans and "5" stops scanning. Every native result goes back as a serialized CallBack passed to
 * the page's bluetoothNativeCallBack function. Scanning fills mDevices, connecting reads it and
 * sets mCurrentConnectDev, and writing and onDestroy then use that device.
 */
package com.syvovio.superapp.devcontrol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.rxbus.RxBus;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.bean.AccountConflict;
import com.syvovio.superapp.binddevice.bean.BleScanDevice;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.ScanRecordUtils;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.uimanager.WebNativeUtility;
import com.syvovio.superapp.uimanager.WebUiManager;
import com.syvovio.superapp.uimanager.ippsdkmanager.UIPkgeInfo;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.utility.eventbus.BusProvider;
import com.syvovio.superapp.widget.DialogUtil;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.Appservice;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose layout holds only the web view; Bluetooth state, scan results and connection
 * state all live in the fields below.
 */
public class BluetoothControlActivity extends BaseActivity {

    /**
     * Assigned in bindEvent; sendDataToWeb(CallBack) skips sending while it is still null.
     */
    private HmCordovaWebView mHmCordovaWebView;

    /**
     * Intent extra keys read in initData: SN carries the device serial, MODEL the model used as UI
     * cache key and categoryid.
     */
    public static final String SN = "SN";

    public static final String MODEL = "MODEL";

    /**
     * Sent with the UI package request and used again by reTry.
     */
    private String mSn;
    /**
     * Stored with any slash replaced by a hyphen, so "A/B" becomes "A-B" both as cache key and as
     * request parameter.
     */
    private String mModel;

    /**
     * Cached package for mModel, read before the network request; its id is compared with the
     * server md5 to decide between reuse and download.
     */
    private UIPkgeInfo mUiInfo;

    /**
     * 设备服务的Uuid
     */
    private final String serviceUUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";

    /**
     * 向设备写数据的Uuid
     */
    private final String wirteUUID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";

    /**
     * 订阅设备返回数据的Uuid
     */
    private final String notifyUUID = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";

    /**
     * Request code passed to startActivityForResult for the Bluetooth settings screen and matched
     * again in onActivityResult.
     */
    private int mRequestOpenBlueToothCode;

    /**
     * True while a scan is believed to be running; startScan cancels the old scan first when it is
     * set, and a failed start or a finished scan clears it.
     */
    private boolean mScanState;

    /**
     * Scanned devices keyed by the local name parsed from their advertisement; a later device with
     * the same name replaces the earlier one.
     */
    private final Map<String, BleDevice> mDevices = new HashMap<>();

    /**
     * Device chosen by the page's connect command; it is null if the requested name was never
     * scanned.
     */
    private BleDevice mCurrentConnectDev;

    @Override
    public void bindEvent() {
        mHmCordovaWebView = findViewById(R.id.webView);
        registerAccountConflict();
    }

    //异地登录，退出登录
    private void registerAccountConflict() {
        // Subscribed with this activity as subscriber so that onDestroy can drop it through
        // unregister(this).
        BusProvider.getBus().subscribe(this, new RxBus.Callback<AccountConflict>() {
            @Override
            public void onEvent(AccountConflict o) {
                ActivityUtils.backHome();
            }
        });
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        mSn = getIntent().getStringExtra(SN);
        mModel = getIntent().getStringExtra(MODEL);
        // A model such as "A/B" becomes "A-B" here.
        if (mModel.contains("/")) {
            mModel = mModel.replace("/", "-");
        }
        // The loading view stays until loadCacheUi calls loadingComplete or an error is shown.
        showLoading("UI包下载中...");
        mUiInfo = WebUiManager.getInstance().getCatchUi(mModel);
        // Registered before any scan can start, so a Bluetooth switch during the session reaches
        // the page; onDestroy unregisters it.
        registerBluetoothStatusReceiver();
        getUIPackage(mModel, mSn);
    }

    /**
     * Tells the page that Bluetooth is unavailable, using a message whose type is "bluetoothOff".
     */
    private void bluetoothOff() {
        CallBack callBack = new CallBack();
        callBack.setType("bluetoothOff");
        sendDataToWeb(callBack);
    }

    private void registerBluetoothStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Maps adapter state changes to page messages: off and turning off both report bluetoothOff,
     * on reports bluetoothOn and starts a fresh scan, and turning on is only logged.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                // Defaults to ERROR, so an intent without the extra matches no case and is
                // ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        HmLogUtil.d(TAG, System.currentTimeMillis() + "--STATE_OFF");
                        bluetoothOff();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        HmLogUtil.d(TAG, System.currentTimeMillis() + "--STATE_TURNING_ON");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        HmLogUtil.d(TAG, System.currentTimeMillis() + "--STATE_ON");
                        blueToothOn();
                        startScan();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        HmLogUtil.d(TAG, System.currentTimeMillis() + "--STATE_TURNING_OFF");
                        bluetoothOff();
                        break;
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        HmLogUtil.d(TAG, "onActivityResult" + ":resultCode=" + resultCode);
        // The settings screen gives no useful result code, so the adapter is checked again after a
        // delay rather than from resultCode.
        if (requestCode == mRequestOpenBlueToothCode){
            //用户打开蓝牙后，延时3秒在断定蓝牙有没有打开
            startTimer();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startTimer() {
        // Only the completion handler acts: after the single 3-second tick it reports bluetoothOff
        // if the adapter is still disabled; the empty handlers swallow the tick and any error.
        Observable.timer(3, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(aLong -> {
        }, OnRxApiErrorThrowable -> {
        }, () -> {
            if (!BleManager.getInstance().isBlueEnable()){
                bluetoothOff();
            }
        });
    }

    /**
     * Starts a BLE scan whose matches are reported to the page and stored in mDevices; a disabled
     * adapter reports bluetoothOff instead.
     */
    private void startScan(){
        //蓝牙没有打开，不扫描了
        if (!BleManager.getInstance().isBlueEnable()){
            HmLogUtil.d(TAG, "startScan" + "-" + "notEnable");
            bluetoothOff();
            return;
        }
        // A scan already in progress is cancelled first, so a rescan request from the page or the
        // state receiver restarts it rather than running two.
        if (mScanState){
            BleManager.getInstance().cancelScan();
        }
        mScanState = true;
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // On a failed start the user sees a toast, the page gets an "error" message with
                // its text, and the flag is cleared so the next startScan does not cancel
                // anything.
                if (!success){
                    ToastUtils.show("扫描蓝牙失败，请重试");
                    CallBack callBack = new CallBack();
                    callBack.setType("error");
                    callBack.setErrorText("扫描失败");
                    sendDataToWeb(callBack);
                    mScanState = false;
                }else {
                    mScanState = true;
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Parses the raw advertisement and keeps the device only if one of its advertised
                // service UUIDs equals serviceUUID, ignoring case; a record that fails to parse is
                // logged and skipped.
                try {
                    BleScanDevice bleScanDevice = ScanRecordUtils.parseData(bleDevice.getScanRecord());
                    for (int i = 0; i < bleScanDevice.getUuids().size(); i++) {
                        if (bleScanDevice.getUuids().get(i).toString().equalsIgnoreCase(serviceUUID)) {
                            HmLogUtil.d(TAG, bleScanDevice.toString());
                            CallBack callBack = new CallBack();
                            callBack.setType("findDevice");
                            // The page receives the device name from BleDevice, while the map key
                            // below is the local name parsed from the advertisement.
                            callBack.setkCBAdvDataLocalName(bleDevice.getName());
                            sendDataToWeb(callBack);
                            HmLogUtil.d(TAG, "onScanning" + "：call Find");
                            mDevices.put(bleScanDevice.getLocalName(), bleDevice);
                        }
                    }
                } catch (Exception e) {
                    HmLogUtil.e(TAG, "startScan Exception" + "：" + e);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                HmLogUtil.d(TAG, "扫描结束：发现蓝牙设备" + scanResultList.size() + "个");
                // Clears the flag so a later startScan does not try to cancel a finished scan.
                mScanState = false;
            }
        });
    }

    /**
     * Connects to a scanned device and reports the outcome as a "connection" message; a device
     * already connected is reported as success at once, without subscribing to notifications
     * again.
     */
    private void connectBleDevice(BleDevice bleDevice) {
        if (BleManager.getInstance().isConnected(bleDevice)) {
            connectResult("success");
        } else {
            BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
                @Override
                public void onStartConnect() {
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    HmLogUtil.d(TAG, "连接失败");
                    connectResult("fail");
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    HmLogUtil.d(TAG, "连接成功");
                    // Scanning stops once connected, then notifications are enabled before success
                    // is reported.
                    BleManager.getInstance().cancelScan();
                    notifyData(bleDevice, serviceUUID, notifyUUID);
                    connectResult("success");
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                    HmLogUtil.d(TAG, "断开连接");
                    // Any disconnect, active or not, is reported to the page as "disconnect".
                    CallBack callBack = new CallBack();
                    callBack.setType("disconnect");
                    sendDataToWeb(callBack);
                }
            });
        }
    }

    /**
     * Sends a "connection" message whose result is "success" or "fail".
     */
    private void connectResult(String result) {
        CallBack extra = new CallBack();
        extra.setType("connection");
        extra.setResult(result);
        sendDataToWeb(extra);
    }

    /**
     * Writes raw bytes to the write characteristic of the given service; success is ignored and
     * failure is only logged, so the page hears nothing about the write.
     */
    private void wirteData(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] hex) {
        BleManager.getInstance().write(bleDevice, uuid_service, uuid_write, hex, new BleWriteCallback() {

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(BleException exception) {
                HmLogUtil.d(TAG, "发送指令失败");
            }
        });
    }

    /**
     * Subscribes to the notify characteristic and forwards each received packet to the page as a
     * "deviceData" message holding the bytes as a hex string.
     */
    private void notifyData(BleDevice bleDevice, String uuid_service, String uuid_notify) {
        BleManager.getInstance().notify(bleDevice, uuid_service, uuid_notify, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {

            }

            @Override
            public void onNotifyFailure(BleException exception) {
                //通知失败
                HmLogUtil.d(TAG, "发送指令失败");
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                //收到设备返回的数据
                HmLogUtil.d(TAG, "收到设备返回的数据：" + data);
                CallBack callBack = new CallBack();
                callBack.setType("deviceData");
                callBack.setDataMessage(bytesToHex(data));
                sendDataToWeb(callBack);
            }
        });
    }

    /**
     * Turns each byte into two lowercase hex digits: -17 is raised to 239 and gives "ef", 5 gives
     * "05"; an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            // Java bytes are signed, so negative values are moved into 0..255 before formatting.
            if (digital < 0) {
                digital += 256;
            }
            // Pads single-digit values so that each byte always takes two characters.
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }

    /**
     * 转义后放入JS单引号字符串中
     */
    private static String escapeForJs(String text) {
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added before each quote would be doubled too. A null text becomes "null", and it's
        // becomes it\'s.
        return String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'");
    }

    public void sendDataToWeb(String json) {
        // Posted to the web view so that loadUrl runs on its thread even when called from a BLE or
        // receiver callback.
        mHmCordovaWebView.post(() -> {
            mHmCordovaWebView.loadUrl("javascript:bluetoothNativeCallBack('" + escapeForJs(json) + "')");
        });
    }

    /**
     * Serializes the message with CallBack.toString and hands it to the page's
     * bluetoothNativeCallBack as a single-quoted string.
     */
    public void sendDataToWeb(CallBack callBack) {
        if (mHmCordovaWebView == null) {
            return;
        }
        mHmCordovaWebView.post(() -> {
            mHmCordovaWebView.loadUrl("javascript:bluetoothNativeCallBack('" + escapeForJs(callBack.toString()) + "')");
        });
    }

    /**
     * web消息分发
     *
     * @param args
     * @param callbackContext
     * @param hmCordovaWebView
     */
    public void onJsonFromWeb(JSONArray args, CallbackContext callbackContext, ToNativeBridge hmCordovaWebView) {
        // Each element of args is a command object with an action name and an optional data
        // object; processing stops at the first JSONException, and an unknown action name makes
        // valueOf throw IllegalArgumentException, which this catch does not handle.
        try {
            for (int i = 0; i < args.length(); i++) {
                JSONObject json = WebNativeUtility.getJson(args, i);
                String actionStr = json.getString("action");
                JSONObject params = null;
                if (json.has("data")) {
                    params = json.getJSONObject("data");
                }
                WebInvokeNative.ACTION action = WebInvokeNative.ACTION.valueOf(actionStr);
                switch (action) {
                    // The Bluetooth command needs a data object with a "type" field; every other
                    // action goes to the shared handler in the default branch.
                    case ACTIVITY_SENDERORDER_BLUETOOTCH: {
                        HmLogUtil.d(TAG, "H5_Message:" + params.getString("type"));

                        String method = params.getString("type");
                        switch (method) {
                            case "1":
                                // Each Bluetooth step runs on the UI thread, because it can show
                                // dialogs and toasts.
                                runOnUiThread(() -> {
                                    initBlueTooth();
                                });
                                break;

                            case "2":
                                // The name must match a key stored during scanning; an unknown
                                // name leaves both the current device and the connect target null.
                                String deviceName = params.getString("kCBAdvDataLocalName");
                                runOnUiThread(() -> {
                                    mCurrentConnectDev = mDevices.get(deviceName);
                                    connectBleDevice(mDevices.get(deviceName));
                                    BleManager.getInstance().cancelScan();
                                });
                                break;

                            case "3":
                                // The message is a hex string such as "A1B2" and is converted to
                                // bytes before it is written to the current device.
                                String msg = params.getString("sendMessage");

                                runOnUiThread(() -> {
                                    byte[] hex = hexToByteArray(msg);
                                    wirteData(mCurrentConnectDev, serviceUUID, wirteUUID, hex);
                                });
                                break;

                            case "4":
                                runOnUiThread(() -> {
                                    startScan();
                                });
                                break;

                            case "5":
                                //停止蓝牙扫描
                                runOnUiThread(() -> {
                                    BleManager.getInstance().cancelScan();
                                });
                                break;

                            default:
                                break;
                        }
                    }
                    break;
                    default:
                        WebNativeUtility.commAction(action, json, callbackContext, BluetoothControlActivity.this);
                        break;
                }
            }
        } catch (JSONException e) {
            // A JSON error ends the loop, so the commands after the bad element are not run.
            Kits.ExceptionUtil.handleException(e);
        }
    }

    /**
     * @param hex 十六进制字符串
     * @return byte[]
     * @description 将两个ASCII字符合成一个字节；
     * 如："EF"--> 0xEF
     */
    public static byte[] hexToByteArray(String hex) {
        // Turns hex text into bytes two digits at a time; an odd length gets a leading zero, so
        // "ABC" becomes "0ABC" and then {0x0A, 0xBC}. A non-hex character throws
        // NumberFormatException.
        int m = 0, n = 0;
        int byteLen = hex.length() / 2; // 每两个字符描述一个字节
        if (hex.length() % 2 == 1) {
            byteLen += 1;
            hex = "0" + hex;
        }
        byte[] ret = new byte[byteLen];
        for (int i = 0; i < byteLen; i++) {
            // m and n bound the second digit of byte i, so the two substrings join the characters
            // at 2i and 2i+1.
            m = i * 2 + 1;
            n = m + 1;
            ret[i] = hexToByte(hex.substring(i * 2, m) + hex.substring(m, n));
        }
        return ret;
    }

    /**
     * Parses up to two hex digits and narrows the result, so "EF" gives 239 stored as -17 and "FF"
     * gives -1.
     */
    public static byte hexToByte(String inHex) {
        return (byte) Integer.parseInt(inHex, 16);
    }

    /**
     * Handles the page's start command: a phone without BLE closes the screen, a disabled adapter
     * gets a dialog leading to the Bluetooth settings, and an enabled one reports bluetoothOn and
     * starts scanning.
     */
    private void initBlueTooth() {
        if (!BleManager.getInstance().isSupportBle()) {
            ToastUtils.show("抱歉，您的手机不支持控制蓝牙设备！");
            finish();
            return;
        }
        if (!BleManager.getInstance().isBlueEnable()) {
            DialogUtil.showCommonDialog(BluetoothControlActivity.this, "温馨提示", "请打开蓝牙开关", "打开", () -> {
                // When the user returns from the settings screen, onActivityResult starts the
                // delayed recheck; if Bluetooth was switched on, the state receiver starts the
                // scan.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS), mRequestOpenBlueToothCode);
            });
        } else {
            blueToothOn();
            startScan();
        }
    }

    private void blueToothOn() {
        CallBack extra = new CallBack();
        extra.setType("bluetoothOn");
        sendDataToWeb(extra);
    }

    /**
     * web初始化回调，此页面不做处理
     *
     * @param array
     * @param bridge
     * @param callbackContext
     */
    public void onWebInit(JSONArray array, ToNativeBridge bridge, CallbackContext callbackContext) {

    }

    /**
     * Asks the server for the latest UI package of this serial and model; articleid becomes the
     * device key of the package info, while categoryid is always taken from mModel.
     */
    public void getUIPackage(String articleid, String sn) {
        RequestWrapper requestWrappers = new RequestWrapper(RequestType.SUPERAPP);
        requestWrappers.setAction("ui/latestDeviceUi");
        requestWrappers.setParam("sn", sn);
        requestWrappers.setParam("categoryid", mModel);
        HttpNetWork.getInstance().requestData(requestWrappers, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper response) {
                Appservice responseWrapper = response.getAppservice();
                // Only this response code counts as success; any other code, like a network error,
                // shows the retryable error view.
                if (responseWrapper.getCode().equals("1000")) {
                    UIPkgeInfo uiPkgeInfo = new UIPkgeInfo();
                    uiPkgeInfo.setDevice(articleid);
                    uiPkgeInfo.setId(responseWrapper.getData().getCode_md5());
                    uiPkgeInfo.setUrl(responseWrapper.getData().getUip_url());
                    HmLogUtil.d(TAG, String.format("服务器UI包Md5码:%s,服务器UI包的下载地址:%s", uiPkgeInfo.getId(), responseWrapper.getData().getUip_url()));
                    // With no cached package, or a cached md5 that differs ignoring case, the new
                    // package is downloaded; a match loads the cached one and skips the download.
                    if (mUiInfo == null) {
                        downloadUIPackage(uiPkgeInfo);
                    } else {
                        if (mUiInfo.getId().equalsIgnoreCase(responseWrapper.getData().getCode_md5())) {
                            loadCacheUi(mUiInfo);
                        } else {
                            downloadUIPackage(uiPkgeInfo);
                        }
                    }
                } else {
                    showError("下载UI包失败，请重试");
                }
            }

            @Override
            public void onErrorResponse() {
                showError("下载UI包失败，请重试");
            }
        });
    }

    @Override
    public void reTry() {
        // Repeats the package request with the stored model and serial before the base class
        // handles its own retry.
        getUIPackage(mModel, mSn);
        super.reTry();
    }

    /**
     * 获取H5 包
     *
     * @param uiPkgeInfo
     */
    public void downloadUIPackage(UIPkgeInfo uiPkgeInfo) {
        // Entry page inside the package, passed to getUi together with the package info.
        String filePath = "www/controllPage/html/index.html";
        WebUiManager.getInstance().getUi(uiPkgeInfo, new WebUiManager.OnGetUiLisener() {
            @Override
            public void onGetUiLisener(String path) {
                // The callback's path is not used; loadCacheUi works out the page location from
                // the package info.
                loadCacheUi(uiPkgeInfo);
            }

            @Override
            public void onGetUiStatus(WebUiManager.UIPKGSTATUS status, int percent) {
                // Progress is shown only while the activity is alive, and only for the DOWNLOADING
                // status, as a percentage in the loading text.
                if (!isFinishing() && !isDestroyed()) {
                    runOnUiThread(() -> {
                        if (status == WebUiManager.UIPKGSTATUS.DOWNLOADING) {
                            showLoading(getString(R.string.up_control_ui) + ":" + percent + "%");
                        }
                    });
                }
            }
        }, filePath);
    }

    /**
     * Message sent to the page; toString serializes it with fastjson, and each getter turns a null
     * field into an empty string.
     */
    private class CallBack {
        private String result;
        private String type;
        private String dataMessage;
        private String kCBAdvDataLocalName;
        private String errorText;

        public String getDataMessage() {
            return dataMessage == null ? "" : dataMessage;
        }

        public String getkCBAdvDataLocalName() {
            return kCBAdvDataLocalName == null ? "" : kCBAdvDataLocalName;
        }

        public void setkCBAdvDataLocalName(String kCBAdvDataLocalName) {
            this.kCBAdvDataLocalName = kCBAdvDataLocalName;
        }

        public void setDataMessage(String dataMessage) {
            this.dataMessage = dataMessage;
        }

        public String getResult() {
            return result == null ? "" : result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getType() {
            return type == null ? "" : type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getErrorText() {
            return errorText == null ? "" : errorText;
        }

        public void setErrorText(String errorText) {
            this.errorText = errorText;
        }

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }
    }

    /**
     * 加载本地测试服务器上的UI包
     */
    private void goToTestLocalUIPackage() {
        String mock_url = "http://192.168.3.11:8081";
        mHmCordovaWebView.loadUrl(mock_url);
    }

    public void loadCacheUi(UIPkgeInfo uiPkgeInfo) {
        try {
            if (uiPkgeInfo != null) {
                if (!TextUtils.isEmpty(uiPkgeInfo.getZipFileString())) {
                    WebUiManager.getInstance().unZipFile(uiPkgeInfo);
                }
                // Returns before loadingComplete, so the loading view stays if the web view is not
                // there.
                if (mHmCordovaWebView == null) return;
                mHmCordovaWebView.loadUrl("file://" + uiPkgeInfo.getLoaclPath());
            }
            loadingComplete();
        } catch (Exception e) {
            Kits.ExceptionUtil.handleException(e);
        }
    }

    /**
     * Cancels scanning and, when a device is connected, disconnects it and destroys the BLE
     * manager; it then releases the web view, the receiver and the bus subscription. All steps
     * share one try block, so an exception skips the remaining ones, while super.onDestroy still
     * runs.
     */
    @Override
    protected void onDestroy() {
        try {
            BleManager.getInstance().cancelScan();
            if (BleManager.getInstance().isConnected(mCurrentConnectDev)) {
                BleManager.getInstance().disconnect(mCurrentConnectDev);
                BleManager.getInstance().destroy();
            }
            if (mHmCordovaWebView != null) {
                mHmCordovaWebView.handleDestroy();
            }
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
            }
            BusProvider.getBus().unregister(this);
        } catch (Exception e) {
            Kits.ExceptionUtil.handleException(e);
        }
        super.onDestroy();
    }

    @Override
    public boolean useEventBus() {
        // Returns true for the base class's useEventBus setting; the account-conflict subscription
        // in bindEvent uses the same bus.
        return true;
    }

    @Override
    public int getLayoutId() {
        // Layout containing only the web view that bindEvent looks up.
        return R.layout.activity_no_title_webview;
    }
}
