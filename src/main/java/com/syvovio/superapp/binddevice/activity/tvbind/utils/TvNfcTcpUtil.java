/*
 * Keeps one TCP connection to a TV at the last given IP on port 40444. connect opens the socket on
 * mThreadPool, then starts a receive thread and a 2500 ms heartbeat before sending the TCP bind
 * request. A failed attempt disconnects and, while fewer than five attempts have been made,
 * schedules connect("-1") 200 ms later; the first failure in a series also starts UDP discovery.
 * Socket and streams are published and swapped under mSocketLock. disconnect nulls them there
 * before closing, and the receive loop exits once mInputStream is null or a read throws.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import android.text.TextUtils;

import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.hm.logutil.HmLogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class TvNfcTcpUtil extends TvBase {
    private static TvNfcTcpUtil instance;
    private final int mServerPort = 40444;
    /**
     * Kept apart from the inherited mTimerUtil, so cancelling the heartbeat does not cancel a
     * pending reconnect.
     */
    private final TimerUtil mHeartTimer = new TimerUtil();
    /**
     * Left untouched by disconnect, so connect("-1") can reuse it.
     */
    public String mServerIp;
    private Socket mSocket;
    private OutputStream mOutStream;
    private InputStream mInputStream;
    /**
     * Set once the socket opens, before the TV has replied; the heartbeat and the receive-timeout
     * branch both check it.
     */
    private boolean mIsCreateConnSuc;
    private boolean mIsHeartBeat;

    private TvNfcTcpUtil() {
    }

    public static TvNfcTcpUtil getInstance() {
        if (instance == null) {
            instance = new TvNfcTcpUtil();
        }
        return instance;
    }

    /**
     * 连接
     *
     * @param serverIp 服务端ip
     */
    public void connect(String serverIp) {
        // -1 代表重连，serverIp沿用上一次的地址
        if ("-1".equals(serverIp)) {
            serverIp = this.mServerIp;
        } else {
            // 清除之前的计数
            mConnNum = 0;
        }
        // Counts attempts: a new IP gives 1, and each "-1" retry adds one; the failure branch
        // stops scheduling at 5, so five attempts in all.
        mConnNum++;
        // Reuses an open link to the same IP: state 1 is reported and the bind request resent.
        boolean isSame = mIsConnected && serverIp.equals(this.mServerIp);
        if (TextUtils.isEmpty(serverIp) || isSame) {
            if (isSame) {
                HmLogUtil.e(TAG, "Tcp已连接");
                setConnStateChange(1);
                writeData(TvCommUtil.getInstance().getBindData("TCP"));
            } else {
                HmLogUtil.e(TAG, "serverIp 为空");
            }
            return;
        }
        // Any old socket is torn down before the new one is opened.
        if (mSocket != null) {
            disconnect();
        }
        this.mServerIp = serverIp;
        mThreadPool.execute(() -> {
            try {
                HmLogUtil.d(TAG, "connect: serverIp=" + mServerIp, " serverPort=" + mServerPort);
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(mServerIp, mServerPort), 5000);
                // read throws SocketTimeoutException after 3500 ms of silence; the receive loop's
                // catch handles it.
                socket.setSoTimeout(3500);
                socket.setTcpNoDelay(true);
                // Same lock that disconnect holds while swapping these fields out.
                synchronized (mSocketLock) {
                    mSocket = socket;
                    mOutStream = mSocket.getOutputStream();
                    mInputStream = mSocket.getInputStream();
                }
                mIsCreateConnSuc = true;
                // 开启接收线程
                startReceiveLoop();
                // 心跳检查
                startHeartBeat();
                // 发送绑定请求（TCP）
                writeData(TvCommUtil.getInstance().getBindData("TCP"));
                HmLogUtil.d(TAG, "--connect--end");
            } catch (Exception e) {
                // Example: a first failure has mConnNum 1, so it schedules a retry and calls
                // startFind; a failure at mConnNum 5 schedules nothing.
                disconnect();
                // 连接失败
                if (mConnNum < 5) {
                    mTimerUtil.cancel();
                    mTimerUtil.timer(200L, tick -> connect("-1"));
                    if (mConnNum == 1) {
                        TvUdpUtil.getInstance().startFind();
                    }
                }
                HmLogUtil.e(TAG, mConnNum + " Connection failed: " + e);
            }
        });
    }

    /**
     * 发送数据
     *
     * @param reqData 要发送的数据
     */
    public void writeData(byte[] reqData) {
        // A write to a missing or closed socket also triggers teardown.
        if (mSocket == null || !mSocket.isConnected() || mSocket.isClosed()) {
            HmLogUtil.e(TAG, "send message: 未连接 或 连接已关闭");
            disconnect();
            return;
        }
        mThreadPool.execute(() -> {
            try {
                if (mOutStream != null) {
                    mOutStream.write(reqData);
                    mOutStream.flush();
                    // mMsgId grows once per completed write; the heartbeat uses its current value.
                    mMsgId++;
                    if (!mIsHeartBeat) {
                        HmLogUtil.d(TAG, "writeData: " + Arrays.toString(reqData));
                    }
                    // Reset after every write, so only the heartbeat's own frame skips logging.
                    mIsHeartBeat = false;
                } else {
                    throw new Exception("mOutStream is null");
                }
            } catch (Exception e) {
                HmLogUtil.e(TAG, "Send error: " + e);
                disconnect();
            }
        });
    }

    /**
     * 断开连接
     */
    public void disconnect(String... action) {
        // Runs on every call, reporting state 3 each time; fields are nulled under the lock before
        // the old socket and streams are closed.
        synchronized (mSocketLock) {
            HmLogUtil.e(TAG, "disconnect");
            mIsCreateConnSuc = false;
            setConnStateChange(3);
            mHeartTimer.cancel();
            InputStream inputStream = mInputStream;
            OutputStream outputStream = mOutStream;
            final Socket socket = mSocket;

            mInputStream = null;
            mOutStream = null;
            mSocket = null;

            disconnectSocket(inputStream, outputStream, null, socket);

            if (action.length > 0 && "retry".equals(action[0])) {
                HmLogUtil.e(TAG, "Receive error -> retry");
                // 重连
                connect("-1");
            }
        }
    }

    /**
     * 开启心跳
     */
    private void startHeartBeat() {
        mHeartTimer.cancel();
        // Stops itself on the first tick where neither the socket flag nor the inherited connected
        // flag is set.
        mHeartTimer.interval(2500L, tick -> {
            if (mIsCreateConnSuc || mIsConnected) {
                mIsHeartBeat = true;
                writeData(getHeartBeat(mMsgId));
            } else {
                mHeartTimer.cancel();
            }
        });
    }

    private void startReceiveLoop() {
        Thread thread = new Thread(() -> {
            try {
                byte[] buf = new byte[10240];
                while (mInputStream != null && !Thread.currentThread().isInterrupted()) {
                    int readLen = mInputStream.read(buf);
                    // -1 means the peer closed the stream.
                    if (readLen <= 0) {
                        disconnect();
                        HmLogUtil.e(TAG, "Server closed connection");
                        break;
                    }
                    try {
                        // The first data received marks state 1 if the base flag is not yet set.
                        if (!mIsConnected) {
                            setConnStateChange(1);
                        }
                        // Copies readLen + 4 bytes, capped at 10240; for readLen 100 the copy has
                        // 104 bytes, the last 4 being leftovers from earlier reads or zeros, while
                        // receiveData is told 100.
                        byte[] array = Arrays.copyOf(buf, Math.min(readLen + 4, 10240));
                        receiveData(array, readLen);
                    } catch (IndexOutOfBoundsException e) {
                        // If receiveData throws IndexOutOfBoundsException, the same bytes are
                        // passed again as an exact readLen-length copy.
                        byte[] array = Arrays.copyOf(buf, readLen);
                        receiveData(array, readLen);
                    } catch (Exception e) {
                        HmLogUtil.e(TAG, "Data processing error: " + e);
                    }
                }
            } catch (Exception e) {
                // Read errors reconnect if the link was marked connected; a read timeout before the
                // TV's first reply disconnects and retries while attempts remain.
                if (mIsConnected) {
                    e.printStackTrace();
                    HmLogUtil.e(TAG, "Receive error: " + e);
                    // 重连
                    disconnect("retry");
                } else if (e instanceof SocketTimeoutException && mIsCreateConnSuc) {
                    HmLogUtil.e(TAG, "No reply from TV: " + e);
                    // Fewer than five attempts gives a "retry"; otherwise the empty action just
                    // disconnects.
                    disconnect(mConnNum < 5 ? "retry" : "");
                }
            }
        });
        // Named for thread dumps; it ends when mInputStream becomes null or a read throws.
        thread.setName("TvNfcTcpUtil-ReceiveThread");
        thread.start();
    }
}
