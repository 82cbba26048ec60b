/*
 * Keeps one control connection to a TV on TCP port 40444 as a lazily created singleton, with file
 * transfer and screen capture beside it. connect opens the socket on mThreadPool, starts a receive
 * thread and a 2.5 s heartbeat, then sends the bind data; failed attempts are retried, and
 * TvUdpUtil is asked to search after the first. sendFile checks sizes and free space, waits for
 * mTvFileSetPathResult to be "ok", then streams the files over a separate TvTcpSocket on port
 * 35937. receiveScreenCapture reads one image from port 32735.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import android.text.TextUtils;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.syvovio.superapp.utility.PicShareUtil;
import com.hm.logutil.HmLogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class TvTcpUtil extends TvBase {

    private final int mServerPort;            //tv端tcp端口
    private TvTcpSocket mTvTcpSocket;
    private Socket mSocket;
    private OutputStream mOutStream;
    private InputStream mInputStream;
    private final TimerUtil mHeartTimer;  //心跳循环发送定时器
    public String mServerIp;
    private boolean mIsHeartBeat;
    private boolean mIsCreateConnSuc;
    /**
     * Set by stopFileTransfer so a transfer being torn down reports neither success nor the
     * IOException its closed socket causes.
     */
    private boolean mIsStopFileTransfer;
    private TimerUtil mFileTimer;
    private static TvTcpUtil instance;
    /**
     * Free space as decimal digits, compared with file sizes in bytes; while it is null, sendFile
     * skips the space check.
     */
    public String mTvFileTransferMem=null;//tv剩余内存
    /**
     * Chooses the space rule in sendFile: true needs room for twice the files plus 1000 MiB, false
     * only for the files.
     */
    public boolean mTvFileTransferInternal=true;//tv传输逻辑 true内部 false外置U盘


    private TvTcpUtil() {
        mServerPort = 40444;
        mHeartTimer=new TimerUtil();
    }

    //单例对象
    public static TvTcpUtil getInstance() {
        if (instance == null) {
            instance = new TvTcpUtil();
        }
        return instance;
    }


    /**
     * 连接connect,异步调用此方法需注意线程安全，尤其是多线程&全局变量
     * ip传-1,表示只使用于Tcp, 不进行UDP查找IP
     */
    public void connect(String ip) {
        // "-1" reuses mServerIp and keeps counting attempts, while any other address starts a new
        // count at zero. Traced: connect(ip) makes mConnNum 1, each scheduled connect("-1") raises
        // it, and a failure at 5 stops retrying, so one series makes at most five attempts.
        if ("-1".equals(ip)){
            ip=mServerIp;
        }else{
            mConnNum=0;
        }
        mConnNum+=1;
        // Asking again for the address already connected clears ip, so the else branch reports
        // state 1 and resends the bind data without reconnecting.
        boolean isSameIp = mIsConnected && ip.equals(mServerIp);
        if (isSameIp){
            ip="";
        }
        if (!TextUtils.isEmpty(ip)) {
            if (mSocket != null) {
                disconnect();
            }
            mServerIp=ip;
            mThreadPool.execute(()->{
                try {
                    HmLogUtil.d(TAG, "connect: serverIp="+mServerIp," serverPort="+ mServerPort);
                    Socket socket = new Socket();
                    // 设置连接超时和读取超时
                    socket.connect(new InetSocketAddress(mServerIp, mServerPort), 5000);
                    socket.setSoTimeout(3500);
                    socket.setTcpNoDelay(true);// 禁用Nagle算法，减少延迟
                    synchronized (mSocketLock){
                        mSocket=socket;
                        mOutStream = mSocket.getOutputStream();
                        mInputStream = mSocket.getInputStream();
                    }

                    mIsCreateConnSuc=true;
                    startReceiveLoop(); // 启动消息接收循环
                    startHeartBeat(); // 开始定时发送心跳包

                    // 发送绑定指令
                    byte[] bData = TvCommUtil.getInstance().getBindData("TCP");
                    writeData(bData);
                    HmLogUtil.d(TAG, "--connect--end");
                } catch (Exception e) {
                    disconnect();
                    HmLogUtil.e(TAG, mConnNum+" Connection failed: " + e);
                    if (mConnNum<5){
                        mTimerUtil.cancel();
                        mTimerUtil.timer(250,(second)->{
                            connect("-1");
                        });

                        if (mConnNum==1){
                            TvUdpUtil.getInstance().startFind();
                        }
                    }else {
                        HmLogUtil.e(TAG, "Network unreachable, stopping retry");
                    }
                }
            });
        } else {
            if (isSameIp){
                HmLogUtil.e(TAG, "Tcp已连接");
                setConnStateChange(1);
                writeData(TvCommUtil.getInstance().getBindData("TCP"));
            }else {
                HmLogUtil.e(TAG, "serverIp 为空");
            }

        }

    }

    /**
     * 发送bytes
     */

    public void writeData(byte[] bytes) {
        // The socket state is checked on the caller's thread and the write runs on mThreadPool; a
        // failed check also disconnects, which reports state 3.
        if (mSocket!=null && mSocket.isConnected() && !mSocket.isClosed()) {
            mThreadPool.execute(() -> {
                try {
                    if (mOutStream == null) {
                        throw new Exception("mOutStream is null");
                    }
                    mOutStream.write(bytes);
                    mOutStream.flush();
                    mMsgId++;
                    // startHeartBeat sets mIsHeartBeat just before its write, which keeps
                    // heartbeat bytes out of the log; the flag is cleared after each successful
                    // write.
                    if(!mIsHeartBeat){
                        HmLogUtil.d(TAG, "writeData: "+Arrays.toString(bytes));
                    }
                    mIsHeartBeat = false;
                } catch (Exception e) {
                    HmLogUtil.e(TAG, "Send error: " + e);
                    disconnect();
                }
            });
        } else {
            HmLogUtil.e(TAG, "send message: 未连接 或 连接已关闭");
            disconnect();
        }
    }

    //主动断开连接
    public void disconnect(String... type){
        // Runs under mSocketLock, so it cannot interleave with connect publishing a new socket.
        // The fields are nulled before the old objects are closed, which ends the receive loop at
        // its null check. With "retry" it calls connect("-1"), so the retry counts toward the five
        // attempts.
        synchronized (mSocketLock) {
            HmLogUtil.e(TAG, "disconnect");
            mIsCreateConnSuc=false;
            setConnStateChange(3);
            mHeartTimer.cancel();

            InputStream tempInput = mInputStream;
            OutputStream tempOutput = mOutStream;
            Socket tempSocket = mSocket;

            mInputStream = null;
            mOutStream = null;
            mSocket = null;

            disconnectSocket(tempInput,tempOutput,null,tempSocket);

            if(type.length>0 && "retry".equals(type[0])){
                HmLogUtil.e(TAG, "Receive error -> retry");
                connect("-1");
            }
        }
    }

    /**
     * Every 2500 ms sends a heartbeat built from the current mMsgId; once neither mIsCreateConnSuc
     * nor mIsConnected holds, the timer cancels itself.
     */
    private void startHeartBeat() {
        mHeartTimer.cancel();
        mHeartTimer.interval(2500, msec -> {
            if (!mIsCreateConnSuc && !mIsConnected){
                mHeartTimer.cancel();
            }else {
                mIsHeartBeat=true;
                byte[] hbBytes = getHeartBeat(mMsgId);
                writeData(hbBytes);
            }
        });
    }

    /**
     * Hands each chunk of up to 10240 bytes to receiveData, calling setConnStateChange(1) first
     * while mIsConnected is false. A read of -1 means the TV closed the connection, and the loop
     * only disconnects, without retry.
     */
    private void startReceiveLoop() {
        Thread rec=new Thread(()->{
            try {
                byte[] buffer = new byte[10240];
                while (mInputStream != null && !Thread.currentThread().isInterrupted()) {
                    int bytesRead = mInputStream.read(buffer);
                    if (bytesRead <= 0) {
                        disconnect();
                        HmLogUtil.e(TAG, "Server closed connection");
                        return;
                    }
                    try {
                        if (!mIsConnected){
                            setConnStateChange(1);
                        }
                        // receiveData gets bytesRead plus up to four more bytes, left over from
                        // earlier reads or zeros: 100 bytes read give a 104-byte array, 10240 give
                        // 10240. Arrays.copyOf pads rather than throws, so an
                        // IndexOutOfBoundsException comes from receiveData, which is called again
                        // with exactly bytesRead bytes.
                        byte[] resultBytes = Arrays.copyOf(buffer, Math.min(bytesRead + 4, 10240));
                        receiveData(resultBytes,bytesRead);
                    } catch (IndexOutOfBoundsException e) {
                        byte[] resultBytes = Arrays.copyOf(buffer, bytesRead);
                        receiveData(resultBytes,bytesRead);
                    } catch (Exception e) {
                        HmLogUtil.e(TAG, "Data processing error: " + e);
                    }

                }
            } catch (Exception e) {
                // After an intentional disconnect or a Wi-Fi drop, the exception is ignored while
                // mIsConnected is false, except a read timeout before the TV's first reply, which
                // disconnects and retries while attempts remain. Otherwise the code reconnects
                // through "retry".
                if (!mIsConnected) { // 数据交互时，断开wifi. 和 正常主动断开 均会报错，因此不在此处刷新连接状态
                    if (e instanceof SocketTimeoutException && mIsCreateConnSuc) {
                        HmLogUtil.e(TAG, "No reply from TV: " + e);
                        disconnect(mConnNum < 5 ? "retry" : "");
                    }
                    return;
                }
                HmLogUtil.e(TAG, "Receive error: " + e);
                disconnect("retry");
            }
        });
        rec.setName("TvTcpUtil-ReceiveThread");
        rec.start();
    }

    /**
     * Checks and waiting run on a new thread, and each outcome goes to callback as a message or as
     * "01" (internal space), "02" (USB space) or "03" (nothing to send). Files of length 0 are
     * removed from fileList itself. An exception, such as free space that is not a number, ends in
     * disConnAndCallback with failure.
     */
    public void sendFile(ArrayList<File> fileList, CallbackContext callback, TvTcpSocket.WriteProgressListener writeProgressListener) {
        new Thread(()->{
            try {
                // 文件校验
                if (fileList==null || fileList.isEmpty()){
                    callback.error("未选择文件");
                    return;
                }
                Iterator<File> iterator = fileList.iterator();
                long totalLength = 0;
                while (iterator.hasNext()) {
                    File f = iterator.next();
                    if (f.length() == 0) {
                        iterator.remove();
                    } else {
                        totalLength += f.length();
                    }
                }

               HmLogUtil.d(TAG,"file.size："+fileList.size(),"文件大小："+totalLength,"剩余空间大小："+ mTvFileTransferMem,"312回复结果："+mTvFileSetPathResult);

                if (totalLength == 0) {
                    callback.error("03");
                    return;
                } else if (mTvFileTransferMem != null) {
                    long tv = Long.parseLong(mTvFileTransferMem);
                    if (mTvFileTransferInternal){
                        // 200*1024*1024*5L is 1048576000 bytes, 1000 MiB; 100 MiB of files with
                        // 1200 MiB free leaves 1200 - 200 = 1000 MiB, which is not less, so the
                        // transfer goes on.
                        if (tv - (totalLength * 2) < 200*1024*1024*5L){
                            callback.error("01"); // 内置存储: 剩余空间 - (文件大小 * 2) >= 1000MB
                            return;
                        }
                    } else{
                        if (tv < totalLength) {
                            callback.error("02"); // 外置U盘: 剩余空间 >= 文件大小
                            return;
                        }
                    }
                }

                // 给tv设置文件传输路径
                if (mTvFileSetPathResult == null) {
                    if (mFileTimer == null) {
                        mFileTimer = new TimerUtil();
                    }
                    mFileTimer.cancel();
                    // Polls every 100 ms until a reply arrives and gives up once the timer's
                    // counter reaches 20; a reply other than "ok" fails here as below.
                    mFileTimer.interval(100, (second) -> {
                        if (mTvFileSetPathResult != null) {
                            mFileTimer.cancel();
                            if (mTvFileSetPathResult.equals("ok")) {
                                transferFileToTv(fileList, callback, writeProgressListener);
                            } else {
                                callback.error("设置电视传输文件路径失败");
                            }
                        } else if (second >= 20) {
                            mFileTimer.cancel();
                            callback.error("未收到TV回复312");
                        }
                    });
                } else {
                    if (mTvFileSetPathResult.equals("ok")) {
                        transferFileToTv(fileList, callback, writeProgressListener);
                    } else {
                        callback.error("设置电视传输文件路径失败");
                    }
                }
            } catch (Exception e) {
                HmLogUtil.e(TAG, "Error sending file: " + e);
                disConnAndCallback(callback, false, "传输失败 Exception");
            }
        }).start();
    }

    /**
     * The callback follows TvTcpSocket's tags: 0 after a failed connect or write, 1 after
     * connecting, which starts writing the files. Success is not reported if stopFileTransfer ran
     * meanwhile, and the IOException caused by closing the socket is then ignored.
     */
    private void transferFileToTv(ArrayList<File> fileList, CallbackContext callback, TvTcpSocket.WriteProgressListener writeProgressListener) {

        mIsStopFileTransfer = false;
        mTvTcpSocket = new TvTcpSocket();
        mTvTcpSocket.connect(mServerIp, 35937, new TvCallBack() {
            @Override
            public void setSucceed(int mMsgId, int tag, String ret) {
                if (tag==0){
                    disConnAndCallback(callback, false, ret);

                } else if (tag==1) {
                    try {
                        mTvTcpSocket.writeFiles(fileList, writeProgressListener);
                        if (!mIsStopFileTransfer) {
                            disConnAndCallback(callback, true, "传输成功");
                        }
                    } catch (IOException e) {
                        if (mIsStopFileTransfer) {
                            return;
                        }
                        HmLogUtil.e(TAG, "Error sending file: " + e);
                        disConnAndCallback(callback, false, "传输失败 IOException");
                    }
                }
            }
            @Override
            public void onConnStateChange(boolean isConn ,JSONObject ret) {
            }
        });
    }

    //停止传输方法
    public void stopFileTransfer() {
        HmLogUtil.d(TAG, "stopFileTransfer");
        mIsStopFileTransfer = true;
        if (mTvTcpSocket != null) {
            mTvTcpSocket.disconnect();
            mTvTcpSocket = null;
        }
        // Clearing the reply makes the next sendFile wait for a new one instead of reusing this
        // result.
        mTvFileSetPathResult=null;
        if (mFileTimer!=null){
            mFileTimer.cancel();
        }
    }

    /**
     * 断开socket 并 进行 callback回调
     */
    private void disConnAndCallback(CallbackContext callback,boolean isSucceed, String data){
        HmLogUtil.d(TAG, "disConnAndCallback isSuc："+isSucceed+" data："+data);

        if (callback!=null){
            if (isSucceed){
                callback.success(data);
            }else{
                callback.error(data);
            }
        }

        // Each result sent here also ends the transfer, closing the data socket and cancelling the
        // path timer.
        stopFileTransfer();
    }


    /**
     * Waits 800 ms, connects to port 32735 at the current TV address and reads the whole stream
     * through PicShareUtil.streamToBase64. A non-empty result is sent as {"image": ...}, while an
     * empty one or any exception becomes an error. The socket is closed only after a reply was
     * sent.
     */
    public void receiveScreenCapture(CallbackContext callback) {
        new Thread(() -> {
            try {
                Thread.sleep(800);
                Socket socket = new Socket(mServerIp, 32735);
                InputStream inputStream = socket.getInputStream();
                String image = PicShareUtil.streamToBase64(inputStream);

                if (!TextUtils.isEmpty(image)) {
                    HmLogUtil.d(TAG,"tv截图成功，传给H5");
                    JSONObject resultObj = new JSONObject();
                    JsonUtil.put(resultObj,"image",image);
                    callback.success(resultObj);
                } else {
                    callback.error("截屏失败, 请重试");
                }
                inputStream.close();
                socket.close();
            } catch (Exception e) {
                callback.error("截屏失败, 请检查网络重试");
                HmLogUtil.e(TAG, "receiveScreenCapture 连接失败: " + e.getMessage());
            }
        }).start();
    }

}
