/*
 * Pushes a Wi-Fi SSID and password out as a series of UDP multicast packets to port 38000, with
 * the data carried in each destination address 239.<field type>.<frame number>.<byte> rather than
 * in the payload. The constructor appends parts of SN to the static cSsid and cPwd. run() then
 * calls sendUDP in a loop, and each pass emits sync, header, SSID, password and checksum frames
 * through MulticastSend, which sends each frame six times via send. closeSockt sets the flags that
 * make MulticastSend return at once and end the loop after the current pass. StartListen is a
 * separate blocking receiver that only logs what arrives on port 8089.
 */
package com.ralrazo.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

public class UdpHelper implements Runnable {

    // 网络组播对象
    private static WifiManager.MulticastLock lock;

    /**
     * Polled by StartListen only after a receive returns, so setting it does not wake a receive
     * that is already blocked.
     */
    public Boolean IsThreadDisable = false;

    InetAddress mInetAddress;
    private static UdpHelper mUdpHepler;
    /**
     * Static, so closeSockt on any instance stops MulticastSend in every instance; run() clears it
     * again, so closing before run starts has no lasting effect.
     */
    public static boolean isClosed = false;
    /**
     * Loop guard for run(); in this class only closeSockt sets it to true.
     */
    protected boolean isCofigSuccess;

    /**
     * Frame type codes that go in the second octet of each destination address and tell which
     * field the last octet holds.
     */
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_START = 0x00;
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_SYNC = 0x65;//101
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_DATA_LEN = 0x66;//102
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_CMD = 0x67;//103
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_SSID_LEN = 0x6F;//111
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_PWD_LEN = 0x70;//112
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_SECMOD = 0x71;//113
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_SSID = 0x72;//114
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_PWD = 0x73;//115
    private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_SUM = 0x7E;//126

    /**
     * Static and rewritten by every constructor call, so each sendUDP pass reads whatever the most
     * recently built helper stored, SN suffixes included.
     */
    public static String cSsid = "ch_ap";
    public static String cPwd = "12345678";
    private final WifiManager wifimanager;
    private final String SN;

    /**
     * 构造函数，保存SSID、密码和SN
     *
     * @param ctx
     */
    public UdpHelper(Context ctx, String SSID, String PSW, String SN) {
        WifiManager wifimanager = ((WifiManager) ctx.getSystemService(android.content.Context.WIFI_SERVICE));
        lock = wifimanager.createMulticastLock("UDPwifi");
        this.wifimanager = wifimanager;
        cSsid = SSID;
        cPwd = PSW;
        this.SN = SN;
        // Has to follow the two assignments above because it appends to cSsid and cPwd; an SN
        // shorter than four characters makes it throw from the constructor.
        insetSN();
    }

    private IConfigObser configObser;

    /**
     * 设置配置监听
     *
     * @param obser
     */
    public void setIConfigObser(IConfigObser obser) {
        configObser = obser;
    }

    /**
     * 开始UDP接收数据包
     */
    public void StartListen() {
        // Blocks the calling thread: it binds port 8089 and loops on receive until IsThreadDisable
        // is true or an I/O error ends the loop.
        Integer port = 8089;
        // UDP服务器监听的端口
        Log.d("UDP Demo", "准备接受start");
        // 接收的字节大小，客户端发送的数据不能超过这个大小
        byte[] message = new byte[1024];
        try {
            // 建立Socket连接
            DatagramSocket datagramSocket = new DatagramSocket(port);
            datagramSocket.setBroadcast(true);
            DatagramPacket datagramPacket = new DatagramPacket(message,
                    message.length);
            try {

                while (!IsThreadDisable) {

                    Log.d("UDP Demo", "准备接受");

                    // 准备接受接收广播IP和用户名信息
                    datagramSocket.receive(datagramPacket);
                    // getData returns the whole 1024-byte buffer; trim drops unused NUL bytes
                    // because they fall below U+0020, and the bytes are decoded with the platform
                    // default charset.
                    String strMsg = new String(datagramPacket.getData())
                            .trim();

                    Log.d("UDP Demo", "UDP get" + datagramPacket.getAddress().getHostAddress() + ":" + strMsg);

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a fresh multicast socket for each packet, sends once with TTL 4 and closes it in
     * finally. The datagram length is message.length(), which equals the byte count for the ASCII
     * payloads this class passes.
     */
    public static void send(String message, int lenth, String multicast_addr, int server_port) {
        MulticastSocket ms = null;
        boolean ttlset = false;
        if (message == null) {
            message = "Hello IdeasAndroid!";
        }
        if (!ttlset) {
            try {
                ms = new MulticastSocket(); // MulticastSocket是UDP的,无连接
                // 时间生命值 数据包在网络中的最长时间,超过此时限数据包未到达则丢弃.
                // 时间生命值(TTL)是IP报文中的一个字段,它告诉路由器何时该丢弃一个报文.
                // 局域网使用&& TTL = 2 到 15
                // 因特网使用&& TTL = 32 到 64
                ms.setTimeToLive(4);

            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        InetAddress local = null;
        try {
            local = InetAddress.getByName(multicast_addr);// 组播目标地址
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        int msg_length = message.length();
        byte messageByte[] = message.getBytes();
        DatagramPacket p = new DatagramPacket(messageByte, msg_length, local, server_port);
        // Socket creation failed, so there is nothing to send or close.
        if (ms == null) {
            return;
        }
        try {
            // If the address lookup failed the packet has no target and nothing is sent.
            if (p.getAddress() != null) {
                ms.send(p);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ms.close();
        }
    }

    @Override
    public void run() {
        // Resets both flags so a closed helper can be started again. Each loop pass resends the
        // whole frame sequence, and the flag is checked only between passes.
        isCofigSuccess = false;
        isClosed = false;
        while (isCofigSuccess == false) {
            sendUDP();
        }
    }

    private String intToIp(int i) {

        // Takes the lowest byte first, e.g. 0x0101A8C0 gives 192.168.1.1.
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Each byte is masked to 0-255 and zero-padded to two uppercase digits, e.g. -1 becomes FF and
     * 10 becomes 0A. The digits go only to the log and standard output, not into the returned
     * string.
     */
    public static String printHexString(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            Log.d("UDP Demo", "UDP get byte " + hex.toUpperCase());
            System.out.print(hex.toUpperCase());
        }

        return "";
    }

    /**
     * 将16进制字符串转换为byte[]
     *
     * @param str
     * @return
     */
    public static byte[] hexStringToBytes(String str) {
        // Null or empty input returns null, not an empty array.
        if (str == null || str.equals("")) {
            return null;
        }
        str = str.toUpperCase();
        // An odd trailing character is dropped: "ABC" gives the single byte 0xAB.
        int len = str.length() / 2;
        char[] chars = str.toCharArray();
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = 2 * i;
            // The high digit is shifted four bits and ORed with the low digit, e.g. "1F" gives
            // 0x1F. A non-hex character maps to -1, which makes the byte 0xFF when the low digit
            // is bad, or forces the high nibble to F when the high digit is bad.
            bytes[i] = (byte) (charToByte(chars[pos]) << 4 | charToByte(chars[pos + 1]));
        }
        return bytes;
    }

    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    // 每个组播包重复发送6次
    private void MulticastSend(String message, int lenth, String MulticastSendIp, int server_port) {
        // Once closeSockt has run, every remaining frame of a pass is a no-op, so a pass that is
        // under way ends quickly without sending.
        if (isClosed) {
            return;
        }
        // Six copies, each followed by a 4 ms sleep, so one frame costs at least 24 ms. An
        // interrupt only skips that pause and the loop goes on.
        for (int intJ = 0; intJ < 6; intJ++) {
            try {
                send(message, lenth, MulticastSendIp, server_port);
                Thread.sleep(4);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }

    private String memset() {

        // The three %d fields are frame type, frame number and data byte. Each must stay in 0-255
        // for a valid address; a frame number past 255 gives a host name that the lookup rejects.
        return "239.%d.%d.%d";
    }

    private String acsn;

    /**
     * 设置算法
     * @param acsn
     */
    public void setAlgorithm(String acsn){
        this.acsn = acsn;
    }

    /**
     * One full pass. Frame numbers start at 1 and rise by one per frame: sync uses 1-5, the five
     * header fields use 6-10, SSID bytes start at 11, and password bytes and the checksum follow.
     * cSum adds every value placed in the last octet.
     */
    private void sendUDP() {

        int SecMod = 0;
        int cSsidLen = 0;
        int cmd = 0;
        int DatalenFather = 0;
        int cSum = 0;
        int data = 0;
        // UTF-8 bytes, so a non-ASCII character takes several frames and both length fields count
        // bytes, not characters.
        byte[] ssidBytes = cSsid.getBytes(Charset.forName("UTF-8"));
        byte[] pwdBytes = cPwd.getBytes(Charset.forName("UTF-8"));


        int intFrameNo = 1;
        // 首先发送5个字节
        for (int intJ = 0; intJ < 5; intJ++) {
            // Five sync frames each carry 1, adding 5 to the checksum.
            data = 1;
            String MulticastSendIp = memset();
            MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_SYNC, intFrameNo, data);
            MulticastSend("1", 1, MulticastSendIp, 38000);
            intFrameNo++;
            cSum += data;
        }

        // e.g. SSID "1ap12" (5 bytes) with password "1234567834" (10 bytes) gives 5 + 5 + 10 + 1 =
        // 21.
        DatalenFather = ssidBytes.length + 5 + pwdBytes.length + 1;// 5 为 cmd ssidlen pwdlen secmod的长度，1为验证和的长度
        String MulticastSendIp = memset();
        MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_DATA_LEN, intFrameNo, DatalenFather);
        MulticastSend("2", 1, MulticastSendIp, 38000);
        intFrameNo++;
        cSum += DatalenFather;

        // The fixed command 0x5F (95) and, below, the security mode 0xA (10) are sent on every
        // pass and counted in the checksum.
        cmd = 0x5F;
        MulticastSendIp = memset();
        MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_CMD, intFrameNo, cmd);
        MulticastSend("3", 1, MulticastSendIp, 38000);
        intFrameNo++;
        cSum += cmd;

        cSsidLen = ssidBytes.length;
        MulticastSendIp = memset();
        MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_SSID_LEN, intFrameNo, cSsidLen);
        MulticastSend("4", 1, MulticastSendIp, 38000);
        intFrameNo++;
        cSum += cSsidLen;

        int PwdLen = pwdBytes.length;
        MulticastSendIp = memset();
        MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_PWD_LEN, intFrameNo, PwdLen);
        MulticastSend("44", 1, MulticastSendIp, 38000);
        intFrameNo++;
        cSum += PwdLen;

        SecMod = 0xA;
        MulticastSendIp = memset();
        MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_SECMOD, intFrameNo, SecMod);
        MulticastSend("444", 1, MulticastSendIp, 38000);
        intFrameNo++;
        cSum += SecMod;

        for (int intJ = 0; intJ < ssidBytes.length; intJ++) {
            MulticastSendIp = memset();
            // Masking turns a negative Java byte into 0-255 so it fits an address octet, e.g. -61
            // becomes 195.
            MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_SSID, intFrameNo, ssidBytes[intJ] & 0xFF);
            MulticastSend("4444", 1, MulticastSendIp, 38000);
            intFrameNo++;
            cSum += ssidBytes[intJ] & 0xFF;
        }

        // An empty password still takes one frame number with data 0, which adds nothing to the
        // checksum.
        if (TextUtils.isEmpty(cPwd)) {
            // 密码为空，发送0
            MulticastSendIp = memset();
            MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_PWD, intFrameNo, 0);
            MulticastSend("44444", 1, MulticastSendIp, 38000);
            intFrameNo++;
            cSum += 0;
        } else {
            for (int intJ = 0; intJ < pwdBytes.length; intJ++) {
                MulticastSendIp = memset();
                MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_PWD, intFrameNo, pwdBytes[intJ] & 0xFF);
                MulticastSend("44444", 1, MulticastSendIp, 38000);
                intFrameNo++;
                cSum += pwdBytes[intJ] & 0xFF;
            }
        }


        // Sum mod 256, e.g. a running total of 1000 gives 232.
        int ChkSum = cSum % 256;
        MulticastSendIp = memset();
        MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_SUM, intFrameNo, ChkSum);
        MulticastSend("0", 1, MulticastSendIp, 38000);
        intFrameNo++;
    }

    /**
     * 关闭Socket
     */
    public void closeSockt() {
        // isClosed is static, so this stops sends from every instance, while isCofigSuccess ends
        // only this instance's run loop after its current pass.
        this.isClosed = true;
        isCofigSuccess = true;
    }

    void insetSN(){
        // e.g. SSID "ap", password "pw" and SN "AB1234" give SSID "1ap12" and password "pw34".
        cSsid = "1" + cSsid + SN.substring(SN.length() - 4,SN.length() - 2);
        cPwd = cPwd + SN.substring(SN.length() - 2);
    }

    /**
     * Callback stored by setIConfigObser; success takes a serial number and returns a boolean.
     */
    public interface IConfigObser {
        boolean success(String SN);
    }
}
