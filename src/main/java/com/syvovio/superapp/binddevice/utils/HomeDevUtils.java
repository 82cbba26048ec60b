/*
 * Runs a timed automatic discovery of nearby devices and lists what it finds in a popup on the
 * main screen. openDevScan clears old results, registers the BLE, Wi-Fi and TV discovery callbacks
 * once, starts a 30-second timer and starts TV discovery. Every callback passes a serial number to
 * getAllDevConfig, which drops it unless scanning is on and the serial is new. getDevConfig then
 * resolves the serial to a DeviceInfo, and addDevAndShowPop stores it by serial and refreshes the
 * popup on the UI thread. cancelTimer, called when the timer expires or from onDestroy, stops
 * scanning and unregisters the callbacks.
 */
package com.syvovio.superapp.binddevice.utils;

import android.text.TextUtils;
import android.widget.FrameLayout;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCallBackFind;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.view.HomeDevPopup;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.nfc.TvNfcPopupUtil;
import com.hm.logutil.HmLogUtil;
import com.pelmevia.device.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class HomeDevUtils {
    private final static String TAG = "HomeDevUtils";

    /**
     * Lazily created singleton; onDestroy sets it back to null so the next getHomeDevUtils builds
     * a new instance.
     */
    private static HomeDevUtils homeDevUtils;
    private final TimerUtil mTimer = new TimerUtil();
    private boolean isScanning;
    private HomeDevPopup devPopup;
    /**
     * Static and set only when the singleton is created, so later calls with another activity keep
     * the first one.
     */
    private static MainActivity mActivity;

    /**
     * Serials already sent for lookup in this scan, used as a set to skip duplicates.
     */
    private final HashMap<String, String> allSnMap = new HashMap<>();
    private final HashMap<String, String> bleSnMap = new HashMap<>();
    /**
     * Resolved devices keyed by serial; a second result for the same serial replaces the first.
     */
    private final HashMap<String, DeviceInfo> mDevInfoMap = new HashMap<>();
    private FrameLayout mView;
    /**
     * Prevents double registration and lets cancelTimer unregister only what was registered.
     */
    private boolean hasRegisterCallBack;

    // 蓝牙回调
    private final BleManagerUtils.BleCallBack bleCallBack = new BleManagerUtils.BleCallBack() {
        @Override
        public void onScanning(String sn, int signalIntensity) {
            bleSnMap.put(sn, sn);
            // Only serials at or above the BLE_SIGNAL threshold are looked up; weaker ones are
            // recorded in bleSnMap only.
            if (signalIntensity >= Kits.inNetConfig.BLE_SIGNAL) {
                getAllDevConfig(sn);
            }
        }

        @Override
        public void onScanFinished(Set<String> snList) {
            // Restarts the BLE scan after each round while scanning is on, so BLE discovery keeps
            // running until cancelTimer clears the flag.
            if (isScanning) {
                BleManagerUtils.getInstance().startScan();
            }
        }
    };

    private final WifiGlobalManager.WifiChangeLisenter wifiLisenter = (wifiConnected, snList) -> dealWifiSnList(snList);
    private final TvCallBackFind mTvCallBackFind = (sn, name, isFirst) -> getAllDevConfig(sn);

    private synchronized void dealWifiSnList(HashSet<String> snList){
        for (String sn : snList) {
            getAllDevConfig(sn);
        }
    }

    private void getAllDevConfig(String sn) {
        // Skips the serial when scanning has stopped, the H5 AI manager or NFC popup is showing,
        // or it was already handled.
        if (!isScanning || mActivity.mIsH5AiManagerShow || TvNfcPopupUtil.getTvNfcPopupUtil().isNfcPopupShowing() || allSnMap.get(sn) != null) {
            return;
        }
        allSnMap.put(sn, sn);
        getDevConfig(sn);
    }

    public static HomeDevUtils getHomeDevUtils(MainActivity activity) {
        if (homeDevUtils == null) {
            mActivity = activity;
            homeDevUtils = new HomeDevUtils();
        }
        return homeDevUtils;
    }

    public void openDevScan() {
        HmLogUtil.d(TAG, "--openDevScan--");
        // Passing true also pushes the now empty list to an open popup.
        clearDevInfo(true);
        isScanning = true;

        if (mView == null) {
            mView = mActivity.findViewById(R.id.home_root);
        }

        if (!hasRegisterCallBack){
            hasRegisterCallBack = true;

            BleManagerUtils.getInstance().registerLisenter(bleCallBack);
            WifiGlobalManager.getInstance().registerWifiChangeLisenter(wifiLisenter);
            TvCommUtil.getInstance().registerFindCallBack(mTvCallBackFind);

            HmLogUtil.d(TAG, "--openDevScan--", "registerCallBack");
        }

        // Cancelling first means a repeated call restarts the 30-second window instead of adding a
        // timer; on expiry cancelTimer(false) stops discovery but keeps found devices.
        mTimer.cancel();
        mTimer.timerSeconds(30L, time -> {
            cancelTimer(false);
        });

        TvCommUtil.getInstance().startFind();
    }

    private synchronized void getDevConfig(String sn){
        // Empty or blacklisted serials stay in allSnMap, so they are not looked up again in this
        // scan.
        if (TextUtils.isEmpty(sn) || ThirdDevUtils.getIns().isOnBlacklist(sn)){
            return;
        }

        // TV serials are resolved locally; a null result is dropped by addDevAndShowPop.
        if (Kits.isTvMacAddress(sn)) {
            addDevAndShowPop(TvCommUtil.getInstance().getTvDevInfo(sn));
            return;
        }

        DeviceTypeUtil.getInstance().autoFindQueryDevInfo(sn, new DeviceTypeUtil.QueryListener() {
            @Override
            public void onResponse(DeviceInfo info) {
                addDevAndShowPop(info);
            }

            @Override
            public void onErrorResponse(String error) {
                // Only error "-1" frees the serial for a retry; other errors leave it blocked
                // until the maps are cleared.
                if ("-1".equals(error)) {
                    allSnMap.remove(sn);
                }
            }
        });

    }

    private synchronized void addDevAndShowPop(DeviceInfo info){
        if (info == null || TextUtils.isEmpty(info.getDm_name())) return;

        mDevInfoMap.put(info.getSn(), info);
        HmLogUtil.d(TAG, "--自动发现设备--", info.getDm_name(), info.getSn());

        showDevPopup();
    }

    public synchronized void showDevPopup() {
        // When the popup can't be shown, allSnMap is cleared so later reports can be looked up
        // again, while mDevInfoMap keeps what was found.
        if (mActivity == null || mActivity.isDestroyed()
                || !ActivityUtils.isTopActivity(MainActivity.class, mActivity)
                || mActivity.mSplashAndAdImgView.isShowing()
                || !mActivity.isOpenHomeScan
                || mDevInfoMap.isEmpty()
                || TvNfcPopupUtil.getTvNfcPopupUtil().isNfcPopupShowing()) {
            allSnMap.clear();
            HmLogUtil.e(TAG, "--showDevPopup--", "cannot show");
            return;
        }

        if (mView != null) {
            // Runs on the UI thread; the list passed is a snapshot copy of the map values.
            mView.post(() -> {
                if (devPopup == null) {
                    devPopup = new HomeDevPopup(mActivity);
                }

                if (!devPopup.isShowing()) {
                    devPopup.show();
                }
                // Called on every pass, so an open popup is refreshed with newly found devices.
                devPopup.setDevList(new ArrayList<>(mDevInfoMap.values()));
            });
        }
    }

    public void onDestroy() {
        if (devPopup != null && devPopup.isShowing()) {
            devPopup.dismiss();

            devPopup = null;
        }
        // Passing true also clears all found devices.
        cancelTimer(true);
        homeDevUtils = null;

        HmLogUtil.d(TAG, "--onDestroy--");
    }

    public synchronized void cancelTimer(boolean clearDevInfo) {
        // Clearing isOpenHomeScan makes showDevPopup refuse until the activity sets it again.
        mActivity.isOpenHomeScan = false;
        isScanning = false;
        if (clearDevInfo) {
            clearDevInfo(false);
        }

        mTimer.cancel();

        if (!hasRegisterCallBack){
            return;
        }

        hasRegisterCallBack = false;
        BleManagerUtils.getInstance().unRegisterLisenter(bleCallBack);
        WifiGlobalManager.getInstance().unRegisterListener(wifiLisenter);
        TvCommUtil.getInstance().unRegisterFindCallBack(mTvCallBackFind);
        TvCommUtil.getInstance().stopFind();

        HmLogUtil.e(TAG, "--cancelTimer--isClearDev：" + clearDevInfo);
    }

    /**
     * Only clears results; the scanning flag and callbacks are left as they are.
     */
    private void clearDevInfo(boolean isUpdatePopupDevList) {
        bleSnMap.clear();
        allSnMap.clear();
        mDevInfoMap.clear();
        if (isUpdatePopupDevList){
            updatePopupDevList();
        }
    }

    /**
     * Removing the serial from allSnMap lets the device be found again if it is reported later.
     */
    public void removeDev(String sn) {
        HmLogUtil.d(TAG, "--removeDev---" + sn);

        bleSnMap.remove(sn);
        allSnMap.remove(sn);
        mDevInfoMap.remove(sn);
        updatePopupDevList();
    }

    private synchronized void updatePopupDevList(){
        if (mView != null) {
            mView.post(() -> {
                // Only refreshes a popup that is already showing; it never creates or shows one.
                if (devPopup != null && devPopup.isShowing()) {
                    devPopup.setDevList(new ArrayList<>(mDevInfoMap.values()));
                }
            });
        }
    }
}
