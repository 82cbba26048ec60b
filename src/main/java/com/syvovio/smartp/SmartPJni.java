/*
 * Process-wide bridge to the native library loaded in the static block. It wraps one native
 * instance, which the constructor creates and finalization releases, and callers reach it through
 * getInstance, which builds it on first use. Nearly every method is a native declaration covering
 * transport loading, device management, LAN serving, dual-router sending, MQTT parameters and
 * wake-up handling. The wake-up calls mostly take a protocol handle as their first argument. The
 * listener fields only hold what the two setters pass in.
 */
package com.syvovio.smartp;

public class SmartPJni {
    /**
     * Singleton set on the first getInstance call and never cleared here.
     */
    private static SmartPJni mJni;
    /**
     * Native instance pointer from smartPCreate, handed back to smartPDestroy during finalization.
     */
    private long handle;
    /**
     * Null until setDeviceListener is called; each call replaces the previous listener.
     */
    private DeviceListener mDeviceListener;
    private MqttEventListener mqttEventListener;

    static {
        // Runs once when the class initializes, so the library is present before the constructor
        // calls smartPCreate.
        System.loadLibrary("smartpipp");
    }

    private SmartPJni()
    {
        handle = smartPCreate();
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native instance; because the static mJni keeps the singleton reachable,
        // this can only run once that reference is gone.
        smartPDestroy(handle);
        super.finalize();
    }

    //单例模式
    public static SmartPJni getInstance()
    {
        // There is no synchronization: the first call creates the instance, and later calls return
        // the same one.
        if (mJni == null) mJni = new SmartPJni();
        return mJni;
    }

    public void setDeviceListener(DeviceListener listener) {
        mDeviceListener = listener;
    }

    public void setMqttEventListener(MqttEventListener listener)
    {
        mqttEventListener = listener;
    }

    // JNI Synergy port
    public native long smartPCreate();
    public native void smartPDestroy(long handle);
    public native void loadLan();
    public native void loadMqtt(String ip, int port, String id, String token);
    public native WakeUp loadWakeup();

    public native void protocolRegister(long proto);
    public native void protocolUnregister(long proto);

    // 设备管理
    // 1设备控制
    public native void managerAddListenDevice(String deviceType);
    public native void managerRemoveListenDevice(String deviceType);
    public native int managerSendCommand(Device dev, byte[] data);
    /**
     * Takes a caller-supplied received buffer and a timeout, and returns an int status.
     */
    public native int managerSendCommandReceived(Device dev, byte[] data, byte[] received, int timeout);
    public native int managerQueryStatus(Device dev);
    public native int managerStartServer(String deviceType);
    public native int managerStopServer();

    // 2局域网操作
    public native int serverStart(String name, int ttl);
    public native int deviceStartServer(String name);
    public native int deviceStopServer();
    public native int deviceSendStatus(byte[] data);
    public native int deviceSendStatusSpecific(Device dev, byte[] data);

    //----------------------双路由----------------------------
    public native int managerSendCommandByRouter(Device dev, byte[] data, int type);    //1：路由器1  2：路由器2
    public native int deviceSendStatusByRouter(byte[] data, int routerNum);     //1：路由器1  2：路由器2
    public native int getDeviceNetWorkType(Device device);

    public native void mqttSetDeviceType(String deviceType);
    public native void mqttSetDeviceParam(String deviceTypeName, String key, boolean isNeedFilterSystem, String jsonArrayString);
    public native void setWholwApplianceParam(String deviceTypeName, String key, String jsonArrayString);
    public native void mqttSetDeviceKeyParam(String deviceTypeName, String key, String value);
    public native void SetMachineCode(String productId, String modelType);
    public native void SetDeviceSecretKey(String secretKey);
    public native void SetDeviceActiveKey(String activeKey);
    public native String GetDeviceActiveKey(String secretKey);
    public native void UpdateDeviceSecretkey();     //直接后台获取并更新
    public native int activeDevice(String subDevice, String authType, String platform, String authToken, String userToken);
    public native void setMqttToken(String token);

    public native void lanSwitching();      //内部切换网络切换到局域网模式下的心跳,静态

    public native void lanSetProperty(int type);           //设置局域网属性。1：配网中     0：配网结束

    public native void setAppBackgroundOrNot(int val);
    public native void setGetDeviceListOrNot(int val);

    //----------------------WakeUp相关接口----------------------------
    public native void send(long proto, WakeUpData data);

    /**
     * This call and the ones below it that take a long receive a protocol handle; WakeUp passes
     * its own handle field here.
     */
    public native boolean canWakeUp(long proto);

    public native String getWakeUpConfigration(long proto);

    public native void setGroupInfoFullURL(String url);

    // 唤醒引擎给协同引擎提供唤醒信息
    public native int wakeUpSendToSynergyDevice(long proto, String JsonString, byte[] data);

    public native void mqttSetGroupInfoCallBack(long proto);

    public native boolean needCalc(long proto);
}
