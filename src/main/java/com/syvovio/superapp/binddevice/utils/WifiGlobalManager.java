/*
 * Process-wide singleton around WifiManager and ConnectivityManager, used while binding devices. A
 * scan receiver registered at construction keeps only 24-character alphanumeric SSIDs from each
 * scan, treats them as device hotspot serials, stores them with their signal levels and pushes
 * them to listeners. connectDevHot joins such a hotspot on a background thread and remembers the
 * previous network id, so connectConfiguration can drop the added network and rejoin the old one.
 * Saved router passwords are kept as a JSON list in SharedPref. Other helpers read the current
 * SSID, BSSID, IP, band and encryption.
 */
package com.syvovio.superapp.binddevice.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.hm.logutil.HmLogUtil;
import com.pelmevia.device.DeviceInfo;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.thirdbind.BindActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.ManualConnectAPActivity;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.bean.WifiPwdSaveInfo;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.router.Router;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * 全局wifi管理：wifi开关、当前连接、扫描(设备热点sn)、连接设备热点、已保存的wifi密码
 */
public class WifiGlobalManager {
    private static final String TAG = "WifiGlobalManager";
    /**
     * Created lazily by getInstance with the application context, so it never holds an activity.
     */
    private static WifiGlobalManager mInstance;
    //设备热点名称即sn，24位字母数字
    private final Pattern ssidPattern = Pattern.compile("^[a-zA-Z0-9]{24}$");
    //保存的wifi最多个数
    private static final int MAX_SAVED_WIFI = 10;

    private final Context mContext;
    private final WifiManager mWifiManager;
    private final ConnectivityManager mConnectivityManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    //最近一次扫描到的设备热点sn及信号强度
    private HashSet<String> mSnList = new HashSet<>();
    /**
     * Both collections are replaced as a whole on each scan; references handed out earlier keep
     * the old contents.
     */
    private HashMap<String, Integer> mSnSignList = new HashMap<>();
    private final HashSet<WifiChangeLisenter> mLisenters = new HashSet<>();

    private NetworkStateListener mNetworkStateListener;
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    //连接设备热点时新加的网络，及连接前的网络
    private int mAddNetId = -1;
    /**
     * Network id in use before a hotspot connect, or -1; connectConfiguration re-enables it.
     */
    private int mLastNetId = -1;
    //使用新wifi重试
    private boolean mRetryWithNewWifi;
    private Disposable mTimerScan;

    public interface WifiChangeLisenter {
        /**
         * @param isEnable wifi开关是否打开
         * @param snList   扫描到的设备热点sn
         */
        void onWifiChange(boolean isEnable, HashSet<String> snList);
    }

    public interface NetworkStateListener {
        void onNetworkChange(String wifiName);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances and register two scan
     * receivers.
     */
    public static synchronized WifiGlobalManager getInstance() {
        if (mInstance == null) {
            mInstance = new WifiGlobalManager(SuperApplictacion.getApplication());
        }
        return mInstance;
    }

    private WifiGlobalManager(Context context) {
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // mScanReceiver is declared below but is already non-null here, because field initializers
        // run before the constructor body.
        mContext.registerReceiver(mScanReceiver, filter);
    }

    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                dealScanResult();
            }
        }
    };

    /**
     * 从扫描结果中找出设备热点，通知监听
     */
    private void dealScanResult() {
        HashSet<String> snList = new HashSet<>();
        HashMap<String, Integer> snSignList = new HashMap<>();
        for (ScanResult result : getWifiList()) {
            if (!TextUtils.isEmpty(result.SSID) && ssidPattern.matcher(result.SSID).matches()) {
                snList.add(result.SSID);
                snSignList.put(result.SSID, result.level);
            }
        }
        mSnList = snList;
        mSnSignList = snSignList;
        HmLogUtil.d(TAG, "dealScanResult snList:" + snList);
        boolean enable = isEnable();
        // Iterates over a copy so a listener may register or unregister during its callback; each
        // listener also gets its own set to modify.
        for (WifiChangeLisenter l : new ArrayList<>(mLisenters)) {
            if (l != null) {
                l.onWifiChange(enable, new HashSet<>(snList));
            }
        }
    }

    public void registerWifiChangeLisenter(WifiChangeLisenter lisenter) {
        mLisenters.add(lisenter);
    }

    public void unRegisterListener(WifiChangeLisenter lisenter) {
        mLisenters.remove(lisenter);
    }

    /**
     * 监听网络变化，回调当前wifi名称(主线程)，只保留一个监听
     */
    public void registerNetworkStateListener(NetworkStateListener listener) {
        // Drops any earlier callback first, so only one system callback and one listener exist at
        // a time.
        unRegisterNetworkStateListener();
        mNetworkStateListener = listener;
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notifyNetworkChange();
            }

            @Override
            public void onLost(Network network) {
                notifyNetworkChange();
            }
        };
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        mConnectivityManager.registerNetworkCallback(request, mNetworkCallback);
    }

    private void notifyNetworkChange() {
        // Posted to the main looper; the null check runs at delivery, so a listener cleared in the
        // meantime is not called.
        mMainHandler.post(() -> {
            if (mNetworkStateListener != null) {
                mNetworkStateListener.onNetworkChange(getWifiName());
            }
        });
    }

    public void unRegisterNetworkStateListener() {
        mNetworkStateListener = null;
        if (mNetworkCallback != null) {
            try {
                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            } catch (Exception e) {
                HmLogUtil.e(TAG, "unRegisterNetworkStateListener " + e);
            }
            mNetworkCallback = null;
        }
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    /**
     * wifi开关是否打开
     */
    public boolean isEnable() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * 打开wifi，系统不允许时返回false
     */
    public boolean openWifi() {
        try {
            // Returns false when the system refuses the change; an exception is also turned into
            // false.
            return mWifiManager.setWifiEnabled(true);
        } catch (Exception e) {
            HmLogUtil.e(TAG, "openWifi " + e);
            return false;
        }
    }

    /**
     * 手机热点是否打开
     */
    public boolean isHotspotEnabled() {
        try {
            // Reads the state through reflection on the runtime WifiManager class; any lookup or
            // invocation failure reports false.
            Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(mWifiManager);
        } catch (Exception e) {
            HmLogUtil.e(TAG, "isHotspotEnabled " + e);
            return false;
        }
    }

    /**
     * 当前网络是否可用
     */
    public boolean isNetworkOnline() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    /**
     * 立即扫描，之后每10秒再扫描一次，共3次
     */
    public void startTimerScan() {
        if (mTimerScan != null) {
            // Restarting cancels the previous series, so calls do not overlap.
            mTimerScan.dispose();
        }
        // Triggers scans at 0, 10 and 20 seconds; results arrive through the scan broadcast and
        // dealScanResult, not through this subscription.
        mTimerScan = Observable.interval(0, 10, TimeUnit.SECONDS)
                .take(3)
                .subscribe(aLong -> startScan());
    }

    public List<ScanResult> getWifiList() {
        List<ScanResult> list = mWifiManager.getScanResults();
        // A null scan list becomes an empty list, so callers can iterate without checks.
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * 最近一次扫描到的设备热点sn
     */
    public HashSet<String> getSnList() {
        // Returns the live set, not a copy; removeDev changes what earlier callers see until the
        // next scan replaces it.
        return mSnList;
    }

    /**
     * 设备热点sn及信号强度(dBm)
     */
    public HashMap<String, Integer> getSnSignList() {
        return mSnSignList;
    }

    /**
     * Removes a serial until the next scan result rebuilds both collections.
     */
    public void removeDev(String sn) {
        mSnList.remove(sn);
        mSnSignList.remove(sn);
    }

    /**
     * 当前连接的wifi名称，去掉系统加的引号，未连接时返回""
     */
    public String getSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        if ("<unknown ssid>".equals(ssid)) {
            return "";
        }
        // The system reports names in quotes, e.g. "\"Home\"" becomes "Home"; the length check
        // keeps a lone quote character unchanged.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * 当前连接的wifi名称，不为null；没有定位权限或定位开关未开时读不到名称，返回提示文字
     */
    public String getWifiName() {
        // Without this permission or with location turned off, a hint text is returned in place of
        // the SSID, so callers cannot tell it from a real name by type.
        if (!Kits.Permission.hasPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return "未获得定位权限";
        }
        if (!PhoneDeviceUtil.isGpsSwitchOpen(mContext)) {
            return "未开启定位开关";
        }
        return getSSID();
    }

    /**
     * 当前连接的路由器mac(BSSID)
     */
    public String getMacAddress() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null || info.getBSSID() == null) {
            return "";
        }
        return info.getBSSID();
    }

    /**
     * 手机在wifi里的IP
     */
    public String getCurrentWiFiIp() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    public int getNetworkId() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null ? -1 : info.getNetworkId();
    }

    /**
     * 当前网络IPv4子网前缀长度，取不到时返回0
     */
    public int getSubnetPrefixLength(ConnectivityManager connectivityManager) {
        // Uses the manager passed in and the active network, which need not be Wi-Fi; it returns
        // the prefix of the first IPv4 address, e.g. 24.
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return 0;
        }
        LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
        if (linkProperties == null) {
            return 0;
        }
        for (LinkAddress address : linkProperties.getLinkAddresses()) {
            if (address.getAddress() instanceof Inet4Address) {
                return address.getPrefixLength();
            }
        }
        return 0;
    }

    /**
     * 当前连接的wifi是否5G
     */
    public boolean isWifi5G() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info != null && is5G(info.getFrequency());
    }

    /**
     * 扫描列表中该名称的wifi只有5G频段时为5G
     */
    public boolean isWifi5G(String ssid) {
        // Any non-5G entry with this name returns false at once: the same SSID at 2437 and 5180
        // MHz gives false. A name missing from the scan also gives false.
        boolean has5G = false;
        for (ScanResult result : getWifiList()) {
            if (TextUtils.equals(ssid, result.SSID)) {
                if (is5G(result.frequency)) {
                    has5G = true;
                } else {
                    return false;
                }
            }
        }
        return has5G;
    }

    // 4900~5900 MHz 视为 5G 频段
    private boolean is5G(int frequency) {
        // Both bounds are exclusive, so exactly 4900 or 5900 MHz counts as not 5G.
        return frequency > 4900 && frequency < 5900;
    }

    /**
     * 该名称2.4G wifi的mac，找不到时返回全0
     */
    public String get24gMac(String ssid) {
        // Picks the strongest non-5G BSSID; levels are negative dBm, so -40 beats -70.
        ScanResult best = null;
        for (ScanResult result : getWifiList()) {
            if (TextUtils.equals(ssid, result.SSID) && !is5G(result.frequency)
                    && (best == null || result.level > best.level)) {
                best = result;
            }
        }
        return best == null || TextUtils.isEmpty(best.BSSID) ? "00:00:00:00:00:00" : best.BSSID;
    }

    public boolean isEncryption(ScanResult result) {
        String cap = result.capabilities == null ? "" : result.capabilities;
        // Plain substring tests on the capability string; any security keyword counts as
        // encrypted.
        return cap.contains("WEP") || cap.contains("WPA") || cap.contains("PSK")
                || cap.contains("EAP") || cap.contains("SAE");
    }

    /**
     * 加密方式：WIFI_WEP、WIFI_WPA、WIFI_NOPASS，扫描中没有该wifi时返回defaultType
     */
    public String getSSIDEncryptionType(String ssid, String defaultType) {
        for (ScanResult result : getWifiList()) {
            if (TextUtils.equals(ssid, result.SSID)) {
                String cap = result.capabilities == null ? "" : result.capabilities;
                // WEP is tested first because isEncryption also matches WEP and would report it as
                // WIFI_WPA.
                if (cap.contains("WEP")) {
                    return "WIFI_WEP";
                } else if (isEncryption(result)) {
                    return "WIFI_WPA";
                } else {
                    return "WIFI_NOPASS";
                }
            }
        }
        return defaultType;
    }

    public String getEncryptionType(String ssid) {
        // With an empty default, an unscanned SSID yields "".
        return getSSIDEncryptionType(ssid, "");
    }

    /**
     * 该wifi是否开放(无密码)，扫描中没有时按加密处理
     */
    public boolean isWifiOpen(String ssid) {
        // An SSID missing from the scan yields "" and so counts as not open.
        return "WIFI_NOPASS".equals(getSSIDEncryptionType(ssid, ""));
    }

    public boolean isCurWifiOpen() {
        return isWifiOpen(getSSID());
    }

    public boolean isRetryWithNewWifi() {
        return mRetryWithNewWifi;
    }

    public void setRetryWithNewWifi(boolean retryWithNewWifi) {
        mRetryWithNewWifi = retryWithNewWifi;
    }

    /**
     * 保存wifi名称和密码(SSID_LIST)，最新的在前，最多10个
     */
    public void saveWifiInfo(String ssid, String pwd) {
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        List<WifiPwdSaveInfo> list = getSavedWifiList();
        // Walks backwards so removing an entry does not shift the indices still to be visited;
        // every earlier entry with this name is removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (ssid.equals(list.get(i).getName())) {
                list.remove(i);
            }
        }
        list.add(0, new WifiPwdSaveInfo(ssid, pwd));
        // Keeps at most MAX_SAVED_WIFI; with the newest inserted first, the oldest entries are
        // dropped.
        while (list.size() > MAX_SAVED_WIFI) {
            list.remove(list.size() - 1);
        }
        SharedPref.getInstance().putString("SSID_LIST", JSON.toJSONString(list));
    }

    /**
     * 已保存的wifi密码，没有保存时返回defaultPwd
     */
    public String getSavedWifiPwd(String ssid, String defaultPwd) {
        for (WifiPwdSaveInfo info : getSavedWifiList()) {
            // The first match is the newest save, because saveWifiInfo keeps the list newest
            // first.
            if (info.getName().equals(ssid)) {
                return info.getPassword();
            }
        }
        return defaultPwd;
    }

    private List<WifiPwdSaveInfo> getSavedWifiList() {
        String json = SharedPref.getInstance().getString("SSID_LIST");
        List<WifiPwdSaveInfo> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // A parse failure is logged and treated as an empty list, so the next saveWifiInfo
                // overwrites the stored value.
                list = JSON.parseArray(json, WifiPwdSaveInfo.class);
            } catch (Exception e) {
                HmLogUtil.e(TAG, "getSavedWifiList " + e);
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * 连接设备热点(名称即sn)，连上后进入配网页面，20s内连不上进入手动连接页面
     *
     * @param sn           设备sn
     * @param isNewNetwork 0:一代配网 1:二代配网(热点有密码)
     */
    public void connectDevHot(String sn, String isNewNetwork, BaseActivity activity, long startTime) {
        // isNewNetwork must be a decimal integer string, or parseInt throws; type 0 tags the page
        // "InputWifi_1", type 1 "InputWifi_2".
        int type = Integer.parseInt(isNewNetwork);
        InNetStatUtil.get().setPageRouterInfo("InputWifi_" + (type + 1), startTime);
        String ssid = matchDevHotSsid(sn);
        // The password comes from a string resource and is only used when the encryption is WPA or
        // WEP.
        String pwd = mContext.getString(R.string.frig_support_numb);
        // Encryption comes from the scan; if the hotspot is not in it, type 1 assumes WPA and any
        // other type assumes an open network.
        String encryptionType = getSSIDEncryptionType(ssid, type == 1 ? "WIFI_WPA" : "WIFI_NOPASS");
        activity.showLoadingDialog("正在连接设备Wi-Fi...");
        // connect blocks for up to 20 seconds, so it runs off the main thread; results return
        // through runOnUiThread.
        new Thread(() -> {
            boolean connected = connect(ssid, pwd, encryptionType);
            activity.runOnUiThread(() -> {
                // Skips all UI work if the activity is gone by the time connect returns.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.dissmissLoadingDialog();
                if (connected) {
                    InNetStatUtil.get().mInNetBase.setFindDeviceResult(1);
                    Router.newIntent(activity).to(BindActivity.class).launch();
                    activity.finish();
                } else {
                    InNetStatUtil.get().mInNetBase.setFindDeviceResult(0);
                    ToastUtils.show("自动连接设备Wi-Fi失败，请手动连接");
                    Router.newIntent(activity).to(ManualConnectAPActivity.class).launch();
                }
            });
        }).start();
    }

    /**
     * "***"开头的sn不是完整名称，从扫描列表中找同型号(第3-9位物料码)的设备热点，并保存为设备sn
     */
    private String matchDevHotSsid(String sn) {
        // Only a 24-character sn starting with "***" is matched. Its characters 3 to 9 are
        // compared with each scanned serial, and the first match, in HashSet order, is saved to
        // the stored DeviceInfo and returned. Otherwise sn is returned unchanged.
        if (sn == null || !sn.startsWith("***") || sn.length() != 24) {
            return sn;
        }
        for (String ssid : mSnList) {
            if (ssid.substring(3, 10).equals(sn.substring(3, 10))) {
                DeviceInfo deviceInfo = SharedPref.getInstance().getDeviceInfo();
                deviceInfo.setSn(ssid);
                SharedPref.getInstance().putDeviceInfo(deviceInfo);
                return ssid;
            }
        }
        return sn;
    }

    /**
     * 添加并连接wifi，等待连上(最多20s)
     */
    private boolean connect(String ssid, String pwd, String encryptionType) {
        // Recorded before anything changes, so connectConfiguration can return to this network.
        mLastNetId = getNetworkId();
        // Removes a network added by an earlier attempt before adding a new one.
        disableWifiNetwork();
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects SSIDs and passphrases in double quotes.
        config.SSID = "\"" + ssid + "\"";
        if ("WIFI_WPA".equals(encryptionType)) {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if ("WIFI_WEP".equals(encryptionType)) {
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        mAddNetId = mWifiManager.addNetwork(config);
        // If adding the network fails, addNetwork returns -1, enable stays false, and the wait
        // loop below is skipped.
        boolean enable = mAddNetId != -1 && mWifiManager.enableNetwork(mAddNetId, true);
        HmLogUtil.d(TAG, "connect " + ssid + " " + encryptionType + " netId=" + mAddNetId + " enable=" + enable);
        // Polls up to 40 times every 500 ms, about 20 seconds, until the connected SSID equals the
        // target.
        for (int i = 0; enable && i < 40; i++) {
            if (ssid.equals(getSSID())) {
                return true;
            }
            SystemClock.sleep(500);
        }
        return false;
    }

    /**
     * 断开并删除连接设备热点时加的网络
     */
    public void disableWifiNetwork() {
        // -1 marks that no network added by this class is present, so repeated calls do nothing.
        if (mAddNetId != -1) {
            mWifiManager.disableNetwork(mAddNetId);
            mWifiManager.removeNetwork(mAddNetId);
            mAddNetId = -1;
        }
    }

    /**
     * 离开设备热点，连回配网前的网络
     */
    public void connectConfiguration() {
        disableWifiNetwork();
        // Falls back to reconnect when no previous network id was recorded.
        if (mLastNetId != -1) {
            mWifiManager.enableNetwork(mLastNetId, true);
        } else {
            mWifiManager.reconnect();
        }
    }

    /**
     * 等待手机连上非设备热点的wifi，回调wifi名称；超时(秒)回调""
     */
    public Disposable matchWifiName(String sn, int timeOut, Consumer<String> consumer) {
        // Checks the SSID once per second, starting after 1 second, for max(timeOut, 1) ticks. It
        // emits the first non-empty name that differs from sn, or "" once the ticks run out.
        // Without observeOn, the consumer runs on RxJava's computation thread, and the returned
        // Disposable stops the wait.
        return Observable.interval(1, 1, TimeUnit.SECONDS)
                .take(Math.max(timeOut, 1))
                .map(aLong -> getSSID())
                .filter(name -> !TextUtils.isEmpty(name) && !name.equals(sn))
                .first("")
                .subscribe(consumer);
    }
}
