/*
 * Front end for finding, configuring and unbinding devices: each public method hands its work to
 * one of three controllers it owns. Status codes come back as Handler messages that are passed on
 * to a ReturnStatusHandleListener. The configuration controller is built at construction with the
 * WifiConnect, the SSID current at that moment and the Handler, while the network-setting
 * controller exists only after initNetWorkUtils. startBindDevice or isWifiExist must store a
 * listener before status messages arrive, since the Handler calls it without a null check.
 */
package com.ralrazo.bindmananger;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.ralrazo.bean.DeviceInfo;
import com.ralrazo.utils.WifiConnect;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.RequestType;
import com.pelmevia.controler.ConfigNetWorkControler;
import com.pelmevia.controler.NetSettingWifiControler;
import com.pelmevia.controler.UnBindControler;
import com.pelmevia.device.DeviceCategory;

public class DeviceBindMananger {
    private final Context context;
    private WifiConnect conn;
    public ConfigNetWorkControler configUtil;
    public NetSettingWifiControler netSettingUtil;
    public UnBindControler unbindControl = new UnBindControler();
    /**
     * Holds the text from the last code-14000 message; it is written just before the listener
     * hears that code, so the listener can read it then.
     */
    public String BindPhone = "";
    /**
     * Captured once in init and passed to the configuration controller; it is not refreshed when
     * the network changes.
     */
    String LocalSSID;
    private static DeviceBindMananger devBindManager;
    ReturnStatusHandleListener statusHandleListener;
    //更新ui进度的Handler
    private Handler handler;

    public DeviceBindMananger(Context context) {
        this.context = context;
        init();
    }

    /**
     * Order matters here. conn must exist before the network listener and getCurrentSSID use it,
     * and the Handler must exist before it is given to ConfigNetWorkControler. On each network
     * status change, the registered listener asks conn to recheck the network.
     */
    void init() {
        conn = new WifiConnect(context);
        NetworkStatusManager.getInstance().registerNetworkStatusChangeLisener(status -> conn.checkNetStatus());
        LocalSSID = conn.getCurrentSSID();
        initHandler();

        configUtil = new ConfigNetWorkControler(conn, LocalSSID, handler, context);
    }

    public WifiConnect getConn() {
        return conn;
    }

    /**
     * Synchronized so concurrent first calls create only one instance; later calls ignore their
     * Context and return the instance built with the first one.
     */
    public synchronized static DeviceBindMananger getBindManager(Context context) {
        if (devBindManager == null) devBindManager = new DeviceBindMananger(context);
        return devBindManager;
    }

    //更新ui进度的Handler
    void initHandler() {
        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // the manager must be created on a Looper thread, and its messages are handled there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Most codes are forwarded unchanged. Codes 142 and 143 pass msg.obj as text
                // instead, 14000 first saves it as BindPhone, and unknown codes are ignored.
                switch (msg.what) {
                    case 119:
                        statusHandleListener.handleReturnStatus(119);
                        break;

                    case 120:
                        statusHandleListener.handleReturnStatus(120);
                        break;

                    case 125:
                        statusHandleListener.handleReturnStatus(125);
                        break;

                    case 126:
                        statusHandleListener.handleReturnStatus(126);
                        break;

                    case 127:
                        statusHandleListener.handleReturnStatus(127);
                        break;

                    case 128:
                        statusHandleListener.handleReturnStatus(128);
                        break;

                    case 129:
                        statusHandleListener.handleReturnStatus(129);
                        break;

                    case 130:
                        statusHandleListener.handleReturnStatus(130);
                        break;

                    case 131:
                        statusHandleListener.handleReturnStatus(131);
                        break;

                    case 135:
                        statusHandleListener.handleReturnStatus(135);
                        break;

                    case 855:
                        statusHandleListener.handleReturnStatus(855);
                        break;

                    case 140:
                        statusHandleListener.handleReturnStatus(140);
                        break;

                    case 141:
                        statusHandleListener.handleReturnStatus(141);
                        break;

                    case 142:
                        // msg.obj must be a String or null here, or the cast throws.
                        statusHandleListener.handleToast((String) msg.obj);
                        break;

                    case 143: //修正设备名称
                        statusHandleListener.setDeviceName((String) msg.obj);
                        break;

                    case 148:
                        statusHandleListener.handleReturnStatus(148);
                        break;

                    case 149:
                        statusHandleListener.handleReturnStatus(149);
                        break;

                    case 150:
                        statusHandleListener.handleReturnStatus(150);
                        break;

                    case 151:
                        statusHandleListener.handleReturnStatus(151);
                        break;

                    case 13999:
                        statusHandleListener.handleReturnStatus(13999);
                        break;

                    case 14000:
                        BindPhone = (String) msg.obj;
                        statusHandleListener.handleReturnStatus(14000);
                        break;

                    case 14001:
                        statusHandleListener.handleReturnStatus(14001);
                        break;

                    case 1399:
                        statusHandleListener.handleReturnStatus(1399);
                        break;

                    case 1400:
                        statusHandleListener.handleReturnStatus(1400);
                        break;

                    case 30013:
                        statusHandleListener.handleReturnStatus(30013);
                        break;

                    case 30014:
                        statusHandleListener.handleReturnStatus(30014);
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }

    /**
     * 找到设备
     */
    public void startBindDevice(ReturnStatusHandleListener statusHandleListener, String sn, DeviceInfo deviceInfo, String cid, String password, String invitCode, boolean isFaultProcess) {
        // Starts discovery and stores the listener that later Handler messages go to.
        configUtil.findDeviceNew(deviceInfo, sn, cid, password, invitCode, isFaultProcess);
        this.statusHandleListener = statusHandleListener;
    }

    /**
     * 开始配网
     */
    public void progressConfigNetwork(ReturnStatusHandleListener statusHandleListener, Context context, String cid, String localSSID, String password, boolean hasPassword, int netId, boolean needBind, String
            SSID) {
        // Needs initNetWorkUtils first, since netSettingUtil is null until then. This listener
        // goes straight to the controller and does not replace the stored one.
        netSettingUtil.onClickConnect(statusHandleListener, context, cid, localSSID, password, hasPassword, netId, needBind, SSID);
    }

    public void initNetWorkUtils(Context context, String localSSID, String originalSSID) {
        // Each call replaces the previous network-setting controller, which receives this manager
        // as a back reference.
        netSettingUtil = new NetSettingWifiControler(context, localSSID, originalSSID, this);
    }

    public void unRegisterIppLisener() {
        // Also requires initNetWorkUtils to have run.
        netSettingUtil.unRegisterIppLisener();
    }

    /**
     * 解绑设备
     */
    public void unBindDevice(String userID, String sn, String CID, RequestType requestDeviceType, RequestListener requestListener, String acmodel) {
        // Results arrive through requestListener, not through the Handler or the stored listener.
        unbindControl.unwrapDevice(userID, sn, CID, requestDeviceType, requestListener, acmodel);
    }

    public void switchWifi() {
        configUtil.switchWifi();
    }

    public void isWifiExist(ReturnStatusHandleListener statusHandleListener, String SN, boolean needbind, String password, boolean isFaultProcess, DeviceInfo deviceInfo) {
        // The listener is stored before the check starts, so any status message posted during the
        // check goes to it.
        this.statusHandleListener = statusHandleListener;
        configUtil.isWifiExist(SN, needbind, password, isFaultProcess, deviceInfo);
    }


    public RequestType switchRequestType(DeviceCategory deviceCategory) {
        return ConfigNetWorkControler.switchDeviceType(deviceCategory);
    }


    public BindBean getParam() {
        return configUtil.getIntentParam();
    }
}
