/*
 * Tests whether a TCP port on a host accepts a connection, optionally repeating the test, and
 * reports the outcome through ReachabilityCallback. isHostReachable first checks for an active
 * network on the calling thread, then opens and closes a socket on a shared cached thread pool and
 * posts the result to the main looper. performTcpConnectWithRetry drives repeated isHostReachable
 * calls, counting attempts and using a shared flag so the caller's callback fires at most once.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hm.logutil.HmLogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkReachabilityUtil {
    private static final String TAG = "NetworkReachability";
    /**
     * Shared by all calls; a cached pool creates threads as needed, so concurrent checks run in
     * parallel.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    // 配置选项
    private static final int CONNECTION_TIMEOUT_MS = 2000; // 连接超时时间
    private final int mServerPort = 40444;

    /**
     * 检查主机是否可达（异步方式）
     * @param context 应用上下文
     * @param hostOrIp 主机名或IP地址
     * @param port 目标端口号
     * @param callback 结果回调
     */
    public static void isHostReachable(Context context, String hostOrIp, int port,
                                       ReachabilityCallback callback) {
        if (!isNetworkAvailable(context)) {
            // This early result is delivered synchronously on the caller's thread, not posted to
            // the main looper like the socket results.
            callback.onResult(false,"No network");
            return;
        }
        Log.d(TAG, "Connect start");
        executor.submit(() -> {
            Socket socket = null;
            try {
                // connect waits at most CONNECTION_TIMEOUT_MS; a timeout, a refused connection or
                // an unresolved host each surface as IOException and are reported as unreachable.
                socket = new Socket();
                // 尝试与指定的IP和端口建立连接
                socket.connect(new InetSocketAddress(hostOrIp, port), CONNECTION_TIMEOUT_MS);
                
                // 连接成功，返回true
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(true,"Connected"));
            } catch (IOException e) {
                // 连接失败，返回false
                Log.d(TAG, "Connect failed", e);
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(false,"Connection failed"));
            } finally {
                // 确保Socket资源被释放
                if (socket != null && !socket.isClosed()) {
                    try {
                        // The socket is closed whether or not the connection succeeded; only a
                        // successful connect matters and no data is sent.
                        socket.close();
                    } catch (IOException e) {
                        // 忽略关闭时的异常
                    }
                }
            }
        });
    }

    /**
     * 执行带重试机制的TCP连接测试。
     *
     * @param context     应用上下文，用于获取网络管理服务。
     * @param hostOrIp    目标主机的IP地址或域名。
     * @param port        目标端口号，范围应在0-65535之间。
     * @param enableRetry 是否启用重试机制。
     *                    true: 最多尝试5次连接，每次失败后等待500ms
     *                    false: 仅尝试1次连接
     * @param callback    连接结果回调，不能为null。
     *                    回调会在主线程执行，可以直接更新UI。
     */
    public static void performTcpConnectWithRetry(Context context, String hostOrIp, int port,
                                                  boolean enableRetry, ReachabilityCallback callback) {
        // 确定最大尝试次数：启用重试为5次，不重试为1次
        final int maxAttempts = enableRetry ? 5 : 1;
        // Both atomics are captured by the task, so every attempt shares the same count and
        // completion flag.
        AtomicInteger attemptCount = new AtomicInteger(0);  // 原子操作跟踪已尝试次数
        // Despite its name this marks any final outcome; it is set on the last failure too, so a
        // late result cannot trigger a second callback.
        AtomicBoolean isConnected = new AtomicBoolean(false);  // 标记是否已完成（防止重复回调）

        // 使用Handler确保在主线程执行UI回调
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // 创建可重试的连接任务
        Runnable connectTask = new Runnable() {
            @Override
            public void run() {
                // 如果已经完成，直接返回（防止重复回调）
                if (isConnected.get()) {
                    return;
                }

                // 原子递增尝试次数，确保线程安全
                int currentAttempt = attemptCount.incrementAndGet();
                HmLogUtil.d("NetworkRetry", "第 " + currentAttempt + " 次尝试连接 " + hostOrIp + ":" + port);

                // 执行实际的连接检查
                isHostReachable(context, hostOrIp, port, (isReachable,info) -> {
                    if (isReachable) {
                        // 连接成功：原子标记为已完成，并在主线程回调成功
                        if (isConnected.compareAndSet(false, true)) {
                            // The inner result already arrives on the main thread, so this extra
                            // post delays the callback by one more pass of the main loop.
                            mainHandler.post(() -> callback.onResult(true,"Connected on attempt " + currentAttempt));
                        }
                    } else {
                        // 连接失败：检查是否需要继续重试
                        if (currentAttempt >= maxAttempts) {
                            // 达到最大尝试次数：标记为已完成，并在主线程回调失败
                            if (isConnected.compareAndSet(false, true)) {
                                mainHandler.post(() -> callback.onResult(false,"Failed after " + maxAttempts + " attempts"));
                            }
                        } else {
                            // 还可以重试：延迟500ms后重试（避免立即频繁重试）
                            mainHandler.postDelayed(this, 500);
                        }
                    }
                });
            }
        };

        // 立即开始第一次连接尝试
        connectTask.run();
    }

    /**
     * 检查网络是否可用
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Returns false when there is no active network or the connectivity service is
            // missing.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }




    /**
     * 结果回调接口
     */
    public interface ReachabilityCallback {
        void onResult(boolean isReachable,String info);
    }
}
