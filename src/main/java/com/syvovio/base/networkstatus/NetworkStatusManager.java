/*
 * Tracks whether the device is offline, on mobile data or on another network, and tells listeners
 * on the main thread when that changes. init reads the active network once, then follows the
 * default network through mNetworkCallback. Each report goes through toStatus to onStatusChanged,
 * which drops repeats, stores the new status and notifies a snapshot of the listeners.
 */
package com.syvovio.base.networkstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态管理：init 时读取当前网络并监听默认网络的变化，状态改变时在主线程通知监听者
 */
public class NetworkStatusManager {
    private static volatile NetworkStatusManager sInstance;

    /**
     * Status checks and writes that come from callbacks, and all listener calls, run on this
     * handler, so they never interleave with each other.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<OnNetworkStatusListener> mListeners = new ArrayList<>();
    private ConnectivityManager mConnectivityManager;
    /**
     * Assumed connected until init reads the real state, so nothing is refused as offline before
     * then.
     */
    private volatile NetworkStatus mNetworkStatus = NetworkStatus.WIFI;

    private NetworkStatusManager() {
    }

    public static NetworkStatusManager getInstance() {
        if (sInstance == null) {
            synchronized (NetworkStatusManager.class) {
                if (sInstance == null) {
                    sInstance = new NetworkStatusManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = mConnectivityManager.getActiveNetwork();
        // No active network gives null capabilities, which toStatus maps to OFF.
        mNetworkStatus = toStatus(network == null ? null : mConnectivityManager.getNetworkCapabilities(network));
        // The callback is registered after the first read; if its first report matches that read,
        // onStatusChanged drops it as a repeat.
        mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
    }

    public NetworkStatus getNetworkStatus() {
        return mNetworkStatus;
    }

    public void registerNetworkStatusChangeLisener(OnNetworkStatusListener listener) {
        // Registration may come from any thread while the main thread copies the list, so every
        // access takes this lock.
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unregisterNetworkStatusChangeLisner(OnNetworkStatusListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * The callback follows the default network: a switch between Wi-Fi and mobile data arrives as
     * onCapabilitiesChanged of the new network, and onLost only when no network is left.
     */
    private final ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            onStatusChanged(toStatus(networkCapabilities));
        }

        @Override
        public void onLost(Network network) {
            onStatusChanged(NetworkStatus.OFF);
        }
    };

    /**
     * Cellular wins; any other transport, Ethernet included, counts as WIFI, and null counts as
     * OFF.
     */
    private static NetworkStatus toStatus(NetworkCapabilities capabilities) {
        if (capabilities == null) {
            return NetworkStatus.OFF;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkStatus.MOBILE;
        }
        return NetworkStatus.WIFI;
    }

    private void onStatusChanged(NetworkStatus status) {
        // Callbacks arrive off the main thread, and posting moves the check and the write onto it.
        // Two capability updates for the same Wi-Fi both map to WIFI, so the second one notifies
        // nobody.
        mMainHandler.post(() -> {
            if (status == mNetworkStatus) {
                return;
            }
            mNetworkStatus = status;
            List<OnNetworkStatusListener> listeners;
            synchronized (mListeners) {
                // Listeners run on a snapshot taken under the lock, so one may unregister inside
                // its callback, and the lock is not held while listener code runs.
                listeners = new ArrayList<>(mListeners);
            }
            for (OnNetworkStatusListener listener : listeners) {
                listener.onNetworkStatusChange(status);
            }
        });
    }
}
