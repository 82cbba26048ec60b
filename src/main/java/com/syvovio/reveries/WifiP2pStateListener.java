/*
 * Events that the shared WifiP2pStateMonitor fans out to each registered listener: enabled state,
 * peer list and connection changes.
 */
package com.syvovio.reveries;

import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;

public interface WifiP2pStateListener {
    void stateChanged(boolean enabled);
    void peerChanged(WifiP2pDeviceList peers);
    void connectionChanged(WifiP2pInfo wifiP2pInfo, NetworkInfo.State networkState);
}
