/*
 * Process-wide hub that forwards Wi-Fi Direct events to listeners in registration order.
 * getInstance creates the single instance lazily. Each event method loops over the listener list
 * unless pause has set the paused flag, in which case the event is dropped rather than queued;
 * resume lets later events through again.
 */
package com.syvovio.reveries;

import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;

import java.util.ArrayList;
import java.util.List;

public class WifiP2pStateMonitor {

    private static WifiP2pStateMonitor instance;
    private final List<WifiP2pStateListener> listeners = new ArrayList<>();
    private boolean paused = false;

    private WifiP2pStateMonitor() {}

    public static WifiP2pStateMonitor getInstance() {
        if (instance == null) {
            synchronized (WifiP2pStateMonitor.class) {
                if (instance == null) {
                    instance = new WifiP2pStateMonitor();
                }
            }
        }
        return instance;
    }

    public void addListener(WifiP2pStateListener listener) {
        // Duplicates are kept, so adding the same listener twice delivers each event to it twice.
        listeners.add(listener);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void stateChanged(boolean enabled) {
        // Events that arrive while paused are lost; resume does not replay them.
        if (paused) return;
        for (WifiP2pStateListener listener : listeners) {
            listener.stateChanged(enabled);
        }
    }

    public void peerChanged(WifiP2pDeviceList peers) {
        if (paused) return;
        for (WifiP2pStateListener listener : listeners) {
            listener.peerChanged(peers);
        }
    }

    public void connectionChanged(WifiP2pInfo wifiP2pInfo, NetworkInfo.State networkState) {
        if (paused) return;
        for (WifiP2pStateListener listener : listeners) {
            listener.connectionChanged(wifiP2pInfo, networkState);
        }
    }
}
