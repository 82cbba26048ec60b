/*
 * Binds a UDP socket to the given port and waits on a new thread for one datagram. The first reply
 * is logged, the listener's success is called and the socket is closed. CloseServer from another
 * thread makes the blocking receive throw, which ends the thread without calling the listener. If
 * binding fails, the error is printed and no thread starts.
 */
package com.ralrazo.utils.UdpService4SmartSocket;

import com.hm.logutil.HmLogUtil;
import com.ralrazo.utils.FindDeviceUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * 智慧插座入网后会向手机的这个端口回包，收到即认为找到设备
 */
public class UDPServer4SmartSocket {
    private static final String TAG = "UDPServer4SmartSocket";

    private final FindDeviceUtil.OnReceivingPackageListener listener;
    private DatagramSocket socket;

    public UDPServer4SmartSocket(int port, FindDeviceUtil.OnReceivingPackageListener listener) {
        this.listener = listener;
        try {
            socket = new DatagramSocket(port);
            new Thread(this::receive).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void receive() {
        // Datagrams longer than 1024 bytes are cut off; getLength limits the logged text to the
        // bytes actually received.
        byte[] buffer = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            socket.receive(packet);
            HmLogUtil.d(TAG, "收到插座回包 " + packet.getAddress() + ": " + new String(buffer, 0, packet.getLength()));
            listener.success();
        } catch (IOException e) {
            //CloseServer关闭后退出
            HmLogUtil.d(TAG, "receive end " + e.getMessage());
        }
        CloseServer();
    }

    public void CloseServer() {
        if (socket != null) {
            socket.close();
        }
    }
}
