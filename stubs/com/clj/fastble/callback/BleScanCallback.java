/* Stand-in for FastBle (com.clj.fastble): only the members this app calls, working on Android's Bluetooth API. */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/** Scan events, delivered on the main thread. */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    /** Called for every advertisement received while scanning. */
    public abstract void onScanning(BleDevice bleDevice);

    /** Called when the scan times out or is cancelled, with one entry per device (latest advertisement). */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
