/*
 * Guides the user through resetting a device, then searches for it over Bluetooth LE and Wi-Fi
 * scans while a 90-second countdown runs. The chain is initData, then checkGpsPermission, then
 * scanBleWifi, which registers the scan listeners chosen by getConfigNetworkSeq and starts the
 * scans for getNetPairType. The BLE callback, the Wi-Fi listener and the manual next button all
 * end in goToBindPage, which saves the device info to SharedPref and opens
 * ConnectFamilyWifiActivity. When the countdown reaches zero, DeviceNotFoundActivity opens
 * instead. The flags mIsFind, isGoToBindPage and mIsPageVisible are shared by all these paths.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.thirdbind.fragment.OpenBluetoothWifiFragment;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.BleManagerUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.router.Router;
import com.clj.fastble.BleManager;
import com.hm.logutil.HmLogUtil;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.pelmevia.device.DeviceInfo;
import com.zzhoujay.richtext.RichText;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 *  重置设备页面
 */
public class DeviceResetActivity extends BaseActivity {

    /**
     * Request code for the system Wi-Fi settings screen. On return, onActivityResult checks again
     * for the radio that the pair type needs.
     */
    private static final int REQUEST_CODE_OPEN_WIFI = 1000;
    /**
     * Request code shared by the location settings screen and DeviceNotFoundActivity. On return
     * from either one, the whole permission, GPS and scan chain runs again.
     */
    private static final int REQUEST_CODE_RETRY = 2000;

    @BindView(R.id.tv_reset_info)
    TextView mTvResetInfo;
    @BindView(R.id.net_img)
    ImageView mNetImg;
    @BindView(R.id.bt_next)
    TextView mBtNext;
    @BindView(R.id.read_checkbox)
    CheckBox mReadCheckbox;
    @BindView(R.id.ll_kl)
    LinearLayout mKl;
    @BindView(R.id.ll_not_kl)
    LinearLayout mNotKl;
    @BindView(R.id.iv_device)
    SVGAImageView mIvDevice;
    @BindView(R.id.count_time)
    TextView countTimeTv;
    @BindView(R.id.reset_ui)
    LinearLayout resetUI;
    @BindView(R.id.state_reset)
    TextView stateReset;

    /**
     * Created and registered in scanBleWifi, and unregistered in onPause.
     */
    private WifiAndBlueStateReceiver mReceiver;
    private DeviceInfo mDeviceInfo;
    /**
     * Seconds left in the search. onPause cancels the timer but does not reset this value, so a
     * later autoFindCountTime call carries on from where it stopped. Only the timeout branch sets
     * it back to 90.
     */
    private int countTime = 90;
    /**
     * Holds the checkStateDelay polling subscription, which closeTipStartCountDown and
     * clearFindTimer dispose.
     */
    private Disposable mSubscribe;
    /**
     * The single open-radio or permission dialog. showOpenTip does not open a second one while
     * this one is showing.
     */
    private OpenBluetoothWifiFragment mShowBleOrWifiFragment;
    private TimerUtil mTimer = new TimerUtil();
    /**
     * Set by the broadcast receiver, and already true while the radio is turning on.
     * onActivityResult uses it so that a radio that is still starting up is not prompted for
     * again.
     */
    private boolean mBlueToothOpenState;
    private boolean mWifiOpenState;
    /**
     * Makes sure goToBindPage navigates and finishes at most once.
     */
    private boolean isGoToBindPage;
    /**
     * Set once the device is matched, so scan callbacks return early. onResume clears it, so
     * searching after a return from another page can match again.
     */
    private boolean mIsFind;
    /**
     * True between onResume and onPause. It gates the delayed Wi-Fi listener registration and
     * dismissing dialogs in closeTipStartCountDown.
     */
    private boolean mIsPageVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen awake for the whole countdown, so the search is not interrupted by the
        // display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindUI(View rootView) {
        super.bindUI(rootView);
    }

    @Override
    public void bindEvent() {
        super.bindEvent();
        // The checkbox drives both the enabled state and a string tag, and onViewClicked reads the
        // tag rather than isEnabled.
        mReadCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mBtNext.setEnabled(true);
                mBtNext.setTag("enabled");
            } else {
                mBtNext.setEnabled(false);
                mBtNext.setTag("disable");
            }
        });
    }

    @OnClick(R.id.bt_next)
    public void onViewClicked() {
        // A tag of "disable" means the user has not ticked the confirmation box, so a toast is
        // shown instead of navigating.
        if (mBtNext.getTag().equals("disable")) {
            ToastUtils.show("请执行以上步骤并勾选");
            return;
        }
        // false marks the device as not found through an AP hotspot scan.
        goToBindPage(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        findViewById(R.id.titie).setBackgroundResource(R.color.transparent);
        InNetStatUtil.get().mInNetBase.setDeviceReset(0);
        setTitle("重置设备");
        // Loads the shared device info, sets its reset flag and writes it back below, so later
        // pages that read SharedPref see the flag.
        mDeviceInfo = SharedPref.getInstance().getDeviceInfo();
        setDeviceResetPic();
        HmLogUtil.d(TAG, "initData getNetPairType=" + mDeviceInfo.getNetPairType() + ", bindType=" + mDeviceInfo.getBindType());
        mDeviceInfo.setReset(true);
        countTimeTv.setText(countTime + "");
        // HTML reset instructions take priority over the plain text. Their colours are first
        // passed through matchRGB2HexColor before RichText renders them.
        if (!TextUtils.isEmpty(mDeviceInfo.getResetHtml())) {
            RichText.fromHtml(Kits.ColorUitl.matchRGB2HexColor(mDeviceInfo.getResetHtml())).into(mTvResetInfo);
        } else {
            mTvResetInfo.setText(mDeviceInfo.getReset_info());
        }
        SharedPref.getInstance().putDeviceInfo(mDeviceInfo);
        // A pair type above 2 shows the mKl block; types 1 and 2 show the other block.
        if (mDeviceInfo.getNetPairType() > 2) {
            mKl.setVisibility(View.VISIBLE);
            mNotKl.setVisibility(View.GONE);
        } else {
            mKl.setVisibility(View.GONE);
            mNotKl.setVisibility(View.VISIBLE);
        }
        loadingComplete();
        setBackCallBack(v -> onBackClick());
        // Starts the search: location permission, then the GPS switch, then scanBleWifi.
        checkGpsPermission();
    }

    /**
     * Stops both timers before finishing, so no tick fires on a closed page, and records this
     * page's route together with its start time.
     */
    private void onBackClick() {
        clearFindTimer();
        InNetStatUtil.get().setPageRouterInfo("ResetDevice_3", mStartTime);
        finish();
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    /**
     * A URL ending in ".svga" is decoded and played as an animation in mIvDevice. Any other URL is
     * loaded as an image into mNetImg with a placeholder.
     */
    private void setDeviceResetPic() {
        SVGAParser parser = new SVGAParser(this);
        if (mDeviceInfo.getReset_url().endsWith(".svga")) {
            try {
                parser.decodeFromURL(new URL(mDeviceInfo.getReset_url()), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                        try {
                            // The decode finishes asynchronously, so the view may already be gone.
                            if (mIvDevice == null) return;
                            SVGADrawable svgaDrawable = new SVGADrawable(svgaVideoEntity);
                            mIvDevice.setImageDrawable(svgaDrawable);
                            mIvDevice.startAnimation();
                            mIvDevice.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Kits.ExceptionUtil.handleException(e);
                        }
                    }

                    // On a decode error nothing is shown and mIvDevice keeps its current state.
                    @Override
                    public void onError() {

                    }
                });
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Kits.ExceptionUtil.handleException(e);
            }
        } else {
            Glide.with(this).load(mDeviceInfo.getReset_url()).placeholder(R.drawable.default_bg).into(mNetImg);
            mNetImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the location settings or from the not-found page restarts from the
        // permission check.
        if (requestCode == REQUEST_CODE_RETRY) {
            checkGpsPermission();
        } else if (requestCode == REQUEST_CODE_OPEN_WIFI) {
            // Pair type 1 needs Wi-Fi. The prompt reappears only if both the manager and the
            // broadcast-fed flag report Wi-Fi as off.
            if (mDeviceInfo.getNetPairType() == 1) {
                if (!WifiGlobalManager.getInstance().isEnable() && !mWifiOpenState) {
                    showOpenTip("TYPE_WIFI");
                } else {
                    scanBleWifi();
                }
            } else if (mDeviceInfo.getNetPairType() == 2) {
                if (!BleManager.getInstance().isBlueEnable() && !mBlueToothOpenState) {
                    showOpenTip("TYPE_BLUETOOTH");
                } else {
                    scanBleWifi();
                }
                if (TextUtils.equals("FIND_MANUAL", mDeviceInfo.getFindWay())) {
                    if (!WifiGlobalManager.getInstance().isEnable() && !mWifiOpenState) {
                        showOpenTip("TYPE_WIFI");
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPageVisible = true;
        mIsFind = false;
    }

    private void checkGpsPermission() {
        // The outcomes are: permission denied leads to the permission prompt; granted with GPS off
        // leads to the GPS prompt; granted with GPS on starts the scan.
        PermissionUtil.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, (granted, rationale) -> {
            if (granted) {
                if (PhoneDeviceUtil.isGpsSwitchOpen(SuperApplictacion.getApplication())) {
                    scanBleWifi();
                } else {
                    showOpenTip("TYPE_GPS");
                }
            } else {
                showOpenTip("TYPE_PERMISSION");
            }
        });
    }

    /**
     * Registers the state receiver first, so Bluetooth or Wi-Fi being switched during the search
     * is noticed.
     */
    private void scanBleWifi() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mReceiver = new WifiAndBlueStateReceiver();
        registerReceiver(mReceiver, filter);

        HmLogUtil.d(TAG, "scanBleWifi configNetworkSeq=" + mDeviceInfo.getConfigNetworkSeq());
        // "1" listens only to Wi-Fi scan results and "3" only to BLE. Any other value listens to
        // BLE at once and adds Wi-Fi 10 seconds later.
        switch (mDeviceInfo.getConfigNetworkSeq()) {
            case "1":  //扫描WIFI变化
                WifiGlobalManager.getInstance().registerWifiChangeLisenter(mWifiChangeLisenter);
                break;
            case "3":  //扫描蓝牙
                BleManagerUtils.getInstance().registerLisenter(mBleCallBack);
                break;
            default:   //其余情况先扫描蓝牙，10秒后再监听WIFI变化
                BleManagerUtils.getInstance().registerLisenter(mBleCallBack);
                resetUI.postDelayed(() -> {
                    // Checked when the delay fires, so leaving the page or already navigating in
                    // the meantime does not add the Wi-Fi listener again.
                    if (!isGoToBindPage && mIsPageVisible) {
                        WifiGlobalManager.getInstance().registerWifiChangeLisenter(mWifiChangeLisenter);
                    }
                }, 10 * 1000);
                break;
        }
        // Pair type 1 starts a Wi-Fi scan with the countdown. Type 2 starts a BLE scan with the
        // countdown, or prompts for Bluetooth if it is off.
        if (mDeviceInfo.getNetPairType() == 1) {  // WI-FI
            apScanWiFi(true);
        } else if (mDeviceInfo.getNetPairType() == 2) {  //BLE
            if (BleManager.getInstance().isBlueEnable()) {
                BleManagerUtils.getInstance().startScan();
                dismissDialog("TYPE_BLUETOOTH");
                autoFindCountTime();
                if (TextUtils.equals("FIND_MANUAL", mDeviceInfo.getFindWay())) {  //手动配网
                    // Passes false because the countdown was already started just above.
                    apScanWiFi(false);
                }
            } else {
                showOpenTip("TYPE_BLUETOOTH");
            }
        }
    }

    /**
     * autoFind decides whether this call also starts the countdown.
     */
    private void apScanWiFi(boolean autoFind) {
        if (WifiGlobalManager.getInstance().isEnable()) {
            WifiGlobalManager.getInstance().startScan();
            dismissDialog("TYPE_WIFI");
            if (autoFind) {
                autoFindCountTime();
            }
        } else {
            showOpenTip("TYPE_WIFI");
        }
    }


    private void autoFindCountTime() {
        // Cancelled first so only one interval ticks, even when several paths start the countdown.
        mTimer.cancel();
        mTimer.interval(1000, interval -> {
            if (countTime > 0) {
                --countTime;
                if (countTimeTv != null) {
                    countTimeTv.setText(countTime + "");
                    // Drives the animated dots from the remaining seconds. Starting from 90, the
                    // ticks show 89 as "..", 88 as "...", 87 as "" and 86 as ".", then the cycle
                    // repeats.
                    switch (countTime % 4) {
                        case 3:
                            stateReset.setText("");
                            break;
                        case 2:
                            stateReset.setText(".");
                            break;
                        case 1:
                            stateReset.setText("..");
                            break;
                        case 0:
                            stateReset.setText("...");
                            break;
                    }
                }
            } else {
                // At zero: stop the timers, close any radio dialog, open the not-found page with
                // REQUEST_CODE_RETRY, and restore 90 so a retry gets the full time.
                clearFindTimer();
                dismissTip();
                InNetStatUtil.get().setPageRouterInfo("ResetDevice_3", mStartTime);
                Router.newIntent(this).requestCode(REQUEST_CODE_RETRY).to(DeviceNotFoundActivity.class).launch();
                countTime = 90;
                // Records the error code that matches the search registered for this seq in
                // scanBleWifi: "2" for "1", "3" for "3", and both codes for the combined default.
                switch (mDeviceInfo.getConfigNetworkSeq()) {
                    case "1":
                        InNetStatUtil.get().setErrorInfo("ResetDevice_3", "2");
                        break;
                    case "3":
                        InNetStatUtil.get().setErrorInfo("ResetDevice_3", "3");
                        break;
                    default:
                        InNetStatUtil.get().setErrorInfo("ResetDevice_3", "2");
                        InNetStatUtil.get().setErrorInfo("ResetDevice_3", "3");
                        break;
                }
            }
        });
    }

    private void showOpenTip(String type) {
        // The error code is recorded even when no dialog ends up shown: "4" for Wi-Fi and "1" for
        // every other type.
        InNetStatUtil.get().setErrorInfo("ResetDevice_3", "TYPE_WIFI".equals(type) ? "4" : "1");
        if (mShowBleOrWifiFragment != null && mShowBleOrWifiFragment.getDialog() != null && mShowBleOrWifiFragment.getDialog().isShowing()) {
            return;
        }
        // Skips prompts that the pair type does not need: Bluetooth for Wi-Fi pairing, and Wi-Fi
        // for BLE pairing unless the find way is manual.
        if (mDeviceInfo.getNetPairType() == 1 && type.equals("TYPE_BLUETOOTH")) {
            return;
        }
        if ((mDeviceInfo.getNetPairType() == 2 && !TextUtils.equals("FIND_MANUAL", mDeviceInfo.getFindWay())) && type.equals("TYPE_WIFI")) {
            return;
        }
        // A fresh fragment each time, shown with the type as its tag, which dismissDialog compares
        // against.
        mShowBleOrWifiFragment = new OpenBluetoothWifiFragment();
        Bundle bundle = new Bundle();
        mShowBleOrWifiFragment.setCallBack(new OpenBluetoothWifiFragment.CallBack() {
            @Override
            public void onClick() {
                switch (type) {
                    case "TYPE_BLUETOOTH":
                        BleManagerUtils.getInstance().enableBle();
                        // After asking to enable Bluetooth, polls its state for up to three
                        // seconds.
                        checkStateDelay("TYPE_BLUETOOTH", mShowBleOrWifiFragment);
                        break;
                    case "TYPE_WIFI":
                        // If Wi-Fi cannot be switched on directly, the system settings open
                        // instead, and the return is handled in onActivityResult with
                        // REQUEST_CODE_OPEN_WIFI.
                        if (WifiGlobalManager.getInstance().openWifi()) {
                            checkStateDelay("TYPE_WIFI", mShowBleOrWifiFragment);
                        } else {
                            dismissTip();
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivityForResult(intent, REQUEST_CODE_OPEN_WIFI);
                        }
                        break;
                    case "TYPE_GPS":
                        //去开启定位
                        final Intent gpsTntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The dialog is closed before leaving. The REQUEST_CODE_RETRY result
                        // reruns the permission and GPS check.
                        mShowBleOrWifiFragment.dismiss();
                        startActivityForResult(gpsTntent, REQUEST_CODE_RETRY);
                        break;
                    case "TYPE_PERMISSION":
                        mShowBleOrWifiFragment.dismiss();
                        Kits.Permission.openAppPermissionSetting(DeviceResetActivity.this);
                        break;

                }
            }

            @Override
            public void onCancle() {
                finish();
            }
        });
        bundle.putString("TYPE", type);
        // Only the permission dialog gets the two hint lines.
        if (type.equals("TYPE_PERMISSION")) {
            ArrayList<String> list = new ArrayList<>();
            list.add("申请示例应用“定位”权限");
            list.add("请开启示例应用“定位”权限，用于发现附近设备、获取Wi-Fi列表等功能");
            bundle.putStringArrayList("HINT_TEXT", list);
        }
        mShowBleOrWifiFragment.setArguments(bundle);
        mShowBleOrWifiFragment.show(getSupportFragmentManager(), type);
    }

    /**
     * Dismisses only Bluetooth or Wi-Fi dialogs. Clearing the field means the already-showing
     * check in showOpenTip no longer sees any earlier dialog.
     */
    private void dismissTip() {
        dismissDialog("TYPE_BLUETOOTH");
        dismissDialog("TYPE_WIFI");
        mShowBleOrWifiFragment = null;
    }

    private void dismissDialog(String tag) {
        // Dismisses only if the showing dialog's tag matches. For example, Wi-Fi turning on does
        // not close a Bluetooth prompt.
        if (mShowBleOrWifiFragment != null && mShowBleOrWifiFragment.getDialog() != null && mShowBleOrWifiFragment.getDialog().isShowing()
                && tag.equals(mShowBleOrWifiFragment.getTag())) {
            mShowBleOrWifiFragment.dismiss();
        }
    }


    private void checkStateDelay(String type, OpenBluetoothWifiFragment fragment) {
        // Emits once a second, three times. The loading dialog opens on subscribe and closes on
        // completion. The first tick that finds the radio on calls closeTipStartCountDown, which
        // ends the polling early. bindToLifecycle ends it with the activity.
        mSubscribe = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .take(3)
                .map(aLong -> 3 - aLong)
                .doOnSubscribe(disposable -> showLoadingDialog(type.equals("TYPE_WIFI") ? "Wi-Fi状态检测中..." : "蓝牙状态检测中..."))
                .doOnComplete(this::dissmissLoadingDialog)
                .subscribe(aLong -> {
                    if (type.equals("TYPE_WIFI")) {
                        if (WifiGlobalManager.getInstance().isEnable()) {
                            closeTipStartCountDown(fragment);
                        }
                    } else if (type.equals("TYPE_BLUETOOTH")) {
                        if (BleManager.getInstance().isBlueEnable()) {
                            closeTipStartCountDown(fragment);
                        }
                    }
                }, throwable -> {
                    HmLogUtil.e(TAG, "checkStateDelay: 连接设备的AP热点出现异常：" + throwable.getMessage());
                });
    }


    private void closeTipStartCountDown(OpenBluetoothWifiFragment fragment) {
        // Disposing stops later ticks from restarting the countdown. It also means doOnComplete
        // never runs, which is why the loading dialog is closed by hand below.
        mSubscribe.dispose();
        if (mIsPageVisible) {
            fragment.dismiss();
        }
        dissmissLoadingDialog();
        autoFindCountTime();
    }

    /**
     * Listener removal, the timer stop and setting mIsFind run on every call. Everything after the
     * isGoToBindPage check runs only once, even if BLE and Wi-Fi report the device close together.
     */
    private synchronized void goToBindPage(boolean useApConnnect) {
        WifiGlobalManager.getInstance().unRegisterListener(mWifiChangeLisenter);
        BleManagerUtils.getInstance().unRegisterLisenter(mBleCallBack);
        clearFindTimer();
        mIsFind = true;
        HmLogUtil.d(TAG, "goToBindPage isAp: " + useApConnnect);
        if (isGoToBindPage) return;
        isGoToBindPage = true;
        dismissTip();
        // true only on the Wi-Fi scan path through judgeSnWithAP. The value is saved to SharedPref
        // before the next page launches.
        mDeviceInfo.setUseApConnect(useApConnnect);
        SharedPref.getInstance().putDeviceInfo(mDeviceInfo);
        InNetStatUtil.get().setPageRouterInfo("ResetDevice_3", mStartTime);
        Router.newIntent(this).to(ConnectFamilyWifiActivity.class).launch();
        finish(); //已发现设备，不需要再回到此页面
    }

    private void judgeSnWithAP(HashSet<String> scanSet) {
        // A bind type below 3 needs an exact sn match in the scan set. Otherwise, the first sn in
        // the manager's signal map whose model matches the material code and whose signal is above
        // -200 is adopted. For example, -70 passes.
        if (mDeviceInfo.getBindType() < 3) {
            for (String sn : scanSet) {
                if (mDeviceInfo.getSn() != null && mDeviceInfo.getSn().equals(sn)) {
                    mIsFind = true;
                    break;
                }
            }
        } else {
            HashMap<String, Integer> snSignList = WifiGlobalManager.getInstance().getSnSignList();
            for (String sn : snSignList.keySet()) {
                Integer signal = snSignList.get(sn);
                //信号大于-200
                if (CommDataUtil.getIns().isInSameModelSet(sn, mDeviceInfo.getMaterialCode()) && signal != null && signal > -200) {
                    mIsFind = true;
                    mDeviceInfo.setSn(sn);
                    break;
                }
            }
        }
        if (mIsFind) goToBindPage(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPageVisible = false;
        // Shows the remaining seconds as they stand when the countdown stops.
        countTimeTv.setText(countTime + "");
        mTimer.cancel();
        // Scans, listeners and the receiver are released on every pause. The catch keeps an
        // exception from any of these calls from breaking the lifecycle.
        try {
            BleManagerUtils.getInstance().stopScan();
            WifiGlobalManager.getInstance().unRegisterListener(mWifiChangeLisenter);
            BleManagerUtils.getInstance().unRegisterLisenter(mBleCallBack);
            if (null != mReceiver) {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "onPause出错", e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearFindTimer();
    }

    private void clearFindTimer() {
        if (mSubscribe != null) {
            mSubscribe.dispose();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * BLE results for each device and for a finished scan apply the same rule. A bind type below 3
     * needs the saved sn; otherwise a matching model is enough and its sn is adopted. Devices for
     * which isBleZeroNeedReset is true are skipped.
     */
    private BleManagerUtils.BleCallBack mBleCallBack = new BleManagerUtils.BleCallBack() {
        @Override
        public void onScanning(String sn, int signal) {
            // Ignores results once the device has been matched or the page has navigated.
            if (mIsFind) return;
            if (mDeviceInfo.getBindType() < 3) {
                if (mDeviceInfo.getSn().equals(sn)) {
                    if (!BleManagerUtils.getInstance().isBleZeroNeedReset(sn, mDeviceInfo)) {
                        HmLogUtil.d(TAG, "自动发现或扫码发现设备了 sn=" + sn);
                        goToBindPage(false);
                    }
                }
            } else {
                if (CommDataUtil.getIns().isInSameModelSet(sn, mDeviceInfo.getMaterialCode())) {
                    if (!BleManagerUtils.getInstance().isBleZeroNeedReset(sn, mDeviceInfo)) {
                        HmLogUtil.d(TAG, "型号添加发现设备了 sn=" + sn);
                        mDeviceInfo.setSn(sn);
                        goToBindPage(false);
                    }
                }
            }
        }

        @Override
        public void onScanFinished(Set<String> scanResults) {
            HmLogUtil.d(TAG, "onScanFinished mSnList: " + JSON.toJSONString(scanResults));
            if (mIsFind) return;
            for (String sn : scanResults) {
                if (mDeviceInfo.getBindType() < 3) {
                    if (!mDeviceInfo.getSn().equals(sn)) continue;
                    if (!BleManagerUtils.getInstance().isBleZeroNeedReset(sn, mDeviceInfo)) {
                        mIsFind = true;
                        break;
                    }
                } else {
                    //找出第一个能配的型号的sn
                    if (CommDataUtil.getIns().isInSameModelSet(sn, mDeviceInfo.getMaterialCode())) {
                        if (!BleManagerUtils.getInstance().isBleZeroNeedReset(sn, mDeviceInfo)) {
                            mIsFind = true;
                            mDeviceInfo.setSn(sn);
                            break;
                        }
                    }
                }

            }

            if (mIsFind) {
                goToBindPage(false);
            } else {
                // No match in this batch, so scanning restarts and the search carries on until the
                // countdown ends.
                BleManagerUtils.getInstance().startScan();
            }
        }
    };

    /**
     * Each Wi-Fi result schedules another scan 10 seconds later, so scanning repeats until a match
     * sets mIsFind or the view is gone.
     */
    private WifiGlobalManager.WifiChangeLisenter mWifiChangeLisenter = (isOpen, scanResults) -> {
        if (mIsFind || resetUI == null) return;
        HmLogUtil.d(TAG, "wifi scan result:" + scanResults);
        resetUI.postDelayed(() -> WifiGlobalManager.getInstance().startScan(), 10 * 1000);
        judgeSnWithAP(scanResults);
    };


    /**
     * Keeps the open-state flags in step with system broadcasts. A radio turning off brings up its
     * prompt; a radio turning on closes its prompt and scans again.
     */
    private class WifiAndBlueStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // Wi-Fi that is still enabling counts as open, and an unknown state counts as
                // closed.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                    case WifiManager.WIFI_STATE_ENABLING:
                        mWifiOpenState = true;
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:   //wifi打开状态
                        mWifiOpenState = true;
                        dismissDialog("TYPE_WIFI");
                        WifiGlobalManager.getInstance().startScan();
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        mWifiOpenState = false;
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        mWifiOpenState = false;
                        showOpenTip("TYPE_WIFI");
                        break;
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_OFF:
                        mBlueToothOpenState = false;
                        showOpenTip("TYPE_BLUETOOTH");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        mBlueToothOpenState = false;
                        break;
                    case BluetoothAdapter.STATE_ON:
                        mBlueToothOpenState = true;
                        dismissDialog("TYPE_BLUETOOTH");
                        // The BLE scan restarts only for pair type 2, the Bluetooth pairing mode.
                        if (mDeviceInfo.getNetPairType() == 2) {
                            BleManagerUtils.getInstance().startScan();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        mBlueToothOpenState = true;
                        break;
                }

            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_reset;
    }

}
