/*
 * Handles an NFC tag read by parsing its JSON and taking one of two paths. A tag with
 * "tv_control_type" runs a TV action against the family's bound TVs; a tag with a 24-character
 * "sn" is posted as a common event from the home screen. The TV path runs resolveNfc, then
 * resolveTvNfc, then startFindDev, which registers a discovery callback and a BLE scan listener
 * and arms a scan timeout. With one bound TV, finding its MAC leads to connectDev, and a bonded
 * reply from the TV leads to sendCommand. The singleton's fields carry state between these steps,
 * and stopFindDev unregisters both listeners, either on timeout or on a single-TV match.
 */
package com.syvovio.superapp.nfc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.base.view.IActivityLoading;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.AddDevActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.TvMirrorScreenActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCallBack;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCallBackFind;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvP2pUtil;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvScreenCastFloatUtil;
import com.syvovio.superapp.binddevice.bean.FamilyDevInfo;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.BleManagerUtils;
import com.syvovio.superapp.binddevice.utils.GatewayUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.utility.NfcUtils;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.SpUtil;
import com.syvovio.superapp.utility.router.Router;
import com.syvovio.superapp.widget.DialogUtil;
import com.hm.logutil.HmLogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Singleton whose fields hold one NFC flow's state, so each new scan resets them in startFindDev
 * and connectDev rather than relying on fresh objects.
 */
public class TvNfcUtil {

    private final static String TAG = "TvNfcUtil";
    private static final TvNfcUtil instance = new TvNfcUtil();

    /**
     * Taken from the foreground activity on each non-null read; showLoading and closeLoading cast
     * it to IActivityLoading, and the mirror path casts it to FragmentActivity.
     */
    private Activity mCurrentActivity;
    //支持NFC碰一碰动作的电视
    private List<FamilyDevInfo> mTvDevList;
    //搜索到的电视（NFC前提为当前搜索到在线的蓝牙电视）
    private final Set<String> mFindTvDevMacList = new HashSet<>();

    /**
     * mIsTvFinding blocks a second scan while one runs; mIsSendCmd is set once a command goes out
     * and is read by both timeouts and by sendCommand to avoid repeats.
     */
    private boolean mIsTvFinding, mIsSendCmd;
    private String cmdType;
    /**
     * Position of cmdType in tv_nfc_function_types, or -1 if it is absent; it indexes
     * tv_nfc_function_codes, so the two arrays must stay in the same order.
     */
    private int actionIndex;

    /**
     * Keeps the blacklist dialog from opening twice; the dialog's dismiss action resets it.
     */
    private boolean mIsShowCommonTipsDialog;

    //超时倒计时
    private final TimerUtil mConnTimer = new TimerUtil();
    //设置超时标志位
    private boolean mIsSendTimeout;
    //扫描超时倒计时
    private Disposable timeoutDisposable;

    public static TvNfcUtil getInstance() {
        return instance;
    }

    /**
     * 返回扫描到的电视MAC集合
     *
     * @return 扫描到的电视MAC集合
     */
    public Set<String> getFindTvDevMacList() {
        // Returns the field itself, so callers see the set that discovery fills and startFindDev
        // clears.
        return mFindTvDevMacList;
    }

    /**
     * NFC的抓取到的数据解析
     *
     * @param nfcIntent   NFC的Intent
     * @param isLaunchApp 是否由NFC启动应用
     */
    public void resolveNfc(Intent nfcIntent, boolean isLaunchApp) {
        // A null result is reported as an unsupported card, while an empty object opens the
        // empty-tag popup.
        JSONObject nfcJson = NfcUtils.getNfcData(nfcIntent);
        mTvDevList = GatewayUtils.getTvDevList();

        HmLogUtil.d(TAG, "resolveNfcData " + nfcJson, "isLaunchApp=" + isLaunchApp);
        // The stored launch intent is kept only when the app was started by this read and the
        // family has no TVs; every other case clears it here.
        if (!isLaunchApp || !mTvDevList.isEmpty())
            SuperApplictacion.getApplication().mNfcIntent = null;
        if (nfcJson != null) {
            mCurrentActivity = ActivityUtils.getCurrentActivity();
            if (nfcJson.length() == 0) {
                TvNfcPopupUtil.getTvNfcPopupUtil().showTvNfcEmptyPopup(mCurrentActivity, null, mTvDevList);
                return;
            }
            String tvControlType = JsonUtil.getString(nfcJson, "tv_control_type");
            if (!TextUtils.isEmpty(tvControlType)) {//控制电视的代码
                HmLogUtil.d(TAG, "NFC碰一碰当前家庭的电视设备：" + mTvDevList);
                // When the app was launched by the tag, the missing-TV toast is suppressed and the
                // read is dropped silently.
                if (mTvDevList.isEmpty()) {//当前家庭无电视设备
                    if (!isLaunchApp) {
                        ToastUtils.show("当前家庭中暂无已绑定的电视，请先添加设备后重试");
                    }
                    return;
                } else if (mTvDevList.size() == 1 && !mTvDevList.get(0).getOnlineState()) {
                    ToastUtils.show("电视离线，请检查电视网络设置");
                    return;
                }
                // Discovery needs at least one radio, so the flow stops only when both Bluetooth
                // and Wi-Fi are off.
                if (!PhoneDeviceUtil.isBluetoothSwitchOpen() && !PhoneDeviceUtil.isWifiSwitchOpen(mCurrentActivity)) {
                    ToastUtils.show("请打开手机WiFi或蓝牙");
                    return;
                }
                cmdType = SpUtil.getInstance(mCurrentActivity).getString("sp_key_tv_nfc_function", "chiq");
                HmLogUtil.d(TAG, "手机保存的nfc指令：" + cmdType);
                String[] tvNfcFuncs = mCurrentActivity.getResources().getStringArray(R.array.tv_nfc_function_types);
                // For example, if the saved type is the third entry of the array, actionIndex is
                // 2; an unknown saved type gives -1.
                actionIndex = Arrays.asList(tvNfcFuncs).indexOf(cmdType);

                resolveTvNfc();
            } else {
                String sn = JsonUtil.getString(nfcJson, "sn");
                // A missing serial or one not exactly 24 characters long gets a dialog offering
                // manual device adding instead.
                if (TextUtils.isEmpty(sn) || sn.length() != 24) {
                    DialogUtil.showCommonDialog(mCurrentActivity, "暂未识别到有效设备信息，请重新碰一碰NFC标签，或手动添加设备。", null, "去添加", () ->
                            Router.newIntent(mCurrentActivity).to(AddDevActivity.class).launch());
                    return;
                }
                // Returns to MainActivity before posting the event, unless it is already in front.
                if (mCurrentActivity != null && !MainActivity.class.equals(mCurrentActivity.getClass())) {
                    ActivityUtils.backHome();
                }
                Kits.postCommonEvent("nfcTouchAction", nfcJson);
                SuperApplictacion.getApplication().mNfcIntent = null;
            }

        } else {
            ToastUtils.show("不支持该类型卡片");
        }
    }

    /**
     * 处理电视类型的NFC
     */
    private void resolveTvNfc() {
        // Ignores a new tap while a scan is running, since the callbacks are already registered.
        if (mIsTvFinding) {
            HmLogUtil.d(TAG, "resolveTvNfc 当前正在搜索设备中...");
            return;
        }
        TvCommUtil.getInstance().setIsNoMatchBind(true);
        TvCommUtil.getInstance().registerFindCallBack(tvCallBackFind);
        BleManagerUtils.getInstance().registerLisenter(mBleCallBack);
        startFindDev();
        // One TV is connected automatically behind a loading overlay; several TVs are listed in a
        // popup instead.
        if (mTvDevList.size() == 1) {
            showLoading();
        } else {
            TvNfcPopupUtil.getTvNfcPopupUtil().showTvNfcDevPopup(mCurrentActivity, cmdType, mTvDevList);
        }
    }


    private void showLoading() {
        ((IActivityLoading) mCurrentActivity).showLoading("", Color.parseColor("#44000000"));
    }

    private void closeLoading() {
        ((IActivityLoading) mCurrentActivity).closeLoading();
    }

    /**
     * 开始搜索电视设备
     */
    public void startFindDev() {
        // Per-scan state is reset so results from a previous tap cannot trigger a connect.
        mIsTvFinding = true;
        mIsSendCmd = false;
        mFindTvDevMacList.clear();

        TvCommUtil.getInstance().startFind();
        //蓝牙扫描倒计时，超时后没有发送指令则为超时
        //单设备用7秒，多设备用15秒
        timeoutDisposable = Observable.timer(mTvDevList.size() == 1 ? 7 : 15, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            // Runs on the main thread after the scan window closes (7 s for one TV, 15 s
            // otherwise) and always stops discovery first.
            stopFindDev();
            // Fallback for one TV when nothing was sent: found MACs are compared
            // case-insensitively, so a found "aa:bb" matches a stored "AA:BB" and connects with
            // "AA:BB".
            if (mTvDevList.size() == 1 && !mIsSendCmd) {
                boolean isConnected = false;
                for (String findMac : mFindTvDevMacList) {
                    if (Objects.equals(findMac.toUpperCase(), mTvDevList.get(0).getMacAddr().toUpperCase())) {
                        connectDev(findMac.toUpperCase());
                        isConnected = true;
                        break;
                    }
                }
                // With no match the overlay is closed, because nothing else would close it.
                if (!isConnected) {
                    closeLoading();
                    ToastUtils.show("请将电视与手机连接至同一Wi-Fi重试");
                }
            }
        });
    }

    public void stopFindDev() {
        // Clearing the flag lets the next resolveTvNfc start a new scan.
        mIsTvFinding = false;
        //停止搜索
        TvCommUtil.getInstance().unRegisterFindCallBack(tvCallBackFind);
        BleManagerUtils.getInstance().unRegisterLisenter(mBleCallBack);
        TvCommUtil.getInstance().setIsNoMatchBind(false);
        TvCommUtil.getInstance().stopFind();
    }

    private void connectDev(String connMac) {
        // Restarts the watchdog and clears the timeout flag so a previous connect attempt cannot
        // affect this one.
        mConnTimer.cancel();
        mIsSendTimeout = false;
        // If no command was sent within 10 seconds, the attempt is marked timed out and any later
        // reply is ignored.
        mConnTimer.timerSeconds(10, integer -> {
            if (!mIsSendCmd) {
                mIsSendTimeout = true;
                //已返回超时，在收到连接信息不需要在连接
                mConnTimer.cancel();
                closeLoading();
                ToastUtils.show("连接失败，请稍后重试");
            }
        });
        TvCommUtil.getInstance().nfcConnDevice(connMac, new TvCallBack() {
            @Override
            public void setSucceed(int msgId, int cmd, String data) {
                mConnTimer.cancel();
                // A reply that arrives after the watchdog fired is dropped so the overlay and
                // toasts are not shown twice.
                if (mIsSendTimeout) {
                    return;
                }
                // A 1 ms timer moves the reply handling onto the main thread before touching UI.
                Observable.timer(1, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
                    HmLogUtil.d(TAG, "setSucceed msgId:" + msgId, "cmd:" + cmd, "data:" + data);
                    if (cmd == 0x011b) {//用户弹框没有确认连接
                        closeLoading();
                        ToastUtils.show("请在电视上允许连接");
                        return;
                    }
                    if (cmd == 0x011a) {
                        TvCommUtil.getInstance().writeNfcData(connMac, 0x0149, null);

                        // optInt gives 0 when bondState is absent, which falls into the
                        // allow-connection toast below.
                        int pairingType = JsonUtil.getJsonObject(data).optInt("bondState");
                        switch (pairingType) {
                            case 1:
                            case 2:
                                // Bond states 1 and 2 send the action after a 200 ms delay on the
                                // main thread.
                                Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> sendCommand(connMac)).subscribe();
                                return;
                            case 3: // 被黑名单
                                closeLoading();
                                // Blacklisted: the overlay is closed and the tips dialog also
                                // disconnects the NFC link.
                                showCommonTipsDialog(mCurrentActivity.getString(R.string.tv_in_blacklist_tips), mCurrentActivity.getString(R.string.tv_remove_blacklist_tips));
                                return;
                            case 4:
                            case 0: // 未在电视上允许连接
                                closeLoading();
                                ToastUtils.show("请在电视上允许连接");
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Any reply other than the two handled commands just ends the overlay.
                        closeLoading();
                    }
                }).subscribe();
            }

            @Override
            public void onConnStateChange(boolean state, JSONObject data) {

            }
        });
    }


    private void sendCommand(String connMac) {
        // A locked screen is checked before the sent flag, so it is reported even on a repeat.
        if (TvScreenCastFloatUtil.getInstance().isTvScreenLock()) {
            ToastUtils.show("屏幕已锁屏，请解锁");
            closeLoading();
            return;
        }
        if (mIsSendCmd) {
            return;
        }
        // "chiq" launches screen mirroring; every other type writes a coded command to the TV.
        if (Objects.equals(cmdType, "chiq")) {
            if (TvScreenCastFloatUtil.getInstance().isCasting()) {
                ToastUtils.show("正在投屏中，请勿重复操作");
                closeLoading();
                return;
            }
            // Mirroring needs the TV's IP and Wi-Fi switched on; without either the user is asked
            // to join the same network.
            String tvIp = TvP2pUtil.getInstance().getMirrorScreenIp(connMac);
            HmLogUtil.d(TAG, "投屏之前获取电视的ip：", tvIp, "手机的ip：", WifiGlobalManager.getInstance().getCurrentWiFiIp());
            if (!TextUtils.isEmpty(tvIp) && PhoneDeviceUtil.isWifiSwitchOpen(mCurrentActivity)) {
                // The mirror screen opens only if RECORD_AUDIO is granted; the scan timeout is
                // then cancelled so its fallback cannot reconnect, and mIsSendCmd is set.
                PermissionUtil.requestPermission((FragmentActivity) mCurrentActivity, "android.permission.RECORD_AUDIO", true, (aBoolean, b) -> {
                    if (aBoolean) {
                        Router.newIntent(mCurrentActivity).to(TvMirrorScreenActivity.class).putString("tvIp", tvIp).launch();
                        closeLoading();
                        if (timeoutDisposable != null) {
                            timeoutDisposable.dispose();
                        }
                        mIsSendCmd = true;
                    } else {
                        closeLoading();
                    }
                });
            } else {
                ToastUtils.show("请与电视连接同一网络");
                closeLoading();
            }
        } else {
            if (actionIndex > -1) {
                // Each code entry is "<decimal code>" or "<decimal code>_<argument>"; for example
                // "12_up" writes code 12 with "up", and "12" writes code 12 with null.
                String[] tvFuncTemps = mCurrentActivity.getResources().getStringArray(R.array.tv_nfc_function_codes);
                String cmd = tvFuncTemps[actionIndex];
                String[] newCmd = cmd.split("_");
                TvCommUtil.getInstance().writeNfcData(connMac, Integer.parseInt(newCmd[0]), newCmd.length > 1 ? newCmd[1] : null);
                if (timeoutDisposable != null) {
                    timeoutDisposable.dispose();
                }
                ToastUtils.show("动作发送成功");
                closeLoading();
                mIsSendCmd = true;
            } else {
                ToastUtils.show("当前动作未知，请修改动作后再试");
                closeLoading();
            }
        }
    }

    /**
     * Only one tips dialog is shown at a time, guarded by mIsShowCommonTipsDialog.
     */
    private void showCommonTipsDialog(String title, String message) {
        if (mIsShowCommonTipsDialog) {
            return;
        }
        mIsShowCommonTipsDialog = true;
        TvCommUtil.getInstance().nfcDisconnect();
        DialogUtil.showCommonTipsDialog(mCurrentActivity, title, message, mCurrentActivity.getString(R.string.known), () -> mIsShowCommonTipsDialog = false);
    }

    /**
     * Discovery callback; duplicates are skipped by exact, case-sensitive MAC string before any
     * filtering.
     */
    private final TvCallBackFind tvCallBackFind = (mac, name, isTcpFond) -> {
        if (mFindTvDevMacList.contains(mac)) {
            return;
        }
        HmLogUtil.d(TAG, "NFC扫描到电视了", mac, "is tcp fond:" + isTcpFond);
        //chiq指令只接受通过TCP搜索到的电视
        if (Objects.equals(cmdType, "chiq") && !isTcpFond) {
            return;
        }
        mFindTvDevMacList.add(mac);
        // With one TV, a match cancels the scan timeout, connects at once and stops discovery;
        // with several TVs, hits are only collected.
        if (mTvDevList.size() == 1 && Objects.equals(mac.toUpperCase(), mTvDevList.get(0).getMacAddr().toUpperCase())) {
            if (timeoutDisposable != null) {
                timeoutDisposable.dispose();
            }
            connectDev(mac.toUpperCase());
            stopFindDev();
        }
    };

    private final BleManagerUtils.BleCallBack mBleCallBack = new BleManagerUtils.BleCallBack() {
        @Override
        public void onScanning(String mac, int rssi) {

        }

        @Override
        public void onScanFinished(Set<String> scanList) {
            // Each finished BLE scan starts another while a TV search is active, so BLE scanning
            // keeps going until stopFindDev.
            if (mIsTvFinding) {
                BleManagerUtils.getInstance().startScan();
            }
        }
    };
}
