/* Stand-in for the phone's Wi-Fi as Android reports it to the bind code (Robolectric's ShadowWifiManager): the phone
   is on the home router HOME_SSID (netId HOME_NET_ID, WPA2), whose DHCP gave it 127.0.0.1, so the LAN broadcast
   address the app computes (<subnet>.255) is 127.0.0.255, on loopback, where standin.lan.LanDevice listens.
   Device hotspots can be added to the scan list; join() makes a network the connected one, as the system does
   when the app enables it. */
package standin.lan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class WifiHost {
    public static final String HOME_SSID = "HomeWifi";
    public static final String HOME_PASSWORD = "home1234";
    /**
     * The netId that getConnectionInfo reports while on the home router; connectEnabled compares
     * the last enabled netId against the current one to tell whether anything changed.
     */
    public static final int HOME_NET_ID = 3;

    /** Puts the phone on the home router, with the router and the given hotspots in the scan list. */
    public static WifiManager onHomeWifi(Context context, String... hotspots) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scan = new ArrayList<>();
        // The home router is always first in the scan list; every hotspot added after it shares
        // one BSSID and channel 2412, so only the SSID tells them apart.
        scan.add(ShadowScanResult.newInstance(HOME_SSID, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", 2437, -50));
        for (String hotspot : hotspots) {
            scan.add(ShadowScanResult.newInstance(hotspot, "02:00:00:00:01:01", "[WPA2-PSK-CCMP][ESS]", 2412, -40));
        }
        shadowOf(wifi).setScanResults(scan);
        // Connecting comes last, so getConnectionInfo already reports HOME_SSID with netId 3 when
        // the caller gets the manager back.
        join(wifi, HOME_SSID, HOME_NET_ID);
        return wifi;
    }

    /** The phone is now connected to ssid (loopback address). */
    public static void join(WifiManager wifi, String ssid, int netId) {
        // A fresh WifiInfo is built on every join, so nothing of the previous network carries
        // over. Its supplicant state is COMPLETED and its address is 127.0.0.1.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(netId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        try {
            // A literal IP address is parsed without a DNS lookup, so this exception cannot occur
            // in practice; it is rethrown unchecked only to satisfy the compiler.
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** What the system does once the app enabled a network: connects to it (one it did not add is the home
        network). Returns the network the app added, or null. */
    public static WifiConfiguration connectEnabled(WifiManager wifi) {
        // Robolectric records the netId and the disableOthers flag of the last enableNetwork call
        // here, or null when none was made.
        Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
        // Nothing changes when no network was enabled or when the enabled one is already
        // connected, so calling this twice in a row joins only once. The netId is unboxed for the
        // comparison.
        if (last == null || last.first == wifi.getConnectionInfo().getNetworkId()) {
            return null;
        }
        // A netId the app did not add has no configuration and is joined as the home SSID. For
        // example, an enabled netId 7 with SSID "\"Cam\"" joins Cam as netId 7.
        WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(last.first);
        join(wifi, config == null ? HOME_SSID : config.SSID.replace("\"", ""), last.first);
        return config;
    }
}
