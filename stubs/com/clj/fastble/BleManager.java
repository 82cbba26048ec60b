/* Stand-in for FastBle (com.clj.fastble): only the members this app calls, working on Android's Bluetooth API. */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.bluetooth.BleBluetooth;
import com.clj.fastble.bluetooth.MultipleBluetoothController;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point: scanning through BluetoothLeScanner, and GATT connections (one BleBluetooth per MAC).
 * App callbacks run on the main thread; the app calls in from the main thread.
 */
public class BleManager {
    private static final long SCAN_TIMEOUT_MS = 10_000;
    private static BleManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final MultipleBluetoothController controller = new MultipleBluetoothController();
    private final Map<String, BleDevice> scanResults = new LinkedHashMap<>();
    private final Runnable scanTimeout = this::cancelScan;
    private Context context;
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BleScanCallback scanCallback;
    /** the onScanFinished of the scan cancelled last, still to be posted */
    private Runnable finishReport;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /** Optional: the context handed to connectGatt and used by isSupportBle. The app does not call it today. */
    public void init(Application application) {
        context = application;
    }

    public boolean isSupportBle() {
        // Without init this falls back to whether a Bluetooth adapter exists, while FastBle reads
        // the feature from the context given to init and needs init first.
        if (context != null) {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    /**
     * Scans for SCAN_TIMEOUT_MS, then reports onScanFinished; a second scan while one runs is refused. A scan started
     * right after cancelScan, before its report ran, restarts the search: the cancelled scan reports nothing.
     */
    public void scan(BleScanCallback callback) {
        BluetoothLeScanner scanner = leScanner();
        if (scanState == BleScanState.STATE_SCANNING || scanner == null) {
            callback.onScanStarted(false);
            return;
        }
        if (finishReport != null) {
            main.removeCallbacks(finishReport);
            finishReport = null;
        }
        scanCallback = callback;
        scanResults.clear();
        scanState = BleScanState.STATE_SCANNING;
        scanner.startScan(leScanCallback);
        callback.onScanStarted(true);
        main.postDelayed(scanTimeout, SCAN_TIMEOUT_MS);
    }

    /** Stops a running scan; onScanFinished with what it found follows on the main thread. */
    public void cancelScan() {
        if (scanState != BleScanState.STATE_SCANNING) return;
        main.removeCallbacks(scanTimeout);
        scanState = BleScanState.STATE_IDLE;
        BluetoothLeScanner scanner = leScanner();
        if (scanner != null) {
            scanner.stopScan(leScanCallback);
        }
        BleScanCallback callback = scanCallback;
        scanCallback = null;
        List<BleDevice> found = new ArrayList<>(scanResults.values());
        finishReport = () -> {
            finishReport = null;
            callback.onScanFinished(found);
        };
        main.post(finishReport);
    }

    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        if (!isBlueEnable()) {
            callback.onConnectFail(bleDevice, new BleException("Bluetooth is off"));
            return;
        }
        BleBluetooth old = controller.getBleBluetooth(bleDevice.getMac());
        if (old != null) {
            old.close();
        }
        new BleBluetooth(bleDevice, controller).connect(context, callback);
    }

    public void connect(String mac, BleGattCallback callback) {
        connect(new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), 0, null), callback);
    }

    public boolean isConnected(BleDevice bleDevice) {
        return connected(bleDevice) != null;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = getBleBluetooth(bleDevice);
        return bleBluetooth == null ? null : bleBluetooth.getBluetoothGatt();
    }

    public BleBluetooth getBleBluetooth(BleDevice bleDevice) {
        return bleDevice == null ? null : controller.getBleBluetooth(bleDevice.getMac());
    }

    public MultipleBluetoothController getMultipleBluetoothController() {
        return controller;
    }

    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        // Any mtu is passed on unchecked, unlike FastBle, which calls onSetMTUFailure without
        // asking the device when the value is above 512 or below 23.
        BleBluetooth bleBluetooth = connected(bleDevice);
        if (bleBluetooth == null) {
            callback.onSetMTUFailure(notConnected());
        } else {
            bleBluetooth.setMtu(mtu, callback);
        }
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        BleBluetooth bleBluetooth = connected(bleDevice);
        if (bleBluetooth == null) {
            callback.onNotifyFailure(notConnected());
        } else {
            bleBluetooth.notify(serviceUuid, notifyUuid, callback);
        }
    }

    public void indicate(BleDevice bleDevice, String serviceUuid, String indicateUuid, BleIndicateCallback callback) {
        BleBluetooth bleBluetooth = connected(bleDevice);
        if (bleBluetooth == null) {
            callback.onIndicateFailure(notConnected());
        } else {
            bleBluetooth.indicate(serviceUuid, indicateUuid, callback);
        }
    }

    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        BleBluetooth bleBluetooth = connected(bleDevice);
        if (bleBluetooth == null) {
            callback.onWriteFailure(notConnected());
        } else {
            // The whole array goes out in one characteristic write, while FastBle's write by
            // default splits data longer than 20 bytes into packets sent one after another.
            bleBluetooth.write(serviceUuid, writeUuid, data, callback);
        }
    }

    public void removeNotifyCallback(BleDevice bleDevice, String notifyUuid) {
        BleBluetooth bleBluetooth = getBleBluetooth(bleDevice);
        if (bleBluetooth != null) {
            bleBluetooth.removeNotifyCallback(notifyUuid);
        }
    }

    public void removeIndicateCallback(BleDevice bleDevice, String indicateUuid) {
        BleBluetooth bleBluetooth = getBleBluetooth(bleDevice);
        if (bleBluetooth != null) {
            bleBluetooth.removeIndicateCallback(indicateUuid);
        }
    }

    public void disconnect(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = getBleBluetooth(bleDevice);
        if (bleBluetooth != null) {
            bleBluetooth.disconnect();
        }
    }

    public void disconnectAllDevice() {
        controller.disconnectAllDevice();
    }

    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    private BleBluetooth connected(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = getBleBluetooth(bleDevice);
        return bleBluetooth != null && bleBluetooth.isConnected() ? bleBluetooth : null;
    }

    private static BleException notConnected() {
        return new BleException("device is not connected");
    }

    /** Null while Bluetooth is off. */
    private static BluetoothLeScanner leScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            BleDevice bleDevice = new BleDevice(result.getDevice(), result.getRssi(), record);
            main.post(() -> {
                if (scanState != BleScanState.STATE_SCANNING) return;
                scanResults.put(bleDevice.getMac(), bleDevice);
                scanCallback.onScanning(bleDevice);
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            main.post(BleManager.this::cancelScan);
        }
    };
}
