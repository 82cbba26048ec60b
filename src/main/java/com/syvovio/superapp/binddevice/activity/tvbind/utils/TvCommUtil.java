/*
 * Keeps the app's link to one TV: it finds TVs over Bluetooth scans and UDP broadcast, checks with
 * a server whether each one is already bound, connects over TCP and Bluetooth at the same time,
 * and sends framed commands. Commands go over TCP first, then over Bluetooth, and fall back to
 * MQTT when the TV's serial number is known. The current TV's mac and serial number, the message
 * id counter and the device maps are shared by the finding, sending and reconnection code.
 * Web-page actions come in through onJsonFromWeb, which also drives a separate NFC tag-writing
 * flow and an NFC-started connection to a second TV.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.mmp.castsource.streamers.models.Actions;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.bean.TvDevice;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.BleManagerUtils;
import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.usercenter.LoginInfo;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.NfcUtils;
import com.syvovio.superapp.utility.SpUtil;
import com.clj.fastble.BleManager;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.bean.ResponseBean;
import com.pelmevia.device.DeviceInfo;
import com.pelmevia.device.MqttManager;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * Process-wide holder of the TV link state. Callers reach it through getInstance rather than
 * creating copies.
 */
public class TvCommUtil {

    private static final String TAG = "TvCommUtil";
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static TvCommUtil mInstance;
    public static final String SEND_WAY_BLE = "BLE";
    public static final String SEND_WAY_TCP = "TCP";
    public static final String SEND_WAY_MQTT = "MQTT";

    /**
     * Found devices keyed by mac, one map per discovery channel. getTvDevice checks them in the
     * order TCP, P2P, BLE, so a TCP entry wins when the same mac is in more than one map.
     */
    private final Map<String, TvDevice> mP2pMap = new HashMap<>();
    private final Map<String, TvDevice> mTcpMap = new HashMap<>();
    private final Map<String, TvDevice> mBleMap = new HashMap<>();
    /**
     * Used as a set of macs already sent to the bind-check server during the current search. The
     * values are always empty strings, and startFind clears it.
     */
    private final Map<String, String> mTvMap = new HashMap<>();
    /**
     * Macs reported by BLE or TCP discovery since the last startFind. P2P finds are not recorded
     * here.
     */
    private final Set<String> mRoundFoundMacs = new HashSet<>();

    /**
     * When true, discovered TVs go straight to the find listeners without the server bind check or
     * per-round de-duplication.
     */
    public boolean mIsNoMatchBind;

    /**
     * Message id put into each packed frame. It starts at 10000 and goes up after each near-field
     * write, bind packet, MQTT send and login query, so packets usually get new ids.
     */
    private int mMsgId = 10000;

    /**
     * Upper-cased mac of the TV that connDevice last targeted. Reconnect-on-rescan and
     * network-change reconnects only happen while it is non-empty.
     */
    public String mTvMac;
    /**
     * Serial number used as the MQTT target. When it is empty, commands that cannot go over TCP or
     * BLE are dropped.
     */
    private String mTvSn;
    public String mNfcMac;
    /**
     * Set while a delayed reconnect is pending so repeated Bluetooth or Wi-Fi broadcasts do not
     * queue extra reconnects.
     */
    public boolean mIsDelayConning;

    private TvCallBack mTvCallBack;
    private TvCallBackOnline mTvCallBackOnline;

    private final List<TvCallBackFind> mFindCallBacks = new ArrayList<>();

    private final TimerUtil mTimerUtil = new TimerUtil();

    private TvCommUtil() {
    }

    /**
     * Not synchronized, so the first call is expected on a single thread such as the UI thread.
     */
    public static TvCommUtil getInstance() {
        if (mInstance == null) {
            mInstance = new TvCommUtil();
        }
        return mInstance;
    }

    /**
     * ================================= NFC相关==============================================
     */
    private NfcAdapter mAdapter;
    private CallbackContext mCallBackContext;
    public boolean mIsNfcWaiting;
    /**
     * Tag-writing type handed to NfcUtils.writeNfcData. A web request to start writing replaces
     * it, and it is set to null 10 ms after a tag is handled.
     */
    private String mNfcTouchType = "chiq";

    //打开前台优先显示 (不需要设置intent 过滤)
    public void onResume() {
        // Foreground dispatch is tied to an activity, so nothing happens when no activity is
        // current.
        Activity activity = ActivityUtils.getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (mAdapter == null) {
            mAdapter = NfcAdapter.getDefaultAdapter(activity);
        }
        if (mAdapter == null) {
            return;
        }
        // FLAG_SINGLE_TOP sends the tag intent back to the running activity instead of starting a
        // new one. FLAG_MUTABLE lets the system add the tag extras to the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0,
                new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        // Null filters and tech lists mean every discovered tag is sent to this activity while
        // dispatch is on.
        mAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
        mIsNfcWaiting = true;
    }

    //关闭
    public void onPause() {
        Activity activity = ActivityUtils.getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (null != mAdapter) {
            // Dispatch must be switched off on the same activity it was switched on for. The
            // adapter is cleared so the next onResume fetches it again.
            mAdapter.disableForegroundDispatch(activity);
            mAdapter = null;
        }
    }

    public void resolveNfcData(Intent intent) {
        HmLogUtil.d(TAG, "扫描成功正在写入");
        // Tag intents of all three discovery levels are treated the same, and any other action is
        // ignored for writing.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            String write = NfcUtils.writeNfcData(intent, mNfcTouchType);
            HmLogUtil.d(TAG, "resolveNfcData 写入结果 " + write);
            if (mCallBackContext != null) {
                // A null result from writeNfcData means success. The chosen type is then saved to
                // shared preferences and the web callback succeeds. Any other result is the error
                // text, sent back with code 3.
                if (write == null) {
                    ContentValues values = new ContentValues();
                    values.put("sp_key_tv_nfc_function", mNfcTouchType);
                    SpUtil.getInstance(SuperApplictacion.get()).putValues(values);
                    mCallBackContext.success();
                } else {
                    JSONObject object = JsonUtil.getJsonObject();
                    JsonUtil.put(object, "code", 3);
                    JsonUtil.put(object, "msg", write);
                    mCallBackContext.error(object);
                }
            }
        }
        // Runs whatever the intent action was, so after one tag event the flow stops waiting and
        // forgets the type until the web page starts a new write.
        Observable.timer(10, TimeUnit.MILLISECONDS).doOnComplete(() -> {
            mIsNfcWaiting = false;
            mNfcTouchType = null;
        }).subscribe();
    }

    public TvDevice getCurTvDevice() {
        // Returns null when no TV has been targeted. Otherwise it is looked up in the discovery
        // maps, so it can still be null if the TV has not been found yet.
        if (TextUtils.isEmpty(mTvMac)) {
            return null;
        }
        return getTvDevice(mTvMac);
    }
    public void nfcConnDevice(String mac, TvCallBack callBack) {
        HmLogUtil.d(TAG, "nfcConnDevice: tvMac=" + mac);
        // Tapping the TV that is already the current target reuses the main TCP and BLE channels.
        // The NFC callback is attached to them and connDevice runs again with the stored serial
        // number and callback.
        if (!TextUtils.isEmpty(mac) && mac.equals(mTvMac)) {
            TvTcpUtil.getInstance().setNfcCallBack(callBack);
            TvBleUtil.getInstance().setNfcCallBack(callBack);
            connDevice(mTvMac, mTvSn, mTvCallBack);
        } else {
            // For any other TV the separate NFC channels are used, and only when the mac is in a
            // discovery map. TCP is tried if Wi-Fi is on and an IP is known, and BLE is tried in
            // parallel if Bluetooth is on.
            TvDevice tvDevice = getTvDevice(mac);
            HmLogUtil.d(TAG, "nfcConnDevice: tvDevice=" + tvDevice);
            if (tvDevice != null) {
                mNfcMac = mac;
                if (WifiGlobalManager.getInstance().isEnable() &&
                        !TextUtils.isEmpty(tvDevice.getMIp())) {
                    TvNfcTcpUtil.getInstance().setCallBack(callBack);
                    TvNfcTcpUtil.getInstance().connect(tvDevice.getMIp());
                }
                if (BleManager.getInstance().isBlueEnable()) {
                    TvNfcBleUtil.getInstance().setCallBack(callBack);
                    TvNfcBleUtil.getInstance().connectTvBle(tvDevice.getMBtMac());
                }
            }
        }
    }

    public void writeNfcData(String mac, int cmd, String data) {
        // Data for the current TV follows the normal route through writeData: TCP, then BLE, then
        // MQTT, unencrypted.
        if (!TextUtils.isEmpty(mac) && mac.equals(mTvMac)) {
            writeData(cmd, data, false);
        } else {
            // For the NFC-connected TV the frame uses the current id unencrypted. The NFC TCP
            // channel is used when connected, otherwise NFC BLE, and the id is then advanced.
            byte[] bytes = TvChannel.getIns().pack(mMsgId, cmd, data);
            if (TvNfcTcpUtil.getInstance().mIsConnected) {
                TvNfcTcpUtil.getInstance().writeData(bytes);
            } else {
                TvNfcBleUtil.getInstance().writeData(bytes);
            }
            mMsgId++;
        }
    }

    /**
     * Detaches the NFC callback from the main channels and closes both NFC channels, so NFC
     * replies stop and writeNfcData has no target.
     */
    public void nfcDisconnect() {
        TvTcpUtil.getInstance().setNfcCallBack(null);
        TvBleUtil.getInstance().setNfcCallBack(null);
        TvNfcTcpUtil.getInstance().disconnect();
        TvNfcBleUtil.getInstance().disconnect();
        mNfcMac = null;
    }


    /* ================================= 搜索相关==============================================*/

    public boolean mIsRegisterReceiver;

    public void registerFindCallBack(TvCallBackFind callBack) {
        // The list is not de-duplicated, so registering the same callback twice causes two
        // notifications per find.
        mFindCallBacks.add(callBack);
    }

    public void unRegisterFindCallBack(TvCallBackFind callBack) {
        mFindCallBacks.remove(callBack);
    }

    public void registerOnlineCallBack(TvCallBackOnline callBack) {
        mTvCallBackOnline = callBack;
    }

    public void setIsNoMatchBind(boolean isNoMatchBind) {
        mIsNoMatchBind = isNoMatchBind;
    }

    public void startFind() {
        HmLogUtil.d(TAG, "开始搜索电视 ");
        // Only the per-round state is reset. The TCP, P2P and BLE device maps keep earlier finds,
        // so getTvDevice can still return TVs from earlier searches.
        mTvMap.clear();
        mRoundFoundMacs.clear();
        if (BleManager.getInstance().isBlueEnable()) {
            BleManagerUtils.getInstance().startScan();
        }

        if (WifiGlobalManager.getInstance().isEnable()) {
            TvUdpUtil.getInstance().startFind();
        }

        // Cancelling first makes a repeated startFind restart the 30 second window instead of
        // stopping early on an older timer.
        mTimerUtil.cancel();
        mTimerUtil.timerSeconds(30, aLong -> {
            stopFind();
        });
    }

    public void stopFind() {
        // Only the UDP search is stopped here. The BLE scan started in startFind is not stopped.
        TvUdpUtil.getInstance().stopFind();
    }

    public void disconnect() {
        // Clearing the target first stops addTcpDevice and startFindDelayConn from reconnecting to
        // it.
        mTvMac = null;
        TvTcpUtil.getInstance().disconnect();
        TvBleUtil.getInstance().disconnect();
    }

    public void addBleDevice(String mac, String btMac, String name) {
        HmLogUtil.d(TAG, "蓝牙扫描到电视了", name, mac, btMac);
        mRoundFoundMacs.add(mac);
        TvDevice device = new TvDevice();
        device.setMMac(mac);
        // BLE finds get a fixed abilities value of 87 (binary 1010111), so isOldTv sees 7 digits
        // with a leading 1 and they always pass the old-TV filter.
        device.setMAbilities(87);
        device.setMBtMac(btMac);
        device.setMTvName(name);
        mBleMap.put(mac, device);
        onDevFindCallBack(device, false);
    }

    public void addTcpDevice(TvDevice device) {
        HmLogUtil.d(TAG, "TCP扫描到电视了", device.getMTvName());
        mRoundFoundMacs.add(device.getMMac());
        // If the targeted TV shows up on the LAN while TCP is down, connDevice runs again so it
        // can pick up the newly known IP. The map update below happens after that call, and the
        // lookup in connDevice still checks the P2P and BLE maps.
        if (Objects.equals(device.getMMac(), mTvMac) && !TvTcpUtil.getInstance().mIsConnected) {
            connDevice(mTvMac, mTvSn, mTvCallBack);
        }
        mTcpMap.put(device.getMMac(), device);
        onDevFindCallBack(device, true);
    }

    public void addP2pDevice(TvDevice device) {
        mP2pMap.put(device.getMMac(), device);
        onDevFindCallBack(device, true);
    }

    /**
     * Synchronized because finds come from the BLE, UDP and P2P discovery paths, and the check and
     * mark on mTvMap must not interleave.
     */
    public synchronized void onDevFindCallBack(TvDevice device, boolean fromWifi) {
        if (isOldTv(device.getMAbilities())) {
            return;
        }
        String mac = device.getMMac();
        if (mIsNoMatchBind) {
            onDevFindCallBack(mac, device.getMTvName(), fromWifi);
            return;
        }
        // Each mac is sent to the server at most once per round. Marking before the request also
        // blocks duplicates while a request is in flight.
        if (mTvMap.get(mac) != null) {
            return;
        }
        mTvMap.put(mac, "");

        JSONObject object = JsonUtil.getJsonObject();
        JsonUtil.put(object, "mac", device.getMMac());
        HttpNetWork.getInstance().post("https://voice.tvservice.example/ml-auth/newApp/queryTvIsBindByMac", object,
                new HttpNetWork.HttpLisenter() {

                    @Override
                    public void success(ResponseBean bean, JSONObject data) {
                        // A false data flag means the TV is not yet bound, so the find listeners
                        // are told about it. A bound TV is instead reported as online to the
                        // single online callback, if one is registered.
                        if (!data.optBoolean("data")) {
                            onDevFindCallBack(mac, device.getMTvName(), fromWifi);
                        } else if (mTvCallBackOnline != null) {
                            mTvCallBackOnline.setOnline(mac);
                        }
                    }
                }, new HttpNetWork.ErrorLisenter() {
                    @Override
                    public void error(int code, String msg) {
                        // Removing the mark on failure lets the next discovery of the same mac try
                        // the server again.
                        mTvMap.remove(mac);
                    }
                });

    }

    /**
     * Tells every registered find listener, skipping null entries. This is the only place
     * onDevFind is called.
     */
    private void onDevFindCallBack(String mac, String name, boolean fromWifi) {
        for (TvCallBackFind callBack : mFindCallBacks) {
            if (callBack != null) {
                callBack.onDevFind(mac, name, fromWifi);
            }
        }
    }

    /**
     * Treats a TV as old unless bit 6 of abilities is set. For example, 87 is 1010111, and the 7th
     * digit from the right is 1, so it is not old. 63 is 111111, which has only 6 digits, so it is
     * old.
     */
    public boolean isOldTv(int abilities) {
        String source = Integer.toBinaryString(abilities);
        if (source.length() < 7) {
            return true;
        }
        return source.charAt(source.length() - 7) == '0';
    }

    public TvDevice getTvDevice(String mac) {
        // The mac must be non-null. It is upper-cased because the maps are expected to hold
        // upper-case keys.
        mac = mac.toUpperCase();
        TvDevice device = mTcpMap.get(mac);
        if (device == null) {
            device = mP2pMap.get(mac);
        }
        if (device == null) {
            device = mBleMap.get(mac);
        }
        return device;
    }

    /**
     * Unlike getTvDevice, the mac is not upper-cased here, so the caller must pass it in the same
     * case as the stored key.
     */
    public boolean isTcpFond(String mac) {
        return mTcpMap.get(mac) != null;
    }

    /**
     * Compares without regard to case, so it matches whatever case the discovery channel reported.
     */
    public boolean isFoundThisRound(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        for (String item : mRoundFoundMacs) {
            if (item.equalsIgnoreCase(mac)) {
                return true;
            }
        }
        return false;
    }

    public DeviceInfo getTvDevInfo(String mac) {
        // Always returns a DeviceInfo. For an unknown mac every field is left unset, and for a
        // known one the mac is used as the serial number.
        TvDevice device = getTvDevice(mac);
        DeviceInfo deviceInfo = new DeviceInfo();
        if (device != null) {
            deviceInfo.setSn(device.getMMac());
            String tvName = device.getMTvName();
            // A fixed name prefix is swapped for a different display prefix before the name goes
            // into the device info.
            if (!TextUtils.isEmpty(tvName) && tvName.startsWith("…_")) {
                tvName = tvName.replace("…_", "CHiQ_");
            }
            deviceInfo.setDm_name(tvName);
            deviceInfo.setDm_code("TV");
        }
        return deviceInfo;
    }


    /* ================================= 数据传输操作等==============================================*/

    public synchronized void connDevice(String mac, String tvSn, TvCallBack callBack) {
        // Synchronized so that reconnects from discovery, NFC and network broadcasts do not
        // overlap while they change the target fields.
        HmLogUtil.d(TAG, "connDevice: tvMac=" + mac, "tvSn=" + tvSn);
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        // Stored upper-case so that it matches the map keys and the Objects.equals check in
        // addTcpDevice.
        mTvMac = mac.toUpperCase();
        mTvSn = tvSn;
        mTvCallBack = callBack;
        TvDevice tvDevice = getTvDevice(mTvMac);
        HmLogUtil.d(TAG, "connDevice tvDevice=" + tvDevice);
        // TCP and BLE are started together when both radios are on. Later sends prefer TCP through
        // the mIsConnected checks, and BLE stays as a fallback.
        if (tvDevice != null) {
            if (WifiGlobalManager.getInstance().isEnable()) {
                HmLogUtil.d(TAG, "connDevice tvDevice.getMIp=" + tvDevice.getMIp());
                if (!TextUtils.isEmpty(tvDevice.getMIp())) {
                    HmLogUtil.d(TAG, "connDevice TCP");
                    TvTcpUtil.getInstance().setCallBack(mTvCallBack);
                    TvTcpUtil.getInstance().connect(tvDevice.getMIp());
                }
            }
            if (BleManager.getInstance().isBlueEnable()) {
                HmLogUtil.d(TAG, "connDevice 蓝牙");
                TvBleUtil.getInstance().setCallBack(mTvCallBack);
                TvBleUtil.getInstance().connectTvBle(tvDevice.getMBtMac());
            }
        } else {
            // If the TV is unknown, a search starts instead. When TCP discovery finds it later,
            // addTcpDevice calls connDevice again.
            startFind();
        }

        // With a serial number, the encrypted bind data is also sent over MQTT so the TV can be
        // reached without a local link.
        if (!TextUtils.isEmpty(mTvSn)) {
            sendMqttCommand(getBindData(SEND_WAY_MQTT));
        }
        registerPhoneStatusManager();
    }

    public void writeData(int cmd) {
        sendCmdData(cmd, null, false);
    }

    public void writeData(int cmd, byte[] bytes) {
        sendCmdData(cmd, bytes, false);
    }

    /**
     * A null string becomes an empty byte array, so the packed frame always has a non-null
     * payload.
     */
    private void writeData(int cmd, String data, boolean isEnc) {
        byte[] bytes = null;
        if (data != null) {
            bytes = data.getBytes();
        } else {
            bytes = new byte[0];
        }
        sendCmdData(cmd, bytes, isEnc);
    }

    private void sendCmdData(int cmd, byte[] data, boolean isEnc) {
        // TCP is used whenever connected. BLE is used only when connected and the command is not
        // 300 or 306. Otherwise MQTT is used if a serial number is known, and the data is dropped
        // if not.
        if (TvTcpUtil.getInstance().mIsConnected || (TvBleUtil.getInstance().mIsConnected && cmd != 300 && cmd != 306)) {
            byte[] bytes = TvChannel.getIns().pack(mMsgId, cmd, data, isEnc);
            writeNearData(bytes);
        } else if (!TextUtils.isEmpty(mTvSn)) {
            sendMqttCommand(getMqttCmd(cmd, data, isEnc));
        }
    }

    /**
     * Used for web-sent commands. A msgId of -1 means use the shared counter, and any other value
     * is cast to int. isTryBle must be true for BLE to be used at all.
     */
    private void sendCmdData(long msgId, int cmd, String data, boolean isEnc, boolean isTryBle) {
        byte[] bytes = null;
        if (data != null) {
            bytes = data.getBytes();
        } else {
            bytes = new byte[0];
        }
        if (TvTcpUtil.getInstance().mIsConnected || (TvBleUtil.getInstance().mIsConnected && isTryBle)) {
            int msgIdInner = msgId != -1 ? (int) msgId : mMsgId;
            byte[] sendBytes = TvChannel.getIns().pack(msgIdInner, cmd, bytes, isEnc);
            writeNearData(sendBytes);
        } else if (!TextUtils.isEmpty(mTvSn)) {
            sendMqttCommand(getMqttCmd(cmd, bytes, isEnc));
        }
    }

    public void sendKeyCodeData(int keycode, boolean isVirtual, boolean isDown) {
        if (TvTcpUtil.getInstance().mIsConnected || TvBleUtil.getInstance().mIsConnected) {
            writeNearData(TvChannel.getIns().remoteKey(mMsgId, keycode, isVirtual, isDown));
        } else if (!TextUtils.isEmpty(mTvSn)) {
            // MQTT key payload of three bytes: 0, the keycode cast to a byte (only its low 8 bits
            // are kept), then 0 for key down and 1 for key up. For example, keycode 24 going down
            // gives {0, 24, 0}.
            byte[] bytes = {0, (byte) keycode, (byte) (isDown ? 0x00 : 0x01)};
            sendMqttCommand(getMqttCmd(263, bytes, false));
        }
    }

    private byte[] getMqttCmd(int cmd, byte[] lan, boolean isEnc) {
        JSONObject object = JsonUtil.getJsonObject();
        JsonUtil.put(object, "deviceId", CommDataUtil.getIns().getTvAuthFamilyId());
        String content = "";
        // Raw bytes are put in the JSON as unpadded Base64 on one line. Command 300 uses the
        // standard alphabet and all other commands the URL-safe one. For example, 3 payload bytes
        // become 4 characters. Empty or null data gives an empty content string.
        if (lan != null && lan.length > 0) {
            content = Base64.encodeToString(lan, cmd == 300
                    ? Base64.NO_WRAP | Base64.NO_PADDING
                    : Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
        JsonUtil.put(object, "content", content);
        // The id is not advanced here. sendMqttCommand increments it after this frame is built.
        return TvChannel.getIns().pack(mMsgId, cmd, object.toString(), isEnc);
    }

    private String getBindDataStr() {
        JSONObject object = JsonUtil.getJsonObject();
        JsonUtil.put(object, "deviceId", CommDataUtil.getIns().getTvAuthFamilyId());
        JsonUtil.put(object, "deviceName", CommDataUtil.getIns().getFamilyName());
        JsonUtil.put(object, "source", "13");
        JsonUtil.put(object, "brand", AppUtil.getBrand());
        JsonUtil.put(object, "pushId", UserCenter.getInstance().getUserInfo().getCid());
        return object.toString();
    }

    public byte[] getBindData(String sendWay) {
        // The id goes up before packing, so the bind frame never reuses the id of the frame sent
        // just before it.
        mMsgId++;
        String data = getBindDataStr();
        HmLogUtil.d(TAG, "发送TV授权参数", "发送方式：" + sendWay, "mMsgId=" + mMsgId,
                "cmd=282", "data=" + data);
        return TvChannel.getIns().pack(mMsgId, 282, data, true);
    }

    private void writeNearData(byte[] data) {
        // The id is advanced after the caller has packed with it. BLE is used whenever TCP is
        // down, even if BLE has no connection.
        mMsgId++;
        if (TvTcpUtil.getInstance().mIsConnected) {
            TvTcpUtil.getInstance().writeData(data);
        } else {
            TvBleUtil.getInstance().writeData(data);
        }
    }

    /**
     * Goes over BLE when asked or when TCP is down, otherwise over TCP. Unlike sendCmdData, there
     * is no MQTT fallback.
     */
    public void queryTvLogin(boolean isTryBle) {
        mMsgId++;
        byte[] bytes = TvChannel.getIns().pack(mMsgId, 324, (byte[]) null, false);
        if (isTryBle || !TvTcpUtil.getInstance().mIsConnected) {
            TvBleUtil.getInstance().writeData(bytes);
        } else {
            TvTcpUtil.getInstance().writeData(bytes);
        }
    }

    private void sendMqttCommand(byte[] data) {
        mMsgId++;
        // Empty frames are not sent, but the id is advanced either way.
        if (data != null && data.length > 0) {
            MqttManager.getMqttManager().sendCommand(data, mTvSn);
        }
    }

    //绑定用户
    public void bindUser() {
        // Login fields come from stored login info and the user center. They are sent as JSON with
        // command 323 through the normal route, unencrypted.
        JSONObject obj = JsonUtil.getJsonObject();
        LoginInfo info = LoginInfo.getFromSp(SuperApplictacion.get());
        JsonUtil.put(obj, "cid", info.getCid());
        JsonUtil.put(obj, "phoneNum", info.getPhoneNumber());
        JsonUtil.put(obj, "passWord", info.getPassword());
        JsonUtil.put(obj, "openId", UserCenter.getInstance().getUserInfo().getSyvoVioOpenId());
        JsonUtil.put(obj, "token", UserCenter.getInstance().getUserInfo().getSyvoVioUserToken());

        String data = obj.toString();
        HmLogUtil.d(TAG, "bindUser");
        writeData(323, data, false);
    }

    public void onJsonFromWeb(WebInvokeNative.ACTION action, JSONObject objJson,
                              final CallbackContext callbackContext) {
        if (objJson == null) {
            return;
        }
        HmLogUtil.d(TAG, "onJsonFromWeb: " + objJson);
        switch (action) {
            case TV_AIR_MOUSE:
                switch (objJson.optString("key")) {
                    case "up":
                        writeNearData(TvChannel.getIns().airMouseUp(mMsgId));
                        break;
                    case "down":
                        writeNearData(TvChannel.getIns().airMouseDown(mMsgId));
                        break;
                    case "start":
                        // Sensor setup runs on a new thread. Every sample is packed with the id
                        // current at that moment and sent straight to the near link.
                        new Thread(() -> TvAirMouse.getIns().startAirMouse(
                                (gravityX, gravityY, gravityZ, gyroX, gyroY, gyroZ)
                                        -> writeNearData(TvChannel.getIns().airMouseMove(mMsgId,
                                        gravityX, gravityY, gravityZ,
                                        gyroX, gyroY, gyroZ)))).start();
                        break;
                    case "stop":
                        // The stop frame is sent only if the air mouse was started, so a stray
                        // stop does not send a frame.
                        if (TvAirMouse.getIns().isStartAirMouse()) {
                            TvAirMouse.getIns().stopSensors();
                            writeNearData(TvChannel.getIns().airMouseStop(mMsgId));
                        }
                        break;
                }
                break;
            case TV_KEY_CODE:
                String sn = objJson.optString("sn");
                if (!TextUtils.isEmpty(sn)) {
                    // A serial number from the page replaces the stored one, so the MQTT fallback
                    // targets that TV from then on.
                    mTvSn = sn;
                }
                sendKeyCodeData(objJson.optInt("keycode"), objJson.optBoolean("isVirtual"),
                        objJson.optBoolean("isDown"));
                break;
            case TV_CMD_DATA:
                sendCmdData(objJson.optLong("msgId", -1),
                        objJson.optInt("cmd"), objJson.optString("data"),
                        objJson.optBoolean("enc"), objJson.optBoolean("isCanBle"));
                break;
            case ACTION_START_NFC_WRITE:
                mCallBackContext = callbackContext;
                // The type from the page is used when present, and the default type when it is
                // missing.
                mNfcTouchType = JsonUtil.getString(objJson, "type");
                if (mNfcTouchType == null) {
                    mNfcTouchType = "chiq";
                }
                HmLogUtil.d(TAG, "onJsonFromWeb mNfcTouchType " + mNfcTouchType);
                onResume();
                break;
            case ACTION_STOP_NFC_WRITE:
                mCallBackContext = null;
                onPause();
                break;
            case ACTION_CHECK_NFC:
                // Reports code 1 when the phone has no NFC adapter, code 2 when NFC is switched
                // off, and success otherwise. The adapter is kept in mAdapter for later use.
                Activity activity = ActivityUtils.getCurrentActivity();
                if (activity == null) {
                    break;
                }
                JSONObject object = JsonUtil.getJsonObject();
                mAdapter = NfcAdapter.getDefaultAdapter(activity);
                if (mAdapter == null) {
                    JsonUtil.put(object, "code", 1);
                    JsonUtil.put(object, "msg", "抱歉，您的手机暂不支持NFC功能");
                    callbackContext.error(object);
                } else if (!mAdapter.isEnabled()) {
                    JsonUtil.put(object, "code", 2);
                    JsonUtil.put(object, "msg", "请在手机系统设置中，开启NFC功能");
                    callbackContext.error(object);
                } else {
                    callbackContext.success();
                }
                break;
        }
    }

    public boolean mIsFirstReceiverWifi = true;

    private synchronized void registerPhoneStatusManager() {
        // Registered once per process on the application context and never unregistered, so later
        // connDevice calls return here.
        if (mIsRegisterReceiver) {
            return;
        }
        mIsRegisterReceiver = true;
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        iFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The first Wi-Fi network-state broadcast, which can arrive right after registering, is
        // skipped so that registering does not start a reconnect.
        mIsFirstReceiverWifi = true;
        SuperApplictacion.get().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                HmLogUtil.d(TAG, "onReceive: " + action);
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    // Only the switch to on starts a reconnect. Turning Bluetooth off is ignored.
                    if (BluetoothAdapter.STATE_ON == state) {
                        startFindDelayConn();
                    }
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    if (!mIsFirstReceiverWifi) {
                        startFindDelayConn();
                    }
                    mIsFirstReceiverWifi = false;
                }

            }
        }, iFilter);
    }

    private void startFindDelayConn() {
        // Does nothing without a target TV or while a reconnect is already pending.
        if (TextUtils.isEmpty(mTvMac) || mIsDelayConning) {
            return;
        }
        mIsDelayConning = true;
        startFind();
        // The 600 ms delay gives the new search time to fill the device maps before connDevice
        // looks up the TV's IP and Bluetooth address.
        new Handler().postDelayed(() -> {
            mIsDelayConning = false;

            HmLogUtil.d(TAG, "startFindDelayConn");
            connDevice(mTvMac, mTvSn, mTvCallBack);
        }, 600);
    }

    public void finishMirror(Context context) {
        // Sends the stop action to the mirror screen service through startService rather than
        // stopping the service directly.
        Intent stopIntent = new Intent(context, TvMirrorScreenService.class);
        stopIntent.setAction(Actions.STOP.getValue());
        context.startService(stopIntent);
    }
}
