/*
 * Watches the phone's location-provider, Bluetooth and Wi-Fi switches and forwards each settled
 * change to one listener as a single on/off flag. The constructor registers a broadcast receiver
 * on the given context right away, and onDestroy must be called to unregister it. The listener
 * receives only the boolean, so it cannot tell which of the three switches changed.
 */
package com.syvovio.superapp.binddevice.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.utility.PhoneDeviceUtil;

public class PhoneStatusManager {
    /**
     * Broadcast action sent when location providers are enabled or disabled.
     */
    private final String GPS_ACTION = "android.location.PROVIDERS_CHANGED";
    private Context mContext;
    private final StatusListener listener;

    public interface StatusListener {
        void gpsOrWifiOrBluSwitchStateChange(boolean isOpen);
    }

    public PhoneStatusManager(Context context, StatusListener listener) {
        mContext = context;
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(GPS_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // mReceiver is already set here, because instance field initializers run before the
        // constructor body whatever their position in the class.
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * Unregisters the receiver and drops the context; the manager cannot be used again afterwards.
     */
    public void onDestroy() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        if (mContext != null) {
            mContext = null;
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || listener == null) return;
            if (action.matches(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra reads as 0, which matches none of the notifying states.
                // Transitional states are ignored, so only final on/off states reach the listener.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        listener.gpsOrWifiOrBluSwitchStateChange(true);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        listener.gpsOrWifiOrBluSwitchStateChange(false);
                        break;
                }
            } else if (action.matches(GPS_ACTION)) {
                // This broadcast carries no on/off value, so the current location switch state is
                // read through the application context instead.
                listener.gpsOrWifiOrBluSwitchStateChange(PhoneDeviceUtil.isGpsSwitchOpen(SuperApplictacion.getApplication()));
            } else if (action.matches(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Same scheme as Bluetooth: only DISABLED and ENABLED notify, and a missing extra
                // notifies nothing.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLING:
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        listener.gpsOrWifiOrBluSwitchStateChange(false);
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        listener.gpsOrWifiOrBluSwitchStateChange(true);
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        break;
                }
            }
        }
    };
}
