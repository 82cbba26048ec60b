/* Stand-in for the native half of com.syvovio.smartp.SmartPJni (libsmartpipp, which the app does not ship here): a
   Robolectric shadow that runs in place of System.loadLibrary and of the native methods the app calls,
   handing each to standin.mqtt.MqttCloud. Needs robolectric.properties:
   shadows=standin.mqtt.ShadowSmartPJni,standin.mqtt.ShadowMqttJni
   instrumentedPackages=com.syvovio.smartp,com.syvovio.smartpmqtt
   The native methods not listed here (LAN server, dual router, wake-up) answer 0 / null / false. */
package standin.mqtt;

import com.syvovio.smartp.Device;
import com.syvovio.smartp.DeviceListener;
import com.syvovio.smartp.MqttEventListener;
import com.syvovio.smartp.SmartPJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;

/**
 * Each shadowed native is passed on to static MqttCloud calls, so every SmartPJni instance shares
 * one MqttCloud state. smartPCreate always returns handle 1, smartPDestroy does nothing, and
 * mqttSetDeviceParam drops isNeedFilterSystem and jsonArrayString. managerStartServer first reads
 * the instance's mDeviceListener and mqttEventListener fields by reflection, and throws
 * IllegalStateException if either field is not declared.
 */
@Implements(value = SmartPJni.class, isInAndroidSdk = false)
public class ShadowSmartPJni {

    @RealObject
    private SmartPJni realJni;

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected long smartPCreate() {
        return 1;
    }

    @Implementation
    protected void smartPDestroy(long handle) {
    }

    @Implementation
    protected void loadMqtt(String ip, int port, String id, String token) {
        MqttCloud.loadMqtt(ip, port, id, token);
    }

    @Implementation
    protected void mqttSetDeviceParam(String deviceTypeName, String key, boolean isNeedFilterSystem, String jsonArrayString) {
        MqttCloud.setting("deviceList", deviceTypeName + key);
    }

    @Implementation
    protected void mqttSetDeviceKeyParam(String deviceTypeName, String key, String value) {
        MqttCloud.setting("deviceKey", deviceTypeName + key + "," + deviceTypeName + value);
    }

    @Implementation
    protected void SetMachineCode(String productId, String modelType) {
        MqttCloud.setting("machineCode", productId + "," + modelType);
    }

    @Implementation
    protected void setGetDeviceListOrNot(int val) {
        MqttCloud.setGetDeviceList(val == 1);
    }

    @Implementation
    protected int managerStartServer(String deviceType) {
        MqttCloud.setListeners((DeviceListener) field("mDeviceListener"), (MqttEventListener) field("mqttEventListener"));
        return MqttCloud.startServer(deviceType);
    }

    @Implementation
    protected int managerStopServer() {
        return MqttCloud.stopServer();
    }

    @Implementation
    protected int managerSendCommand(Device dev, byte[] data) {
        return MqttCloud.sendCommand(dev, data);
    }

    @Implementation
    protected void managerAddListenDevice(String deviceType) {
        MqttCloud.addListenDevice(deviceType);
    }

    @Implementation
    protected void managerRemoveListenDevice(String deviceType) {
        MqttCloud.removeListenDevice(deviceType);
    }

    @Implementation
    protected int getDeviceNetWorkType(Device device) {
        return MqttCloud.netWorkType(device);
    }

    @Implementation
    protected void setMqttToken(String token) {
        MqttCloud.setToken(token);
    }

    @Implementation
    protected void setAppBackgroundOrNot(int val) {
        MqttCloud.setting("background", String.valueOf(val));
    }

    @Implementation
    protected void lanSwitching() {
        MqttCloud.setting("lanSwitching", "1");
    }

    private Object field(String name) {
        try {
            Field f = SmartPJni.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(realJni);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
