/*
 * Callbacks that a WifiP2pConnection makes to its owner: results of manager requests, found peers
 * as JSON strings, connection addresses, Wi-Fi Direct enabled state, initialization and loss of
 * the channel.
 */
package com.syvovio.reveries;

public interface WifiP2pListener {
    void addServiceRequestSuccess();
    void addServiceRequestFailure(int reason);
    void removeServiceRequestSuccess();
    void removeServiceRequestFailure(int reason);
    void discoverServicesSuccess();
    void discoverServicesFailure(int reason);
    void connectSuccess();
    void connectFailure(int reason);
    void disconnectSuccess();
    void disconnectFailure(int reason);
    void connectionAvailable(String address, String ipAddress);
    void disconnected(String address);
    void peerChanged(String reason);
    void onFoundPeers(String deviceList);
    void stateChanged(boolean available);
    void onInitialized();
    void channelDisconnected();
}
