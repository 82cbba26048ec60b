/*
 * Turns a scanned code or a discovered serial into a device-binding flow. The scan page is opened
 * for result, and its result is parsed into a serial that is kept in the SN field. The serial is
 * looked up on the server, and the reply chooses a target: a ZigBee or TV shortcut, a
 * central-control bind, a direct bind, a reset page or a Wi-Fi/BLE setup page. Device info is
 * written to SharedPref before most routes, so the page that opens next can read it. The Context
 * must be a BaseActivity; one success path casts it to MainActivity.
 */
package com.syvovio.superapp.binddevice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.AddDevActivity;
import com.syvovio.superapp.binddevice.activity.ScanQrCodeActivity;
import com.syvovio.superapp.binddevice.activity.singleblebind.BleBindActivity;
import com.syvovio.superapp.binddevice.activity.singleblebind.BleResetActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.ConnectFamilyWifiActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceOptionActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceResetActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.DirectBindDeviceActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvQrUtil;
import com.syvovio.superapp.binddevice.activity.xdlbind.XdlOfflineActivity;
import com.syvovio.superapp.binddevice.activity.xdlbind.XdlOtherBondActivity;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.uimanager.UiQueryLoadUtil;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.AppCacheUtils;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.router.Router;
import com.syvovio.superapp.widget.NotSmartDeviceDialog;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.bean.ResponseBean;
import com.pelmevia.device.DeviceInfo;
import com.pelmevia.device.MqttManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchDeviceUtil {
    /**
     * Set only when a control-pad JSON code is parsed; true when its action is "bind". Other scans
     * leave the previous value in place.
     */
    public static boolean mBindAction;
    private static final String TAG = "MatchDeviceUtil";
    private final Context context;
    /**
     * Serial of the device being handled. It is written by toGetConfig and read later by the
     * lookup and bind callbacks, so a new scan overwrites the value those callbacks use.
     */
    public String SN;
    /**
     * Stops the scan page from being opened twice. ScanDevice clears it and initResult sets it
     * again.
     */
    private boolean hasCameraAuthor = true;
    /**
     * Subscription for the 10 ms polling in showNotSmartDeviceDialog; it disposes itself once a
     * non-scan activity is found.
     */
    private Disposable mCheckAtivityDisposable;

    public MatchDeviceUtil(Context context) {
        this.context = context;
    }

    /**
     * 打开扫码添加设备页面
     *
     * @param addType 添加方式
     */
    public void ScanDevice(int addType) {
        // The bundle is empty, so only ADD_TYPE carries data; initResult reads it back to choose
        // how to parse the result.
        Intent qrIntent = new Intent();
        Bundle bundle = new Bundle();
        qrIntent.putExtras(bundle);
        qrIntent.setClass(context, AddDevActivity.class);
        qrIntent.putExtra("ADD_TYPE", addType);
        // Request code 123 must match the check in initResult, or the result is ignored.
        if (hasCameraAuthor) {
            ((BaseActivity) context).startActivityForResult(qrIntent, 123);
        }
        // Cleared even when no launch happened, so only the next initResult call lets ScanDevice
        // open the page again.
        hasCameraAuthor = false;
    }

    /**
     * Binds the current SN with empty extra arguments. On success it registers the serial with
     * MqttManager, hides the loading view and opens the device option page. On error it only shows
     * a toast and logs the code.
     */
    private void netPair1BindDevice() {
        BindUtils bindUtils = new BindUtils();
        bindUtils.commonBind(SN, "", "", new BindUtils.BindLisenter() {
            @Override
            public void success(int code) {
                MqttManager.getMqttManager().smartPJniDevAdd(SN);
                ((BaseActivity) context).closeLoading();
                Router.newIntent((BaseActivity) context).to(DeviceOptionActivity.class).launch();
            }

            @Override
            public void error(int type, int code, String msg) {
                ToastUtils.show("绑定失败，请稍后再试");
                HmLogUtil.d(TAG, "大屏绑定失败：" + code + "，" + msg);
            }
        });

    }

    /**
     * 处理扫描二维码的结果
     */
    public void initResult(int requestCode, int resultCode, Intent data) {
        // Reset on every result, cancelled ones included, so the user can scan again.
        hasCameraAuthor = true;
        // resultCode 0 is Activity.RESULT_CANCELED, so a cancelled scan does nothing; data is read
        // only after this check.
        if (requestCode == 123 && resultCode != 0) {
            // Types 1 and 3 already return a serial in the "SN" extra. Types 2, 4 and 5 return a
            // raw "barcode" string that has to be parsed. If ADD_TYPE is missing, the result is
            // treated as type 2, and other values are dropped.
            int addType = data.getIntExtra("ADD_TYPE", 2);
            switch (addType) {
                case 1:
                case 3:
                    String SN = data.getStringExtra("SN");
                    toGetConfig(SN, addType);
                    break;
                case 2:
                case 4:
                case 5:
                    handleScanResult(data, addType);
                    break;
            }
        }
    }

    /**
     * Cuts a serial out of the barcode text; the accepted result is 24 characters or comes from
     * one of the patterns below. Any text that fits no rule becomes empty and produces a
     * "recognition failed" toast. A null or empty barcode goes straight to that toast.
     */
    private void handleScanResult(Intent data, int addType) {
        String snValue = data.getStringExtra("barcode");
        if (!TextUtils.isEmpty(snValue)) {
            HmLogUtil.d(TAG, "扫描到的二维码是：" + snValue);

            // A code that TvQrUtil recognises as a TV code is handled there, and no serial lookup
            // follows.
            if (TvQrUtil.getIns().isTvQr((BaseActivity) context, snValue)) {
                return;
            }

            int index = snValue.indexOf("#");
            int len = snValue.length();
            // A 24-character code counts as a bare serial only if it has no '#'. For example, a
            // 24-character code with '#' at index 10 is rejected.
            if (len == 24) {
                snValue = index != -1 ? "" : snValue;
            } else if (len > 24) {
                // For a longer code, everything before the first '#' is kept. A 30-character code
                // with '#' at index 24 gives its first 24 characters. The result is not
                // length-checked here.
                if (index > -1) {
                    snValue = snValue.substring(0, index);
                } else if (snValue.toLowerCase().contains("beautybox") && snValue.toLowerCase().contains("00d1971")) {
                    String[] parts = snValue.split("/");
                    String beautySn = null;
                    for (String str : parts) {
                        if (TextUtils.isEmpty(str)) {
                            continue;
                        }
                        if (str.toLowerCase().contains("00d1971")) {
                            beautySn = str;
                            break;
                        }
                    }
                    snValue = TextUtils.isEmpty(beautySn) ? "" : beautySn;
                } else if(snValue.contains("ctrl_pad_sn")){
                    // A code holding the ctrl_pad_sn key is parsed as JSON. The field value is
                    // accepted only when it is exactly 24 characters, and only then is mBindAction
                    // updated.
                    JSONObject jsonObject = JsonUtil.getJsonObject(snValue);
                    snValue = jsonObject.optString("ctrl_pad_sn");
                    if (snValue.length() != 24) {
                        snValue = "";
                    } else {
                        mBindAction = TextUtils.equals(jsonObject.optString("action"), "bind");
                    }
                }else {
                    snValue = "";
                }
            } else {
                snValue = "";
            }
        }
        if (TextUtils.isEmpty(snValue)) {
            ToastUtils.show(context.getResources().getString(R.string.recognised_fail));
        } else {
            toGetConfig(snValue, addType);
        }
    }

    /**
     * Public entry point, also used by initResult for types 1 and 3. It stores the serial in the
     * field first, because the lookup and its callbacks read SN, not a parameter.
     */
    public void toGetConfig(String sn, int addType){
        SN = sn;
        getConfigModelNew(addType);
    }

    private void getConfigModelNew(int addType) {
        // Type 0 records an "Autodiscover" page visit, timestamped 200 ms before now.
        if (addType == 0) {
            InNetStatUtil.get().setPageRouterInfo("Autodiscover", System.currentTimeMillis() - 200);
        }
        // Every type except manual scan type 2 adds to the add-device count.
        if (addType != 2) {
            InNetStatUtil.get().mInNetBase.setAddRouterCount();
        }

        // Types 0 and 1 may skip the server lookup: ZigBee serials and TV MAC addresses go to
        // their own bind pages.
        if (addType < 2) {
            if (ZigBeeUtil.getIns().isZigBeeDev(SN)) {
                ZigBeeUtil.getIns().bindZigBeeDev((BaseActivity) context, SN);
                return;
            }
            if (Kits.isTvMacAddress(SN)) {
                TvQrUtil.getIns().toTvAddPage((BaseActivity) context, SN);
                return;
            }
        }
        ((BaseActivity) context).showLoading("", Color.parseColor("#44000000"));
        // The loading view stays up across the async lookup. Each branch below closes it, or
        // leaves it for netPairZKXDL to close.
        HmLogUtil.d(TAG, "发现了设备 sn=" + SN, "addType=" + addType);
        DeviceTypeUtil.getInstance().queryDevInfo(SN, true, new DeviceTypeUtil.QueryListener() {
            @Override
            public void onResponse(DeviceInfo deviceInfo) {
                // The add type is saved as bindType; netPair3 and goThirdBind later branch on
                // whether it is below 2.
                deviceInfo.setBindType(addType);
                // A MESHTEST device is refused with a toast when the stored
                // family_mesh_controllers array is not empty. If the array is empty, the flow goes
                // on with the loading view already closed.
                if (deviceInfo.getDy_big_code().equals("MESHTEST")) {
                    ((BaseActivity) context).closeLoading();
                    JSONArray controls = JsonUtil.getJsonArray(SharedPref.getInstance().getString("family_mesh_controllers", "[]"));
                    if (controls != null && controls.length() > 0) {
                        ToastUtils.show("当前家庭已经绑定了中控设备");
                        return;
                    }
                }
                if (deviceInfo.getDy_big_code().contains("ZKXDL")) {
                    netPairZKXDL(deviceInfo);
                    return;
                }
                // Devices with net mode "dppw" skip setup. Online status "1" leads to the direct
                // bind page, and any other status asks the user to put the screen online first.
                if ("dppw".equals(deviceInfo.getNet_mode_code())) {
                    ((BaseActivity) context).closeLoading();
                    if (deviceInfo.getOnlineStatus().equals("1")) {
                        SharedPref.getInstance().putDeviceInfo(deviceInfo);
                        Router.newIntent((BaseActivity) context).to(DirectBindDeviceActivity.class).launch();
                    } else {
                        ToastUtils.show("请先给大屏联网");
                    }
                    return;
                }
                // For scanned or other manual types, a non-smart air conditioner goes on only when
                // setup started from the UI package flag, or when it was found over BLE or Wi-Fi,
                // a check that does not apply to type 3. Otherwise the user is asked first through
                // the dialog.
                if (addType > 1) {
                    String dyBigCode = deviceInfo.getDy_big_code();
                    if (dyBigCode.equals("AIRCONDITION") && !deviceInfo.isSmart()) {  // 是空调配网， 并且不是智能设备

                        if (AppCacheUtils.getIns().getBoolean("CONTROL_DEV_CONFIG_NETWORK")) {
                            HmLogUtil.d(TAG, "是来自UI包中的配网", SN);
                        } else if (addType != 3
                                && (BleManagerUtils.getInstance().getBleDevice(SN) != null
                                || WifiGlobalManager.getInstance().getSnList().contains(SN))) {
                            HmLogUtil.d(TAG, "是非智能设备但是自动发现过", SN);
                        } else {
                            HmLogUtil.d(TAG, "是非智能设备并且没有自动发现过", SN);
                            ((BaseActivity) context).closeLoading();
                            // 添加弹框提示
                            showNotSmartDeviceDialog(addType, deviceInfo);
                            return;
                        }
                    }
                }
                ((BaseActivity) context).closeLoading();
                netPair3(deviceInfo);
            }

            // A failed lookup only hides the loading view and shows no message.
            @Override
            public void onErrorResponse(String error) {
                ((BaseActivity) context).closeLoading();
            }
        });
    }

    private void showNotSmartDeviceDialog(int addType, DeviceInfo deviceInfo) {
        // For type 2 the scan page may still be closing. The code polls every 10 ms on the main
        // thread until the current activity is no longer ScanQrCodeActivity, then shows the dialog
        // there. When there is no current activity, the dialog is skipped and binding goes on.
        if (addType == 2) {
            // 等扫码页面关闭后再弹框
            mCheckAtivityDisposable = Observable.interval(10, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(delay -> {
                        Activity activity = ActivityUtils.getCurrentActivity();
                        if (activity != null) {
                            if (activity instanceof ScanQrCodeActivity) {
                                return;
                            }
                            mCheckAtivityDisposable.dispose();
                            // Confirming the dialog continues with netPair3; closing it without
                            // confirming ends the flow.
                            new NotSmartDeviceDialog(activity, () -> netPair3(deviceInfo)).show();
                        } else {
                            mCheckAtivityDisposable.dispose();
                            netPair3(deviceInfo);
                        }
                    });

        } else {
            Activity activity = ActivityUtils.getCurrentActivity();
            if (activity != null) {
                new NotSmartDeviceDialog(activity, () -> netPair3(deviceInfo)).show();
            } else {
                netPair3(deviceInfo);
            }
        }
    }

    /**
     * Records how the device was found: types 0 and 1 are automatic, over Wi-Fi when BLE reports
     * no signal strength and over BLE otherwise, and all other types are manual. The info is
     * stored before any route so the next page can read it.
     */
    private void netPair3(DeviceInfo deviceInfo) {
        if (deviceInfo.getBindType() < 2) {
            deviceInfo.setFindWay(BleManagerUtils.getInstance().isNoBleRssi(deviceInfo.getSn()) ?
                    "FIND_AUTO_WIFI" : "FIND_AUTO_BLE");
        } else {
            deviceInfo.setFindWay("FIND_MANUAL");
        }
        SharedPref.getInstance().putDeviceInfo(deviceInfo);
        // Only an unbound ("0") and online ("1") device is checked for prior activation. A reply
        // with code 200 and isActive true goes straight to direct bind. Every other outcome,
        // request errors included, falls back to goThirdBind.
        if ("0".equals(deviceInfo.getIsbind()) && "1".equals(deviceInfo.getOnlineStatus())) {
            DeviceTypeUtil.getInstance().getKydActive(deviceInfo.getSn(), new HttpNetWork.Listener() {
                @Override
                public void success(ResponseBean bean, JSONObject json) {
                    int code = JsonUtil.getInt(json, "code");
                    JSONObject data = JsonUtil.getJsonObjFromJsonObj(json, "data");
                    boolean isActive = JsonUtil.getBoolean(data, "isActive");
                    if (code == 200 && isActive) {
                        HmLogUtil.d(TAG, "该设备已在快一点配网了，可以直接绑定");
                        Router.newIntent((MainActivity) context).to(DirectBindDeviceActivity.class).launch();
                    } else {
                        goThirdBind(deviceInfo);
                    }
                }
            }, new HttpNetWork.ErrorLisenter() {
                @Override
                public void error(int code, String errorMessage) {
                    goThirdBind(deviceInfo);
                }
            });
        } else {
            goThirdBind(deviceInfo);
        }
    }

    /**
     * Handles the central-control multi-split case. The loading view shown by getConfigModelNew is
     * still up on entry and is closed on every path here.
     */
    private void netPairZKXDL(DeviceInfo deviceInfo) {
        HmLogUtil.d(TAG, "netPairZKXDL 是中控小多联");
        if (deviceInfo.getIsbind().equals("1")) {
            ((BaseActivity) context).closeLoading();
            // When the current user's cid equals the device's master cid, the device is already
            // bound to this user and only a toast is shown. Otherwise the device belongs to
            // someone else and that page is opened.
            if (TextUtils.equals(UserCenter.getInstance().getUserInfo().getCid(), deviceInfo.getMasterCid())) {
                ToastUtils.show(SuperApplictacion.getApplication().getResources().getText(R.string.ctrl_pad_bined));
            } else {
                SharedPref.getInstance().putDeviceInfo(deviceInfo);
                Router.newIntent((BaseActivity) context).to(XdlOtherBondActivity.class).launch();
            }
        } else {
            int familyId = CommDataUtil.getIns().getFamilyId();
            // Uses the SN field with the current family id. A reply with code 200 routes by online
            // status, and a non-200 reply or a request error falls back to the generic netPair3
            // flow.
            DeviceTypeUtil.getInstance().getZkxdl(SN, familyId, new HttpNetWork.Listener() {
                @Override
                public void success(ResponseBean bean, JSONObject json) {
                    HmLogUtil.d(TAG, "getZkxdl", json.toString());
                    ((BaseActivity) context).closeLoading();
                    int code = JsonUtil.getInt(json, "code");
                    if (code == 200) {
                        SharedPref.getInstance().putDeviceInfo(deviceInfo);
                        if (!deviceInfo.getOnlineStatus().equals("1")) {
                            Router.newIntent((BaseActivity) context).to(XdlOfflineActivity.class).launch();
                        } else {
                            // The reply's "result" is cached under XDL_CAT1_INFO before the direct
                            // bind page opens, so that page can read it.
                            SharedPref.getInstance().putString("XDL_CAT1_INFO",
                                    JsonUtil.getString(json, "result"));
                            Router.newIntent((BaseActivity) context).to(DirectBindDeviceActivity.class).launch();
                        }
                    } else {
                        netPair3(deviceInfo);
                    }
                }
            }, new HttpNetWork.ErrorLisenter() {
                @Override
                public void error(int i, String s) {
                    ((BaseActivity) context).closeLoading();
                    HmLogUtil.e(TAG, "getZkxdl error", "code=" + i, "errorMessage=" + s);
                    netPair3(deviceInfo);
                }
            });
        }
    }

    private void goThirdBind(DeviceInfo deviceInfo) {
        HmLogUtil.d(TAG, "--goThirdBind--");
        // For automatic types, a BLE device that needs a zero reset goes to the reset page, except
        // when it is single-BLE and unbound. Every other automatic device goes straight to Wi-Fi
        // or BLE setup, and manual types always start at the reset page.
        if (deviceInfo.getBindType() < 2) {
            if (BleManagerUtils.getInstance()
                    .isBleZeroNeedReset(deviceInfo.getSn(), deviceInfo)
                    && (!deviceInfo.isSingleBle() || !"0".equals(deviceInfo.getIsbind()))) {
                goToResetPage(deviceInfo);
            } else {
                goToConnectFamilyWifi(deviceInfo);
            }
        } else {
            goToResetPage(deviceInfo);
        }
        // The UI package query runs on both branches, whichever page was opened.
        UiQueryLoadUtil.getIns().queryLoadUi(deviceInfo.getSn(), deviceInfo.getDy_big_code());
    }

    private void goToConnectFamilyWifi(DeviceInfo deviceInfo) {
        // The page opens only when isClickAnti returns true. Single-BLE devices use the BLE bind
        // page instead of the family Wi-Fi page.
        if (Kits.ClickUtil.isClickAnti()) {
            Router.newIntent((BaseActivity) context).to(
                    deviceInfo.isSingleBle() ? BleBindActivity.class : ConnectFamilyWifiActivity.class)
                    .launch();
        }
    }

    private void goToResetPage(DeviceInfo deviceInfo) {
        // Uses the same click gate as goToConnectFamilyWifi; single-BLE devices get the BLE reset
        // page.
        if (Kits.ClickUtil.isClickAnti())
            Router.newIntent((BaseActivity) context).to(
                    deviceInfo.isSingleBle() ? BleResetActivity.class : DeviceResetActivity.class)
                    .launch();
    }

    /**
     * Serials that are empty or shorter than 24 characters are ignored. Accepted ones go through
     * the scan flow as type 2, so the add count is not increased.
     */
    public void MyScanAndConfigNetwork(String SN) {
        if (!TextUtils.isEmpty(SN) && SN.length() >= 24) {
            toGetConfig(SN, 2);
        }
    }
}
