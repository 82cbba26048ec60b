/*
 * Provisions a device onto the user's router Wi-Fi and can then bind it to the account.
 * onClickConnect reads shared ConfigNetWorkControler state (config type, device id and type, PIN)
 * and picks a path. For kl1 to kl8 it broadcasts the router SSID and password and searches the LAN
 * under handler timeouts. For sof, sof2, newac and sof3 a worker thread waits for the device on
 * its hotspot, sends it the router credentials, waits for it to reappear from the router, then
 * binds. Both paths learn deviceId through the IppManager online listener registered in the
 * constructor, while worker threads poll that field; results reach the ReturnStatusHandleListener
 * as numeric codes.
 */
package com.pelmevia.controler;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.syvovio.ippmodel.IppDevice;
import com.ralrazo.bindmananger.DeviceBindMananger;
import com.ralrazo.bindmananger.ReturnStatusHandleListener;
import com.ralrazo.utils.BindDeviceUtil;
import com.ralrazo.utils.BindTypeCategory;
import com.ralrazo.utils.FindDeviceUtil;
import com.ralrazo.utils.UdpService;
import com.ralrazo.utils.UdpService4NoEncode;
import com.ralrazo.utils.UdpService4SmartSocket.ConfigWireless;
import com.ralrazo.utils.WifiConnect;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.ResponseWrapper;
import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.IppManager;
import com.pelmevia.device.data.DeviceInfo;
import com.pelmevia.device.softap.IppDeviceOnlineListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置wifi服务
 */

public class NetSettingWifiControler {


    private static final String TAG = "NetSettingWifiControler";
    /**
     * Static, so each constructor call replaces it for every instance; it feeds the UDP
     * broadcasters, the LAN finder, BindDeviceUtil and the toast.
     */
    private static Context context;
    /**
     * Holds srcDeviceId: the hotspot SSID joined with the PIN, the identifier given to the
     * broadcasters and the LAN finder, the value simpleConfig matches, and the sn sent when
     * binding.
     */
    private final String localSSID;
    String originalSSID;
    private final WifiConnect conn;
    private final DeviceBindMananger bindMananger;
    private String passWord;
    /**
     * -1 means unknown; written by onClickConnect and the online callbacks, and polled by the
     * worker thread's wait loops.
     */
    private Integer deviceId=-1;
    private  final Handler handler=new Handler();
    boolean needBind =false;
    private String cid;
    ReturnStatusHandleListener listener;
    /**
     * One counter for both sof waits: switchFrigeratorWIFI counts it to at most 30 and
     * checkFrigeratorStatus carries on from there to 90, so if the first wait used 12 ticks the
     * second gets up to 78 seconds; it is reset to 0 before each ConfigInTypes.
     */
    private int genaralTimer =0;
    /**
     * Set when the LAN finder succeeds so the 118 second timeout does not report failure.
     */
    boolean  hasStop =false;
    /**
     * Set by the 118 second timeout; afterwards the public bandDevice() does nothing.
     */
    private boolean isFailed=false;
    private int netid;
    /**
     * Retry ceiling for binding; each bind attempt sets it to 10.
     */
    private int index=5;
    /**
     * Name (for fridges) or SN of the device seen on its hotspot, kept so SoftIpConfigListener can
     * recognise the same device once it comes online through the router.
     */
    private String deviceInfo_frig;

    public NetSettingWifiControler(Context context, String srcDeviceId, String originalSSID, DeviceBindMananger mananger) {
        this.context = context;
        this.localSSID = srcDeviceId;
        this.originalSSID=originalSSID;
        this.bindMananger=mananger;
        this.conn=mananger.getConn();
        // Field initialisers run before this body, so ippOnlineListener is already built when it
        // is registered here, and callbacks may arrive before onClickConnect.
        initListener();
    }

    public void initListener() {
        IppManager.getInstance().registerDevicOnLineListener(ippOnlineListener);
    }

    public void onClickConnect(ReturnStatusHandleListener listener, Context context, String CID, String srcDeviceId, String passWord, boolean needCheckPassWord, int netid, boolean needBind, String SSID) {
        // All arguments are stored in fields because the worker thread, handler tasks and online
        // callbacks read them later; the SSID argument replaces the one given to the constructor.
        originalSSID =SSID;
        cid=CID;
        this.passWord =passWord;
        this.listener=listener;
        this.netid = netid;
        this.needBind=needBind;
        HmLogUtil.d("NetSettingWifiControler", "onClickConnect deviceId: " + ConfigNetWorkControler.deviceId, ConfigNetWorkControler.confingType);
        // valueOf throws IllegalArgumentException for a name that is not a constant and
        // NullPointerException for null.
        switch (BindTypeCategory.valueOf(ConfigNetWorkControler.confingType)) {
            case kl1:
            case kl2:
            case kl3:
            case kl4:
            case kl5:
            case kl6:
            case kl7:
            case kl8:
                SimpleConfig(originalSSID, passWord);
                break;
            case sof:
                // With a known id, deviceId is filled in at once so switchFrigeratorWIFI's wait
                // ends immediately, and the device's name or SN is kept for matching after the
                // router switch.
                if(ConfigNetWorkControler.deviceId!=-1) {
                    deviceId=ConfigNetWorkControler.deviceId;
                    DeviceInfo deviceInfo= IppManager.getInstance().getDeviceInfo(deviceId);
                    if (deviceInfo!=null) {
                        if (DeviceCategory.FRIDGE.equals(ConfigNetWorkControler.deviceType)) {
                            deviceInfo_frig = deviceInfo.getmName();
                        }
                        else{
                            deviceInfo_frig=deviceInfo.getSn();
                        }
                    }
                }
                genaralTimer =0;
                ConfigInTypes();
                break;
            case sof2:
            case newac:
            case sof3:
                if(ConfigNetWorkControler.deviceId!=-1) {
                    deviceId=ConfigNetWorkControler.deviceId;
                    DeviceInfo deviceInfo= IppManager.getInstance().getDeviceInfo(deviceId);
                    if (deviceInfo!=null) {
                        if (DeviceCategory.FRIDGE.equals(ConfigNetWorkControler.deviceType)) {
                            deviceInfo_frig = deviceInfo.getmName();
                        }
                        else{
                            deviceInfo_frig=deviceInfo.getSn();
                        }
                    }
                }
                // Android may report the SSID in quotes, so they are dropped before comparing;
                // when not yet on the hotspot it joins with the PIN as WPA key and continues only
                // on status 0, starting nothing on any other status.
                if (!dropQuotation(conn.getCurrentSSID()).equals(localSSID)) {
                    conn.connect(localSSID, ConfigNetWorkControler.PIN, WifiConnect.WifiCipherType.WIFICIPHER_WPA, status -> {
                        if (status == 0) {
                            //4.连接设备的wifi成功
                            genaralTimer =0;
                            ConfigInTypes();
                        }
                    });
                }
                else{
                    genaralTimer =0;
                    ConfigInTypes();
                }
                break;
        }
    }


    /**
     * Blocks the worker thread in one-second waits on the Runnable's monitor, which synchronized
     * must hold for wait, until deviceId is set or 30 ticks pass; either way it returns normally
     * and setFrigeratorWIFI deals with an unset id.
     */
    private void switchFrigeratorWIFI(Runnable run) {
        HmLogUtil.d(TAG, "switchFrigeratorWIFI deviceId=" + deviceId);
        synchronized (run){//阻塞进程 run
            while (genaralTimer <30 && deviceId==-1){
                genaralTimer++;
                HmLogUtil.d(TAG, "timers--:" + genaralTimer);
                try {
                    run.wait(1000);//定时
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 发送数据
     * 4.设置路由器WiFi,返回值为1，设置成功，返回值是其他，设置失败
     */
    private boolean setFrigeratorWIFI() {
        // With no id yet, each loop pass sleeps one second, calls retrieveNetState and returns
        // false; only an exception from those calls moves to another pass, for at most 12. With an
        // id, the router credentials are sent, the hotspot is held for five seconds, and the
        // router is rejoined.
        HmLogUtil.d(TAG, "setFrigeratorWIFI deviceId=" + deviceId);
        // Kept only for the log line in checkFrigeratorStatus.
        firstID = deviceId;
        int time = 0;
        while (deviceId==-1) {
            int nextTime = time + 1;
            if (time >= 12) {
                break;
            }
            try {
                Thread.sleep(1000);
                conn.retrieveNetState(netid, originalSSID);
                HmLogUtil.d(TAG, "setFrigeratorWIFI isUnknown = false deviceID:" + deviceId);
                return false;
            } catch (Exception e) {
                time = nextTime;
            }
        }

        IppDevice device = IppManager.getInstance().getDevice(deviceId);
        HmLogUtil.d(TAG, "setFrigeratorWIFI getDevice=" + device);
        if (device!=null) {
            String password = passWord;
            int result = device.setWifiSSIDAndPassword(originalSSID, password);
            HmLogUtil.d(TAG, "setFrigeratorWIFI 设置密码 result = " + result);
            // Five one-second sleeps happen whatever result was, before leaving the hotspot.
            int i=5;
            while (i!=0){
                i--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //设置wifi入网后返回值
            HmLogUtil.d(TAG, "设置wifi入网后返回值：" + result+", deviceId="+deviceId);
            // Both outcomes rejoin the router and clear deviceId; only a result of 1 returns true.
            if (result != 1) {
                conn.retrieveNetState(netid, originalSSID);
                deviceId = -1;
                return false;
            }
            // Back on the router, deviceId is cleared so the later online callback can set it
            // again, this time from the router network.
            conn.retrieveNetState(netid, originalSSID);
            deviceId = -1;
        }
        else{
            conn.retrieveNetState(netid, originalSSID);
            HmLogUtil.d(TAG, "setFrigeratorWIFI isUnknown = false deviceID:" + deviceId);
            return false;
        }
        return true;
    }

    /**
     * Waits for SoftIpConfigListener to set deviceId again from the router side, sharing
     * genaralTimer's 90 tick budget; true only if an id arrived.
     */
    private boolean checkFrigeratorStatus() {
        while (genaralTimer <90 && deviceId==-1){
            genaralTimer++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        HmLogUtil.d("NetSettingWifiControler", "checkFrigeratorStatus deviceId:"+deviceId+"          firstID:"+firstID);
        return deviceId==-1?false:true;
    }

    private void checkDeviceInLocal() {
        HmLogUtil.d("NetSettingWifiControler", "checkDeviceInLocal");
        // Each failed step reports 118 and calls disableWifiNetwork; success without binding
        // reports 120.
        timer=110;
        // A separate thread is used because every step sleeps or waits; the Runnable passes itself
        // to switchFrigeratorWIFI as the wait monitor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //5.等待设备上线
                switchFrigeratorWIFI(this);
                //6.通过wifi发送数据
                if(!setFrigeratorWIFI()){
                    HmLogUtil.d("NetSettingWifiControler", "checkDeviceInLocal setFrigeratorWIFI false");
                    listener.handleReturnStatus(118);
                    conn.disableWifiNetwork();
                    return;

                }
                //7.检查设备的状态
                if(!checkFrigeratorStatus()){
                    HmLogUtil.d("NetSettingWifiControler", "checkDeviceInLocal checkFrigeratorStatus false");
                    listener.handleReturnStatus(118);
                    conn.disableWifiNetwork();
                    return;
                }


                if(!needBind){
                    HmLogUtil.d("NetSettingWifiControler", "checkDeviceInLocal CONFIG_ONLY_SUCCESS 不需要绑定");
                    listener.handleReturnStatus(120);
                    conn.disableWifiNetwork();
                    return;
                }

                // Binding starts only after five more seconds on the router and
                // disableWifiNetwork.
                SystemClock.sleep(5000);
                conn.disableWifiNetwork();
                HmLogUtil.d("NetSettingWifiControler", "设备入网完成开始绑定");
                bandDevice();
            }
        }).start();
    }
    /**
     * 等待设备入网
     */
    void ConfigInTypes() {
        checkDeviceInLocal();
    }

    /**
     * 处理sof方式配网时的设备上线
     */
    void  SoftIpConfigListener(String sn){
        // sn is the callback's id and must parse as an int. On the router network an id is
        // accepted only when its name or SN contains deviceInfo_frig, e.g. "ABC123" matches
        // "Fridge-ABC123"; on the hotspot any id is accepted and its name or SN is captured.
        String deviceInfo_wifi;
        if (conn.getCurrentSSID().equals(originalSSID)) {
            if (DeviceCategory.FRIDGE.equals(ConfigNetWorkControler.deviceType)) {
                deviceInfo_wifi= IppManager.getInstance().getDeviceInfo(Integer.parseInt(sn)).getmName();
            }
            else{
                deviceInfo_wifi= IppManager.getInstance().getDeviceInfo(Integer.parseInt(sn)).getSn();
            }
            if (deviceInfo_wifi==null) {
                // Keeps contains from failing on a null name; a deviceInfo_frig of "" makes every
                // device match, since every string contains "".
                deviceInfo_wifi="";
            }
            HmLogUtil.d(TAG, "deviceInfo_wifi=" + deviceInfo_wifi);
            HmLogUtil.d(TAG, "originalSSID=" + originalSSID);
            HmLogUtil.d(TAG, "conn.getCurrentSSID()=" + conn.getCurrentSSID());
            if (deviceInfo_frig!=null && deviceInfo_wifi.contains(deviceInfo_frig)) {
                deviceId= Integer.parseInt(sn);
            }
        }
        else if(conn.getCurrentSSID().equals(localSSID)) {
            deviceId= Integer.parseInt(sn);
            if (DeviceCategory.FRIDGE.equals(ConfigNetWorkControler.deviceType)) {
                deviceInfo_frig= IppManager.getInstance().getDeviceInfo(Integer.parseInt(sn)).getmName();
            }
            else{
                deviceInfo_frig= IppManager.getInstance().getDeviceInfo(Integer.parseInt(sn)).getSn();
            }
            if (deviceInfo_frig==null) {
                deviceInfo_frig="";
            }

        }
    }

    void simpleConfig(String sn){

        DeviceInfo deviceInfo= IppManager.getInstance().getDeviceInfo(Integer.parseInt(sn));
        // Only names longer than 24 characters are checked, by their last 24; a 30-character name
        // keeps characters 6 to 29, while a name of exactly 24 is ignored.
        String ssid=deviceInfo.getmName();
        HmLogUtil.d(TAG, ssid);
        if(ssid.length()>24) {
            ssid =subString(ssid);
        }
        else{
            return;
        }
        if (ssid.equals(localSSID)) {
            deviceId=Integer.parseInt(sn);
        }
    }

    String subString(String str){
        // Requires at least 24 characters; shorter strings make substring throw.
        return str.substring(str.length() - 24);
    }

    void SimpleConfig(String ssid, String password) {
        switch (BindTypeCategory.valueOf(ConfigNetWorkControler.confingType)) {
            case kl1:
            case kl2:
            case kl3:
            case kl6:
            case kl7:
            case kl8:
                // Each broadcaster is kept in a field so closeUdp can stop it from any of the
                // timers below.
                udpService = new UdpService(ssid, password, null, context,localSSID);
                udpService.setFinish(false);
                new Thread(udpService).start();
                break;
            case kl4:
                noEncodeUdpService = new UdpService4NoEncode(ssid, password, null, context,localSSID);
                noEncodeUdpService.setFinish(false);
                new Thread(noEncodeUdpService).start();
                break;
            case kl5:
                configWireless = new ConfigWireless(ssid, password);
                // ConfigWireless is started by a direct run() call and sends from its own thread,
                // whereas the other two broadcasters are given new threads here.
                configWireless.run();
                break;
        }
        // The finder is stored in findDeviceUtil so the 118 second timeout can stop the search.
        handler.postDelayed(() -> findDevice(findDeviceUtil = FindDeviceUtil.getInstance(context), localSSID, conn, new FindDeviceUtil.OnReceivingPackageListener() {
            @Override
            public void success() {
                // Broadcasting stops first, then the flow binds or reports 120; hasStop is set
                // after, in either case.
                closeUdp();
                if (needBind) {
                    bandDevice();
                } else {
                    listener.handleReturnStatus(120);
                }
                HmLogUtil.d("NetSettingWifiControler", "NetSettingWifiControler --> success: ");
                hasStop =true;
            }

            @Override
            public void failed() {
                // Only logged; failure is reported by the 118 second timeout.
                HmLogUtil.d("NetSettingWifiControler", "NetSettingWifiControler --> failed: ");
            }
        }), 15000);

        handler.postDelayed(() -> {
            closeUdp();
            HmLogUtil.d("NetSettingWifiControler", "NetSettingWifiControler -->close UdpService");
        }, 60000);

        handler.postDelayed(() -> {
            closeUdp();
            if (findDeviceUtil != null) {
                findDeviceUtil.stopFinding();
            }
            HmLogUtil.d("NetSettingWifiControler", "等待结束");
            // Set even after success, so a later bandDevice() call is skipped; retries already
            // running through the private overload are unaffected.
            isFailed = true;
            if (!hasStop) {
                HmLogUtil.d("NetSettingWifiControler", "NetSettingWifiControler -->入网失败");
                listener.handleReturnStatus(118);
            }

        }, 118000);

    }

    public void closeUdp(){
        // Called from success, at 60 seconds and at 118 seconds; the null checks cover
        // broadcasters never created for the current type.
        if (udpService != null) {
            udpService.setFinish(true);
        }
        if (noEncodeUdpService != null) {
            noEncodeUdpService.setFinish(true);
        }
        if (configWireless != null) {
            configWireless.cancel();
            configWireless.shutdown();
        }
    }
    // done、1000、3043视为绑定成功；3006、3049表示已被他人绑定
    void bandDevice(){
        if (!isFailed) {
            int timers = 0;
            BindDeviceUtil util = new BindDeviceUtil(context);
            // Starts the retry chain at attempt 0.
            bandDevice(handler, util, timers);
        }
    }

    private void bandDevice(Handler handler, BindDeviceUtil util, int timers) {
        // Reset on every attempt, so timers runs from 0 to 10: up to 11 requests before 119 is
        // reported.
        index=10;
        HmLogUtil.d("NetSettingWifiControler", "bandDevice 开始绑定设备");
        // Sends localSSID as the device identifier together with cid, the request device type, the
        // PIN and an empty string.
        util.bandDeviceNew(localSSID, cid,ConfigNetWorkControler.requestDeviceType , ConfigNetWorkControler.PIN, "",  new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper response) {
                JSONObject data = response.getJsonObject();
                HmLogUtil.d("NetSettingWifiControler", "bandDeviceNew onResponse="+data.toString());
                // Stays "" when the response has no code, which skips the toast but still counts
                // as a retry.
                String code = "";
                try {
                    code = data.getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HmLogUtil.d("NetSettingWifiControler", "尝试上线:code:" + code);
                if (code.equals("done") || (code.equals("1000"))||(code.equals("3043"))) {
                    HmLogUtil.d("NetSettingWifiControler", "绑定成功了");
                    listener.handleReturnStatus(121);
                } else if (code.equals("3006")||(code.equals("3049"))) { // 被其他人绑定了
                    try {
                        // The other owner's phone is left on bindMananger for the caller before
                        // 14000 is reported.
                        bindMananger.BindPhone = data.getJSONObject("data").getString("phone");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HmLogUtil.d("NetSettingWifiControler", "被其他人绑定了 phone："+ bindMananger.BindPhone);
                    listener.handleReturnStatus(14000);
                } else {
                    switch (code) {
                        default:
                            if (!TextUtils.isEmpty(code))
                                Toast.makeText(context, "Code:" + code, Toast.LENGTH_SHORT).show();
                            // Unrecognised codes retry after 5 seconds; on attempt 10 the chain
                            // ends with 119.
                            if (timers < index) {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            bandDevice(handler, util, timers + 1);
                            } else {
                                listener.handleReturnStatus(119);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                // Network errors retry after 2 seconds under the same ceiling.
                if(timers < index){
                    SystemClock.sleep(2000);
                    bandDevice(handler, util, timers + 1);
                }else {
                    HmLogUtil.d("NetSettingWifiControler", "绑定时网络异常");
                    listener.handleReturnStatus(119);
                }
            }
        });
    }

    FindDeviceUtil findDeviceUtil;
    int timer;
    private UdpService udpService;
    private UdpService4NoEncode noEncodeUdpService;
    private ConfigWireless configWireless;
    private Integer firstID;

    void findDevice(FindDeviceUtil config, String SN, WifiConnect conn, FindDeviceUtil.OnReceivingPackageListener listener) {
        // Passes the finder, the identifier to look for, the connection and the callbacks straight
        // to findDeviceInLan.
        config.findDeviceInLan(listener, SN, conn, 0);
    }


    /**
     * 首尾字符相同时去掉字符串中的引号
     */
    public String dropQuotation(String str) {
        // Returns null for null or empty input. When the first and last characters match, every
        // double quote is removed, not only the ends: "\"Home\"" becomes Home, while a"b is
        // unchanged because a and b differ.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        Character start = str.charAt(0);
        Character end = str.charAt(str.length() - 1);
        if (start.equals(end)) {
            str = str.replaceAll("\"", "");
        }
        return str;
    }

    /**
     * Routes each online event by config type: kl types go to simpleConfig, others to
     * SoftIpConfigListener, both given the id argument.
     */
    IppDeviceOnlineListener ippOnlineListener = new IppDeviceOnlineListener() {
        @Override
        public void onDeviceOnLine(String id, String sn) {
            switch (BindTypeCategory.valueOf(ConfigNetWorkControler.confingType)) {
                case kl1:
                case kl2:
                case kl3:
                case kl4:
                case kl5:
                case kl6:
                case kl7:
                case kl8:
                    simpleConfig(id);
                    break;
                default:
                    SoftIpConfigListener(id);
                    break;
            }
        }
        @Override
        public void onDeviceOffLine(String id, String sn) {
            HmLogUtil.d("NetSettingWifiControler", "onDeviceOffLine:"+sn);
        }
    };

    public void unRegisterIppLisener() {
        // Removes the listener registered by the constructor so further online events no longer
        // change this controller.
        IppManager.getInstance().unRegisterDevicOnLineListener(ippOnlineListener);
    }
}
