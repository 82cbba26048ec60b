package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.SystemClock;
import android.text.TextUtils;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.bean.TvDevice;
import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.hm.logutil.HmLogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * 以UDP方式查找局域网的电视
 */

public class TvUdpUtil {
    private final static String TAG = "TvUdpUtil";
    /**
     * Created lazily by getInstance; the public constructor can still make separate instances.
     */
    private static TvUdpUtil mInstance;
    private final String mUdpIp = "255.255.255.255";
    private final int CLIENT_SEND_PORT = 9999;
    private final String mUdpStr = "CHiQAssistant_GetUdpDevice";
    /**
     * One buffer is reused for every receive, and a datagram longer than 512 bytes is cut to its
     * first 512 bytes.
     */
    private final byte[] receiveByte = new byte[512];
    private final TimerUtil mTimerUtil = new TimerUtil();//扫描超时计时
    /**
     * Decrypted replies already handled in the current scan; setFindTimer empties it, so a
     * restarted scan reports the same television again.
     */
    private final Set<String> mTvUdpReceiveSet = new HashSet<>();
    private DatagramSocket sender;
    private ConnectivityManager connectivityManager;
    /**
     * Armed by bindWifiNetwork and consumed by onAvailable, so each request opens at most one
     * socket even if the callback fires again.
     */
    private boolean isAwaitSendData;
    /**
     * Polled by the receive and send loops on background threads; both exit once it is false.
     */
    private boolean isFinding;

    private final CompositeDisposable mDisposableList = new CompositeDisposable();

    public TvUdpUtil() {

    }

    public static TvUdpUtil getInstance() {
        if (mInstance == null) {
            mInstance = new TvUdpUtil();
        }
        return mInstance;
    }

    /**
     * 停止扫描udp设备
     */
    public synchronized void stopFind() {
        // A second stop, for example from the timer after an I/O error already stopped the scan,
        // does nothing.
        if (!isFinding) {
            return;
        }
        HmLogUtil.d(TAG, "stopFind");
        isFinding = false;
        //关闭udp连接
        if (sender != null) {
            // Closing the socket makes a blocked receive throw, which is how the receive loop
            // leaves its wait.
            sender.close();
        }

        // clear disposes both loops but keeps the container usable for the next scan.
        mDisposableList.clear();

        isAwaitSendData = false;
        // Reset so the next bindWifiNetwork issues a fresh network request.
        isNetworkRequestActive = false;
        if (connectivityManager != null) {
            try {
                connectivityManager.unregisterNetworkCallback(netCallback);
            } catch (Exception ignored) {
            }
            connectivityManager = null;
        }

        //清除扫描的计时
        mTimerUtil.cancel();
    }

    public void startFind() {
        HmLogUtil.d(TAG, "startFind");
        if (!WifiGlobalManager.getInstance().isEnable()) {
            return;
        }

        // A repeat call during a live scan only restarts the 30-second window and empties the seen
        // set; no new socket or loops are created.
        if (isFinding && connectivityManager != null) {
            HmLogUtil.d(TAG, "正在扫描中...");
            setFindTimer();
            return;
        }

        isFinding = true;

        // The timer starts before the network request, so a scan whose network never becomes
        // available still ends after 30 seconds.
        setFindTimer();

        bindWifiNetwork();
    }

    private void setFindTimer() {
        mTvUdpReceiveSet.clear();
        mTimerUtil.cancel();
        // The callback checks isFinding so it does nothing for a scan that has already stopped.
        mTimerUtil.timerSeconds(30, l -> {
            //超过30秒则关闭
            if (isFinding) {
                stopFind();
            }
        });
        HmLogUtil.d(TAG, "开始TCP扫描，当前连接的WiFi", WifiGlobalManager.getInstance().getSSID());
    }

    /**
     * True from requestNetwork until onAvailable, so a second request is not filed while one is
     * pending.
     */
    private boolean isNetworkRequestActive;

    private void bindWifiNetwork() {
        try {
            HmLogUtil.d(TAG, "bindWifiNetwork");
            // Set before the request so the callback knows a socket is still wanted.
            isAwaitSendData = true;
            if (connectivityManager != null) {
                try {
                    // The same callback object is registered again below, so an earlier
                    // registration is removed first.
                    connectivityManager.unregisterNetworkCallback(netCallback);
                } catch (Exception e) {
                    HmLogUtil.e(TAG, e, "unregisterNetworkCallback error");
                }
            }

            connectivityManager = (ConnectivityManager) SuperApplictacion.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return;
            }

            if (isNetworkRequestActive) {
                return;
            }

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            //设置指定网络传输特征，我们想要一个具有wifi的网络
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // The callback stays registered until unregistered, and onAvailable runs when a
            // matching Wi-Fi network is ready.
            connectivityManager.requestNetwork(builder.build(), netCallback);

            isNetworkRequestActive = true;
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "bindWifiNetwork error");
        }
    }

    private final ConnectivityManager.NetworkCallback netCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            isNetworkRequestActive = false;
            try {
                if (!isAwaitSendData) {
                    return;
                }
                isAwaitSendData = false;

                // The socket listens on the same port the probes go to. If creation fails, the
                // catch still starts the send loop, which sends through whatever sender holds and
                // sends nothing while it is null.
                sender = new DatagramSocket(CLIENT_SEND_PORT);
                sender.setBroadcast(true);//打开广播

                if (network != null) {
                    // Routes this socket's traffic over the requested Wi-Fi network even when
                    // another network is the default.
                    network.bindSocket(sender);//将sender绑定到网络连接中
                }

                // Receiving starts before the first probe so early replies are not lost.
                HmLogUtil.d(TAG, "onAvailable 开始UDP接收");

                //开启接收
                startUdpReceiveListen();

                //再发送UDP
                sendData(mUdpStr.getBytes());
            } catch (Exception e) {
                HmLogUtil.d(TAG, "onAvailable Exception", e.getMessage());
                //再发送UDP
                sendData(mUdpStr.getBytes());
            }
        }
    };


    /**
     * UDP接收监听
     */
    private void startUdpReceiveListen() {
        // Runs on an io thread, blocks in receive and emits each datagram as a UTF-8 string;
        // handling happens on the main thread.
        Disposable dis = Observable.<String>create(emitter -> {
            while (isFinding) {
                //接收数据
                DatagramPacket packet = new DatagramPacket(receiveByte, receiveByte.length);
                try {
                    sender.receive(packet);
                    byte[] bytes = packet.getData();
                    int len = packet.getLength();
                    if (bytes != null && len > 0) {
                        // Only len bytes are decoded because the shared buffer still holds older
                        // data: a 100-byte reply after a 300-byte one leaves 200 stale bytes past
                        // len.
                        String out = new String(bytes, 0, len, StandardCharsets.UTF_8);
                        emitter.onNext(out);
                    }
                } catch (IOException io) {
                    // An IOException after stopFind is the expected result of closing the socket,
                    // so the loop just exits without logging, also when a new scan has started.
                    if (!isFinding || emitter.isDisposed()) {
                        break;
                    }
                    HmLogUtil.e(TAG, "receive Exception " + io);
                    // Any other receive failure ends the whole scan, including the send loop.
                    stopFind();
                    break;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            try {
                //收到回复数据
                String json = TvChannel.getIns().decrypt(o);
                // Empty decrypt results and any text containing the probe string are skipped,
                // which keeps the probe itself from being taken for a device.
                if (TextUtils.isEmpty(json) || json.contains(mUdpStr)) {
                    return;
                }
                if (mTvUdpReceiveSet.contains(json)) {
                    return;
                }
                mTvUdpReceiveSet.add(json);//防止在同一次接收到相同的数据
                HmLogUtil.d(TAG, "TCP扫描到电视了", json);
                // A reply that does not parse, or carries no MAC, is dropped.
                TvDevice mTvDevice = JsonUtil.fromJson(json, TvDevice.class);
                if (mTvDevice != null && !TextUtils.isEmpty(mTvDevice.getMMac())) {
                    TvCommUtil.getInstance().addTcpDevice(mTvDevice);
                }
            } catch (Exception e) {
                HmLogUtil.d(TAG, "--Receive--Exception " + e);
            }
        }, throwable -> HmLogUtil.d(TAG, "--Receive--Exception " + throwable));

        // Kept so stopFind can dispose it.
        mDisposableList.add(dis);
    }

    /**
     * Any exception from preparing the send loop is logged and swallowed, so onAvailable is never
     * interrupted by it.
     */
    private void sendData(byte[] data) {
        try {
            sendUdpMessage(data);
        } catch (Exception ex) {
            HmLogUtil.d(TAG, "sendData Exception", ex.getMessage());
        }
    }

    /**
     * UDP发送消息
     *
     * @param bytes 发送的字节数组
     * @throws Exception 异常
     */
    private void sendUdpMessage(byte[] bytes) throws Exception {
        // A literal IP address is parsed without a DNS lookup.
        InetAddress inetAddress = InetAddress.getByName(mUdpIp);
        Disposable disposable = Observable.<String>create(emitter -> {
            // Rebroadcasts the same probe once a second until the scan stops, so televisions that
            // start late still answer. The loop of a stopped scan ends even if a new scan has begun.
            while (isFinding && !emitter.isDisposed()) {
                try {
                    //创建数据
                    DatagramPacket packet = new DatagramPacket(bytes, bytes.length, inetAddress, CLIENT_SEND_PORT);
                    //发送数据
                    if (sender != null) {
                        // With no socket the loop still waits a second and tries again.
                        sender.send(packet);
                    }
                    // The flags are checked once per second, so a 30-second scan sends about 30
                    // probes and a disposed loop ends within about a second.
                    SystemClock.sleep(1000);
                } catch (IOException io) {
                    // A failure caused by stopFind closing the socket exits quietly; any other
                    // failure stops the scan.
                    if (!isFinding || emitter.isDisposed()) {
                        break;
                    }
                    HmLogUtil.e(TAG, "send Exception " + io);
                    stopFind();
                    break;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                o -> {
                },
                throwable -> {
                });
        // Kept so stopFind can dispose it.
        mDisposableList.add(disposable);
    }
}
