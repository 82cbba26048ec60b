/*
 * Static native calls that create and destroy an MQTT handle, after loading the native library.
 */
package com.syvovio.smartpmqtt;

public class MqttJni {

    static {
        System.loadLibrary("smartpipp");
    }

    public static native long initMQTT(String mqtt_svr, int mqtt_port, String product_id, String mqtt_tk);

    public static native void destroyMQTT(long mqtth);
}
