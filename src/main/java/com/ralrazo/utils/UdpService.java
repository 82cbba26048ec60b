/*
 * Sends an SSID and password as a series of UDP multicast frames to port 38000, with the data
 * carried in each destination address 239.<field type>.<frame number>.<byte>. The constructor
 * turns a null password into an empty one, and insetCapital builds the SSID bytes and final
 * password from the given values and the last four characters of SN. run() repeats sendUDP until
 * setFinish(true). Each pass sends sync, header, SSID, password and checksum frames, each frame
 * once through MulticastSend. The shared Bridge.isUdpClosed flag turns every remaining send into a
 * no-op.
 */
package com.ralrazo.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.hm.logutil.HmLogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

public class UdpService implements Runnable {

	private static final String TAG = "UdpService";
	private final int I_LINK_CONNECT_ONE_KEY_STATUS_START = 0x00;
	/**
	 * Frame type codes for the second octet of each destination address; they tell which field the
	 * last octet holds.
	 */
	private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_SYNC = 0x65;// 101
	private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_DATA_LEN = 0x66;// 102
	private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_CMD = 0x67;// 103
	private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_SSID_LEN = 0x6F;// 111
	private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_PWD_LEN = 0x70;// 112
	private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_SECMOD = 0x71;// 113
	private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_SSID = 0x72;// 114
	private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_PWD = 0x73;// 115
	private final int I_LINK_CONNECT_ONE_KEY_STATUS_IN_SUM = 0x7E;// 126

	// UDP组播SSID
	private byte[] cSsid;
	// UDP组播密码
	private String cPwd = "12345678";

	// 网络组播对象
	private static WifiManager.MulticastLock lock;

	/**
	 * run checks this only between passes, so setFinish(true) lets the current pass finish. Only
	 * Bridge.isUdpClosed cuts a running pass short.
	 */
	private boolean isFinish = false;

	private final byte[] Sync = new byte[5];

	public UdpService(String SSID, String PASSWORD, Handler handler, Context mContext, String SN) {
		HmLogUtil.d(TAG, "UdpService", SSID);
		// Cleared here so that a flag left set by an earlier sender does not silence this one.
		Bridge.isUdpClosed = false;
		newSsid = SSID;
		// A null password becomes empty so that the concatenation in insetCapital does not produce
		// the text "null".
		if (PASSWORD == null) {
			this.cPwd = "";
		} else {
			this.cPwd = PASSWORD;
		}
		this.SN = SN;
		mHandler = handler;
		this.mContext = mContext;
		WifiManager wifimanager = ((WifiManager)  mContext.getSystemService(android.content.Context.WIFI_SERVICE));
		lock = wifimanager.createMulticastLock("test wifi");
		// Has to run after SN and the password are set. It fills cSsid, which sendUDP reads
		// without a null check, and it throws if SN has fewer than four characters.
		insetCapital();
	}

	public void setFinish(boolean buler) {
		isFinish = buler;
	}

	public static final int SEND_SUCCESS_MESSAGE = 1;

	private final Handler mHandler;
	private final Context mContext;
	private final String SN;
	private String newSsid = "";


	/**
	 * One pass. Frames 1-5 are sync. Frames 6-10 carry the total length, command 0x5F, SSID
	 * length, password length and security mode 0xA. Then come one frame per SSID byte, one per
	 * password byte, and the checksum.
	 */
	private void sendUDP() {

		HmLogUtil.d(TAG, "sendUDP", newSsid);
		int SecMod = 0;
		int cSsidLen = 0;
		int cmd = 0;
		int DatalenFather = 0;
		int cSum = 0;
		int data = 0;

		int intFrameNo = 1;
		// 首先发送5个字节
		for (int intJ = 0; intJ < 5; intJ++) {
			data = 1;
			String MulticastSendIp = memset();

			MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_SYNC, intFrameNo, data);
			MulticastSend("1", 1, MulticastSendIp, 38000);
			intFrameNo++;
			cSum += data;
		}

		// Counts bytes in the platform default charset, e.g. a 5-byte SSID and a 10-byte password
		// give 5 + 5 + 10 + 1 = 21.
		DatalenFather = cSsid.length + 5 + cPwd.getBytes().length + 1;// 5
		// 为
		// cmd
		// ssidlen
		// pwdlen
		// secmod的长度，1为验证和的长度
		String MulticastSendIp = memset();
		MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_DATA_LEN, intFrameNo,
				DatalenFather);
		MulticastSend("2", 1, MulticastSendIp, 38000);
		intFrameNo++;
		cSum += DatalenFather;

		cmd = 0x5F;
		MulticastSendIp = memset();
		MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_CMD, intFrameNo, cmd);
		MulticastSend("3", 1, MulticastSendIp, 38000);
		intFrameNo++;
		cSum += cmd;

		cSsidLen = cSsid.length;
		MulticastSendIp = memset();
		MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_SSID_LEN, intFrameNo,
				cSsidLen);
		MulticastSend("4", 1, MulticastSendIp, 38000);
		intFrameNo++;
		cSum += cSsidLen;

		int PwdLen = cPwd.getBytes().length;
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

		for (int intJ = 0; intJ < cSsid.length; intJ++) {
			MulticastSendIp = memset();
			// Masking keeps a negative byte valid as an address octet, e.g. -61 becomes 195.
			MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_SSID, intFrameNo,
					(int)cSsid[intJ] & 0xff);
			MulticastSend("4444", 1, MulticastSendIp, 38000);
			intFrameNo++;
			// The masked byte is added here, matching the value the frame carries.
			cSum += cSsid[intJ] & 0xff;
			// Logs the signed byte, so values above 127 show as negative here even though the
			// frame carries 0-255.
			HmLogUtil.d(TAG, "ssid="+(int)cSsid[intJ]);
		}

		byte[] Pwd = cPwd.getBytes();

		if (TextUtils.isEmpty(cPwd)) {
			// 密码为空，发送0
			MulticastSendIp = memset();
			MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_PWD, intFrameNo, 0);
			MulticastSend("44444", 1, MulticastSendIp, 38000);
			intFrameNo++;
			cSum += 0;
		} else {
			for (int intJ = 0; intJ < Pwd.length; intJ++) {
				MulticastSendIp = memset();
				MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_PWD, intFrameNo,
						(int) Pwd[intJ] & 0xff);
				MulticastSend("44444", 1, MulticastSendIp, 38000);
				intFrameNo++;
				cSum += Pwd[intJ] & 0xff;
			}
		}

		// Sum of every data octet mod 256, e.g. 600 gives 88.
		int ChkSum = cSum % 256;
		MulticastSendIp = memset();
		MulticastSendIp = String.format(MulticastSendIp, I_LINK_CONNECT_ONE_KEY_STATUS_IN_SUM, intFrameNo, ChkSum);
		MulticastSend("0", 1, MulticastSendIp, 38000);
		intFrameNo++;

		HmLogUtil.d(TAG, "sendUDP end");
	}

	/**
	 * 组播地址格式模板
	 *
	 * @return
	 */
	private String memset() {
		String strIp = "239.%d.%d.%d";
		return strIp;
	}

	/**
	 * Sends each frame once, followed by a 4 ms pause; an interrupt only skips the pause.
	 */
	private void MulticastSend(String message, int lenth, String MulticastSendIp, int server_port) {
		if (Bridge.isUdpClosed) {
			return;
		}
		try {
			send(message, lenth, MulticastSendIp, server_port);
			Thread.sleep(4);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * UDP组播操作
	 *
	 * @param message
	 * @param lenth
	 * @param MulticastSendIp
	 * @param server_port
	 */
	public static void send(String message, int lenth, String MulticastSendIp, int server_port) {
		// Creates, uses and closes one socket per call, with TTL 4. The datagram length is
		// message.length(), which equals the byte count for the ASCII payloads passed here.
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

			} catch (Exception e) {
				e.printStackTrace();
				HmLogUtil.d(TAG, "send error1", e.getMessage());
			}
		}
		InetAddress local = null;
		try {
			local = InetAddress.getByName(MulticastSendIp);// 组播目标地址
		} catch (UnknownHostException e) {
			e.printStackTrace();
			HmLogUtil.d(TAG, "send error2", e.getMessage());
		}
		int msg_length = message.length();
		byte messageByte[] = message.getBytes();
		DatagramPacket p = new DatagramPacket(messageByte, msg_length, local, server_port);

		// Socket creation failed, so there is nothing to send or close.
		if (null == ms) {
			return;
		}

		try {
			if (p.getAddress() != null) {
				ms.send(p);
			}
		} catch (IOException e) {
			e.printStackTrace();
			HmLogUtil.d(TAG, "send error3", e.getMessage());
		} finally {
			ms.close();
		}
	}

	@Override
	public void run() {
		// Clears the shared success flag at start; the loop itself stops only on isFinish.
		Bridge.isCofigSuccess = false;
		while (!isFinish) {
			sendUDP();
		}
	}

	void insetCapital() {
		// e.g. SSID "ap", password "pw" and SN "AB1234" give SSID "1ap12" and password "pw34".
		newSsid = "1" + newSsid + SN.substring(SN.length() - 4, SN.length() - 2);
		cSsid = newSsid.getBytes();
		cPwd = cPwd + SN.substring(SN.length() - 2);
	}

}
