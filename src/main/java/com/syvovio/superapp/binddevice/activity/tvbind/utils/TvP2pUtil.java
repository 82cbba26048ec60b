/*
 * Manages the Wi-Fi P2P link between the phone and TVs, covering discovery, connecting and
 * disconnecting, and the IP address used for casting or screen mirroring. init creates the
 * WifiP2pConnection with this object as its listener, so every connection event arrives in the
 * callbacks below. onInitialized sets the flag that startFind checks. connDevice records which TV
 * MAC each P2P address belongs to, and connectionAvailable uses that record to store the IP per
 * MAC. getMirrorScreenIp reads the stored IP, and falls back to the IP held in TvCommUtil's device
 * record when none is stored.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.reveries.WifiP2pConnection;
import com.syvovio.reveries.WifiP2pListener;
import com.syvovio.superapp.binddevice.bean.TvDevice;
import com.hm.logutil.HmLogUtil;

import java.util.HashMap;
import java.util.Map;

/*
绑定电视，投屏，同屏连接，断开管理类
 */
public class TvP2pUtil extends TvBase implements WifiP2pListener {
    private static final String TAG = "TvP2pUtil";

    private static TvP2pUtil mInstance;

    /**
     * Creates one shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static TvP2pUtil getInstance() {
        if (mInstance == null) {
            mInstance = new TvP2pUtil();
        }
        return mInstance;
    }

    private Activity mActivity;

    /**
     * Only onInitialized sets this, so startFind does nothing until the connection has reported
     * that it is ready.
     */
    private boolean mIsInitialized;

    // P2P底层连接工具类
    private WifiP2pConnection mP2pConnection;

    // P2P 连接回调
    private TvCallBack mCallBack;

    // P2P 连接地址映射表: Key - P2P 连接地址, Value - TV Mac
    private final Map<String, String> mAddressMap = new HashMap<>();

    // 投屏/同屏 IP 地址映射: key - TV Mac, Value - 投屏/同屏 IP 地址
    public Map<String, String> mIpMap = new HashMap<>();

    /**
     * P2P模块初始化成功回调函数
     */
    @Override
    public void onInitialized() {
        HmLogUtil.d(TAG, "onInitialized");
        mIsInitialized = true;
    }

    /**
     * 保存当前Activity
     */
    public void init(Activity activity) {
        if (activity == null) {
            return;
        }
        mActivity = activity;
        // Passing this as the listener routes every WifiP2pListener callback of the new connection
        // to this class; a second init call replaces the connection.
        mP2pConnection = new WifiP2pConnection(activity, this);
    }


    /**
     * 查找电视
     */
    public synchronized void startFind() {
        // Returns quietly if init has not run or the connection has not reported ready yet.
        if (!mIsInitialized || mP2pConnection == null) {
            return;
        }
        // 需要判断是否开启定位权限
        boolean hasLocation = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Without fine location permission the method logs and returns, so no discovery starts.
        if (!hasLocation) {
            HmLogUtil.d(TAG, "startFind: no permission");
            return;
        }
        // resume is called before discover on every search request.
        mP2pConnection.resume();
        mP2pConnection.discover();
    }

    /**
     * P2P连接电视
     */
    public void connDevice(String tvMac, String p2pAddress, TvCallBack callBack) {
        HmLogUtil.d(TAG, "connDevice: tvMac=" + tvMac, "p2pAddress=" + p2pAddress);
        // Clears the old IP first, even when no connection exists, so getMirrorScreenIp falls back
        // to the device record until connectionAvailable reports a fresh IP.
        mIpMap.remove(tvMac);
        if (mP2pConnection == null) {
            return;
        }
        // connectionAvailable reports only the P2P address, so this entry is how that address is
        // traced back to the TV MAC; a later call with the same address overwrites it.
        mAddressMap.put(p2pAddress, tvMac);
        mCallBack = callBack;
        mP2pConnection.connect(p2pAddress);
    }

    /**
     * 断开连接
     */
    public void disconnect(){
        if ( null == mP2pConnection){
            return;
        }
        mP2pConnection.disconnect();
    }

    /**
     * 停止查找
     */
    public void stopDiscover() {
        if (mP2pConnection == null) {
            return;
        }
        mP2pConnection.stopDiscover();
    }

    /**
     * 获取投屏/同屏 IP 地址
     */
    public String getMirrorScreenIp(String tvMac) {
        String ip = mIpMap.get(tvMac);
        if (TextUtils.isEmpty(ip)) {
            TvDevice tvDevice = TvCommUtil.getInstance().getTvDevice(tvMac);
            if (tvDevice != null && !TextUtils.isEmpty(tvDevice.getMIp())) {
                ip = tvDevice.getMIp();
            }
        }
        HmLogUtil.d(TAG, "投屏/同屏 IP: " + ip);
        return ip;
    }

    /**
     * 获取投屏/同屏 IP 地址
     */
    public String getMirrorScreenIp() {
        // Uses the MAC of the TV currently selected in TvCommUtil.
        return getMirrorScreenIp(TvCommUtil.getInstance().mTvMac);
    }

    /**
     * 发现电视
     */
    @Override
    public void onFoundPeers(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Each discovered peer arrives as JSON; peers that fail to parse or have no MAC are
        // dropped rather than added.
        TvDevice device = JsonUtil.fromJson(json, TvDevice.class);
        if (device != null && !TextUtils.isEmpty(device.getMMac())) {
            TvCommUtil.getInstance().addP2pDevice(device);
        }
    }

    /**
     * 连接成功回调，获取到投屏/同屏 IP
     */
    @Override
    public void connectionAvailable(String address, String ip) {
        HmLogUtil.d(TAG, "connectionAvailable address: " + address + " ,ip: " + ip);
        // Looks up the TV MAC recorded by connDevice for this P2P address and stores the IP under
        // it.
        String mac = mAddressMap.get(address);
        mIpMap.put(mac, ip);
    }

    /**
     * This and the remaining callbacks only log the event, except peerChanged, which does nothing.
     */
    @Override
    public void addServiceRequestSuccess() {
        HmLogUtil.d(TAG, "addServiceRequestSuccess");
    }

    @Override
    public void addServiceRequestFailure(int reason) {
        HmLogUtil.d(TAG, "addServiceRequestFailure: " + reason);
    }

    @Override
    public void removeServiceRequestSuccess() {
        HmLogUtil.d(TAG, "removeServiceRequestSuccess");
    }

    @Override
    public void removeServiceRequestFailure(int reason) {
        HmLogUtil.d(TAG, "removeServiceRequestFailure: " + reason);
    }

    @Override
    public void discoverServicesSuccess() {
        HmLogUtil.d(TAG, "discoverServicesSuccess");
    }

    @Override
    public void discoverServicesFailure(int reason) {
        HmLogUtil.d(TAG, "discoverServicesFailure: " + reason);
    }

    @Override
    public void connectSuccess() {
        HmLogUtil.d(TAG, "connectSuccess");
    }

    @Override
    public void connectFailure(int reason) {
        HmLogUtil.d(TAG, "connectFailure: " + reason);
    }

    @Override
    public void disconnectSuccess() {
        HmLogUtil.d(TAG, "disconnectSuccess");
    }

    @Override
    public void disconnectFailure(int reason) {
        HmLogUtil.d(TAG, "disconnectFailure: " + reason);
    }

    @Override
    public void peerChanged(String node) {
    }

    @Override
    public void stateChanged(boolean isEnabled) {
        HmLogUtil.d(TAG, "stateChanged: " + isEnabled);
    }

    @Override
    public void disconnected(String address) {
        HmLogUtil.d(TAG, "disconnected: " + address);
    }

    @Override
    public void channelDisconnected() {
        HmLogUtil.d(TAG, "channelDisconnected");
    }




}
