/*
 * Base class for TV connections: it feeds received bytes to a Channel, reacts to some decoded
 * packages itself, and forwards packages and connection-state changes to up to two TvCallBack
 * listeners. The Channel is built with this instance as its PackageListener and is recreated on
 * demand if null. Subclasses share its public thread pool, timer, socket lock and connection
 * fields, and call disconnectSocket to release a connection.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.reveries.Channel;
import com.syvovio.reveries.PackageListener;
import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.hm.logutil.HmLogUtil;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class TvBase implements PackageListener {
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Public, mutable starting value for message ids; nothing here changes it.
     */
    public int mMsgId = 2000;
    public int mConnNum;
    public boolean mIsConnected;
    private TvCallBack mCallBack, mNfcCallBack;
    private Channel mChannel = new Channel(this);
    public String mTvFileSetPathResult;
    /**
     * Fixed at six threads and shared by subclasses.
     */
    public ExecutorService mThreadPool = Executors.newFixedThreadPool(6);
    public TimerUtil mTimerUtil = new TimerUtil();
    public final Object mSocketLock = new Object();


    public byte[] getHeartBeat(int sequence) {
        if (mChannel == null) {
            mChannel = new Channel(this);
        }
        return mChannel.heartBeat(sequence);
    }

    /**
     * 接收包体
     */
    public void receiveData(byte[] buffer, int len) {
        // Synchronized so byte chunks from different threads reach the channel one at a time; any
        // exception is logged instead of propagating to the caller.
        synchronized (this) {
            try {
                if (mChannel == null) {
                    mChannel = new Channel(this);
                }
                mChannel.receive(buffer, len);
            } catch (Exception e) {
                HmLogUtil.e(TAG, "Data processing error: " + e);
            }
        }
    }

    @Override
    public void onPackage(int id, int cmd, String data) {
        // Packages with cmd 281 are dropped before logging and never reach the callbacks.
        if (cmd == 281) {
            return;
        }
        HmLogUtil.d(TAG, "onPackage: id=" + id + ",cmd=" + cmd + ",data=" + data);
        if (cmd == 282) {
            // 绑定状态通知
            JSONObject jsonObject = JsonUtil.getJsonObject(data);
            int bondState = jsonObject.optInt("bondState");
            // Only bondState 3 triggers the shared TvCommUtil disconnect; a missing key reads as 0
            // through optInt and does nothing.
            boolean isDestroyByTV = 3 == bondState;
            if (isDestroyByTV) {
                TvCommUtil.getInstance().disconnect();
            }
        } else if (cmd == 329) {
            // 电视锁屏状态
            TvScreenCastFloatUtil.getInstance().setTVScreenLock(Objects.equals(data, "true"));
        } else if (cmd == 312) {
            // Stored for later reading; the package still goes to the callbacks below.
            mTvFileSetPathResult = data;
        }
        // Every package except cmd 281 reaches the callbacks, including the three handled above.
        setSucceed(id, cmd, data);
    }

    public void setCallBack(TvCallBack callBack) {
        mCallBack = callBack;
    }

    public void setNfcCallBack(TvCallBack callBack) {
        mNfcCallBack = callBack;
    }

    public void setSucceed(int id, int cmd, String data) {
        // Both listeners receive the same package; either may be null.
        if (mCallBack != null) {
            mCallBack.setSucceed(id, cmd, data);
        }
        if (mNfcCallBack != null) {
            mNfcCallBack.setSucceed(id, cmd, data);
        }
    }

    public void setConnStateChange(int type) {
        // Types below 3 count as connected, e.g. 2 gives true and 3 gives false; the flag is
        // updated even when no callback is set.
        mIsConnected = type < 3;
        if (mCallBack != null) {
            // Only the main callback hears about state changes; the NFC callback does not.
            JSONObject jsonObject = JsonUtil.getJsonObject();
            JsonUtil.put(jsonObject, "action", "TV_CONNECT_STATUS");
            JsonUtil.put(jsonObject, "state", type);
            mCallBack.onConnStateChange(mIsConnected, jsonObject);
        }
    }

    /**
     * 关闭socket
     */
    public void disconnectSocket(InputStream is, OutputStream outSt, DataOutputStream os, Socket socket) {
        // The channel cache is cleared first, then each stream and finally the socket are closed
        // in separate try blocks, so one failing close does not skip the rest.
        if (mChannel != null) {
            mChannel.clearReceiveCache();
        }
        if (is != null) {
            try {
                is.close();
            } catch (Exception ignore) {

            }
        }
        if (outSt != null) {
            try {
                outSt.close();
            } catch (Exception ignore) {

            }
        }
        if (os != null) {
            try {
                os.close();
            } catch (Exception ignore) {

            }
        }
        try {
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
        } catch (Exception ignore) {

        }
    }
}
