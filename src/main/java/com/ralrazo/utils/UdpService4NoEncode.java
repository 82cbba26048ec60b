/*
 * Sends Wi-Fi credentials to a device by encoding every value in the destination address of tiny
 * multicast packets, and separately broadcasts a query to learn whether the device accepted them.
 * A thread running run() repeats the full frame sequence from sendUDP() until setFinish(true) is
 * called. Each frame passes through MulticastSend(), which drops it once Bridge.isUdpClosed is
 * set, and then through the static send(), which opens a fresh socket per packet.
 * sendFindDeviceUDP() is called separately; on a config_success reply it posts
 * SEND_SUCCESS_MESSAGE to the handler and sets both Bridge flags, which silences further sends.
 * The Bridge flags are static, so every instance and thread shares them.
 */
package com.ralrazo.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public class UdpService4NoEncode implements Runnable {

    private final String SN;
    /**
     * Message.what value posted to the handler when the device answers config_success.
     */
    static public final int SEND_SUCCESS_MESSAGE = 0x1;
    private final Handler mHandler;
    /**
     * Status codes used as the second octet of each 239.x.y.z address; they tell the receiver
     * which field a frame carries, while the third octet holds the frame number and the fourth
     * holds the value.
     */
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_START = 0;
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_SYNC = 101;
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_DATA_LEN = 102;
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_CMD = 103;
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_SSID_LEN = 111;
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_PWD_LEN = 112;
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_SECMOD = 113;
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_SSID = 114;
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_PWD = 115;
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_SUM = 126;
    private final Context mContext;
    /**
     * Static, so each new instance replaces the lock that sendFindDeviceUDP of every instance
     * acquires and releases.
     */
    private static WifiManager.MulticastLock lock;
    private String cSsid = "ch_ap";
    private String cPwd = "12345678";
    private final byte[] Sync = new byte[5];
    /**
     * Checked by run() only between whole rounds, so setting it lets the current round finish
     * first.
     */
    private boolean isFinish = false;

    public UdpService4NoEncode(String SSID, String PASSWORD, Handler handler, Context context, String SN) {
        // Clears the shared closed flag so that MulticastSend does not drop this instance's
        // frames.
        Bridge.isUdpClosed = false;
        // SSID must not be null, since sendUDP calls getBytes on it.
        cSsid = SSID;
        // A null password becomes a fixed default, so cPwd is never null when sendUDP reads it.
        if (PASSWORD == null) {
            cPwd = "10241024";
        } else {
            cPwd = PASSWORD;
        }
        this.SN = SN;
        mHandler = handler;
        mContext = context;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        lock = wifi.createMulticastLock("test wifi");
        insetCapital();

    }
    public void setFinish(boolean buler) {
        isFinish = buler;
    }

    /**
     * Only stops packets from going out; run() keeps looping until setFinish(true) is called.
     */
    public void stopIt() {
        Bridge.isUdpClosed = true;
    }

    void insetCapital() {
    }


    private void sendUDP() {
        int cSum = 0;
        int intFrameNo = 1;

        String MulticastSendIp;
        int ChkSum;

        // Each sync frame carries the value 1, so the five of them add 5 to the checksum; the
        // first goes to 239.101.1.1.
        for (int intJ = 0; intJ < 5; intJ++) {
            MulticastSendIp = memset();
            MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_SYNC, intFrameNo, 1);
            MulticastSend("1", 1, MulticastSendIp, 38000);
            intFrameNo = intFrameNo+1;
            cSum = cSum+1;
        }
        byte[] Ssid = cSsid.getBytes();
        byte[] Pwd = cPwd.getBytes();
        // Counts five fixed fields, the SSID and password bytes and one checksum byte; SSID ab
        // with password 1 gives 5+2+1+1 = 9.
        int dataLen = 5 + Ssid.length + Pwd.length + 1;
        MulticastSendIp = memset();
        MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_DATA_LEN, intFrameNo, dataLen);
        MulticastSend("2", 1, MulticastSendIp, 38000);
        intFrameNo = intFrameNo+1;
        cSum = cSum+ dataLen;

        int cmd = 95;
        MulticastSendIp = memset();
        MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_CMD, intFrameNo, cmd);
        MulticastSend("3", 1, MulticastSendIp, 38000);
        intFrameNo = intFrameNo+1;
        cSum = cSum+cmd;

        int SsidLen = Ssid.length;
        MulticastSendIp = memset();
        MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_SSID_LEN, intFrameNo, SsidLen);
        MulticastSend("4", 1, MulticastSendIp, 38000);
        intFrameNo = intFrameNo +1;
        cSum = cSum+SsidLen;

        int PwdLen = Pwd.length;
        MulticastSendIp = memset();
        MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_PWD_LEN, intFrameNo, PwdLen);
        MulticastSend("44", 1, MulticastSendIp, 38000);
        intFrameNo = intFrameNo +1;
        cSum = cSum+PwdLen;

        int SecMod = 10;
        MulticastSendIp = memset();
        MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_SECMOD, intFrameNo, SecMod);
        MulticastSend("444", 1, MulticastSendIp, 38000);
        intFrameNo = intFrameNo +1;
        cSum = cSum+SecMod;

        for (int intJ = 0; intJ < Ssid.length; intJ++) {
            MulticastSendIp = memset();
            // Masking with 0xff keeps bytes above 127 positive, so the octet stays within 0..255.
            MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_SSID, intFrameNo, Ssid[intJ] & 0xff);
            MulticastSend("4444", 1, MulticastSendIp, 38000);
            intFrameNo = intFrameNo+1;
            cSum = cSum+(Ssid[intJ] & 0xff);
        }

        // An empty password still sends one password frame with value 0, which leaves the checksum
        // unchanged.
        if (TextUtils.isEmpty(cPwd)) {
            MulticastSendIp = memset();
            MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_PWD, intFrameNo, 0);
            MulticastSend("44444", 1, MulticastSendIp, 38000);
            intFrameNo = intFrameNo+1;
            cSum = cSum+0;
        }else{
            for (int intJ = 0; intJ < Pwd.length; intJ++) {
                MulticastSendIp = memset();
                MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_PWD, intFrameNo, Pwd[intJ] & 0xff);
                MulticastSend("44444", 1, MulticastSendIp, 38000);
                intFrameNo = intFrameNo+1;
                cSum = cSum+(Pwd[intJ] & 0xff);
            }
        }



        // Only the low eight bits are kept, so the checksum fits in one address octet.
        ChkSum = cSum % 256;
        MulticastSendIp = memset();
        MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_SUM, intFrameNo, ChkSum);
        MulticastSend("0", 1, MulticastSendIp, 38000);
        intFrameNo =intFrameNo+1;
    }


    /**
     * The three %d slots take status, frame number and value, in that order.
     */
    private String memset() {

        String s = new String();
        s = "239.%d.%d.%d";

        return s;
    }

    /**
     * Returns without sending once Bridge.isUdpClosed is set, so a closed service runs through its
     * rounds without network traffic; the 4 ms sleep paces consecutive frames.
     */
    private void MulticastSend(String message, int lenth, String multicastSendIp, int server_port) {
        if (Bridge.isUdpClosed) {
            return;
        }
        try {
            send(message, lenth, multicastSendIp, server_port);
            Thread.sleep(4);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens a new socket with a TTL of 4 for every packet and closes it in finally. If the socket
     * cannot be created or the address does not resolve, nothing is sent; errors are printed and
     * never thrown.
     */
    public static void send(String message, int lenth, String multicastSendIp, int server_port) {

        String s = message;
        int msg_length;
        if (s == null) {  //判断字符串是否为空
            s = "Hello IdeasAndroid!";
        } else {
            s = message;
        }
        MulticastSocket ms = null;

        if (ms == null){
            try {
                ms = new MulticastSocket();
                ms.setTimeToLive(4);
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        java.net.InetAddress local = null;
        try {
            local = InetAddress.getByName(multicastSendIp);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // The packet length is the character count, which equals the byte count for the ASCII
        // messages that sendUDP passes.
        msg_length = s.length();
        byte messageByte[] = s.getBytes();//将一个字符串转换为byte数组

        DatagramPacket p = new DatagramPacket(//打包
                messageByte, msg_length, local, server_port);
        if (ms == null) {
            return;
        }
        try {
            if (p.getAddress() != null) {
                ms.send(p);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ms.close();
        }
    }

    /**
     * Setting isCofigSuccess as well keeps a later reply from making sendFindDeviceUDP post
     * SEND_SUCCESS_MESSAGE.
     */
    public void closeSockt() {
        Bridge.isUdpClosed = true;
        Bridge.isCofigSuccess = true;
    }

    /**
     * Broadcasts a config_info? query and blocks the caller for up to 3 seconds waiting for one
     * reply on local port 8089, holding the multicast lock meanwhile.
     */
    public void sendFindDeviceUDP() {

        lock.acquire();

        MulticastSocket ms = null;
        if (ms == null) {
            try {
                ms = new MulticastSocket(8089);
            } catch (SocketException e) {
                e.printStackTrace();
                Log.i("PH---1", "" + e);
            } catch (IOException e) {
                Log.i("PH---2", "" + e);
                e.printStackTrace();
            }
        }
        java.net.InetAddress local = null;
        String multicastSendIp = "255.255.255.255";
        try {
            local = InetAddress.getByName(multicastSendIp);
            System.out.println(local.isMulticastAddress());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        char[] configInfo = "config_info?".toCharArray();
        // Fifteen bytes: 0x55, 0xFF, the text length 12, then the 12 characters of config_info?.
        byte data[] = new byte[]{0x55, (byte) 255, 12,
                (byte) configInfo[0], (byte) configInfo[1], (byte) configInfo[2], (byte) configInfo[3], (byte) configInfo[4], (byte) configInfo[5], (byte) configInfo[6],
                (byte) configInfo[7], (byte) configInfo[8], (byte) configInfo[9], (byte) configInfo[10], (byte) configInfo[11]};
        byte message[] = new byte[1024];
        DatagramPacket p1 = new DatagramPacket(data, data.length, local, 80);
        // getData() on this packet always returns the whole 1024-byte buffer, whatever the reply
        // length.
        DatagramPacket p = new DatagramPacket(message, message.length);
        if (ms == null) {
            return;
        }
        try {
            ms.send(p1);
            Log.i("PH---", "发送的同一路由下的数据： " + new String(data, 0, p1.getLength()));
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("PH---异常", "出现的异常： " + e);
        }
        Log.i("PH---", "准备接受");
        try {
            ms.setSoTimeout(3000);
            // On timeout, receive throws an IOException that is only logged, which leaves the
            // buffer all zero.
            ms.receive(p);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("PH---", "模块的IP地址=： " + p.getAddress());

        lock.release();
        // Copies the 1021 bytes after the 3-byte prefix; trim() then strips the zero padding, so a
        // timeout yields an empty string that matches nothing.
        byte[] handleStr = new byte[p.getData().length - 3]; //去除包头 包长 命令
        System.arraycopy(p.getData(), 3, handleStr, 0, p.getData().length - 3);  //源从第4位开始拷贝 长度为 总长-3  到 目的地
        String strMsg = new String(handleStr, StandardCharsets.UTF_8).trim();
        Log.d("PH----", "接收完毕  接收的信息是: " + strMsg);

        // The isCofigSuccess check makes the handler message go out once across calls, and setting
        // isUdpClosed also stops the credential frames.
        if (strMsg.equalsIgnoreCase("config_success") && !Bridge.isCofigSuccess) {
            Message msg = Message.obtain();
            msg.what = SEND_SUCCESS_MESSAGE;
            mHandler.sendMessage(msg);
            Log.i("PH---", "已经发送成功的msg");
            Bridge.isCofigSuccess = true;
            Bridge.isUdpClosed = true;
        }
        ms.close();
    }

    /**
     * Treats the lowest byte as the first octet, so 0x0101A8C0 gives 192.168.1.1.
     */
    private String intToIp(int i) {

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    @Override
    public void run() {
        // Reset so that a success reply seen during this run is reported again.
        Bridge.isCofigSuccess = false;
        while (true) {
            if (isFinish) break;
            sendUDP();
        }
    }

}
