package com.ralrazo.utils.UdpService4SmartSocket;

import com.hm.logutil.HmLogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 智慧插座配网：在线程池里循环广播ConfigwlHelper构造的配网包，直到cancel
 */
public class ConfigWireless {
    private static final String TAG = "ConfigWireless";
    //插座接收配网包的端口
    private static final int PORT = 60001;
    //发送间隔 ms
    private static final int INTERVAL = 100;

    private final byte[] configPacket;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile boolean isCancel = false;

    public ConfigWireless(String ssid, String pwd) {
        // The ssid is encoded with the platform default charset, which is UTF-8 on Android.
        configPacket = ConfigwlHelper.buildConfigPacket(ssid.getBytes(), pwd);
    }

    /**
     * 开始发送，立即返回
     */
    public void run() {
        // Each run queues another loop on the same thread. isCancel is never cleared, so after
        // cancel a new run exits without sending.
        executor.execute(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setBroadcast(true);
                DatagramPacket packet = new DatagramPacket(configPacket, configPacket.length,
                        InetAddress.getByName("255.255.255.255"), PORT);
                HmLogUtil.d(TAG, "开始发送配网包 " + configPacket.length);
                while (!isCancel) {
                    socket.send(packet);
                    // An interrupt from shutdown makes sleep throw, which ends the loop through
                    // the catch; try-with-resources closes the socket.
                    Thread.sleep(INTERVAL);
                }
            } catch (Exception e) {
                // Cancellation by interrupt, send failures and address errors all end here.
                HmLogUtil.d(TAG, "发送结束 " + e.getMessage());
            }
        });
    }

    /**
     * 停止发送
     */
    public void cancel() {
        isCancel = true;
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
