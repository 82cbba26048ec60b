/* Stand-in for the native half of com.syvovio.smartpmqtt.MqttJni (the same libsmartpipp): a Robolectric
   shadow in place of System.loadLibrary and the two natives. Nothing in the app calls it; initMQTT gives
   a handle, destroyMQTT releases it. */
package standin.mqtt;

import com.syvovio.smartpmqtt.MqttJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * initMQTT ignores its arguments and returns 1, 2, 3… from one shared counter.
 */
@Implements(value = MqttJni.class, isInAndroidSdk = false)
public class ShadowMqttJni {
    private static long lastHandle;

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static synchronized long initMQTT(String mqttSvr, int mqttPort, String productId, String mqttTk) {
        return ++lastHandle;
    }

    @Implementation
    protected static void destroyMQTT(long mqtth) {
    }
}
