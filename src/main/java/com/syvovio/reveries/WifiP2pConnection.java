/*
 * Wraps the Android Wi-Fi Direct manager for one channel and reports every outcome to an optional
 * WifiP2pListener. On construction it registers with the shared WifiP2pStateMonitor, opens a
 * channel whose callbacks run on the main looper, and checks for an existing group; if there is
 * one, it tears the group down before reporting onInitialized. discover() registers DNS-SD TXT
 * listeners, adds a service request and starts service discovery; matching TXT records are
 * decrypted, parsed as JSON and passed on through onFoundPeers. connect() and connectionChanged()
 * share reqconnectAddress, connectedAddress and connectedIpAddress to track one pending or live
 * connection, and disconnect() cancels negotiation and then removes the group.
 */
package com.syvovio.reveries;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.Map;

import org.json.JSONObject;

public class WifiP2pConnection implements WifiP2pStateListener {
    private static String TAG = WifiP2pConnection.class.getSimpleName();

    /**
     * Set true when discover starts and again when discoverServices succeeds; cleared when adding
     * the request or discovery fails, or when the service request is removed successfully.
     * discover and removeGroup check it so that a running discovery is stopped first.
     */
    private boolean discovering = false;
    /**
     * Full DNS-SD domain that a TXT record must match exactly before its entries are read.
     */
    private static String CH_P2P_DEVICE = "chiq._chiq._tcp.local.";
    private Context context;
    private WifiP2pListener listener;
    private WifiP2pManager wifimanager;
    private WifiP2pManager.Channel wifichannel;
    private WifiP2pDnsSdServiceRequest wifiP2pDnsSdServiceRequest;
    /**
     * Device address of the single connect in flight; while it is non-null, further connect calls
     * are rejected.
     */
    private String reqconnectAddress = null;
    /**
     * Copied from reqconnectAddress when a CONNECTED event arrives, reported on DISCONNECTED and
     * then cleared.
     */
    private String connectedAddress = null;
    private String connectedIpAddress = null;
    private boolean peerChanged = false;
    /**
     * Written under lock by the requestPeers callback.
     */
    private WifiP2pDeviceList deviceList = null;
    private final Object lock = new Object();
    /**
     * removeGroup reports onInitialized only while this is false, so a later user disconnect does
     * not repeat the startup signal.
     */
    private boolean initialized = false;

    public WifiP2pConnection(Context context,WifiP2pListener listener) {
        this.context = context;
        this.listener = listener;
        // Registration routes monitor events into stateChanged, peerChanged and connectionChanged
        // below.
        WifiP2pStateMonitor.getInstance().addListener(this);
        {
            wifimanager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
            // Passing the main looper means the manager's callbacks for this channel, including
            // the ones below, run on the main thread.
            wifichannel = wifimanager.initialize(context, Looper.getMainLooper(), new WifiP2pManager.ChannelListener() {
                @Override
                public void onChannelDisconnected() {
                    if(listener != null) {
                        listener.channelDisconnected();
                    }
                }
            });
            // Runs last because it needs both wifimanager and wifichannel set.
            initState();
        }
    }

    /**
     * After this, callback results are dropped, but state fields such as reqconnectAddress still
     * update.
     */
    public void removeListener() {
        listener = null;
    }

    private void initState() {
        // Example: if a group already exists at startup, the chain is disconnect, then
        // cancelConnect, then removeGroup, and removeGroup's callback reports onInitialized; with
        // no group, it is reported here directly.
        wifimanager.requestConnectionInfo(wifichannel, new WifiP2pManager.ConnectionInfoListener() {
            @Override
            public void onConnectionInfoAvailable(WifiP2pInfo info) {
                Log.d(TAG, "onConnectionInfoAvailable: " + info);
                if(info.groupFormed) {
                    disconnect();
                } else {
                    initialized = true;
                    if(listener != null) {
                        listener.onInitialized();
                    }
                }
            }
        });
    }

    private void removeGroup() {
        // Stopping discovery first withdraws the service request before the group is removed.
        if(discovering) {
            stopDiscover();
        }
        wifimanager.removeGroup(wifichannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                // Success and failure both finish startup, so a failed removal does not block
                // onInitialized.
                if(listener != null && !initialized) {
                    listener.onInitialized();
                    initialized = true;
                }
                // Only a successful removal clears the pending address, which lets connect() run
                // again.
                reqconnectAddress = null;
            }

            @Override
            public void onFailure(int reason) {
                if(listener != null && !initialized) {
                    listener.onInitialized();
                    initialized = true;
                }
            }
        });
    }

    public void discover() {
        // A second call withdraws the earlier service request first; the removal is asynchronous,
        // and the flag is set again right away.
        if(discovering) {
            stopDiscover();
        }
        discovering = true;
        // The service-response callback is empty; only TXT records are acted on.
        wifimanager.setDnsSdResponseListeners(wifichannel, new WifiP2pManager.DnsSdServiceResponseListener() {
            @Override
            public void onDnsSdServiceAvailable(String instanceName, String registrationType, WifiP2pDevice srcDevice) {
            }
        }, new WifiP2pManager.DnsSdTxtRecordListener() {
            @Override
            public void onDnsSdTxtRecordAvailable(String fullDomain, Map<String, String> txtRecord,  WifiP2pDevice device) {
                Log.d(TAG, "onDnsSdTxtRecordAvailable: "+fullDomain+"  "+device.deviceName);
                if(CH_P2P_DEVICE.equals(fullDomain)) {
                    // If the record has no "tvInfo" entry, infoStr stays null and nothing is
                    // reported.
                    String infoStr = txtRecord.get("tvInfo");
                    if(infoStr != null) {
                        try {
                            // first 16 bytes are the IV, the rest is the cipher text
                            byte[] data = infoStr.getBytes();
                            // A value of 16 bytes or fewer holds no cipher text, so the record is
                            // dropped.
                            if(data.length <= 16) {
                                return;
                            }
                            String iv = new String(data, 0, 16);
                            String cipherText = new String(data, 16, data.length - 16);
                            // The result replaces infoStr; any exception from the split or
                            // decryption logs and drops the record.
                            infoStr = Encrypts.aesCbcDecryptNative(cipherText, null, iv);
                        } catch (Exception e) {
                            Log.e(TAG, "decrypt: "+e.getMessage());
                            return;
                        }
                    }
                    // If decryption returns null, nothing is reported.
                    if(infoStr != null) {
                        try {
                            JSONObject tvInfo = new JSONObject(infoStr);
                            // Adds the peer's device name under "mDevName", so the listener gets
                            // one JSON string per record; unparseable text is only printed.
                            tvInfo.put("mDevName", device.deviceName);
                            if(listener != null) {
                                listener.onFoundPeers(tvInfo.toString());;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // newInstance() with no arguments requests all DNS-SD services.
        wifiP2pDnsSdServiceRequest = WifiP2pDnsSdServiceRequest.newInstance();
        wifimanager.addServiceRequest(wifichannel, wifiP2pDnsSdServiceRequest, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                if(listener != null) {
                    listener.addServiceRequestSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                discovering = false;
                if(listener != null) {
                    listener.addServiceRequestFailure(errorCode);
                }
            }
        });
        // When the permission is missing, context must be an Activity for this cast to succeed;
        // the request is asynchronous, and discovery below starts without waiting for the user's
        // answer.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},1);
        }
        // Once discovery is running, matching TXT records arrive through the listeners set above.
        wifimanager.discoverServices(wifichannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                discovering = true;
                if(listener != null) {
                    listener.discoverServicesSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                discovering = false;
                if(listener != null) {
                    listener.discoverServicesFailure(errorCode);
                }
            }
        });
    }

    public void stopDiscover() {
        // Does nothing before the first discover, since the request is still null; only a
        // successful removal clears discovering.
        if(wifiP2pDnsSdServiceRequest != null) {
            wifimanager.removeServiceRequest(wifichannel, wifiP2pDnsSdServiceRequest, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    discovering = false;
                    if(listener != null) {
                        listener.removeServiceRequestSuccess();
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    if(listener != null) {
                        listener.removeServiceRequestFailure(errorCode);
                    }
                }
            });
        }
    }

    public void stateChanged(boolean enabled) {
        if(listener != null) {
            listener.stateChanged(enabled);
        }
    }

    public void connect(final String deviceAddress) {
        Log.d(TAG, "_connect: "+deviceAddress);
        // Only one connect may be pending; reqconnectAddress is cleared by a failed connect call,
        // a CONNECTED or DISCONNECTED event or a successful removeGroup.
        if (wifichannel != null && reqconnectAddress == null) {
            reqconnectAddress = deviceAddress;
            WifiP2pConfig config = new WifiP2pConfig();
            config.deviceAddress = deviceAddress;
            // Push-button WPS setup is used for the group negotiation.
            config.wps.setup = WpsInfo.PBC;
            wifimanager.connect(wifichannel, config, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    // Success means only that the request was accepted; the connection is
                    // confirmed later by a CONNECTED event in connectionChanged.
                    if(listener != null) {
                        listener.connectSuccess();
                    }
                }

                @Override
                public void onFailure(int reason) {
                    reqconnectAddress = null;
                    if(listener != null) {
                        listener.connectFailure(reason);
                    }
                }
            });
        } else {
            if(listener != null) {
                // Reason 0 is reported when a connect is already pending or there is no channel.
                // Example: connect("A") followed by connect("B") before A resolves gives B
                // connectFailure(0).
                listener.connectFailure(0);
            }
        }
    }

    public void disconnect() {
        // Cancelling first drops any pending negotiation before the group itself is removed.
        wifimanager.cancelConnect(wifichannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                if(listener != null) {
                    listener.disconnectSuccess();
                }
                // Removing the group runs whether cancelConnect succeeds or fails, since a formed
                // group has no pending negotiation to cancel.
                removeGroup();
            }

            @Override
            public void onFailure(int reason) {
                if(listener != null) {
                    listener.disconnectFailure(reason);
                }
                removeGroup();
            }
        });
    }

    public void peerChanged(WifiP2pDeviceList peers) {
        // A fresh list is requested from the manager and stored when its callback runs; the flag
        // below is set immediately, before that list arrives.
        wifimanager.requestPeers(wifichannel, new WifiP2pManager.PeerListListener() {
            @Override
            public void onPeersAvailable(WifiP2pDeviceList peers) {
                synchronized (lock) {
                    deviceList = peers;
                }
            }
        });
        peerChanged = true;
    }

    public void connectionChanged(WifiP2pInfo info, NetworkInfo.State networkState) {
        if(networkState == NetworkInfo.State.CONNECTED) {
            // CONNECTED is acted on only when this object started the connect; connections it did
            // not request are ignored.
            if(reqconnectAddress != null) {
                connectedAddress = reqconnectAddress;
                reqconnectAddress = null;
                Log.d("wifiP2p", "connectedAddress: "+info);
                if(info != null && info.groupOwnerAddress != null) {
                    // The group owner's IP is stored now, but the listener is told only after a
                    // second connection-info query confirms that a group is formed. If info or its
                    // owner address is null, connectedAddress is still set, but
                    // connectionAvailable never fires.
                    connectedIpAddress =info.groupOwnerAddress.getHostAddress();
                    wifimanager.requestConnectionInfo(wifichannel, new WifiP2pManager.ConnectionInfoListener() {
                        @Override
                        public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
                            Log.d("wifiP2p", "onConnectionInfoAvailable: "+wifiP2pInfo);
                            if (wifiP2pInfo != null && wifiP2pInfo.groupFormed && listener != null) {
                                listener.connectionAvailable(connectedAddress, connectedIpAddress);
                            }
                        }
                    });
                }
            }
        } else if (networkState == NetworkInfo.State.DISCONNECTED) {
            // DISCONNECTED with no known connection is ignored; with no listener set, the fields
            // are left as they are.
            if(connectedAddress != null && listener != null) {
                listener.disconnected(connectedAddress);
                connectedAddress = null;
                connectedIpAddress= null;
                reqconnectAddress = null;
            }
        }
    }

    public void resume() {
        // The monitor is shared, so pause and resume affect every registered connection, not just
        // this one.
        WifiP2pStateMonitor.getInstance().resume();
    }

    public void pause() {
        WifiP2pStateMonitor.getInstance().pause();
    }
}
