/*
 * Wraps WifiManager for device pairing. connect adds a WPA-PSK network for the device hotspot and
 * polls on a new thread until that SSID is current. disableWifiNetwork removes the added network,
 * and retrieveNetState re-enables a saved one. addNetId remembers the added network between these
 * calls. The other methods read the current SSID, scan results, wifi state and IPv4 address.
 */
package com.ralrazo.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.hm.logutil.HmLogUtil;

import java.util.List;

/**
 * wifi连接工具：扫描、连接设备热点、回到原来的网络
 */
public class WifiConnect {
    private static final String TAG = "WifiConnect";

    private final WifiManager wifiManager;
    //wifi开关是否打开
    public boolean isWifiOpen;
    //连接设备热点时新加的网络
    private int addNetId = -1;

    public enum WifiCipherType {
        WIFICIPHER_WPA
    }

    public interface ConnectCallBack {
        //0 连接成功，其他 连接失败
        void onConnect(int status);
    }

    public WifiConnect(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        isWifiOpen = wifiManager.isWifiEnabled();
    }

    /**
     * 当前连接的wifi名称，去掉系统加的引号
     */
    public String getCurrentSSID() {
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // Strips one pair of quotes only when both ends have one; an unquoted value such as
        // "<unknown ssid>" passes through unchanged.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * 当前wifi是否加密，从扫描列表里找，找不到按加密处理
     */
    public boolean hasPassWord() {
        String ssid = getCurrentSSID();
        List<ScanResult> list = wifiManager.getScanResults();
        if (list != null) {
            for (ScanResult one : list) {
                // Compares against the unquoted name, since ScanResult.SSID carries no quotes; the
                // first match decides.
                if (ssid.equals(one.SSID)) {
                    // For example, capabilities "[WPA2-PSK-CCMP][ESS]" contain "WPA" and count as
                    // secured, while "[ESS]" alone counts as open.
                    return one.capabilities.contains("WPA") || one.capabilities.contains("WEP");
                }
            }
        }
        // A missing or empty scan list, or an SSID not in it, counts as secured.
        return true;
    }

    /**
     * 刷新wifi开关状态，返回当前网络的netId
     */
    public int checkNetStatus() {
        isWifiOpen = wifiManager.isWifiEnabled();
        // WifiInfo reports -1 when there is no current network.
        return wifiManager.getConnectionInfo().getNetworkId();
    }

    public void startScan() {
        wifiManager.startScan();
    }

    /**
     * 扫描到的wifi列表
     */
    public List<ScanResult> getConfig() {
        return wifiManager.getScanResults();
    }

    /**
     * 连接指定的wifi(设备热点)，在子线程里等待连上，20s内连上回调0，否则回调-1
     */
    public void connect(final String ssid, final String pwd, final WifiCipherType type, final ConnectCallBack callBack) {
        new Thread(() -> {
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration expects the SSID and passphrase wrapped in double quotes.
            config.SSID = "\"" + ssid + "\"";
            config.preSharedKey = "\"" + pwd + "\"";
            // Always configured as WPA-PSK; type appears only in the log.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            addNetId = wifiManager.addNetwork(config);
            // Passing true disables the other networks. If enabling fails, including when
            // addNetwork returned -1, the wait is skipped and -1 is reported at once.
            boolean enable = wifiManager.enableNetwork(addNetId, true);
            HmLogUtil.d(TAG, "connect " + ssid + " " + type + " netId=" + addNetId + " enable=" + enable);
            try {
                // 40 checks 500 ms apart give the 20 s limit; for example, a connection seen on
                // the third check is reported after about 1 s.
                for (int i = 0; enable && i < 40; i++) {
                    if (ssid.equals(getCurrentSSID())) {
                        // callBack runs on this background thread, not on the main thread.
                        callBack.onConnect(0);
                        return;
                    }
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait and is reported as failure with -1.
                e.printStackTrace();
            }
            callBack.onConnect(-1);
        }).start();
    }

    /**
     * 回到配网前连接的网络
     */
    public void retrieveNetState(int netId, String ssid) {
        HmLogUtil.d(TAG, "retrieveNetState " + netId + ", " + ssid);
        // The returned boolean is not checked, and ssid is used only in the log.
        wifiManager.enableNetwork(netId, true);
    }

    /**
     * 断开并删除连接设备热点时加的网络，系统会回到原来的网络
     */
    public void disableWifiNetwork() {
        if (addNetId != -1) {
            wifiManager.disableNetwork(addNetId);
            wifiManager.removeNetwork(addNetId);
            // Reset so that a second call does nothing.
            addNetId = -1;
        }
    }

    /**
     * 手机在wifi里的IP
     */
    public String getLocalIP() {
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // getIpAddress holds the address with its first octet in the low byte, so 0x0101A8C0 gives
        // 192.168.1.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }
}
