/* Stand-in for a Wi-Fi appliance on the home LAN as the bind / config-net code (com.ralrazo.utils,
   com.pelmevia.controler) meets it, on this machine's loopback interface.
   Before it has joined the home router it takes the Wi-Fi credentials the app sends:
   - the one-key multicast frames of UdpService, UdpHelper and UdpService4NoEncode, where every value sits in the
     address 239.<frame type>.<frame no>.<value>, port 38000 (sync x5, data length, command, SSID length, password
     length, security mode, SSID bytes, password bytes, sum of all values mod 256); the SSID may come as
     "1" + ssid + sn[-4..-2] and the password as password + sn[-2..] (UdpService, UdpHelper) or plain;
   - the smart-socket packet of ConfigwlHelper that ConfigWireless broadcasts to port 60001 (8 x 0x04, 05 06 07 08,
     SSID length, SSID, password length, password, CRC8 (reflected poly 0xE0) as two nibbles, 09 0a 0b 0c); after it
     the device announces itself to the sender's port 60002 every 0.5 s.
   With the router's SSID and password it joins; wrong ones are ignored. Once joined it answers the probes on UDP
   port 80, each to its sender: "CHIQ_<sn>" / "HEATER_<sn>" / "HEALTHBOX_<sn>" -> the same with "_R_" (FindDeviceUtil
   kl2/kl7/kl8); the frames A5 A5 21 00 cs "CHDL" <sn> and A5 A5 08 00 "CHDL" (kl3/kl4/kl6) -> A5 A5 len 00 cs "CHDL"
   00 01 <sn> CR LF (the app reads the text from byte 11); 55 FF 0C "config_info?" -> 55 00 0E "config_success"
   (UdpService4NoEncode.sendFindDeviceUDP).
   Multicast and 255.255.255.255 stay on this machine only where the host routes them through the loopback
   interface (onLoopback()); elsewhere the device does not take them. */
package standin.lan;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanDevice {
    public static final int PROBE_PORT = 80;
    public static final int ONE_KEY_PORT = 38000;
    public static final int SOCKET_CONFIG_PORT = 60001;
    public static final int SOCKET_REPLY_PORT = 60002;
    private static final String[] TEXT_PROBES = {"CHIQ_", "HEATER_", "HEALTHBOX_"};

    public final String sn;
    private final String routerSsid;
    private final String routerPassword;
    /** the credentials it took last (with the sn parts taken off), null until then */
    public volatile String ssid;
    public volatile String password;
    private volatile boolean joined;
    private volatile boolean stopped;
    private final DatagramSocket probeSocket;
    private final DatagramSocket configSocket;

    /** A device with its serial number, and the home router it may join; joined = already on the LAN. */
    public static LanDevice start(String sn, String routerSsid, String routerPassword, boolean joined) throws IOException {
        return new LanDevice(sn, routerSsid, routerPassword, joined);
    }

    private LanDevice(String sn, String routerSsid, String routerPassword, boolean joined) throws IOException {
        this.sn = sn;
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        this.joined = joined;
        probeSocket = bind(PROBE_PORT);
        configSocket = bind(SOCKET_CONFIG_PORT);
        thread("lan-probe", this::answerProbes);
        thread("lan-socket-config", this::takeSocketConfig);
        if (onLoopback()) {
            thread("lan-one-key", this::takeOneKeyFrames);
        }
    }

    public boolean isJoined() {
        return joined;
    }

    public void stop() {
        stopped = true;
        probeSocket.close();
        configSocket.close();
    }

    /** True where the host routes 239.0.0.0/8 and 255.255.255.255 through the loopback interface. */
    public static boolean onLoopback() {
        NetworkInterface multicast = routeOf("239.0.0.1");
        NetworkInterface broadcast = routeOf("255.255.255.255");
        try {
            return multicast != null && multicast.isLoopback() && broadcast != null && broadcast.isLoopback();
        } catch (IOException e) {
            return false;
        }
    }

    private static NetworkInterface routeOf(String address) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.connect(InetAddress.getByName(address), 9);
            InetAddress local = socket.getLocalAddress();
            return local.isAnyLocalAddress() ? null : NetworkInterface.getByInetAddress(local);
        } catch (IOException e) {
            return null;
        }
    }

    private static DatagramSocket bind(int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.setBroadcast(true);
        socket.bind(new InetSocketAddress(port));
        return socket;
    }

    private static void thread(String name, Runnable run) {
        Thread t = new Thread(run, name);
        t.setDaemon(true);
        t.start();
    }

    private void answerProbes() {
        byte[] buf = new byte[1024];
        while (!stopped) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                probeSocket.receive(packet);
                byte[] reply = joined ? answer(Arrays.copyOf(buf, packet.getLength())) : null;
                if (reply != null) {
                    probeSocket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private byte[] answer(byte[] in) {
        String text = new String(in, StandardCharsets.ISO_8859_1);
        for (String probe : TEXT_PROBES) {
            if (text.equals(probe + sn)) {
                return (probe + "R_" + sn).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (in.length == 8 && head(in) && text.startsWith("CHDL", 4)) {
            return snFrame();
        }
        if (in.length > 9 && head(in) && in[2] == 0x21 && text.startsWith("CHDL", 5)
                && text.substring(9).equals(sn) && in[4] == (byte) sum(in, 5, in.length)) {
            return snFrame();
        }
        if (in.length == 15 && in[0] == 0x55 && text.startsWith("config_info?", 3)) {
            byte[] out = new byte[17];
            out[0] = 0x55;
            out[2] = 14;
            System.arraycopy("config_success".getBytes(StandardCharsets.ISO_8859_1), 0, out, 3, 14);
            return out;
        }
        return null;
    }

    private static boolean head(byte[] in) {
        return in[0] == (byte) 0xA5 && in[1] == (byte) 0xA5;
    }

    private static int sum(byte[] b, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += b[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    private byte[] snFrame() {
        byte[] id = sn.getBytes(StandardCharsets.ISO_8859_1);
        byte[] out = new byte[11 + id.length + 2];
        out[0] = (byte) 0xA5;
        out[1] = (byte) 0xA5;
        out[2] = (byte) out.length;
        System.arraycopy("CHDL".getBytes(StandardCharsets.ISO_8859_1), 0, out, 5, 4);
        out[10] = 1;
        System.arraycopy(id, 0, out, 11, id.length);
        out[out.length - 2] = '\r';
        out[out.length - 1] = '\n';
        out[4] = (byte) sum(out, 5, out.length - 2);
        return out;
    }

    private void takeSocketConfig() {
        byte[] buf = new byte[1024];
        while (!stopped) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                configSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (joined) {
                continue;
            }
            byte[] in = Arrays.copyOf(buf, packet.getLength());
            int n = in.length;
            if (n < 22 || in[0] != 4 || in[7] != 4 || in[8] != 5 || in[11] != 8 || in[n - 4] != 9 || in[n - 1] != 12) {
                continue;
            }
            int ssidLen = in[12] & 0xFF;
            int pwdLen = in[13 + ssidLen] & 0xFF;
            int end = 14 + ssidLen + pwdLen;
            int crc = crc8(in, 12, end);
            if (end + 6 != n || in[end] != (crc >> 4) || in[end + 1] != (crc & 0xF)) {
                continue;
            }
            String s = new String(in, 13, ssidLen, StandardCharsets.UTF_8);
            String p = new String(in, 14 + ssidLen, pwdLen, StandardCharsets.UTF_8);
            if (take(s, p, false)) {
                SocketAddress phone = new InetSocketAddress(packet.getAddress(), SOCKET_REPLY_PORT);
                thread("lan-socket-announce", () -> announce(phone));
            }
        }
    }

    private static int crc8(byte[] b, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xE0 : crc >> 1;
            }
        }
        return crc;
    }

    private void announce(SocketAddress phone) {
        byte[] id = sn.getBytes(StandardCharsets.ISO_8859_1);
        try (DatagramSocket socket = new DatagramSocket()) {
            for (int i = 0; i < 120 && !stopped; i++) {
                socket.send(new DatagramPacket(id, id.length, phone));
                Thread.sleep(500);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    /** Joins when the credentials are the router's; withSn: the SSID and password may carry parts of the sn. */
    private boolean take(String s, String p, boolean withSn) {
        if (withSn && sn.length() >= 4 && s.startsWith("1") && s.endsWith(sn.substring(sn.length() - 4, sn.length() - 2))
                && p.endsWith(sn.substring(sn.length() - 2))) {
            String plainSsid = s.substring(1, s.length() - 2);
            String plainPwd = p.substring(0, p.length() - 2);
            if (plainSsid.equals(routerSsid) && plainPwd.equals(routerPassword)) {
                s = plainSsid;
                p = plainPwd;
            }
        }
        ssid = s;
        password = p;
        joined = s.equals(routerSsid) && p.equals(routerPassword);
        return joined;
    }

    /** Reads the one-key frames a few positions at a time: a channel bound to each address a position may use. */
    private void takeOneKeyFrames() {
        NetworkInterface lo = routeOf("239.0.0.1");
        while (!stopped && !joined) {
            try {
                int[] head = read(lo, new int[][]{{102, 6}, {103, 7}, {111, 8}, {112, 9}, {113, 10}});
                if (head == null) {
                    continue;
                }
                int ssidLen = head[2];
                int pwdFrames = Math.max(head[3], 1);
                int[][] rest = new int[ssidLen + pwdFrames + 1][];
                for (int i = 0; i < rest.length; i++) {
                    int type = i < ssidLen ? 114 : i < ssidLen + pwdFrames ? 115 : 126;
                    rest[i] = new int[]{type, 11 + i};
                }
                int[] values = new int[rest.length];
                boolean complete = true;
                for (int from = 0; from < rest.length && complete; from += 8) {
                    int[] part = read(lo, Arrays.copyOfRange(rest, from, Math.min(from + 8, rest.length)));
                    complete = part != null;
                    if (complete) {
                        System.arraycopy(part, 0, values, from, part.length);
                    }
                }
                int sum = 5;
                for (int v : head) {
                    sum += v;
                }
                for (int i = 0; i < rest.length - 1; i++) {
                    sum += values[i];
                }
                if (!complete || sum % 256 != values[rest.length - 1]) {
                    continue;
                }
                byte[] s = new byte[ssidLen];
                byte[] p = new byte[head[3]];
                for (int i = 0; i < ssidLen; i++) {
                    s[i] = (byte) values[i];
                }
                for (int i = 0; i < p.length; i++) {
                    p[i] = (byte) values[ssidLen + i];
                }
                take(new String(s, StandardCharsets.UTF_8), new String(p, StandardCharsets.UTF_8), true);
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The value sent at each {frame type, frame no}, or null when one did not come within 3 s. */
    private int[] read(NetworkInterface nif, int[][] positions) throws IOException {
        int[] values = new int[positions.length];
        Arrays.fill(values, -1);
        List<DatagramChannel> channels = new ArrayList<>();
        try (Selector selector = Selector.open()) {
            for (int i = 0; i < positions.length; i++) {
                for (int v = 0; v < 256; v++) {
                    InetAddress group = InetAddress.getByAddress(new byte[]{(byte) 239, (byte) positions[i][0],
                            (byte) positions[i][1], (byte) v});
                    DatagramChannel channel = DatagramChannel.open(StandardProtocolFamily.INET);
                    channels.add(channel);
                    channel.setOption(StandardSocketOptions.SO_REUSEADDR, true);
                    channel.bind(new InetSocketAddress(group, ONE_KEY_PORT));
                    channel.join(group, nif);
                    channel.configureBlocking(false);
                    channel.register(selector, SelectionKey.OP_READ, new int[]{i, v});
                }
            }
            ByteBuffer buf = ByteBuffer.allocate(64);
            int missing = positions.length;
            long end = System.currentTimeMillis() + 3000;
            while (missing > 0 && !stopped) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                selector.select(left);
                for (SelectionKey key : selector.selectedKeys()) {
                    buf.clear();
                    int[] at = (int[]) key.attachment();
                    if (((DatagramChannel) key.channel()).receive(buf) != null && values[at[0]] < 0) {
                        values[at[0]] = at[1];
                        missing--;
                    }
                }
                selector.selectedKeys().clear();
            }
            return missing == 0 ? values : null;
        } finally {
            for (DatagramChannel channel : channels) {
                channel.close();
            }
        }
    }
}
