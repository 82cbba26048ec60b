/*
 * Sends air-conditioner commands through an MqttManager and turns the asynchronous replies into
 * blocking results. Replies arrive as Messages on a handler running on a supplied HandlerThread. A
 * caller holds syncLock, sends, and waits until that handler stores the reply and notifies, or
 * until a 13-second timeout fires. Setter methods wrap values in ICommand objects whose execute
 * builds an operation through AcTcpSessionCommand and sends it synchronously. Device-info replies
 * fill a per-SN AcDeviceInfo map and start an HTTP firmware-update check whose result goes to
 * property listeners. Calls must come in order: setHandlerThread, then init, then setDeviceSN or
 * connectDevice; the current device SN lives in AcData.Scncode.
 */
package com.pelmevia.device.ac;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.ippmodel.IppAirConditionner;
import com.syvovio.ippmodel.IppDevice;
import com.syvovio.ippservice.IppCoreService;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.Appservice;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;
import com.pelmevia.device.DeviceAalertListener;
import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.DeviceInterface;
import com.pelmevia.device.DeviceProperty;
import com.pelmevia.device.ICommand;
import com.pelmevia.device.IppManager;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.OnDevicePropertyChange;
import com.pelmevia.device.OnDeviceStatusChange;
import com.pelmevia.device.ac.data.AcData;
import com.pelmevia.device.ac.data.AcDeviceInfo;
import com.pelmevia.device.ac.data.deviceupgrade.DeviceUpdateObject;
import com.pelmevia.device.ac.data.deviceupgrade.UpdateReturn;
import com.pelmevia.device.ac.data.requestobject.OrderType;
import com.pelmevia.device.data.DeviceStatus;
import com.pelmevia.device.encrypt.EncryptUtil;
import com.pelmevia.xmpp.util.JsonHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空调设备管理类
 */
public class AirCondition implements DeviceInterface {

    /**
     * Sent as deviceType in update requests. upDevice only converts hyphens to underscores when
     * deviceType is "121", so for this value model codes get underscores turned into hyphens.
     */
    protected static final String AC_DEVICE_TYPE = "100";//空调设备代码
    /**
     * Bounds each synchronous wait twice: it is both the limit passed to syncLock.wait and the
     * delay of the posted timeout task that notifies the waiter.
     */
    private static final int COMMAND_OVER_TIME = 13 * 1000;// 命令执行超时时间（毫秒）
    /**
     * Message.what value posted whenever sending a command throws; the handler answers it by
     * setting operateSuccess to false and waking any waiter.
     */
    private static final int SEND_COMMAND_EXCEPTION = 6;

    protected Context mainAppContext;
    /**
     * Target SN for sendSyncRawCommand(String) and the SN reported with case 264 replies; while it
     * is empty, that method returns "" without sending.
     */
    protected String AcSN = "";
    /**
     * Holds the lower-cased text given to Deviceinfo; connectDevice checks it for "nb" to choose
     * how much to send on connect.
     */
    String mDeviceInfo = "";
    private String userID;

    private MqttManager mqttManager;

    /**
     * Must be set before init, because init builds msgHandler on this thread's Looper and skips
     * both handlers when it is null.
     */
    private HandlerThread devHandlerThread;
    private AcMessageHandler msgHandler;

    /**
     * Guards the wait/notify handshake: callers hold it while sending and waiting, and each
     * handler case takes it to set operateSuccess or a reply field and call notify.
     */
    private final Object syncLock = new Object();// 同步对象
    /**
     * Written by handler cases before notify; sendSyncRawCommand(command, sn) reads it as its
     * result and then resets it to false.
     */
    private boolean operateSuccess = false;// 对空调设备操作是否成功
    /**
     * Last reply body stored by case 264. It is never cleared, so sendSyncRawCommand(String) can
     * return an earlier reply after a timeout.
     */
    private String CustomData = "";
    /**
     * Reply slot filled by cases 256/257 and read by getDeviceStatus; cleared after each read so a
     * later call does not see a stale status.
     */
    private String acStatusJson;
    /**
     * Reply slot filled by case 259 and read and cleared by getAcMulityMode.
     */
    private String acMulityModeJson;
    /**
     * Reply slot filled by case 260 and read and cleared by getPeopleAjustValue.
     */
    private String acPeopleAdjustValue;
    /**
     * True only while a caller is inside syncLock.wait. Timeout tasks check it, so a task that
     * runs after the reply has already woken the caller does nothing.
     */
    private boolean isWaitOperation = false;

    /**
     * Created in init around msgHandler and registered with mqttManager per SN, so it is the path
     * by which incoming device data reaches msgHandler.
     */
    private AcTcpSessionDataHandle tcpSessionHandler;// Tcp-Channel

    /**
     * Shared builder used by commonSyncCmd, commonAsyncCmd and SetAcDeviceUpdateCmd to format
     * operation commands.
     */
    private final AcTcpSessionCommand commandData = new AcTcpSessionCommand();

    /**
     * Status listeners called on the handler thread for cases 257 and 264; null and duplicate
     * entries are rejected when registering.
     */
    private final ArrayList<OnDeviceStatusChange> onStatusListenerList = new ArrayList<OnDeviceStatusChange>();
    protected final static String TAG = "AirCondition";

    public MyMessageListener messageListener;

    DeviceAalertListener alertListener;
    protected ArrayList<OnDevicePropertyChange> propertyListenerList = new ArrayList<OnDevicePropertyChange>();
    private IppCoreService.IppCoreBinder binder;
    private IppAirConditionner ippAcDev;
    /**
     * Per-SN AcDeviceInfo, filled from device-info and status replies; upDevice later writes
     * update URL, new version and force/choose flags into the entry.
     */
    protected HashMap<String,AcDeviceInfo> acDeviceInfoMap = new HashMap<String,AcDeviceInfo>();
    protected static final String PLATFORM = "0";
    /**
     * Substring looked for in the raw update-server reply as a second check for an error result.
     */
    protected static final String RESULT_ERROR = "\"resultcode\":\"err\"";

    /**
     * Builds a fresh AcDeviceInfo from a device-info reply, where "from" is the SN and "ac0x052F"
     * is read as the software version. It stores the entry under that SN and starts an update
     * check. A null object does nothing, and any exception while filling fields drops the reply
     * without touching the map.
     */
    private void parseGetGroupSwitch(JSONObject obj){
        if (obj!=null){
            AcDeviceInfo devInfo = new AcDeviceInfo();
            try {
                devInfo.setAcsn(obj.optString("from"));
                // When an entry already exists for this SN with a non-empty version, the larger of
                // the stored and incoming versions is kept; otherwise the incoming value is used.
                if (acDeviceInfoMap.get(devInfo.getAcsn())!=null){
                    if (acDeviceInfoMap.get(devInfo.getAcsn()).getDeviceVersion()!=null&&!acDeviceInfoMap.get(devInfo.getAcsn()).getDeviceVersion().equals("")){
                        // Plain String.compareTo, so the comparison is character by character. For
                        // example, stored "V2.3" against incoming "V2.1" gives a positive result
                        // and keeps "V2.3".
                        if (acDeviceInfoMap.get(devInfo.getAcsn()).getDeviceVersion().compareTo(obj.optString("ac0x052F"))>0){
                            devInfo.setDeviceVersion(acDeviceInfoMap.get(devInfo.getAcsn()).getDeviceVersion());
                        }else {
                            devInfo.setDeviceVersion(obj.optString("ac0x052F"));
                        }
                    }else {
                        devInfo.setDeviceVersion(obj.optString("ac0x052F"));
                    }
                }else {
                    devInfo.setDeviceVersion(obj.optString("ac0x052F"));
                }
                // Falls back to getDeviceVersion, which reads the entry for AcData.Scncode, the
                // current device, not necessarily the SN in this reply.
                if (TextUtils.isEmpty(devInfo.getDeviceVersion())){
                    devInfo.setDeviceVersion(getDeviceVersion());
                }
                devInfo.setSocType(obj.optInt("soctype"));
                try {
                    devInfo.setHardVersion(obj.optString("hardVersion"));
                }catch (Exception e){
                    e.printStackTrace();
                    devInfo.setHardVersion("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            String sn = devInfo.getAcsn();
            // Empty SNs are not stored. The new object replaces any earlier entry, so update URL
            // and force/choose flags set earlier are gone until the update check fills them again.
            if (sn!=null&&!sn.equalsIgnoreCase("")) {
                acDeviceInfoMap.put(sn, devInfo);
                checkDeviceUpdate(devInfo);
            }
        }
    }

    /**
     * Records the version carried in a status report, but only for an SN that has no entry yet, so
     * it never overwrites data stored by parseGetGroupSwitch. Exceptions are printed and the reply
     * is ignored.
     */
    private void Reinstantstatus(JSONObject obj){
        if (obj!=null){
            AcDeviceInfo devInfo = new AcDeviceInfo();
            try {
                devInfo.setAcsn(obj.optString("from"));
                devInfo.setDeviceVersion(obj.optString("ac0x052F"));
                // Strips the word "version" and surrounding spaces; for example "version 1.2.3"
                // becomes "1.2.3".
                devInfo.setDeviceVersion(devInfo.getDeviceVersion().replace("version","").trim());
                String sn = devInfo.getAcsn();
                if (acDeviceInfoMap.get(sn)==null){
                    acDeviceInfoMap.put(sn, devInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Packs the device's identity into a DeviceUpdateObject and hands it to checkDeviceAcmode,
     * which finds the model code and then queries the update server. mainAppContext must be set,
     * since its package name goes into the request.
     */
    protected void checkDeviceUpdate(AcDeviceInfo devInfo){
        final DeviceUpdateObject dobj = new DeviceUpdateObject();
        dobj.pkgName = mainAppContext.getPackageName();
        dobj.softVersion = devInfo.getDeviceVersion();
        // A missing or empty hardware version is sent as "1.0".
        if (devInfo.getHardVersion()!=null&&!devInfo.getHardVersion().equals("")){
            dobj.hardVersion = devInfo.getHardVersion();
        }else {
            dobj.hardVersion = "1.0";
        }
        dobj.serialNumber = devInfo.getAcsn();
        dobj.socType = devInfo.getSocType();
        dobj.deviceType = AC_DEVICE_TYPE;
        dobj.platform = PLATFORM;
        String snCode = devInfo.getAcsn();
        checkDeviceAcmode(dobj, snCode);
    }

    /**
     * Puts the model code into the request, serializes it to JSON, URL-encodes it as the json
     * query parameter and fetches the update info over HTTP. It then records the result in
     * acDeviceInfoMap and tells property listeners.
     */
    protected void upDevice(DeviceUpdateObject obj, String code){
        obj.deviceModel = code;
        // Normalizes separators by device type. For "121" an input "AB-12" becomes "AB_12"; for
        // any other type, including this class's "100", "AB_12" becomes "AB-12".
        if (obj.deviceType.equals("121")){
            obj.deviceModel = code.replace("-","_");
        }else {
            obj.deviceModel = code.replace("_","-");
        }
        String json = JsonUtil.toJson(obj), encodeStr = null;
        try {
            encodeStr=URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://update.example:8080/whiteupdate/fileapi/getFileURL?json="+encodeStr;
        String serialNumber = obj.serialNumber;
        HttpNetWork.getInstance().requestData(url, null, new Response.Listener<String>() {
            // Captures the SN so the callback updates the entry for the device this request was
            // made for, even if the current device changes meanwhile.
            final String sn = serialNumber;
            @Override
            public void onResponse(String s) {
                if (s != null) {
                    try {
                        JSONObject jo = new JSONObject(s);
                        // Either an explicit "err" resultcode or the raw error substring counts as
                        // failure; it is only logged.
                        if (jo.optString("resultcode").equalsIgnoreCase("err") || s.contains(RESULT_ERROR)) {
                            HmLogUtil.d(TAG, "Request Device Info failed !");
                        } else {
                            // The "code" values "0x10000" and "3008" are also treated as failure
                            // and only logged.
                            if (jo.optString("code").equalsIgnoreCase("0x10000")) {
                                HmLogUtil.d(TAG, "Request Device Info failed !");
                            } else if (jo.optString("code").equalsIgnoreCase("3008")) {
                                HmLogUtil.d(TAG, "Request Device Info failed !");
                            } else {
                                // devInfo can be null if no entry exists for this SN; the
                                // listeners below are then called with null.
                                UpdateReturn dreturn = JsonUtil.fromJson(s, UpdateReturn.class);
                                AcDeviceInfo devInfo = acDeviceInfoMap.get(sn);
                                if (dreturn.code.equalsIgnoreCase("0x00010")) {
                                    HmLogUtil.d(TAG,"设备已经是最新版本 !");
                                } else if (dreturn.code.equalsIgnoreCase("0x00016")) {
                                    HmLogUtil.d(TAG,"设备型号传参错误 !");
                                } else if (!dreturn.code.equalsIgnoreCase("0x00014")) {
                                    try {
                                        if (dreturn.data != null) {
                                            if (devInfo != null) {
                                                devInfo.setUpdateURL(dreturn.data.fileURL);
                                                devInfo.setDeviceNewVersion(dreturn.data.softVersion);
                                                // upgradeType "1" marks the update as optional
                                                // (choose); any other value marks it as forced. Only
                                                // one flag is set at a time.
                                                if (dreturn.data.upgradeType.equalsIgnoreCase("1")) {
                                                    devInfo.setChooseUpdate(true);
                                                    devInfo.setForceUpdate(false);
                                                } else {
                                                    devInfo.setChooseUpdate(false);
                                                    devInfo.setForceUpdate(true);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Runs for every parsed UpdateReturn, including the "already
                                // latest", "bad model" and "0x00014" codes, so listeners get the
                                // entry whether or not anything changed.
                                for (OnDevicePropertyChange prop : propertyListenerList) {
                                    prop.onPropertyChange(DeviceProperty.AC_DEVICE_UPDATE, devInfo);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },new Response.ErrorListener(){

              // Network errors are dropped; no listener hears of them and the entry keeps its
              // previous flags.
              @Override
              public void onErrorResponse(VolleyError error) {
              }

          }
        );
    }

    /**
     * Needs a model code for upDevice. It first asks ACHandling to derive one from the SN; if that
     * gives nothing, it asks the app service through the "devModel/sn/newApp" action.
     */
    protected void checkDeviceAcmode(final DeviceUpdateObject dobj, final String snCode) {
        String code = ACHandling.getDeviceTypeFromSn(snCode);
        if (code != null && !code.equals("")) {
            upDevice(dobj, code);
        } else {
            RequestWrapper request = new RequestWrapper(RequestType.SUPERAPP);
            request.setAction("devModel/sn/newApp");
            request.setParam("sn", snCode);
            HttpNetWork.getInstance().requestData(request, new RequestListener() {
                @Override
                public void onResponse(ResponseWrapper respone) {
                    Appservice aps = respone.getAppservice();
                    // Only code "1000" continues to upDevice with the returned dm_code. Other
                    // codes and request errors end the update check silently.
                    if (aps.getCode().equals("1000")){
                        upDevice(dobj,aps.getData().getDm_code());
                    }
                }

                @Override
                public void onErrorResponse() {

                }
            });
        }
    }

        /**
         * 设置设备SN号唯一识别设备
         */
    @Override
    public void setDeviceSN(String sn) {
        // Needs init to have run first, because it registers tcpSessionHandler through
        // mqttManager.
        this.AcSN = sn;
        // Keeps the IPP device only if the one found is an IppAirConditionner; otherwise ippAcDev
        // keeps its previous value and SetAcWifiPwd cannot reach a device.
        IppDevice dev = IppManager.getInstance().getDeviceBySnOrFirst(sn);
        if (dev!=null&&dev instanceof IppAirConditionner){
            ippAcDev = (IppAirConditionner)dev;
        }
        // Makes this SN the current device for every method that reads AcData.Scncode, such as the
        // synchronous getters, the update queries and status matching in case 257.
        AcData.Scncode = sn;
        mqttManager.addChatListener(tcpSessionHandler, sn);
    }

        @Override
        public void setDeviceSNWithUuid(String sn, String uuid) {
            // The uuid is not used; this behaves exactly like setDeviceSN.
            this.setDeviceSN(sn);
        }

    /**
     * Runs on devHandlerThread and turns incoming data and error markers into field updates,
     * notify calls and listener callbacks. Because replies and timeout tasks both run here, the
     * synchronous methods must not be called from this thread, or nothing could wake them before
     * wait's own limit.
     */
    private class AcMessageHandler extends Handler {

        AcMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int msgType = msg.what;
            if (msg.getData() != null) {
                msg.getData().getString("from", "").equalsIgnoreCase(AcData.Scncode);
            }
            JSONObject obj;
            switch (msgType) {
                // Wakes any waiter with failure after a send threw on the caller's side.
                case SEND_COMMAND_EXCEPTION:
                    synchronized (syncLock) {
                        operateSuccess = false;
                        syncLock.notify();
                    }
                    break;
                // A report of this type first updates the version map when the SN is new, then is
                // handled exactly like 257.
                case 256:
                    if (msg.obj instanceof String) {
                        String info = (String) msg.obj;
                        obj = JsonHelper.loadJSON(info);
                        Reinstantstatus(obj);
                    }
                    // falls through: the payload is also handled as a status report
                case 257:
                    // Cleared first so a payload that is not a String counts as failure and never
                    // leaves an old status behind.
                    acStatusJson = null;
                    if (msg.obj instanceof String) {
                        acStatusJson = (String) msg.obj;
                    }
                    if (acStatusJson != null) {
                        obj = JsonHelper.loadJSON(acStatusJson);
                        if (obj != null) {
                            try {
                                // A missing "from" key throws JSONException, which ends up in the
                                // catch below and reports failure.
                                String recvFrom = obj.getString("from");
                                if (recvFrom != null) {
                                    // Only a report from the current SN wakes the waiter and
                                    // reaches status listeners. Reports from other SNs wake no
                                    // one, so a waiter keeps waiting until its timeout.
                                    if (recvFrom.equalsIgnoreCase(AcData.Scncode)) {
                                        synchronized (syncLock) {
                                            operateSuccess = true;
                                            syncLock.notify();
                                        }
                                        DeviceStatus deviceStatus = new DeviceStatus();
                                        deviceStatus.setDeviceSN(recvFrom);
                                        deviceStatus.setRawDeviceStatus(acStatusJson);
                                        for (OnDeviceStatusChange statusListener : onStatusListenerList) {
                                            statusListener.onStatusChange(deviceStatus);
                                        }
                                    }
                                } else {
                                    synchronized (syncLock) {
                                        operateSuccess = false;
                                        syncLock.notify();
                                    }
                                }
                            } catch (JSONException e) {
                                // Unparsable sender info still wakes the waiter, with
                                // operateSuccess false, so a caller is not held for the full
                                // timeout.
                                synchronized (syncLock) {
                                    operateSuccess = false;
                                    syncLock.notify();
                                }
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // No usable payload: the waiter is released with failure.
                        synchronized (syncLock) {
                            operateSuccess = false;
                            syncLock.notify();
                        }
                    }
                    break;
                // Device-info reply: goes through parseGetGroupSwitch, which may start an update
                // check. No waiter is woken here.
                case 258:
                    if (msg.obj instanceof String) {
                        String info = (String) msg.obj;
                        obj = JsonHelper.loadJSON(info);
                        parseGetGroupSwitch(obj);
                    }
                    break;
                case 259:
                    // Any multi-mode reply counts as success, even a non-String payload, which
                    // leaves acMulityModeJson null so getAcMulityMode returns null.
                    acMulityModeJson = null;
                    if (msg.obj instanceof String) {
                        acMulityModeJson = (String) msg.obj;
                    }
                    synchronized (syncLock) {
                        operateSuccess = true;
                        syncLock.notify();
                    }
                    break;
                // Same pattern as 259 for the people-adjust value read by getPeopleAjustValue.
                case 260:{
                        acPeopleAdjustValue = null;
                        if (msg.obj instanceof String) {
                            acPeopleAdjustValue = (String) msg.obj;
                        }
                        synchronized (syncLock) {
                            operateSuccess = true;
                            syncLock.notify();
                        }
                }
                break;
                // All three alert types go the same way: the sender from the message bundle and
                // the payload, cast to String, are passed to the alert listener, if one is set.
                case 261:
                case 262:
                case 263:{
                    if (alertListener != null) {
                        alertListener.onDeviceAlert(msg.getData().getString("from", ""), DeviceCategory.AIRCONDITION, (String) msg.obj);
                    }
                }
                    break;
                // Raw command reply: stored in CustomData, the waiter is woken with success, and
                // status listeners get it tagged with AcSN instead of a sender from the payload.
                case 264:
                    if (msg.obj instanceof String) {
                        CustomData = (String) msg.obj;
                    }
                    synchronized (syncLock) {
                        operateSuccess = true;
                        syncLock.notify();
                    }
                    DeviceStatus deviceStatus = new DeviceStatus();
                    deviceStatus.setDeviceSN(AcSN);
                    deviceStatus.setRawDeviceStatus(CustomData);
                    for (OnDeviceStatusChange statusListener : onStatusListenerList) {
                        statusListener.onStatusChange(deviceStatus);
                    }
                    break;
                default:
                    break;
            }
        }
    }

        /**
         * 获取设备当前状态，同步获取
         */
        @Override
        public DeviceStatus getDeviceStatus() {
            // Sends a status request for the current SN and blocks up to 13 s for case 256/257 to
            // fill acStatusJson. Returns a DeviceStatus carrying only the raw JSON, or null on
            // timeout, interruption or a send error.
            AcTcpSessionCommand command = new AcTcpSessionCommand();
            try {
                // If it fires while the caller still waits, it clears acStatusJson before
                // notifying, so a timeout always yields null here.
                Runnable timeoutTask = new Runnable() {

                    @Override
                    public void run() {
                        synchronized (syncLock) {
                            if (isWaitOperation) {
                                acStatusJson = null;
                                syncLock.notify();
                            }
                        }
                    }
                };
                // The lock is taken before sending, so a reply cannot be handled before this
                // thread is waiting; wait releases the lock and lets the handler in.
                synchronized (syncLock) {
                    try {
                        mqttManager.sendCommand(command.TcpGetAcStatusCommand(
                                userID, AcData.Scncode, "1281"), AcData.Scncode);
                        msgHandler.postDelayed(timeoutTask, COMMAND_OVER_TIME);
                        isWaitOperation = true;
                        // Any notify on syncLock ends this wait, for example from case 305 or 259,
                        // not only a status reply; the result is whatever acStatusJson holds at
                        // that moment.
                        syncLock.wait(COMMAND_OVER_TIME);
                        isWaitOperation = false;
                        // Removes the pending timeout so it cannot fire during a later call and
                        // wake that call's wait.
                        msgHandler.removeCallbacks(timeoutTask);
                        String receiveJson = acStatusJson;
                        if (receiveJson == null) {
                            return null;
                        }
                        // Consumed so the next call cannot mistake this status for a fresh reply.
                        acStatusJson = null;
                        DeviceStatus deviceStatus = new DeviceStatus();
                        deviceStatus.setRawDeviceStatus(receiveJson);
                        return deviceStatus;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } catch (Exception e) {
                // Posting the error marker releases any other thread that may be waiting on
                // syncLock.
                Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
                msgHandler.sendMessage(msg);
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 获取模式，同步获取
         */
        public String getAcMulityMode() {
            // Same handshake as getDeviceStatus, for the multi-mode query. The timeout task does
            // not clear the slot, so the result after a timeout is null unless a case 259 reply
            // arrived.
            AcTcpSessionCommand command = new AcTcpSessionCommand();
            try {
                Runnable timeoutTask = new Runnable() {

                    @Override
                    public void run() {
                        synchronized (syncLock) {
                            if (isWaitOperation) {
                                syncLock.notify();
                            }
                        }
                    }
                };
                synchronized (syncLock) {
                    try {
                        mqttManager.sendCommand(command.TcpGetMulityModesCommand(
                                userID, AcData.Scncode, "1281"), AcData.Scncode);
                        msgHandler.postDelayed(timeoutTask, COMMAND_OVER_TIME);
                        isWaitOperation = true;
                        syncLock.wait(COMMAND_OVER_TIME);
                        isWaitOperation = false;
                        msgHandler.removeCallbacks(timeoutTask);
                        String receiveJson = acMulityModeJson;
                        if (receiveJson == null) {
                            return null;
                        }
                        acMulityModeJson = null;
                        return receiveJson;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } catch (Exception e) {
                Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
                msgHandler.sendMessage(msg);
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Blocking query for the people-adjust value, using the same handshake and 13 s limit as
         * getAcMulityMode, with the reply taken from case 260.
         */
        public String getPeopleAjustValue() {
            AcTcpSessionCommand command = new AcTcpSessionCommand();
            try {
                Runnable timeoutTask = new Runnable() {

                    @Override
                    public void run() {
                        synchronized (syncLock) {
                            if (isWaitOperation) {
                                syncLock.notify();
                            }
                        }
                    }
                };
                synchronized (syncLock) {
                    try {
                        mqttManager.sendCommand(command.TcpGetPeopleAdjustCommand(
                                userID, AcData.Scncode, "1281"), AcData.Scncode);
                        msgHandler.postDelayed(timeoutTask, COMMAND_OVER_TIME);
                        isWaitOperation = true;
                        syncLock.wait(COMMAND_OVER_TIME);
                        isWaitOperation = false;
                        msgHandler.removeCallbacks(timeoutTask);
                        String receiveJson = acPeopleAdjustValue;
                        if (receiveJson == null) {
                            return null;
                        }
                        acPeopleAdjustValue = null;
                        return receiveJson;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } catch (Exception e) {
                Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
                msgHandler.sendMessage(msg);
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 发送同步指令，并配回响应数据包，同步发送指令
         */
        public String sendSyncRawCommand(String aCommand) {
            // Needs a non-null command and a set AcSN; otherwise "" is returned without sending.
            if (aCommand == null || AcSN.equals("")) {
                return "";
            }
            String receiveJson = "";
            Runnable timeoutTask = new Runnable() {

                @Override
                public void run() {
                    synchronized (syncLock) {
                        if (isWaitOperation) {
                            syncLock.notify();
                        }
                    }
                }
            };
            // Waits up to 20 s, not the 13 s used elsewhere, then returns CustomData whatever woke
            // the wait. Only case 264 writes CustomData, so a timeout returns the previous reply,
            // or "" if none has arrived.
            synchronized (syncLock) {
                try {
                    mqttManager.sendCommand(aCommand, AcSN);
                    msgHandler.postDelayed(timeoutTask, 20 * 1000);
                    isWaitOperation = true;
                    syncLock.wait(20 * 1000);
                    isWaitOperation = false;
                    msgHandler.removeCallbacks(timeoutTask);
                    receiveJson = CustomData;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    isWaitOperation = false;
                    receiveJson = CustomData;
                }
            }
            return receiveJson;
        }

        /**
         * 发送同步指令，并配回响应数据包，同步发送指令
         */
    @Override
    public boolean sendSyncRawCommand(String command, String deviceSn) throws Exception {
        // Returns true only when a handler case set operateSuccess before waking this wait.
        // Timeout, interruption and error markers all give false, and operateSuccess is reset so
        // the next call starts from false.
        HmLogUtil.d(TAG,"AirCondition sendSyncRawCommand sn:"+deviceSn+" command:"+command);
        if (command == null || deviceSn == null) {
            return false;
        }
        boolean securcess = false;
        Runnable timeoutTask = new Runnable() {

            // Sets failure explicitly so a timeout cannot return a success left from an earlier
            // exchange.
            @Override
            public void run() {
                synchronized (syncLock) {
                    if (isWaitOperation) {
                        operateSuccess = false;
                        syncLock.notify();
                    }
                }
            }
        };
        synchronized (syncLock) {
            try {
                mqttManager.sendCommand(command, deviceSn);
                msgHandler.postDelayed(timeoutTask, COMMAND_OVER_TIME);
                isWaitOperation = true;
                syncLock.wait(COMMAND_OVER_TIME);
                isWaitOperation = false;
                msgHandler.removeCallbacks(timeoutTask);
                securcess = operateSuccess;
                operateSuccess = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
                isWaitOperation = false;
                operateSuccess = false;
            }
        }
        return securcess;
    }

        /**
         * 发送指定的命令
         */
    @Override
    public boolean sendCommand(ICommand command) {
        // Delegates to the command object. For the setter commands execute blocks in
        // commonSyncCmd, so this call blocks too.
        if (command != null){
            return command.execute();
        }else {
            return false;
        }

    }

    @Override
    public void release() {
        // Clears only the context; the handlers, listeners and map are kept, and checkDeviceUpdate
        // needs a context again before it can run.
        this.mainAppContext = null;
    }

    @Override
    public void setHandlerThread(HandlerThread aHandlerThread) {
        this.devHandlerThread = aHandlerThread;
    }

    @Override
    public void init(Object deviceDataService) {
        // Any other object is ignored. The message handler and TCP session handler are only
        // created when setHandlerThread ran first.
        if (deviceDataService instanceof MqttManager) {
            this.mqttManager = (MqttManager) deviceDataService;
            if (this.devHandlerThread != null) {
                msgHandler = new AcMessageHandler(this.devHandlerThread.getLooper());
                tcpSessionHandler = new AcTcpSessionDataHandle(msgHandler);
            }
        }
    }

        @Override
        public DeviceCategory getDeviceCategory() {
            return DeviceCategory.AIRCONDITION;
        }

        /**
         * 监听设备信息的改变
         */
        @Override
        public void registerDeviceStatusListener(OnDeviceStatusChange aOnDeviceStatusChange) {
            // Null and already-registered listeners are skipped, so each listener gets each status
            // once.
            if (aOnDeviceStatusChange != null && !onStatusListenerList.contains(aOnDeviceStatusChange)) {
                onStatusListenerList.add(aOnDeviceStatusChange);
            }
        }

        @Override
        public void unRegisterDeviceStatusListener(OnDeviceStatusChange aOnDeviceStatusChange) {
            if (aOnDeviceStatusChange != null) {
                onStatusListenerList.remove(aOnDeviceStatusChange);
            }
        }

    @Override
    public void setContext(Context ctx) {
        this.mainAppContext = ctx;
    }

    @Override
    public void setUserID(String uid) {
        this.userID = uid;
    }

    /**
     * Sends one operation for the current SN and blocks until a reply or the 13 s timeout. The
     * value is turned into text with String.valueOf, for example Integer 1 becomes "1" and Float
     * 26.5f becomes "26.5". A thrown error posts the error marker and returns false.
     */
    private boolean commonSyncCmd(Object value, int commandID) {
        boolean result = false;
        try {
            result = sendSyncRawCommand(commandData.TcpOperationCommand(
                    userID, AcData.Scncode, commandID, String.valueOf(value)), AcData.Scncode);
        } catch (Exception e) {
            Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
            msgHandler.sendMessage(msg);
            e.printStackTrace();
        }
        return result;
    }

        /**
         * Sends without waiting and always returns true, even if sending threw and the error
         * marker was posted.
         */
        private boolean commonAsyncCmd(Object value, int commandID) {
            try {
                sendAsyncRawCommand(commandData.TcpOperationCommand(
                        userID, AcData.Scncode, commandID, String.valueOf(value)), AcData.Scncode);
            } catch (Exception e) {
                Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
                msgHandler.sendMessage(msg);
                e.printStackTrace();
            }
            return true;
        }

        public AcDeviceInfo getAcDeviceInfo(String sn){
            if (sn != null) {
                return acDeviceInfoMap.get(sn);
            }
            return null;
        }

        /**
         * Blocks through getDeviceStatus and returns the status JSON after parsing it with
         * JsonHelper and serializing it again, or null on timeout.
         */
        public String getSyncAcStatus() {
            DeviceStatus deviceStatus = getDeviceStatus();
            if (deviceStatus!= null && deviceStatus.getRawDeviceStatus() != null) {
                JSONObject obj = JsonHelper.loadJSON(deviceStatus.getRawDeviceStatus());
                try {
                    obj.getString("ac0x052F");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (deviceStatus != null){
                deviceStatus.setRawDeviceStatus(JsonHelper.loadJSON(deviceStatus.getRawDeviceStatus()).toString());
            }
            return deviceStatus != null ? deviceStatus.getRawDeviceStatus() : null;
        }

        /**
         * Blocks through getAcMulityMode and returns only the "ac0x0558" field of the reply. Null
         * is returned on timeout or when the field is missing.
         */
        public String getSyncAcMulityMode() {
            JSONObject obj = JsonHelper.loadJSON(getAcMulityMode());
            if (obj != null) {
                try {
                    return obj.getString("ac0x0558");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public boolean setPower(Integer power) {

            // Each setter below wraps its value in a command object and runs it through
            // sendCommand, so it blocks up to 13 s and returns whether a reply from the current SN
            // marked success.
            return sendCommand(new SetAcPowerCmd(power));
        }

        public boolean setRunModel(Integer runModel) {

            return sendCommand(new SetAcRunModelCmd(runModel));
        }

        public boolean setTemputer(Float temp) {

            return sendCommand(new SetAcTempCmd(temp));
        }

        public boolean setTemputerAync(Float temp) {
            // Sends the same operation id 1282 that SetAcTempCmd uses, but returns at once with
            // true.
            return commonAsyncCmd(temp, 1282);
        }

        public boolean setWindSpeed(Integer wspeed) {

            return sendCommand(new SetAcWindSpeedCmd(wspeed));
        }

        public boolean setHorizontalWind(Integer windH) {

            return sendCommand(new SetAcHorWindCmd(windH));
        }

        public boolean setVerticalWind(Integer windv) {

            return sendCommand(new SetAcVerWindCmd(windv));
        }

        @Override
        public boolean setAutoMode(Integer auto) {

            return sendCommand(new SetAcAutoModeCmd(auto));
        }

        public boolean setAutoRefresh(Integer refresh) {

            return sendCommand(new SetAcAutoRefreshCmd(refresh));
        }

        public boolean setSleep(Integer sleep) {

            return sendCommand(new SetAcSleepCmd(sleep));
        }

        public boolean setElectricityHeat(Integer electricityHeat) {

            return sendCommand(new SetAcElectricityHeatCmd(electricityHeat));
        }

        public boolean setAirClean(Integer airClean) {

            return sendCommand(new SetAcAirCleanCmd(airClean));
        }

        public boolean setChildProtect(Integer childProtect) {

            return sendCommand(new SetAcChildProtect(childProtect));
        }

        public boolean setFamilyMeeting(Integer familyMeeting) {

            return sendCommand(new SetAcFamilyMeeting(familyMeeting));
        }

        public boolean setWindForHuman(Integer windForHuman) {

            return sendCommand(new SetAcWindForHuman(windForHuman));
        }

        public boolean setSleepForLight(Integer sleepForLight) {

            return sendCommand(new SetAcSleepForLight(sleepForLight));
        }

        public boolean setNobodyPowerOff(Integer noBody) {

            return sendCommand(new SetAcNobodyPowerOff(noBody));
        }

        public boolean setChildProtectNoteType(Integer childProtectType) {

            return sendCommand(new SetAcChildProtectNoteType(childProtectType));
        }

        public boolean setChildProjectTime(String time) {

            return sendCommand(new SetAcChildProjectTime(time));
        }

        public boolean setDynamicArea(Integer dynamic) {

            return sendCommand(new SetAcDynamicArea(dynamic));
        }

        public boolean setAirFreshPMTopLimit(Integer airFreshPMTopLimit) {

            return sendCommand(new SetAirFreshPMTopLimit(airFreshPMTopLimit));
        }
        public boolean setAcWifiPwd(String password) {

            // Unlike the other setters this one goes through the IPP device object rather than
            // MQTT, and it needs setDeviceSN or the binder lookup to have found one.
            return sendCommand(new SetAcWifiPwd(password));
        }

        /**
         * 发送异步指令(无需等待回应)
         */
        @Override
        public void sendAsyncRawCommand(String aCommand,String sn) throws Exception {
            // An empty command or SN is silently skipped; exceptions from mqttManager reach the
            // caller.
            if (!TextUtils.isEmpty(aCommand) && !TextUtils.isEmpty(sn)) {
                mqttManager.sendCommand(aCommand, sn);
            }
        }

        @Override
        public void registerDevicePropertyListener(OnDevicePropertyChange listener) {
            // Null and duplicate property listeners are ignored; these listeners get update-check
            // results.
            if (listener != null && !this.propertyListenerList.contains(listener)) {
                this.propertyListenerList.add(listener);
            }
        }

        @Override
        public void unRegisterDevicePropertyListener(OnDevicePropertyChange listener) {
            if (listener != null) {
                this.propertyListenerList.remove(listener);
            }
        }

    @Override
    public void setIPPServerBinder(IppCoreService.IppCoreBinder binder) {
        HmLogUtil.d(TAG,"setIPPServerBinder !"+System.currentTimeMillis());
        this.binder = binder;
        // Picks the first IppAirConditionner whose UUID equals the current SN, ignoring case. If
        // none matches, ippAcDev keeps its previous value.
        if (binder != null) {
            List<IppDevice> devList = binder.getIppDevices();
            if (devList != null) {
                for (IppDevice dev : devList) {
                    if (dev instanceof IppAirConditionner) {
                        String sn = dev.getUUID();
                        if (sn!=null&&sn.equalsIgnoreCase(AcData.Scncode)){
                                this.ippAcDev = (IppAirConditionner) dev;
                                return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Each command class below holds one value and, in execute, sends it through commonSyncCmd
     * with an OrderType operation id, returning the synchronous result.
     */
    public class SetAcPowerCmd implements ICommand {

        int power;

        public SetAcPowerCmd(int power) {
            this.power = power;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.power, order.PowerOrder);
        }
    }

    public class SetAcRunModelCmd implements ICommand {

        int mode;

        public SetAcRunModelCmd(int mode) {
            this.mode = mode;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.mode, order.WorkModel);
        }
    }

    public class SetAcWindSpeedCmd implements ICommand {

        int minSpeed;

        public SetAcWindSpeedCmd(int minSpeed) {
            this.minSpeed = minSpeed;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.minSpeed, order.WindSpeed);
        }
    }

    public class SetAcHorWindCmd implements ICommand {

        int horWind;

        public SetAcHorWindCmd(int horWind) {
            this.horWind = horWind;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.horWind, order.HorizontalWind);
        }
    }

    public class SetAcVerWindCmd implements ICommand {

        int verWind;

        public SetAcVerWindCmd(int verWind) {
            this.verWind = verWind;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.verWind, order.VerticalWind);
        }
    }

    public class SetAcTempCmd implements ICommand {

        float temp;

        public SetAcTempCmd(float temp) {
            this.temp = temp;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            // Uses the literal id 1282, the same one setTemputerAync sends, rather than an
            // OrderType field.
            return commonSyncCmd(temp, 1282);
        }
    }

    public class SetAcAutoModeCmd implements ICommand {

        int auto;

        public SetAcAutoModeCmd(int auto) {
            this.auto = auto;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.auto, order.AllAuto);
        }
    }

    public class SetAcAutoRefreshCmd implements ICommand {

        int refresh;

        public SetAcAutoRefreshCmd(int refresh) {
            this.refresh = refresh;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.refresh, order.AutoAirFresh);
        }
    }

    public class SetAcSleepCmd implements ICommand {

        int sleep;

        public SetAcSleepCmd(int sleep) {
            this.sleep = sleep;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.sleep, order.Sleep);
        }
    }

    public class SetAcElectricityHeatCmd implements ICommand {

        int heat;

        public SetAcElectricityHeatCmd(int heat) {
            this.heat = heat;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.heat, order.ElectricityHeat);
        }
    }

    public class SetAcAirCleanCmd implements ICommand {

        int airClean;

        public SetAcAirCleanCmd(int airClean) {
            this.airClean = airClean;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.airClean, order.AirClean);
        }
    }

    public class SetAcChildProtect implements ICommand {

        int childProtect;

        public SetAcChildProtect(int childProtect) {
            this.childProtect = childProtect;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.childProtect, order.ChildProtect);
        }
    }

    public class SetAcFamilyMeeting implements ICommand {

        int familyMeeting;

        public SetAcFamilyMeeting(int familyMeeting) {
            this.familyMeeting = familyMeeting;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.familyMeeting, order.FamilyMeeting);
        }
    }

    public class SetAcWindForHuman implements ICommand {

        int windForHuman;

        public SetAcWindForHuman(int windForHuman) {
            this.windForHuman = windForHuman;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.windForHuman, order.WindForHuman);
        }
    }

    public class SetAcSleepForLight implements ICommand {

        int sleepForLight;

        public SetAcSleepForLight(int sleepForLight) {
            this.sleepForLight = sleepForLight;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.sleepForLight, order.SleepForLight);
        }
    }

    public class SetAcNobodyPowerOff implements ICommand {

        int noBody;

        public SetAcNobodyPowerOff(int noBody) {
            this.noBody = noBody;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.noBody, order.NobodyPowerOff);
        }
    }

    public class SetAcChildProtectNoteType implements ICommand {

        int childProType;

        public SetAcChildProtectNoteType(int childProType) {
            this.childProType = childProType;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.childProType, order.ChildProtectNoteType);
        }
    }

    public class SetAcChildProjectTime implements ICommand {

        String time;

        public SetAcChildProjectTime(String time) {
            this.time = time;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.time, order.SetChildProjectTime);
        }
    }

    public class SetAcDynamicArea implements ICommand {

        int dynamicArea;

        public SetAcDynamicArea(int dynamicArea) {
            this.dynamicArea = dynamicArea;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.dynamicArea, order.DynamicArea);
        }
    }

    public class SetAirFreshPMTopLimit implements ICommand {

        int airFreshPMTopLimit;

        public SetAirFreshPMTopLimit(int airFreshPMTopLimit) {
            this.airFreshPMTopLimit = airFreshPMTopLimit;
        }

        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            return commonSyncCmd(this.airFreshPMTopLimit, order.AirFreshPMTopLimit);
        }
    }

    public class SetAcWifiPwd implements ICommand {

        String pwd;

        public SetAcWifiPwd(String pwd) {
            this.pwd = pwd;
        }

        @Override
        public boolean execute() {
            boolean bo = false;
            // With a null password or no IPP device it returns false without calling anything.
            if (pwd != null && ippAcDev != null) {
                boolean boo = ippAcDev.setWIFIPWD(pwd);
                if (boo){
                    // The activation code is only sent after the Wi-Fi password call succeeded,
                    // with a 200 ms pause between the two calls on the calling thread.
                    SystemClock.sleep(200);
                    bo = ippAcDev.setActivatonCode(pwd);
                }
                // The result is true whenever the first call succeeded. For example, setWIFIPWD
                // true and setActivatonCode false still return true.
                if (boo || bo) {
                    bo = true;
                }
            }
            return bo;
        }
    }

    public class SetAcDeviceUpdateCmd implements ICommand {

        String url;

        public SetAcDeviceUpdateCmd(String url) {
            this.url = url;
        }

        /**
         * Sends the update URL without waiting and always returns false. cmdDeviceUpdate ignores
         * this result and reports true.
         */
        @Override
        public boolean execute() {
            OrderType order = new OrderType();
            try {
                sendAsyncRawCommand(commandData.TcpOperationCommand(userID, AcData.Scncode, order.SendDeviceUpdateURL,
                        url), AcData.Scncode);
            } catch (Exception e) {
                Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
                msgHandler.sendMessage(msg);
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Only logs message bodies; nothing in the shown code registers it with mqttManager.
     */
    class MyMessageListener implements MessageListener{
        @Override
        public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
            if (message.getBody()!=null) {
                String from = message.getFrom();
                from.substring(0,from.indexOf("@"));
                HmLogUtil.d(TAG,"AC MyMessageListener receive message:"+message.getBody());
            }
        }
    }

    public class CreateAcChatCmd implements ICommand{

        String sn;

        public CreateAcChatCmd(String sn) {
            this.sn = sn;
        }

        @Override
        public boolean execute() {
            boolean bo = false;
            // An empty or null SN makes no change and returns false.
            if (sn != null && !sn.equals("")) {
                bo = true;
                // Switches the current device before registering, so later synchronous calls and
                // status matching target this SN.
                AcData.Scncode = sn;
                // Created at most once; it is tcpSessionHandler, not this listener, that gets
                // registered below.
                if (messageListener == null)
                    messageListener = new MyMessageListener();
                mqttManager.addChatListener(tcpSessionHandler, sn);
            }
            return bo;
        }
    }
    public class RequestAcStatusCmd implements ICommand{

        String sn;

        public RequestAcStatusCmd(String sn) {
            this.sn = sn;
        }

        @Override
        public boolean execute() {
            boolean bo = false;
            // Fire-and-forget status request: true means only that sending did not throw, and the
            // status arrives later through msgHandler.
            if (sn != null && !sn.equals("")) {
                bo = true;
                AcTcpSessionCommand command = new AcTcpSessionCommand();
                    try {
                        mqttManager.sendCommand(command.TcpGetAcStatusCommand(userID, sn, "1281"), sn);
                    } catch (Exception e) {
                        Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
                        msgHandler.sendMessage(msg);
                        e.printStackTrace();
                        bo = false;
                    }
            }
            return bo;
        }
    }

    public class RequestAcDeviceInfoCmd implements ICommand{

        String sn;

        public RequestAcDeviceInfoCmd(String sn) {
            this.sn = sn;
        }

        @Override
        public boolean execute() {
            boolean bo = false;
            // Fire-and-forget device-info request for this SN; returns false for an empty SN or a
            // failed send.
            if (sn != null && !sn.equals("")) {
                bo = true;
                AcTcpSessionCommand command = new AcTcpSessionCommand();
                    try {
                        mqttManager.sendCommand(command.TcpGetGroupSwitchCommand(userID, sn, "1281"), sn);
                    } catch (Exception e) {
                        Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
                        msgHandler.sendMessage(msg);
                        e.printStackTrace();
                        bo = false;
                    }
            }
            return bo;
        }
    }

    @Override
    public void connectDevice(String sn) {
        // mDeviceInfo is lower-cased, so a descriptor such as "NB-Model" matches "nb" and only the
        // chat listener is set up, with no status or info request.
        if (!TextUtils.isEmpty(mDeviceInfo) && mDeviceInfo.contains("nb")){
            sendCommand(new CreateAcChatCmd(sn));
        }else if (sn instanceof String) {
            sendCommand(new CreateAcChatCmd(sn));
            sendCommand(new RequestAcStatusCmd(sn));
            sendCommand(new RequestAcDeviceInfoCmd(sn));
        }
    }

    @Override
    public void Deviceinfo(String args) {
        if (!TextUtils.isEmpty(args)) {
            // Lower-casing here is what makes the "nb" check in connectDevice case-insensitive.
            mDeviceInfo = args.toLowerCase();
        }else {
            mDeviceInfo = "";
        }
    }

    @Override
    public boolean isForceUpdate() {
        // Reads the flag stored by the update check for the current SN; false when no entry
        // exists.
        boolean ret = false;
        AcDeviceInfo devInfo = getAcDeviceInfo(AcData.Scncode);
        if (devInfo!=null) ret = devInfo.isForceUpdate();
        return ret;
    }

    @Override
    public boolean isChooseUpdate() {
        boolean ret = false;
        AcDeviceInfo devInfo = getAcDeviceInfo(AcData.Scncode);
        if (devInfo!=null) ret = devInfo.isChooseUpdate();
        return ret;
    }

    @Override
    public boolean cmdDeviceUpdate() {
        // Clears both flags before sending so later isForceUpdate/isChooseUpdate calls report
        // false. Returns false only when there is no entry for the current SN.
        AcDeviceInfo devInfo = getAcDeviceInfo(AcData.Scncode);
        if (devInfo==null) return false;
        devInfo.setForceUpdate(false);
        devInfo.setChooseUpdate(false);
        this.sendCommand(new SetAcDeviceUpdateCmd(devInfo.getUpdateURL()));
        return true;
    }

    @Override
    public String getDeviceNewVersion() {
        String version = "";
        AcDeviceInfo devInfo = getAcDeviceInfo(AcData.Scncode);
        if (devInfo!=null) version = devInfo.getDeviceNewVersion();
        return version;
    }

    @Override
    public String getDeviceUpdateInfo() {
        // When no entry exists, a placeholder is built for the current SN. Its version comes from
        // getDeviceVersion, which is then "", and both flags are false.
        String json = "";
        AcDeviceInfo devInfo = getAcDeviceInfo(AcData.Scncode);
        if (devInfo==null) {
            devInfo = new AcDeviceInfo();
            devInfo.setAcsn(AcData.Scncode);
            devInfo.setDeviceVersion(getDeviceVersion());
            devInfo.setForceUpdate(isForceUpdate());
            devInfo.setChooseUpdate(isChooseUpdate());
        }
        json = JsonUtil.toJson(devInfo);
        // With an update pending, the JSON shows the new version, but the entry keeps the
        // installed one. For example, installed "1.0" and new "1.2" give JSON with "1.2" while the
        // entry stays "1.0".
        if (isForceUpdate() || isChooseUpdate()) {
            String oldVersion = devInfo.getDeviceVersion();
            devInfo.setDeviceVersion(getDeviceNewVersion());
            json = JsonUtil.toJson(devInfo);
            devInfo.setDeviceVersion(oldVersion);
        }
        return json;
    }

    @Override
    public boolean cmdDeviceUpdate(String updateURL) {
        // Like cmdDeviceUpdate(), but sends the given URL and stores it in the entry. An empty URL
        // or a missing entry returns false.
        if (updateURL == null || updateURL.equalsIgnoreCase("")) {
            return false;
        }
        AcDeviceInfo devInfo = getAcDeviceInfo(AcData.Scncode);
        if (devInfo==null) return false;
        devInfo.setForceUpdate(false);
        devInfo.setChooseUpdate(false);
        devInfo.setUpdateURL(updateURL);
        this.sendCommand(new SetAcDeviceUpdateCmd(updateURL));
        return true;
    }

    @Override
    public void setIPPDevList() {
        // Repeats the lookup done in setIPPServerBinder with the stored binder, for example after
        // the current SN changed.
        if (binder!=null){
            List<IppDevice> devList = binder.getIppDevices();
            if (devList!=null){
                for (IppDevice dev : devList){
                    if (dev instanceof IppAirConditionner){
                        String sn = dev.getUUID();
                        if (sn!=null&&sn.equalsIgnoreCase(AcData.Scncode)){
                            this.ippAcDev = (IppAirConditionner)dev;
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getDeviceVersion() {
        // "" when no entry exists; otherwise the stored version, which may be null if none was
        // recorded.
        String version = "";
        AcDeviceInfo devInfo = getAcDeviceInfo(AcData.Scncode);
        if (devInfo!=null) version = devInfo.getDeviceVersion();
        return version;
    }

    @Override
    public void setDeviceAlertLisenter(DeviceAalertListener deviceAalert) {
        this.alertListener = deviceAalert;
    }
    @Override
    public void setEncryptKey(String sn, String key) {
        // Hands the SN-to-key pair to EncryptUtil; nothing else in this class uses the key.
        EncryptUtil.addEncryptKeyWithSn(sn, key);

    }

}
