package com.syvovio.base.networkstatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusManagerTest {

    private static NetworkCapabilities caps(int transport) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        return caps;
    }

    @Test
    public void changesReachTheListenerUntilItUnregisters() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager scm = shadowOf(cm);
        Network wifi = ShadowNetwork.newInstance(7);
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        scm.addNetwork(wifi, wifiInfo);
        scm.setActiveNetworkInfo(wifiInfo);
        scm.setNetworkCapabilities(cm.getActiveNetwork(), caps(NetworkCapabilities.TRANSPORT_WIFI));

        NetworkStatusManager manager = NetworkStatusManager.getInstance();
        manager.init(app);
        assertEquals(NetworkStatus.WIFI, manager.getNetworkStatus());

        List<NetworkStatus> told = new ArrayList<>();
        OnNetworkStatusListener listener = told::add;
        manager.registerNetworkStatusChangeLisener(listener);

        for (ConnectivityManager.NetworkCallback cb : scm.getNetworkCallbacks()) {
            cb.onLost(wifi);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NetworkStatus.OFF, manager.getNetworkStatus());

        Network mobile = ShadowNetwork.newInstance(8);
        for (ConnectivityManager.NetworkCallback cb : scm.getNetworkCallbacks()) {
            cb.onCapabilitiesChanged(mobile, caps(NetworkCapabilities.TRANSPORT_CELLULAR));
        }
        shadowOf(Looper.getMainLooper()).idle();

        manager.unregisterNetworkStatusChangeLisner(listener);
        for (ConnectivityManager.NetworkCallback cb : scm.getNetworkCallbacks()) {
            cb.onCapabilitiesChanged(wifi, caps(NetworkCapabilities.TRANSPORT_WIFI));
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(NetworkStatus.WIFI, manager.getNetworkStatus());
        assertEquals("[OFF, MOBILE]", told.toString());
    }
}
