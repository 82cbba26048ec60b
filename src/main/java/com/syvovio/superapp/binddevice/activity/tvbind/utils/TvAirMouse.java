/*
 * Streams accelerometer and gyroscope readings from the phone to one SensorBack listener through a
 * lazily created single instance. startAirMouse stores the listener and registers the same
 * SensorEventListener for both sensors at game rate. stopSensors clears the listener and
 * unregisters, so it relies on startAirMouse having set sensorManager first. isStartAirMouse
 * reports only whether a listener is held.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.syvovio.superapp.SuperApplictacion;

public class TvAirMouse {
    private static TvAirMouse mInstance;
    private SensorManager sensorManager;
    private SensorBack mSensorBack;

    public static TvAirMouse getIns() {
        if (mInstance == null) {
            mInstance = new TvAirMouse();
        }
        return mInstance;
    }

    public void startAirMouse(SensorBack sensorBack) {
        this.mSensorBack = sensorBack;
        // Uses the application context, so registration is not tied to any activity.
        sensorManager = (SensorManager) SuperApplictacion.get().getSystemService(Context.SENSOR_SERVICE);

        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // 注册传感器监听器
        sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorEventListener, gyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);

    }

    public boolean isStartAirMouse() {
        return mSensorBack != null;
    }

    public void stopSensors() {
        mSensorBack = null;
        // 取消注册传感器监听器
        sensorManager.unregisterListener(sensorEventListener);
        // Clearing the manager means the next startAirMouse fetches it again.
        sensorManager = null;
    }

    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Each event carries only one sensor's axes, so the three values of the other sensor
            // are passed as 0 for that call.
            float accelerometerX = 0f;
            float accelerometerY = 0f;
            float accelerometerZ = 0f;
            float rotationX = 0f;
            float rotationY = 0f;
            float rotationZ = 0f;
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // 加速度传感器数据
                accelerometerX = event.values[0];
                accelerometerY = event.values[1];
                accelerometerZ = event.values[2];
            } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                // 陀螺仪传感器数据
                rotationX = event.values[0];
                rotationY = event.values[1];
                rotationZ = event.values[2];
            }
            // Checked on every event because stopSensors clears the listener before unregistering,
            // so events arriving in between see null.
            if (mSensorBack != null) {
                mSensorBack.onSensorChanged(accelerometerX, accelerometerY, accelerometerZ, rotationX, rotationY, rotationZ);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public interface SensorBack {
        void onSensorChanged(float accelerometerX, float accelerometerY, float accelerometerZ, float rotationX, float rotationY, float rotationZ);
    }
}
