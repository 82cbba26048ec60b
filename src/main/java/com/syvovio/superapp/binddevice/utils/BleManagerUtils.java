/*
 * Singleton that keeps the results of a fastble Bluetooth scan and passes them to registered
 * BleCallBack listeners. The scan callback reads each advertisement's local name. Names of 24 or
 * 25 ASCII letters and digits are stored under their first 24 characters as a serial, and devices
 * carrying a TV MAC are stored under that MAC. mBleDevMap and mSnList hold only the current scan
 * and are cleared when a new scan starts. mAllBleDevMap keeps every device seen, so RSSI lookups
 * still work after that. mDevStateMap records the trailing "0" flag that isBleZeroNeedReset reads.
 * The collections are plain HashMap and HashSet with no locking.
 */
package com.syvovio.superapp.binddevice.utils;

import android.text.TextUtils;

import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.bean.BleScanDevice;
import com.syvovio.superapp.binddevice.bean.TvDevice;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.hm.logutil.HmLogUtil;
import com.pelmevia.device.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class BleManagerUtils {
    public static final String TAG = "BleManagerUtils";
    /**
     * Serials found in the current scan. The same live set is handed to listeners when the scan
     * finishes.
     */
    private final Set<String> mSnList = new HashSet<>();
    /**
     * Every device ever seen, keyed by serial or TV MAC. It is never cleared, and removeDev leaves
     * it alone.
     */
    private final HashMap<String, BleDevice> mAllBleDevMap = new HashMap<>();
    private final HashMap<String, BleDevice> mBleDevMap = new HashMap<>();
    /**
     * True when a 25-character name ended in "0", false for "1" endings and for 24-character
     * names.
     */
    private final HashMap<String, Boolean> mDevStateMap = new HashMap<>();
    //需要家电重置单蓝牙的一些机型
    private final List<String> Q7ABList = Arrays.asList("8005439", "8005441", "8005443", "8005539");
    private final Set<BleCallBack> mLisenter = new HashSet<>();
    private static BleManagerUtils mInstance;
    private final Pattern ssidPattern = Pattern.compile("^[a-zA-Z0-9]{24,25}$");


    /**
     * Returns false for any serial whose last scan did not set the "0" flag. For fridges, the five
     * characters at positions 15 to 19 are compared with "H0909" ignoring case; for example
     * "H0812" sorts lower, so it returns true. This needs a serial of at least 20 characters. Air
     * conditioners need a material code in Q7ABList, and other types use deviceInfo.isSingleBle().
     */
    public boolean isBleZeroNeedReset(String mSN, DeviceInfo deviceInfo) {
        boolean isFace = Boolean.TRUE.equals(mDevStateMap.get(mSN));
        if (isFace) {
            if ("FRIDGE".equals(deviceInfo.getDy_big_code())) { //冰箱，版本号比H0909低的需要重置
                return mSN.substring(15, 20).compareToIgnoreCase("H0909") < 0;
            } else if ("AIRCONDITION".equals(deviceInfo.getDy_big_code())) { //空调Q7A、B机型
                return Q7ABList.contains(deviceInfo.getMaterialCode());
            } else {
                return deviceInfo.isSingleBle();
            }
        } else {
            return false;
        }
    }

    private final BleScanCallback mScanCallback = new BleScanCallback() {

        @Override
        public void onScanStarted(boolean success) {
        }

        // Worked cases: a 25-character name ending in "0" stores its first 24 characters with
        // state true. An ending of "1" stores them with state false. Any other last character
        // removes that serial from the current scan. TV devices are stored and passed to
        // TvCommUtil, but listeners get no onScanning call for them. A record that fails to parse
        // is logged and skipped.
        @Override
        public void onScanning(BleDevice result) {
            try {
                byte[] scanRecord = result.getScanRecord();
                BleScanDevice bleScanDevice = ScanRecordUtils.parseData(scanRecord);
                String localName = bleScanDevice.getLocalName();
                if (TextUtils.isEmpty(localName)) {
                    return;
                }
                if (ssidPattern.matcher(localName).matches()) {
                    if (localName.length() == 24) {
                        addScanBleCallback(localName, result, false);
                    } else if (localName.length() == 25) { //非“0” “1”结尾的移除
                        String sn = localName.substring(0, 24);
                        if (localName.endsWith("0") || localName.endsWith("1")) {
                            addScanBleCallback(sn, result, localName.endsWith("0"));
                        } else {
                            removeDev(sn);
                        }
                    }
                } else if (!TextUtils.isEmpty(bleScanDevice.getTvMac())) {
                    addScanBleDevice(bleScanDevice.getTvMac(), result, false);
                    TvCommUtil.getInstance().addBleDevice(bleScanDevice.getTvMac(), result.getMac(), localName);
                }
            } catch (Exception e) {
                HmLogUtil.e(TAG, "onScanning Exception：" + e);
            }
        }

        // Errors thrown by listeners are swallowed, so a failing listener can stop later listeners
        // from being notified.
        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
            if (mLisenter.isEmpty()) {
                return;
            }
            try {
                for (BleCallBack l : mLisenter) {
                    if (l != null) {
                        l.onScanFinished(mSnList);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Stores the device, notifies listeners with its RSSI and then lets DeviceTypeUtil match the
     * serial.
     */
    private void addScanBleCallback(String sn, BleDevice result, boolean state) {
        addScanBleDevice(sn, result, state);
        callbackScanning(sn, result);
        DeviceTypeUtil.getInstance().matchSingleBleOnLine(sn);
    }

    private void addScanBleDevice(String sn, BleDevice result, boolean state) {
        // A later advertisement for the same key overwrites the earlier one, so the newest RSSI
        // and flag win.
        mDevStateMap.put(sn, state);
        mBleDevMap.put(sn, result);
        mSnList.add(sn);
        mAllBleDevMap.put(sn, result);
    }

    private void callbackScanning(String sn, BleDevice result) {
        for (BleCallBack l : mLisenter) {
            l.onScanning(sn, result.getRssi());
        }
    }

    public Set<String> getSnList() {
        return mSnList;
    }

    /**
     * Lazy singleton. The synchronized getter ensures only one instance is created across threads.
     */
    public synchronized static BleManagerUtils getInstance() {
        if (mInstance == null) {
            mInstance = new BleManagerUtils();
        }
        return mInstance;
    }


    /**
     * 搜索蓝牙设备
     */
    public void startScan() {
        try {
            // While a scan is already running and has found devices, it replays them to listeners
            // and returns without restarting. Keys mix serials and TV MACs, so Kits.isTvMacAddress
            // sends each one down the right path. A running scan with no results is cancelled and
            // restarted.
            if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                HmLogUtil.d(TAG, "扫描蓝牙中，mBleDevMap.size()= " + mBleDevMap.size());
                if (mBleDevMap.size() > 0) {
                    for (String sn : mBleDevMap.keySet()) {
                        if (Kits.isTvMacAddress(sn)) {
                            TvDevice device = TvCommUtil.getInstance().getTvDevice(sn);
                            if (device != null) {
                                TvCommUtil.getInstance().onDevFindCallBack(device, false);
                            }
                        } else {
                            callbackScanning(sn, mBleDevMap.get(sn));
                        }
                    }
                    return;
                } else {
                    BleManager.getInstance().cancelScan();
                }
            }
            // Clears only the per-scan collections. mAllBleDevMap and mDevStateMap keep older
            // entries.
            mSnList.clear();
            mBleDevMap.clear();
            HmLogUtil.d(TAG, "开始扫描蓝牙设备");
            BleManager.getInstance().scan(mScanCallback);
        } catch (Exception e) {
            HmLogUtil.e(TAG, "startScan Exception：" + e);
        }
    }

    /**
     * 停止搜索蓝牙设备
     */
    public void stopScan() {
        HmLogUtil.d(TAG, "停止扫描蓝牙设备");
        try {
            // Returns early when Bluetooth is off, so cancelScan is only called while an adapter
            // is enabled.
            if (!BleManager.getInstance().isBlueEnable()) {
                return;
            }
            if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                BleManager.getInstance().cancelScan();
            }
        } catch (Exception e) {
            HmLogUtil.e(TAG, "startScan Exception：" + e);
        }
    }


    /**
     * Removes the serial from the current scan only, so getBleRssi and getBleDevice still find it.
     */
    public void removeDev(String sn) {
        mSnList.remove(sn);
        mBleDevMap.remove(sn);
    }

    public int getBleRssi(String sn) {
        BleDevice bleDevice = mAllBleDevMap.get(sn);
        // Returns -1 for a serial that has never been seen.
        return bleDevice == null ? -1 : bleDevice.getRssi();
    }

    public boolean isNoBleRssi(String sn) {
        return mAllBleDevMap.get(sn) == null;
    }

    public BleDevice getBleDevice(String sn) {
        return mAllBleDevMap.get(sn);
    }

    public HashMap<String, BleDevice> getBleDevMap() {
        return mBleDevMap;
    }

    public void registerLisenter(BleCallBack bleCallBack) {
        mLisenter.add(bleCallBack);
    }

    public void unRegisterLisenter(BleCallBack bleCallBack) {
        mLisenter.remove(bleCallBack);
    }

    /**
     * 在io线程打开蓝牙
     */
    public void enableBle() {
        // enableBluetooth runs on the io scheduler. The emitter never emits, so both subscriber
        // callbacks stay empty.
        Observable.create(emitter -> BleManager.getInstance().enableBluetooth())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                }, throwable -> {

                });
    }

    public interface BleCallBack {
        void onScanning(String sn, int rssi);

        void onScanFinished(Set<String> scanResultList);
    }

}
