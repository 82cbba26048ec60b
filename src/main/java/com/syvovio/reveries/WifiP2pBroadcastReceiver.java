/*
 * Passes three Wi-Fi P2P broadcasts to the WifiP2pStateMonitor singleton: whether P2P is enabled,
 * the new peer list, and connection info with the network state. Broadcasts with a null, empty or
 * unknown action are ignored. A change is dropped without notice when its extras are missing, and
 * a connection update needs both NetworkInfo and WifiP2pInfo.
 */
package com.syvovio.reveries;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

/*
 * A BroadcastReceiver that notifies of important wifi p2p events.
 */
public class WifiP2pBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final WifiP2pStateMonitor monitor = WifiP2pStateMonitor.getInstance();
        if (action == null || action.isEmpty()) {
            return;
        }

        NetworkInfo networkInfo;
        WifiP2pInfo p2pInfo;
        WifiP2pDeviceList peers;
        switch (action) {
            case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:// 监测当前p2p功能是否打开
                // A missing extra gives -1, which is reported as disabled, the same as any state
                // other than WIFI_P2P_STATE_ENABLED.
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                monitor.stateChanged(state == WifiP2pManager.WIFI_P2P_STATE_ENABLED);
                break;
            case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:// 监测连接到的其他Peer列表是否发生了改变
                peers = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                if (peers != null)
                    monitor.peerChanged(peers);
                break;
            case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:// 监测当前Peer的状态是否发生了改变
                networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // Both parcelables must be present, or the connection change is not reported at
                // all.
                if (networkInfo != null) {
                    p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                    if (p2pInfo != null) {
                        monitor.connectionChanged(p2pInfo, networkInfo.getState());
                    }
                }
                break;
        }
    }
}
