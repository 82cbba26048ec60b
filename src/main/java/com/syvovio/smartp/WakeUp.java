/*
 * Per-protocol wake-up facade that holds a native handle and forwards each instance call to the
 * SmartPJni singleton, passing that handle wherever the native signature takes one. The handle
 * starts at zero and is not assigned anywhere in this class. A listener can be stored, but this
 * class does not read it.
 */
package com.syvovio.smartp;

import java.util.Random;

public class WakeUp {

    private long handle = 0;

    private WakeUpEventListener wakeUpListener;

    public void setWakeUpEventListener(WakeUpEventListener listener) {
        wakeUpListener = listener;
    }

    /**
     * @brief           唤醒数据预处理命令，用于在调用评估唤醒算法之前处理唤醒数据，用于平台提前处理并缓存。
     **/
    public void send(WakeUpData data) {
        SmartPJni.getInstance().send(handle, data);
    }

    /**
     * @param data
     * @return 随机生成的唤醒分数
     */
    public static int calc(byte[] data) {
        // Ignores data and returns a uniformly random int from a new Random on each call, so the
        // score can be negative.
        return new Random().nextInt();
    }

    /**
     * @return 是否在可唤醒状态
     * @brief 唤醒算法根据当前的各种状态判断是否可以被唤醒
     */
    public boolean canWakeUP() {
        return SmartPJni.getInstance().canWakeUp(handle);
    }

    /**
     * @return 唤醒对应的配置
     */
    public String getWakeUpConfigration() {
        return SmartPJni.getInstance().getWakeUpConfigration(handle);
    }

    /**
     * @param url 获取组网信息的URL
     */
    public void setGetGroupInfoFullURL(String url) {
        // Unlike the other instance methods, this one does not pass handle.
        SmartPJni.getInstance().setGroupInfoFullURL(url);
    }

    /**
     * @param deviceid
     * @param JsonString
     * @return
     */
    public int wakeUpSendToSynergyDevice(String deviceid, byte[] JsonString) {
        // The deviceid string fills the native JsonString parameter, and the JsonString bytes fill
        // its data parameter.
        return SmartPJni.getInstance().wakeUpSendToSynergyDevice(handle, deviceid, JsonString);
    }

    /**
     * @brief 设置组网信息回调
     */
    public void setGroupInfoCallBack() {
        SmartPJni.getInstance().mqttSetGroupInfoCallBack(handle);
    }

    /**
     * @return
     * @brief 判断是否需要将数据传给评估唤醒分数
     */
    public boolean needCalcScore() {
        return SmartPJni.getInstance().needCalc(handle);
    }


    public enum WakeUpStatus {
        WAKE_UP_START,
        WAKE_UP_STOP
    }
}
