/*
 * Streams microphone audio to the television over UDP. voiceControl with "stop" tears everything
 * down. Any other value needs RECORD_AUDIO; then init prepares a 16 kHz mono 16-bit PCM recorder,
 * resolves the television address from TvTcpUtil.mServerIp and requests a Wi-Fi network.
 * onAvailable opens a socket on port 7878 bound to that network and calls startRecording.
 * startRecording notifies the television through TvCommUtil and starts a thread that sends each
 * raw PCM chunk as one datagram to port 7878. stopRecording, called from voiceControl or from the
 * reading thread on a read error, notifies the television again and releases the recorder, socket
 * and callback.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.core.content.ContextCompat;

import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.hm.logutil.HmLogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 电视语音控制：录音并通过UDP发送给电视
 */
public class TvVoiceControl {
    private static final String TAG = "TvVoiceControl";
    private static TvVoiceControl mInstance;
    /**
     * Used both as the local port the socket binds to and as the destination port on the
     * television.
     */
    private final int CLIENT_PORT = 7878;
    private ConnectivityManager mConnectivityManager;
    /**
     * Volatile because the reading thread reads it while stopRecording sets it to null on another
     * thread.
     */
    private volatile AudioRecord mAudioRecord;
    private volatile boolean isRecording;//是否开始录音
    private DatagramSocket mSendSocket;
    private InetAddress mInetAddress;
    /**
     * Armed by bindWifiNetwork and consumed by the first onAvailable, so one request starts
     * recording at most once.
     */
    private volatile boolean isAvailable;

    //以下是音频参数
    private final static int SAMPLE_RATE = 16000;//采样频率，表示音频的采样率
    // AudioFormat.CHANNEL_IN_MONO 此常量代表音频单声道
    private final static int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    //音频流每个样本的表示：16位PCM
    private final static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Computed once at class load and also used as the read size, so each datagram holds at most
     * this many bytes; at 16000 samples of 2 bytes, a 640-byte chunk is 20 ms of audio.
     */
    private final static int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);

    public TvVoiceControl() {

    }

    public static TvVoiceControl getIns() {
        if (mInstance == null) {
            mInstance = new TvVoiceControl();
        }
        return mInstance;
    }

    public void voiceControl(BaseActivity context, String data) {
        // Only the exact string "stop" stops; any other value, null included, takes the start
        // path.
        if ("stop".equals(data)) {
            stopRecording();
        } else {
            if (ContextCompat.checkSelfPermission(context, permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                init();
            } else {
                PermissionUtil.requestPermission(context,
                        permission.RECORD_AUDIO, true, (requestSuc, backDeny) -> {
                            // The toast appears only when both flags are false; this path never
                            // calls init, so the current call does not start recording.
                            if (!requestSuc && !backDeny) {
                                ToastUtils.show("请先开启录音权限");
                            }
                        });
            }
        }
    }

    private void init() {
        try {
            // A start reuses a working recorder and otherwise creates a new one; stopRecording
            // releases it and sets it to null.
            if (mAudioRecord == null || mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                // An uninitialized recorder is released before it is replaced.
                if (mAudioRecord != null) {
                    mAudioRecord.release();
                }
                // Only UnknownHostException is caught below, so any other exception from this
                // block reaches the caller of voiceControl.
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, BUFFER_SIZE);
            }

            // If the address cannot be resolved, no network is requested and nothing starts.
            mInetAddress = InetAddress.getByName(TvTcpUtil.getInstance().mServerIp);
            bindWifiNetwork();
        } catch (UnknownHostException e) {
            HmLogUtil.e(TAG, "init Exception " + e);
        }
    }

    private volatile boolean isNetworkRequestActive;

    private void bindWifiNetwork() {
        try {
            // Armed before the request so the callback knows recording is still wanted.
            isAvailable = true;
            if (mConnectivityManager != null) {
                try {
                    // The same callback object is registered again below, so an earlier
                    // registration is removed first.
                    mConnectivityManager.unregisterNetworkCallback(netCallback);
                } catch (Exception ignored) {
                }
            }

            mConnectivityManager = (ConnectivityManager) SuperApplictacion.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            // While a request is still pending, no second one is filed.
            if (mConnectivityManager == null || isNetworkRequestActive) {
                HmLogUtil.d(TAG, "mConnectivityManager == null " + (mConnectivityManager == null),
                        "isNetworkRequestActive " + isNetworkRequestActive);
                return;
            }

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            //设置指定网络传输特征，我们想要一个具有wifi的网络
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            mConnectivityManager.requestNetwork(builder.build(), netCallback);

            isNetworkRequestActive = true;
            HmLogUtil.d(TAG, "bindWifiNetwork end");
        } catch (Exception e) {
            HmLogUtil.e(TAG, "bindWifiNetwork Exception " + e);
        }
    }

    private final ConnectivityManager.NetworkCallback netCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            HmLogUtil.d(TAG, "Network onAvailable");
            // Cleared on each availability so a later start can request a network again.
            isNetworkRequestActive = false;
            try {
                if (!isAvailable) {
                    return;
                }
                isAvailable = false;

                // An open socket is reused. If binding port 7878 fails, the catch still starts
                // recording and sendData skips sending while the socket is null.
                if (mSendSocket == null || mSendSocket.isClosed()) {
                    mSendSocket = new DatagramSocket(CLIENT_PORT);
                }
                if (network != null) {
                    network.bindSocket(mSendSocket);
                }
                startRecording();
            } catch (Exception e) {
                HmLogUtil.e(TAG, "onAvailable Exception " + e);
                //绑定网络失败也直接录音
                startRecording();
            }
        }
    };

    private void startRecording() {
        try {
            // Without an initialized recorder nothing starts.
            if (mAudioRecord == null || mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                return;
            }
            //已在录音则不重复开始
            if (isRecording) {
                return;
            }
            // Set before the thread starts, because the loop runs only while this is true.
            isRecording = true;
            //写数据给电视，提示电视开始语音
            TvCommUtil.getInstance().writeData(257);

            mAudioRecord.startRecording();
            //开启新的线程读取并发送数据
            new Thread(() -> {
                // The buffer is reused for every read; each chunk is sent before the next read
                // overwrites it.
                byte[] buffer = new byte[BUFFER_SIZE];

                while (mAudioRecord != null && isRecording) {
                    // A local copy lets the read use one reference even if stopRecording nulls the
                    // field meanwhile.
                    AudioRecord record = mAudioRecord;
                    int read = record.read(buffer, 0, BUFFER_SIZE);
                    if (read > 0) {
                        sendData(buffer, read);
                    } else if (read < 0 || mAudioRecord == null) {
                        HmLogUtil.e(TAG, "read < 0 " + (read < 0), "mAudioRecord == null " + (mAudioRecord == null));
                        // Called from the reading thread, so the television is notified and
                        // resources are released without a "stop" command.
                        stopRecording();
                        break;
                    }
                }
            }).start();

        } catch (Exception e) {
            HmLogUtil.e(TAG, "startRecording Exception " + e);
        }
    }

    private void sendData(byte[] buffer, int read) {
        try {
            // Only the first read bytes go out: a read of 640 bytes becomes one 640-byte datagram.
            DatagramPacket packet = new DatagramPacket(buffer, read, mInetAddress, CLIENT_PORT);
            // A local copy guards against stopRecording closing and nulling the field during the
            // send.
            DatagramSocket socket = mSendSocket;
            if (socket != null) {
                socket.send(packet);
            }
        } catch (IOException e) {
            // A failed datagram is dropped and the loop goes on with the next chunk.
            HmLogUtil.e(TAG, "send Exception " + e);
        }
    }

    private void stopRecording() {
        try {
            // Clearing this first makes the reading thread leave its loop at its next check.
            isRecording = false;
            isAvailable = false;
            isNetworkRequestActive = false;
            //写数据给电视，提示电视结束语音
            TvCommUtil.getInstance().writeData(258);

            // If stop or release throws, the outer catch logs it and the socket and callback steps
            // below are skipped.
            if (mAudioRecord != null) {
                //停止录音
                mAudioRecord.stop();
                //释放资源
                mAudioRecord.release();
                // Nulled so the next init builds a new recorder.
                mAudioRecord = null;
            }

            if (mSendSocket != null) {
                if (!mSendSocket.isClosed()) {
                    mSendSocket.close();
                }
                // Nulled so the next onAvailable opens a new socket.
                mSendSocket = null;
            }

            if (mConnectivityManager != null) {
                try {
                    mConnectivityManager.unregisterNetworkCallback(netCallback);
                } catch (Exception ignored) {
                }
                mConnectivityManager = null;
            }

            HmLogUtil.d(TAG, "stopRecording end");
        } catch (Exception e) {
            HmLogUtil.e(TAG, "stopRecording Exception " + e);
        }
    }
}
