/* Stand-in for FastBle (com.clj.fastble): only the members this app calls, working on Android's Bluetooth API. */
package com.clj.fastble.bluetooth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The connections BleManager holds (connecting or connected), keyed by MAC address. */
public class MultipleBluetoothController {
    private final Map<String, BleBluetooth> byMac = new HashMap<>();

    public BleBluetooth getBleBluetooth(String mac) {
        return byMac.get(mac);
    }

    void addBleBluetooth(BleBluetooth bleBluetooth) {
        byMac.put(bleBluetooth.getDevice().getMac(), bleBluetooth);
    }

    /** Forgets this connection (null is ignored); other connections are untouched. */
    public void removeBleBluetooth(BleBluetooth bleBluetooth) {
        if (bleBluetooth != null && byMac.get(bleBluetooth.getDevice().getMac()) == bleBluetooth) {
            byMac.remove(bleBluetooth.getDevice().getMac());
        }
    }

    public void disconnectAllDevice() {
        for (BleBluetooth bleBluetooth : new ArrayList<>(byMac.values())) {
            bleBluetooth.disconnect();
        }
    }
}
