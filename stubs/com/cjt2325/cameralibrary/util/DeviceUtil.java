/* Stand-in for CameraView's DeviceUtil (com.cjt2325.cameralibrary.util): only the member this app
   calls. Reads the Wi-Fi MAC address from the host's WifiManager, else from the wlan0 interface. */
package com.cjt2325.cameralibrary.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.net.SocketException;

public class DeviceUtil {

    /** Android 6+ hides the MAC from WifiInfo and reports this value instead. */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /** Returns the MAC as "aa:bb:cc:dd:ee:ff", or "" when none can be read. */
    public static String getPhoneMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        if (mac != null && !mac.isEmpty() && !HIDDEN_MAC.equals(mac)) {
            return mac;
        }
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null || address.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            return "";
        }
    }
}
