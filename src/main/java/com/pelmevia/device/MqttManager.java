/*
 * Connects the app to the SmartPJni MQTT library. initMqtt configures and starts the library on a
 * single-thread executor and records the cid as userID, which marks the session as logged in.
 * Device add and remove callbacks keep onlineDevices current and fan out online, offline, unbind
 * and list-update notices. Incoming data goes through onReceivedMsg to a per-sn session handler,
 * each DevReportHome and the command listener. Outgoing commands use MQTT for online devices and
 * otherwise an HTTP push whose reply goes back through onReceivedMsg. initDevReportListener must
 * set mContext before any device callback locks on it.
 */
package com.pelmevia.device;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.smartp.Device;
import com.syvovio.smartp.DeviceListener;
import com.syvovio.smartp.MqttEventListener;
import com.syvovio.smartp.SmartPJni;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.pelmevia.xmpp.TcpSessionDataHandle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MqttManager implements DeviceListener, MqttEventListener {
    private static final String TAG = "MqttManager";

    /**
     * Created lazily under the class lock by getMqttManager and then reused.
     */
    private static MqttManager mqttManager;

    /**
     * 在线设备信息列表
     */
    public List<Device> onlineDevices = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write, so notifications can iterate while listeners register or leave. Duplicates
     * are not filtered, so a listener registered twice is called twice.
     */
    private final List<OnDeviceOnlineListener> devOnlineListenerList = new CopyOnWriteArrayList<>();
    /**
     * Holds one session handler per sn; adding another handler for the same sn replaces the
     * earlier one.
     */
    private final Map<String, TcpSessionDataHandle> tcpSessionMap = new HashMap<>();

    private Context mContext;
    /**
     * A non-empty value means logged in, as tested by isLoginMQTT. It is set at the end of the
     * queued initMqtt task and emptied by userLogout.
     */
    private String userID;
    private CommandReceivedListener mCommandReceivedListener;
    /**
     * A single worker runs init, MQTT sends and server stop in the order they were queued. A stop
     * queued by userLogout therefore runs after any sends queued before it.
     */
    private final ExecutorService sendPool = Executors.newSingleThreadExecutor();
    /**
     * initDevReportListener adds to this list without checking for duplicates.
     */
    private final List<DevReportHome> mDevReportHomeList = new CopyOnWriteArrayList<>();//应用内设备上报监听
    public static final String MSG_TYPE_REPORT = "devReport";//设备上报
    public static final String MSG_TYPE_CODE = "receivedMqttMessage";//设备code

    /**
     * 密钥不正确的设备sn
     */
    public HashSet<String> mSecretErrSnSet = new HashSet<>();
    /**
     * Started once in the constructor and handed to every device built by getDevice.
     */
    private final HandlerThread devHandlerThread = new HandlerThread("DEV_MANAGER_HANDLER");

    public static synchronized MqttManager getMqttManager() {
        if (mqttManager == null) {
            mqttManager = new MqttManager();
        }
        return mqttManager;
    }

    private MqttManager() {
        devHandlerThread.start();
    }

    public void initDevReportListener(Context mContext, DevReportHome home) {
        // Only the first non-null context is kept. Later calls only add their DevReportHome, and a
        // first call with null leaves the lock object unset.
        if (this.mContext == null) {
            this.mContext = mContext;
        }
        mDevReportHomeList.add(home);
    }

    public void removeDevReportListener(DevReportHome home) {
        mDevReportHomeList.remove(home);
    }

    public void initMqtt(String cid, String deviceToken) {
        // All setup runs on sendPool. userID is assigned only after managerStartServer returns, so
        // isLoginMQTT is false until then and every call gated on it is skipped.
        sendPool.execute(() -> {
            HmLogUtil.d(TAG, "initMqtt start cid=" + cid);
            //初始化
            SmartPJni.getInstance().loadMqtt("mqtt.iotvendor.example", 1883, cid, deviceToken);
            //获取设备长连接地址
            SmartPJni.getInstance().mqttSetDeviceParam("http://dcenter.iotvendor.example:8080/cdc-whitegoods/",
                    "user/querylist", true, "");
            SmartPJni.getInstance().mqttSetDeviceKeyParam("https://superapp.iotvendor.example/security/saserver/safe/", "getValue", "saveOrUpdate");
            SmartPJni.getInstance().SetMachineCode(HttpNetWork.getInstance().getAppUniqueId(), "https://gateway.iotvendor.example/gateway/user/sdk/checkLogin");
            SmartPJni.getInstance().setGetDeviceListOrNot(1);
            SmartPJni.getInstance().setDeviceListener(this);
            SmartPJni.getInstance().setMqttEventListener(this);
            SmartPJni.getInstance().managerStartServer(cid);
            userID = cid;
            HmLogUtil.d(TAG, "---------initMqtt: end  cid：" + cid);

        });
    }


    /**
     * 收到设备端响应或设备状态数据上报
     */
    @Override
    public void onCommandReceived(Device device, byte[] data) {
        String dealMsg;
        // Devices of type "TV" are decoded by TvCommParse.
        if ("TV".equals(device.type)) {
            dealMsg = TvCommParse.dataParse(mContext, data);
        } else {
            // Other devices' bytes become a string in the default charset with each &quot;
            // replaced by a quote. For example, {&quot;a&quot;:1} becomes {"a":1}.
            dealMsg = new String(data).replaceAll("&quot;", "\"");
        }
        onReceivedMsg(device.sn, dealMsg);
    }

    /**
     * 设备上线回调
     */
    @Override
    public void onDeviceAdd(Device dev) {
        // Locks on mContext, so initDevReportListener must have run first or this throws.
        // An sn already online (the SDK adds every device again at a new login) is kept once.
        synchronized (mContext) {
            HmLogUtil.d(TAG, "onDeviceAdd: " + dev.sn + " " + dev.type);
            if (!isDeviceOnline(dev.sn)) {
                onlineDevices.add(dev);
            }
            // Listeners are told the device is online on every add, including a repeated sn that
            // was not stored again.
            setDevOnOfflineCallback(dev.sn, 1);
            if (mCommandReceivedListener != null) {
                mCommandReceivedListener.onDeviceAdded(dev.sn);
            }
        }
    }

    /**
     * 设备移除
     */
    @Override
    public void onDeviceRemove(Device device) {
        synchronized (mContext) {
            HmLogUtil.d(TAG, "onDeviceRemove: " + device.sn + " " + device.type + ", " + device.name);
            // Only the first entry with a matching sn is removed.
            for (Iterator<Device> iterator = onlineDevices.iterator(); iterator.hasNext(); ) {
                Device next = iterator.next();
                if (next.sn.equals(device.sn)) {
                    // Removal goes through the list itself because a CopyOnWriteArrayList iterator
                    // does not support remove.
                    onlineDevices.remove(next);
                    break;
                }
            }
            // A device named "sdklost" leaves the online list without any offline notice to
            // listeners.
            if (!"sdklost".equals(device.name)) {
                setDevOnOfflineCallback(device.sn, 0);
            }
        }
    }


    /**
     * mqtt事件监听回调
     */
    @Override
    public void onEvent(int code, byte[] data) {
        // Wraps the event as {"code": code, "data": payload}. For example, code 5 with a plain sn
        // text "A1" gives {"code":5,"data":"A1"}.
        String info = new String(data);
        //应用内的mqtt事件回调监听
        JSONObject reData = JsonUtil.getJsonObject();
        JsonUtil.put(reData, "code", code);
        if (JsonUtil.ifJson(info)) {
            // JSON text is embedded as an array when it parses as one, and otherwise as an object.
            Object reInfo = JsonUtil.getJsonArray(info);
            if (reInfo == null) {
                reInfo = JsonUtil.getJsonObject(info);
            }
            JsonUtil.put(reData, "data", reInfo);
        } else {
            JsonUtil.put(reData, "data", info);
        }
        // Every DevReportHome gets the wrapped event, with a null sn, before any code-specific
        // handling.
        for (DevReportHome devReportHome : mDevReportHomeList) {
            devReportHome.report(MSG_TYPE_CODE, null, reData.toString());
        }
        switch (code) {
            case 1001:
                //设备解绑
                setDevOnOfflineCallback(info, 2);
                break;
            case 1003:
                // Status 3 makes setDevOnOfflineCallback call onUpDeiceList with the event text.
                setDevOnOfflineCallback(info, 3);
                break;
            case 3:
                // 被挤下线
                HmLogUtil.e(TAG, "收到mqtt被挤下线");
                // userLogout acts only while logged in, but the login-state change is flagged
                // either way.
                userLogout();
                HttpNetWork.getInstance().setLoginStateChange(true);
                break;
            case 4: // 4 表示token过期
                //重新获取connect和check
                HttpNetWork.getInstance().getAuthToken();
                break;
            case 5:
                //密钥不正确
                HmLogUtil.e(TAG, "密钥错误", info);
                // The sn leaves this set on code 8, or when onReceivedMsg handles non-empty data
                // from it.
                mSecretErrSnSet.add(info);
                break;
            case 8:
                //密钥修改成功
                HmLogUtil.d(TAG, "密钥更新成功", info);
                mSecretErrSnSet.remove(info);
                break;
            case 10001: // 收到第三方设备在线回调
                // Third-party events carry JSON whose "sn" field is passed on with status 1, 0 or
                // 2 (online, offline or unbind).
                onThirdDevStatusChange(info, 1);
                break;
            case 10002: // 第三方设备下线回调
                onThirdDevStatusChange(info, 0);
                break;
            case 2601: // 第三方设备解绑回调
                onThirdDevStatusChange(info, 2);
                break;
        }
    }

    @Override
    public void onMsgEvent(byte[] bytes) {
        //mqtt库日志输出
        HmLogUtil.mq("mqtt库日志：", new String(bytes));
    }

    /**
     * 数据上报回调
     */
    private void onReceivedMsg(String sn, String dealMsg) {
        HmLogUtil.d(TAG, "onReceivedMsg sn：" + sn, " data：" + dealMsg);
        // Empty data returns before anything else, so an existing secret-error mark for the sn
        // stays.
        if (TextUtils.isEmpty(dealMsg)) {
            return;
        }
        // Any non-empty data from a device clears its secret-error mark.
        mSecretErrSnSet.remove(sn);
        // A message that starts with this marker loses its first eight characters before dispatch.
        if (dealMsg.startsWith("@#$%")) {
            dealMsg = dealMsg.substring(8);
        }
        // Only a handler registered through addChatListener under the exact same sn text is
        // reached, since map keys are case-sensitive.
        TcpSessionDataHandle handle = tcpSessionMap.get(sn);
        if (handle != null) {
            handle.AnalyzeReceivedMsg(dealMsg, sn);
        }
        //应用内的设备上报监听
        JSONObject reData = JsonUtil.getJsonObject();
        JsonUtil.put(reData, "sn", sn);
        try {
            // Data that parses as a JSON object is embedded as one; otherwise it is kept as a
            // string. For example, "OK" gives {"sn":...,"data":"OK"}.
            JsonUtil.put(reData, "data", new JSONObject(dealMsg));
        } catch (JSONException e) {
            JsonUtil.put(reData, "data", dealMsg);
        }
        for (DevReportHome devReportHome : mDevReportHomeList) {
            devReportHome.report(MSG_TYPE_REPORT, sn, reData.toString());
        }
        // The command listener comes last and gets the processed text, not the wrapped JSON.
        if (mCommandReceivedListener != null) {
            mCommandReceivedListener.received(sn, dealMsg);
        }
    }

    /**
     * 用户退出，mqtt服务停止
     */
    public void userLogout() {
        HmLogUtil.d(TAG, "userLogout userID=" + userID);
        // State is reset at once, so isLoginMQTT turns false immediately, while the server stop
        // waits behind earlier sendPool work.
        if (isLoginMQTT()) {
            onlineDevices.clear();
            userID = "";
            // A failure to stop is only logged and leaves the state already cleared.
            sendPool.execute(() -> {
                try {
                    HmLogUtil.d(TAG, "stop mqtt server res=" + SmartPJni.getInstance().managerStopServer());
                } catch (Exception e) {
                    HmLogUtil.e(TAG, "stop mqtt server error", e.getMessage());
                }
            });
        }
    }

    /**
     * 第三方设备状态变化回调
     */
    private void onThirdDevStatusChange(String info, int status) {
        // optString gives "" when "sn" is absent, so listeners can receive an empty sn.
        JSONObject response = JsonUtil.getJsonObject(info);
        String sn = response.optString("sn");
        setDevOnOfflineCallback(sn, status);
    }

    private void setDevOnOfflineCallback(String sn, int status) {
        // Status 1 maps to online, 0 to offline, 2 to unbind and 3 to a list update. Any other
        // value notifies nobody.
        for (OnDeviceOnlineListener devOnOfflineListener : devOnlineListenerList) {
            switch (status) {
                case 1:
                    devOnOfflineListener.onDeviceOnLine(sn);
                    break;
                case 0:
                    devOnOfflineListener.onDeviceOffLine(sn);
                    break;
                case 2:
                    devOnOfflineListener.onDeviceUnbind(sn);
                    break;
                case 3:
                    devOnOfflineListener.onUpDeiceList(sn);
                    break;
            }
        }
    }

    /**
     * 获取device
     */
    public DeviceInterface getDevice(DeviceCategory dc, boolean isOnline, String sn) {
        // The factory may return null, which is passed straight back. Otherwise the device gets
        // the context, the current userID, the shared handler thread and this manager.
        DeviceInterface device = DeviceFactory.getDevice(dc, isOnline, sn);
        if (device != null) {
            device.setContext(mContext);
            device.setUserID(userID);
            device.setHandlerThread(devHandlerThread);
            device.init(mqttManager);
        }
        return device;
    }

    /**
     * 通过sn获取掌蛋设备
     */
    public Device getDeviceBySn(String sn) {
        for (Device device : onlineDevices) {
            // Matches case-insensitively, and sn must not be null.
            if (sn.equalsIgnoreCase(device.sn)) {
                return device;
            }
        }
        return null;
    }

    /**
     * 设备在线状态查询
     */
    public boolean isDeviceOnline(String sn) {
        for (Device device : onlineDevices) {
            // Unlike getDeviceBySn, this match is case-sensitive. For example, "ab12" does not
            // count as online when the stored sn is "AB12".
            if (device.sn.equals(sn)) {
                return true;
            }
        }
        return false;
    }

    public void addChatListener(TcpSessionDataHandle handle, String sn) {
        tcpSessionMap.put(sn, handle);
    }

    public void removeChatListener(String sn) {
        tcpSessionMap.remove(sn);
    }

    /**
     * 发送指令给mqtt，字符串形式
     */
    public void sendCommand(String command, String sn) {
        HmLogUtil.d(TAG, "sendCommand，sn: " + sn, " command: " + command);
        // Null or empty input is dropped without the error log that the byte version writes.
        if (!TextUtils.isEmpty(command) && !TextUtils.isEmpty(sn)) {
            dealSendCommand(sn, command, command.getBytes());
        }
    }

    /**
     * 发送指令给mqtt，byte形式
     */
    public void sendCommand(byte[] command, String sn) {
        if (command != null && command.length != 0 && !TextUtils.isEmpty(sn)) {
            // The raw bytes go to MQTT, and the default-charset string is used only for HTTP.
            dealSendCommand(sn, new String(command), command);
        } else {
            HmLogUtil.e(TAG, "sn或command为空，sn: " + sn);
        }
    }

    private void dealSendCommand(String sn, String command, byte[] bytes) {
        Device deviceBySn = getDeviceBySn(sn);
        // A device missing from onlineDevices is controlled over HTTP; an online one is controlled
        // over MQTT.
        if (deviceBySn == null) {
            //表示sn对应设备不在线,走http控制
            sendHttpCommand(sn, command);
        } else {
            sendMqttCommand(deviceBySn, bytes);//sdk控制
        }
    }

    private void sendMqttCommand(Device device, byte[] command) {
        // The send is queued on sendPool, and exceptions are logged without being reported to the
        // caller.
        sendPool.execute(() -> {
            try {
                SmartPJni.getInstance().managerSendCommand(device, command);
            } catch (Exception e) {
                HmLogUtil.e(TAG, "sendMqttCommand 错误: " + e);
            }
        });
    }

    /**
     * 设备离线处理，走http通道控制
     */
    private void sendHttpCommand(String sn, String command) {
        HmLogUtil.e(TAG, "设备离线，走http控制--sn: " + sn, " command: " + command);
        JSONObject jsonObject = JsonUtil.getJsonObject();
        JsonUtil.put(jsonObject, "sn", sn);
        // The cid is the current userID, which is empty after logout.
        JsonUtil.put(jsonObject, "cid", this.userID);
        JsonUtil.put(jsonObject, "command", command);

        HttpNetWork.getInstance().post("https://gateway.iotvendor.example/gateway/pushmsg/api/msg/pushMqttByCid", jsonObject, (code, bean) -> {
            // The reply's "data" is handled as if the device had sent it. An empty value is
            // ignored by onReceivedMsg.
            String data = bean.optString("data");
            onReceivedMsg(sn, data);
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int code, String msg) {
                // Only error code 5001 marks the sn as having a wrong key; other errors are
                // ignored.
                if (code == 5001) {
                    mSecretErrSnSet.add(sn);
                }
            }
        });
    }

    public void registerDevOnOfflineListener(OnDeviceOnlineListener listener) {
        // No null or duplicate check is made here.
        devOnlineListenerList.add(listener);
    }

    public void unRegisterDevOnOfflineListener(OnDeviceOnlineListener listener) {
        devOnlineListenerList.remove(listener);
    }

    public void setCommListener(CommandReceivedListener mCommandReceivedListener) {
        this.mCommandReceivedListener = mCommandReceivedListener;
    }

    public void unRegisterCommListener() {
        this.mCommandReceivedListener = null;
    }


    /**
     * mqtt是否已登陆
     */
    public boolean isLoginMQTT() {
        // Login depends only on userID being non-empty.
        return !TextUtils.isEmpty(userID);
    }


    public void smartPJniDevAdd(String devId) {
        // These calls into the library are skipped silently when not logged in.
        if (isLoginMQTT()) {
            SmartPJni.getInstance().managerAddListenDevice(devId);
        }
    }

    public void smartPJniDevRemove(String devId) {
        if (isLoginMQTT()) {
            SmartPJni.getInstance().managerRemoveListenDevice(devId);
        }
    }

    public void smartPJniRefreshToken(String token) {
        if (isLoginMQTT()) {
            SmartPJni.getInstance().setMqttToken(token);
        }
    }


    public int getSmartPJniDevNetWorkType(Device device) {
        if (isLoginMQTT()) {
            return SmartPJni.getInstance().getDeviceNetWorkType(device);
        }
        // -1 signals that there is no MQTT session.
        return -1;
    }


    /**
     * 设置App应用的前后台切换状态。
     *
     * @param status 1：in background
     *               0:  in front
     */
    public void setAppFrontBack(int status) {
        if (isLoginMQTT()) {
            // The call runs on the RxJava io scheduler, off the caller's thread, and the
            // observable never emits.
            Observable.create((ObservableEmitter<Boolean> emitter) -> SmartPJni.getInstance().setAppBackgroundOrNot(status)).subscribeOn(Schedulers.io()).subscribe();
        }

    }

    /**
     * 重新探测网络变化，切换局域网
     */
    public void setNetworkChange() {
        if (isLoginMQTT()) {
            SmartPJni.getInstance().lanSwitching();
        }
    }

    /**
     * 判断sn是否密钥错误
     */
    public boolean isSecretErr(String sn) {
        // True after code 5 or HTTP error 5001, until code 8 arrives or data from that sn is
        // received.
        return mSecretErrSnSet.contains(sn);
    }


}
