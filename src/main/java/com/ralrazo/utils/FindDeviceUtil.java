/*
 * Looks for one device on the local network by UDP broadcast and reports the result through
 * OnReceivingPackageListener. findDeviceInLan picks a strategy from
 * ConfigNetWorkControler.confingType and starts background threads. For most types, one thread
 * binds the shared static DatagramSocket and blocks in receive, and another repeatedly broadcasts
 * a probe to port 80. handleConnentContent both builds the probe and parses each reply, and it
 * hands results back through the static map under "str1", "contentkey" and "messageByte".
 * isWaiting ends the send loops and isSuccess ends the receive loop, while stopFinding closes the
 * socket and an optional Timer reports failure after a timeout.
 */
package com.ralrazo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ralrazo.utils.UdpService4SmartSocket.UDPServer4SmartSocket;
import com.hm.logutil.HmLogUtil;
import com.pelmevia.controler.ConfigNetWorkControler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Only one instance is created, by getInstance, and most working state is static, so all threads
 * started by one search share it.
 */
public class FindDeviceUtil {
    private static final String TAG = "FindDeviceUtil";

    private final Context context;
    private OnReceivingPackageListener listener;

    /**
     * Cleared by stopFinding, setWaiting or a matching reply; each send loop polls it once per
     * round, and receive reports success only while it is still true.
     */
    private boolean isWaiting = true;
    /**
     * Set when a matching reply arrives or the kl5 server reports success; it ends the receive
     * loop and keeps the timeout task from also calling failed.
     */
    private boolean isSuccess = false;
    private UDPServer4SmartSocket smartSocketServer;
    private Timer mTimer;
    static FindDeviceUtil findDeviceUtil;
    /**
     * Shared by the sender and receiver threads: initSocket creates it and stopFinding closes and
     * nulls it, so sendUdp skips sending while it is null.
     */
    static DatagramSocket dgSocket;
    /**
     * Receive packet reused for every datagram; each getPackage variant replaces it before
     * starting its threads.
     */
    static DatagramPacket packet;
    static byte[] buffer;
    static char[] chdlChars;
    static byte[] tmpBuf;
    private int receiveport;
    /**
     * replyText, contentkey, map and messageByte hold the results of the latest
     * handleConnentContent call, and map is how callers read them.
     */
    static String replyText = "";
    static String contentkey = "";
    static Map map = new HashMap();
    static byte[] messageByte = null;
    WifiConnect conn;

    private FindDeviceUtil(Context context) {
        this.context = context;
        if (conn == null) {
            conn = new WifiConnect(context);
        }
    }

    /**
     * The context from the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static FindDeviceUtil getInstance(Context context) {
        if (findDeviceUtil == null) {
            findDeviceUtil = new FindDeviceUtil(context);
        }
        return findDeviceUtil;
    }

    /**
     * Closing the socket makes a thread blocked in dgSocket.receive throw, which ends receive; a
     * second call finds dgSocket null and skips the close.
     */
    public void stopFinding() {
        isWaiting = false;
        if (dgSocket != null) {
            dgSocket.close();
            dgSocket = null;
        }

        if (smartSocketServer != null) {
            smartSocketServer.CloseServer();
        }
    }

    /**
     * timerOut is in seconds and 0 disables the timeout. An earlier timer is cancelled first so it
     * cannot stop this new search, and the flags are reset before any thread starts.
     * BindTypeCategory.valueOf throws if confingType is not a constant name.
     */
    public void findDeviceInLan(OnReceivingPackageListener listener, final String SN, WifiConnect conn, int timerOut) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        isWaiting = true;
        isSuccess = false;
        this.listener = listener;
        HmLogUtil.d(TAG, "findDeviceInLan " + SN + ", " + ConfigNetWorkControler.confingType);
        BindTypeCategory confingType = BindTypeCategory.valueOf(ConfigNetWorkControler.confingType);
        // kl2, kl7 and kl8 listen on port 10086 with a 512-byte buffer; kl3 and kl4 use port 8089
        // with 1024 bytes; kl6 uses 8089 with the alternating sender. A constant without a case
        // starts no search, but the timer below still runs.
        switch (confingType) {
            case kl2:
            case kl7:
            case kl8:
                getPackage(listener, SN, conn);
                break;
            case kl3:
                getPackage4JDAC(listener, SN, conn);
                break;
            case kl4:
                getPackage4JDBOX(listener, SN, conn);
                break;
            case kl5:
                // The wrapper sets isSuccess before forwarding success, so the timeout task does
                // not report failure as well.
                smartSocketServer = new UDPServer4SmartSocket(60002, new OnReceivingPackageListener() {
                    @Override
                    public void success() {
                        isSuccess = true;
                        listener.success();
                    }

                    @Override
                    public void failed() {
                        listener.failed();
                    }
                });
                break;
            case kl6:
                getPackage4AirCleaner(listener, SN, conn);
                break;
        }
        // For example, timerOut 30 schedules the task at 30000 ms; it always stops finding, but
        // calls failed only if isSuccess is still false.
        if (timerOut != 0) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    stopFinding();
                    if (!isSuccess) {
                        HmLogUtil.d(TAG, "findDeviceInLan，failed -- timerOut");
                        listener.failed();
                    }
                }
            }, timerOut * 1000L);
        }
    }

    /**
     * The probe comes from calling handleConnentContent with a null packet, which parses a blank
     * buffer as a side effect and stores the probe under "messageByte". It is then sent every 2202
     * ms until isWaiting is cleared.
     */
    public synchronized void sendUdp(final String SN, final WifiConnect conn) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    InetAddress broadcastAddr = InetAddress.getByName(FindDeviceUtil.getBroadcastAddressEx(conn));
                    handleConnentContent(null, SN);
                    byte[] b = (byte[]) map.get("messageByte");
                    DatagramPacket dgPacket = new DatagramPacket(b, b.length, broadcastAddr, 80);
                    HmLogUtil.d(TAG, "发送广播 " + SN + " port:" + FindDeviceUtil.getBroadcastAddressEx(conn));
                    while (isWaiting) {
                        HmLogUtil.d(TAG, "sendUdp广播 " + SN + " port:" + dgPacket.getPort());
                        if (!isWaiting) break;
                        if (dgSocket != null) dgSocket.send(dgPacket);
                        Thread.sleep(2202);
                    }
                    stopFinding();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 循环向广播地址交替发送两种数据包
     *
     * @param SN
     * @param conn
     */
    public synchronized void sendUdpLoop(final String SN, final WifiConnect conn) {
        // The packet starts with the fixed bytes, but the first round (pross 1) already swaps in
        // the map probe, so rounds go map probe, fixed packet, map probe and so on, every 500 ms.
        new Thread(new Runnable() {
            public void run() {
                try {
                    InetAddress broadcastAddr = InetAddress.getByName(FindDeviceUtil.getBroadcastAddressEx(conn));
                    handleConnentContent(null, SN);
                    byte[] b = getKl6SendPakage(SN);
                    DatagramPacket dgPacket = new DatagramPacket(b, b.length, broadcastAddr, 80);
                    HmLogUtil.d(TAG, "发送广播" + SN + "port:" + FindDeviceUtil.getBroadcastAddressEx(conn));
                    int pross = 0;
                    while (isWaiting) {
                        pross += 1;
                        HmLogUtil.d(TAG, "发送广播" + SN + "port:" + dgPacket);
                        if (!isWaiting) break;
                        if (pross % 2 == 0) {
                            b = getKl6SendPakage(SN);
                            dgPacket.setData(b);
                        } else {
                            b = (byte[]) map.get("messageByte");
                            dgPacket.setData(b);
                        }

                        dgSocket.send(dgPacket);
                        Thread.sleep(500);
                    }
                    stopFinding();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * A new socket is bound to port only when none exists or the current one is not connected.
     */
    private void initSocket(int port) throws Exception {
        if (dgSocket == null || !dgSocket.isConnected()) {
            dgSocket = new DatagramSocket(port);
        }
        dgSocket.setReuseAddress(true);
    }

    /**
     * initSocket and the receive packet are set up before sendUdp starts, because the sender skips
     * sending while dgSocket is null. receive then blocks this worker thread.
     */
    public synchronized void getPackage(final OnReceivingPackageListener listener, final String SN, final WifiConnect conn) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    initSocket(10086);
                    // This local buffer hides the static field of the same name.
                    byte[] buffer = new byte[512];
                    packet = new DatagramPacket(buffer, buffer.length);
                    sendUdp(SN, conn);
                    receive(listener, SN, conn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same sequence as getPackage, but on port 8089 with a 1024-byte buffer.
     */
    public synchronized void getPackage4JDAC(final OnReceivingPackageListener listener, final String SN, final WifiConnect conn) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    initSocket(8089);
                    byte[] buffer = new byte[1024];
                    packet = new DatagramPacket(buffer, buffer.length);
                    sendUdp(SN, conn);
                    receive(listener, SN, conn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Identical to getPackage4JDAC; only the probe built in handleConnentContent differs, chosen
     * by confingType.
     */
    public synchronized void getPackage4JDBOX(final OnReceivingPackageListener listener, final String SN, final WifiConnect conn) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    initSocket(8089);
                    byte[] buffer = new byte[1024];
                    packet = new DatagramPacket(buffer, buffer.length);
                    sendUdp(SN, conn);
                    receive(listener, SN, conn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Uses sendUdpLoop, so probes alternate between two packets every 500 ms instead of one packet
     * every 2202 ms.
     */
    public synchronized void getPackage4AirCleaner(final OnReceivingPackageListener listener, final String SN, final WifiConnect conn) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    initSocket(8089);
                    byte[] buffer = new byte[1024];
                    packet = new DatagramPacket(buffer, buffer.length);
                    sendUdpLoop(SN, conn);
                    receive(listener, SN, conn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Each datagram is parsed by handleConnentContent, and success means the reply text contains
     * contentkey. For kl2 with SN "A1" the key is "CHIQ_R_A1", so the reply "CHIQ_R_A1" matches
     * but the probe text "CHIQ_A1" does not.
     */
    synchronized void receive(OnReceivingPackageListener listener, String SN, WifiConnect conn) {
        try {
            while (!isSuccess) {
                HmLogUtil.d(TAG, "接收广播 start:");
                dgSocket.receive(packet);
                HmLogUtil.d(TAG, "接收广播 end:");
                handleConnentContent(packet, SN);
                replyText = map.get("str1").toString();
                contentkey = map.get("contentkey").toString();
                HmLogUtil.d(TAG, "接收到数据大小:" + replyText.length());
                HmLogUtil.d(TAG, "接收到的数据为：" + replyText + " contentkey:" + contentkey);
                if (!TextUtils.isEmpty(replyText)) {
                    if (replyText.contains(contentkey)) {
                        // After a timeout has cleared isWaiting, a late match still ends the loop
                        // but is not reported.
                        if (isWaiting) {
                            HmLogUtil.d(TAG, "findDeviceInLan，listener.success()");
                            listener.success();
                        }
                        stopFinding();
                        isSuccess = true;
                        isWaiting = false;
                        return;
                    }
                }
            }
            // Reached only when isSuccess turns true without a matching reply arriving in this
            // loop.
            stopFinding();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setWaiting(boolean f) {
        this.isWaiting = f;
    }

    /**
     * The local IP must be dotted IPv4; its last octet is replaced by 255, and fewer than three
     * dots makes the indexing throw.
     */
    public static String getBroadcastAddressEx(WifiConnect conn) {
        String localIP = conn.getLocalIP();
        String[] subnets = localIP.split("\\.");
        return subnets[0] + "." + subnets[1] + "." + subnets[2] + ".255";
    }

    /**
     * This method has two jobs. A null packet is replaced by a blank 512-byte one so the same
     * switch can build the outgoing probe; a received packet is parsed into "str1". It always
     * returns the single static map.
     */
    public Map handleConnentContent(DatagramPacket packet, String SN) {
        if (packet == null) {
            buffer = new byte[512];
            packet = new DatagramPacket(buffer, buffer.length);
        }
        BindTypeCategory confingType = BindTypeCategory.valueOf(ConfigNetWorkControler.confingType);
        byte[] messageByte1 = null;
        int length;
        switch (confingType) {
            case kl2:
                // getLength limits the text to the bytes actually received.
                replyText = new String(packet.getData(), 0, packet.getLength());
                contentkey = "CHIQ_R_" + SN;
                messageByte = ("CHIQ_" + SN).getBytes();
                map.put("str1", replyText);
                map.put("contentkey", contentkey);
                map.put("messageByte", messageByte);
                break;
            case kl7:
                replyText = new String(packet.getData(), 0, packet.getLength());
                contentkey = "HEATER_R_" + SN;
                messageByte = ("HEATER_" + SN).getBytes();
                map.put("str1", replyText);
                map.put("contentkey", contentkey);
                map.put("messageByte", messageByte);
                break;
            case kl8:
                replyText = new String(packet.getData(), 0, packet.getLength());
                contentkey = "HEALTHBOX_R_" + SN;
                messageByte = ("HEALTHBOX_" + SN).getBytes();
                map.put("str1", replyText);
                map.put("contentkey", contentkey);
                map.put("messageByte", messageByte);
                break;
            case kl3:
                // Text is cut from byte 11 of the whole backing array and stops two bytes before
                // its end, not at the packet length; a 1024-byte buffer gives a 1013-byte tmpBuf
                // with 1011 bytes copied, and trim drops the trailing zero padding.
                tmpBuf = new byte[packet.getData().length - 11];
                System.arraycopy(packet.getData(), 11, tmpBuf, 0, packet.getData().length - 11 - 2);
                replyText = new String(tmpBuf, StandardCharsets.UTF_8).trim();
                contentkey = SN;

                chdlChars = "CHDL".toCharArray();
                char[] snChars = SN.toCharArray();
                // Four "CHDL" bytes plus SN plus a 5-byte header; a 10-character SN gives 19
                // bytes: bytes 0–4 header, 5–8 "CHDL", 9–18 SN.
                length = chdlChars.length + snChars.length + 5;
                messageByte1 = new byte[length];
                messageByte1[0] = (byte) 0xA5;
                messageByte1[1] = (byte) 0xA5;
                messageByte1[2] = 0x21;
                messageByte1[3] = 0x00;
                messageByte1[4] = 28;
                messageByte1[5] = (byte) chdlChars[0];
                messageByte1[6] = (byte) chdlChars[1];
                messageByte1[7] = (byte) chdlChars[2];
                messageByte1[8] = (byte) chdlChars[3];
                for (int i = 0; i < snChars.length; i++) {
                    messageByte1[i + 9] = (byte) snChars[i];
                }
                // Sums bytes 5 to the end (the "CHDL" and SN bytes); for a non-negative sum the
                // hex round trip returns it unchanged, and its low 8 bits replace the 28 placed in
                // byte 4. With SN "1": 67+72+68+76+49 = 332, and 332 & 0xFF = 76.
                int sum = 0;
                for (int i = 0; i < length - 5; i++) {
                    sum += messageByte1[i + 5];
                }
                sum = Integer.valueOf(Integer.toHexString(sum), 16);
                messageByte1[4] = (byte) (sum & 0xFF);

                map.put("str1", replyText);
                map.put("contentkey", contentkey);
                map.put("messageByte", messageByte1);
                messageByte = messageByte1;
                break;
            // The probe here is a fixed 8 bytes; SN is used only as the key to look for in
            // replies.
            case kl4:
                tmpBuf = new byte[packet.getData().length - 11];
                System.arraycopy(packet.getData(), 11, tmpBuf, 0, packet.getData().length - 11 - 2);
                replyText = new String(tmpBuf, StandardCharsets.UTF_8).trim();
                contentkey = SN;

                chdlChars = "CHDL".toCharArray();
                messageByte1 = new byte[8];
                messageByte1[0] = (byte) 0xA5;
                messageByte1[1] = (byte) 0xA5;
                messageByte1[2] = 0x08;
                messageByte1[3] = 0x00;
                messageByte1[4] = (byte) chdlChars[0];
                messageByte1[5] = (byte) chdlChars[1];
                messageByte1[6] = (byte) chdlChars[2];
                messageByte1[7] = (byte) chdlChars[3];
                map.put("str1", replyText);
                map.put("contentkey", contentkey);
                map.put("messageByte", messageByte1);
                messageByte = messageByte1;
                break;
            // Same reply parsing and probe layout as kl3, including the checksum in byte 4.
            case kl6:
                tmpBuf = new byte[packet.getData().length - 11];
                System.arraycopy(packet.getData(), 11, tmpBuf, 0, packet.getData().length - 11 - 2);
                replyText = new String(tmpBuf, StandardCharsets.UTF_8).trim();
                contentkey = SN;

                chdlChars = "CHDL".toCharArray();
                char[] snChars6 = SN.toCharArray();
                length = chdlChars.length + snChars6.length + 5;
                messageByte1 = new byte[length];
                messageByte1[0] = (byte) 0xA5;
                messageByte1[1] = (byte) 0xA5;
                messageByte1[2] = 0x21;
                messageByte1[3] = 0x00;
                messageByte1[4] = 28;
                messageByte1[5] = (byte) chdlChars[0];
                messageByte1[6] = (byte) chdlChars[1];
                messageByte1[7] = (byte) chdlChars[2];
                messageByte1[8] = (byte) chdlChars[3];
                for (int i = 0; i < snChars6.length; i++) {
                    messageByte1[i + 9] = (byte) snChars6[i];
                }
                int sum6 = 0;
                for (int i = 0; i < length - 5; i++) {
                    sum6 += messageByte1[i + 5];
                }
                sum6 = Integer.valueOf(Integer.toHexString(sum6), 16);
                messageByte1[4] = (byte) (sum6 & 0xFF);

                map.put("str1", replyText);
                map.put("contentkey", contentkey);
                map.put("messageByte", messageByte1);
                messageByte = messageByte1;
                break;
        }
        return map;
    }

    /**
     * The bytes do not depend on SN and match the kl4 probe; this also overwrites the static
     * chdlChars.
     */
    public byte[] getKl6SendPakage(String SN) {
        chdlChars = "CHDL".toCharArray();
        byte[] messageByte = new byte[8];
        messageByte[0] = (byte) 0xA5;
        messageByte[1] = (byte) 0xA5;
        messageByte[2] = 0x08;
        messageByte[3] = 0x00;
        messageByte[4] = (byte) chdlChars[0];
        messageByte[5] = (byte) chdlChars[1];
        messageByte[6] = (byte) chdlChars[2];
        messageByte[7] = (byte) chdlChars[3];
        return messageByte;
    }

    /**
     * Both callbacks arrive on background threads, either the receive thread or the Timer thread,
     * so callers must switch threads for UI work.
     */
    public interface OnReceivingPackageListener {
        void success();

        void failed();
    }

}
