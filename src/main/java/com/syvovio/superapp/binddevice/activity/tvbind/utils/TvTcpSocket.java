/*
 * Opens one TCP connection to a given host and port on a background thread, then sends raw bytes
 * or a framed batch of files over it. connect reports its outcome through setSucceed, with tag 1
 * on success and 0 on failure, and a caller sending files waits for tag 1 before calling
 * writeFiles. When setOnReceiveLoop was called first, a named thread reads replies until the
 * stream ends. disconnect nulls the socket and its streams under mSocketLock, which stops the
 * write and read paths.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import android.text.TextUtils;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.CommDataUtil;
import com.hm.logutil.HmLogUtil;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class TvTcpSocket extends TvBase {
    private Socket mSocket;
    private OutputStream mOutStream;
    private InputStream mInputStream;
    private boolean mIsOnReceiveLoop;
    /**
     * Wraps mOutStream and is the stream writeFiles uses; it is null before connect succeeds and
     * after disconnect, and writeFiles turns that into an IOException.
     */
    public DataOutputStream mDataOutStream;
    public TvTcpSocket() {
    }

    //设置循环读取TV返回数据,在connect方法前调用
    public void setOnReceiveLoop(){
        mIsOnReceiveLoop = true;
    }

    public void connect(String serverIp,int serverPort,TvCallBack callBack) {
        setCallBack(callBack);

        // A null or empty host, or port 0, fails at once with tag 0 and starts no thread.
        if (!TextUtils.isEmpty(serverIp)&&serverPort!=0){
            new Thread(()->{
                try {
                    HmLogUtil.d(TAG, "connect: ip="+serverIp," port="+serverPort);
                    Socket socket = new Socket();
                    // Connecting waits at most 5000 ms, reads throw after 3500 ms without data,
                    // and Nagle batching is off so small writes go out at once.
                    socket.connect(new InetSocketAddress(serverIp, serverPort), 5000);
                    socket.setSoTimeout(3500);
                    socket.setTcpNoDelay(true);

                    // The socket is built in a local and copied to the fields only after it
                    // connected, so other threads see either no socket or a connected one.
                    synchronized (mSocketLock){
                        mSocket=socket;
                        mOutStream = socket.getOutputStream();
                        mDataOutStream = new DataOutputStream(mOutStream);
                        mInputStream = mSocket.getInputStream();
                    }

                    mIsConnected = true;
                    HmLogUtil.d(TAG, "--connect--end");
                    setSucceed(mMsgId,1,"连接成功");
                    if(mIsOnReceiveLoop){
                        startReceiveLoop();
                    }
                } catch (Exception e) {
                    setSucceed(mMsgId,0,"连接失败");
                    disconnect();
                    HmLogUtil.e(TAG, "Connection failed: " + e);
                }

            }).start();
        }else {
            HmLogUtil.e(TAG, "connect: serverIp 为空 || mServerPort 为空");
            setSucceed(mMsgId,0,"connect: serverIp 为空 || mServerPort 为空");
        }

    }


    /**
     * Only the connected check holds this object's lock; the bytes are written on a new thread per
     * call, so the caller is not blocked. mMsgId advances only after a flush that did not throw,
     * and a failure reports tag 0 and disconnects.
     */
    synchronized public void writeData(byte[] bytes){

        if (!mIsConnected){
            HmLogUtil.e(TAG, "Cannot send message: 未连接成功");
            return;
        }
        new Thread(() -> {
            try {
                if (mOutStream == null) {
                    throw new Exception("mOutStream is null");
                }
                mOutStream.write(bytes);
                mOutStream.flush();
                mMsgId++;
            } catch (Exception e) {
                setSucceed(mMsgId,0,"write失败 "+e.getMessage());
                disconnect();
                HmLogUtil.e(TAG, "Send error：" + e);
            }
        }).start();
    }

    /**
     * Reads up to 10240 bytes at a time, passes each chunk to receiveData and keeps the UTF-8 text
     * of all chunks in result. When read returns -1 the connection is dropped and any collected
     * text is reported with tag 3066. The loop also ends once disconnect has nulled mInputStream,
     * and a read waiting past the 3500 ms timeout throws into the outer catch, which disconnects.
     */
    private void startReceiveLoop() {
        Thread rec=new Thread(()->{
          try {
            byte[] buffer = new byte[10240];
            StringBuilder result = new StringBuilder();
              while (mInputStream != null && !Thread.currentThread().isInterrupted()) {
                  int bytesRead = mInputStream.read(buffer);
                  if (bytesRead <= 0) {
                      HmLogUtil.e(TAG, "Server closed connection");
                      disconnect();
                      if (result.length()>0){
                          setSucceed(mMsgId, 3066, result.toString());
                      }
                      break;
                  }
                  try {
                      byte[] resultBytes = Arrays.copyOf(buffer, bytesRead);
                      result.append(new String(resultBytes, StandardCharsets.UTF_8));
                      receiveData(resultBytes,bytesRead);

                  } catch (Exception e) {
                      HmLogUtil.e(TAG, "Data processing error: " + e.getMessage());
                  }
              }
          }catch (Exception e) {
              disconnect();
              HmLogUtil.e(TAG, "Receive error: " + e);
          }
        });
        rec.setName("TvTcpSocket-ReceiveThread");
        rec.start();
    }

    public interface WriteProgressListener {
        void onProgress(int progress);
    }

    /**
     * Writes the batch in the order the receiver reads it: maybe the device name, the file count
     * as an int, each name in modified UTF-8 with its length as a long, the total byte count as a
     * long, then every file's content back to back. Runs on the calling thread and throws
     * IOException when not connected or when a read or write fails.
     */
    public void writeFiles(ArrayList<File> fileList, WriteProgressListener writeProgressListener) throws IOException {
        if (mDataOutStream==null){
            throw new IOException("DataOutputStream is null");
        }

        JSONObject controlDevObj = CommDataUtil.getIns().getControlDevObj();
        JSONObject devShadowData = JsonUtil.getJsonObjFromJsonObj(controlDevObj, "devShadowData");
        JSONObject stateData = JsonUtil.getJsonObjFromJsonObj(devShadowData, "state");
        HmLogUtil.d(TAG,"发送文件时影子数据： "+stateData);
        if (stateData!=null){
            JSONObject reported = JsonUtil.getJsonObjFromJsonObj(stateData, "reported");
            int ipptvVersion = JsonUtil.getInt(reported, "com.syvovio.ipptv");
            // The name is sent only when the reported value under that key is at least 1700068 and
            // is neither 1700104 nor 1700105; without a state object it is skipped.
            if (ipptvVersion>=1700068 && ipptvVersion!=1700104 && ipptvVersion!=1700105){
                this.mDataOutStream.writeUTF(AppUtil.getDevName());
            }
        }

        mDataOutStream.writeInt(fileList.size());
        for (File f: fileList){
            mDataOutStream.writeUTF(f.getName());
            mDataOutStream.writeLong(f.length());
        }

        long totalSize = 0;
        for (File f : fileList) {
            totalSize += f.length();
        }
        this.mDataOutStream.writeLong(totalSize);
        byte[] buffer = new byte[8 * 1024];
        int file_length;
        long finishedSize = 0;
        int Progress = -1;
        for (File f : fileList) {
            FileInputStream fileInputStream = new FileInputStream(f);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);

            while ((file_length = bufferedInputStream.read(buffer)) != -1 && mDataOutStream != null) {
                mDataOutStream.write(buffer, 0, file_length);
                finishedSize += file_length;
                if (writeProgressListener != null && totalSize > 0) {
                    // Multiplying before dividing keeps whole percents: with totalSize 20000, the
                    // first 8192-byte chunk gives 819200 / 20000 = 40, and only a changed value
                    // reaches the listener.
                    int currentProgress = (int) ((finishedSize * 100) / totalSize);
                    if (currentProgress != Progress) {
                        writeProgressListener.onProgress(currentProgress);
                        Progress = currentProgress;
                    }
                }
            }

            bufferedInputStream.close();
            fileInputStream.close();
        }

        // 发送完成后flush
        if (mDataOutStream != null) {
            mDataOutStream.flush();
        }
    }

    /**
     * Takes this object's lock and mSocketLock, so it waits for a running writeData check and for
     * connect publishing its fields. The fields are nulled before disconnectSocket gets the old
     * objects, so the receive loop and writeFiles find null afterwards.
     */
    synchronized public void disconnect(){
        synchronized (mSocketLock) {
            mIsConnected = false;

            InputStream tempInput = mInputStream;
            OutputStream tempOutput = mOutStream;
            DataOutputStream tempDataOutput = mDataOutStream;
            Socket tempSocket = mSocket;
            mInputStream = null;
            mOutStream = null;
            mDataOutStream = null;
            mSocket = null;

            disconnectSocket(tempInput, tempOutput, tempDataOutput, tempSocket);
        }
    }
}
