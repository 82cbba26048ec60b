/* Stand-in for a TV on the home LAN as the app's TV code (binddevice/activity/tvbind/utils, nfc, getui) meets
   it, on loopback: device IP 127.0.0.1.
   - Discovery (TvUdpUtil): the app broadcasts "CHiQAssistant_GetUdpDevice" from UDP port 9999 to port 9999
     and holds that port itself (bound without address reuse), so a TV on the same machine cannot listen on
     it; the stand-in answers the search by sending its reply to 127.0.0.1:9999 once a second: a 16-char IV
     followed by the Encrypts AES cipher of its TvDevice JSON {mMac, mIp, mBtMac, mP2pAddress, mTvName,
     mAbilities (87: bit 6 set, a current TV), sn}.
   - Control link, TCP 40444 (TvTcpUtil, TvNfcTcpUtil): frames as com.syvovio.reveries.Channel packs them,
     a 12-byte big-endian header msgId|cmd|length and the payload; cmd 282 payloads both ways are the IV and
     the Encrypts cipher (standin.reveries.ShadowEncrypts, the same key as the app). Answers:
     281 heartbeat -> 281 "CHBeat" (the app's reads time out after 3.5 s without data);
     282 bind {deviceId, deviceName, source, brand, pushId} -> 282 {bondState}: 3 when the phone is
       blacklisted, otherwise 2 for a phone bonded before and 1 for a new one; with askUser a new phone first
       gets 283 and waits for allow() (1) or refuse() (4) on the TV;
     323 user bind {cid, phoneNum, passWord, openId, token} -> 1288 login info;
     324 login query -> 324 login info {openId (empty until a user is bound), tvId, model, chip, isInNetwork};
     312 file path -> 312 "ok"; 329 screen-lock query -> 329 "true"/"false".
     Every command, among them keys 263 [0, key, 0 down / 1 up], virtual keys 262, start intent 300, live
     305, air mouse 274 [buttons, dx, dy, 0] and 277, touch 278 (23 bytes), voice 257 start / 258 stop and
     the NFC function codes, is kept in commands; send() pushes a command from the TV to every link.
   - File transfer, TCP 35937 (TvTcpSocket.writeFiles): [UTF device name, only when ipptvVersion (the version
     the cloud reports for this TV) is >= 1700068 and not 1700104/1700105][int count]
     [UTF name, long length] x count [long total][the files' bytes]; kept in files.
   - Screenshot, TCP 32735 (TvTcpUtil.receiveScreenCapture): a PNG of the screen, then close.
   - Same screen, TCP 33735 (TvSameScreenActivity): [int 0][long pts us][int length][H.264 access unit]
     every 100 ms (standin.cast.FakeH264).
   - Mirroring: the SRT listener srt (TvSrtReceiver, UDP 9000).
   - Voice, UDP 7878 (TvVoiceControl): the app sends from local port 7878, which it binds without address
     reuse, to TV:7878, so a TV on the same machine cannot take that port; of voice only the start/stop
     commands (257/258) on the control link reach the stand-in.
   TvStandIn.start() starts it, stop() ends it. */
package standin.tv;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import standin.cast.FakeH264;
import standin.reveries.ShadowEncrypts;

/**
 * The constructor binds four TCP servers on loopback with address reuse, creates the SRT receiver
 * and only then starts the daemon threads, so a port already in use makes start() throw before any
 * thread runs. Each accepted connection gets its own daemon thread. A control link stays in links
 * until its reader ends, and every frame except a heartbeat is appended to commands before it is
 * answered. Bonding state lives in bondedPhones and in waitingForUser, which allow() and refuse()
 * empty. stop() sets the flag and closes every socket, which ends the blocked accept and receive
 * calls.
 */
public class TvStandIn {
    public static final String IP = "127.0.0.1";
    public static final int DISCOVERY_PORT = 9999;
    public static final int CONTROL_PORT = 40444;
    public static final int FILE_PORT = 35937;
    public static final int SCREENSHOT_PORT = 32735;
    public static final int SAME_SCREEN_PORT = 33735;
    public static final String QR_PREFIX = "https://apppic.vendor.example/app_download/#CHiQAssistantInfo=";

    public static final int CMD_HEARTBEAT = 281;
    public static final int CMD_BIND = 282;
    public static final int CMD_CONFIRM_ON_TV = 283;
    public static final int CMD_USER_BIND = 323;
    public static final int CMD_LOGIN_QUERY = 324;
    public static final int CMD_LOGIN_INFO = 1288;
    public static final int CMD_FILE_PATH = 312;
    public static final int CMD_SCREEN_LOCK = 329;

    public final String mac;
    public final String btMac;
    public final String p2pAddress;
    public final String name;
    public final String sn;
    public final int abilities = 87;
    public final TvSrtReceiver srt;

    /** A phone not bonded before waits for allow()/refuse() on the TV. */
    public volatile boolean askUser;
    public volatile boolean blacklisted;
    public volatile boolean inNetwork = true;
    public volatile boolean screenLocked;
    /** While true the TV answers the app's search. */
    public volatile boolean discoverable = true;
    /** ipptv version the cloud reports for this TV: decides whether a file transfer starts with the device name. */
    public volatile int ipptvVersion;
    public volatile String model = "65Q8";
    public volatile String chip = "MT9653";

    /** Everything the phone sent on the control links, in order. */
    public final List<Command> commands = new CopyOnWriteArrayList<>();
    /** Last bind (282) and user bind (323) payloads. */
    public volatile JSONObject bond;
    public volatile JSONObject user;
    /** Files received, by name, and the device name the phone sent with them. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<>());
    public volatile String fileSender;

    private final Set<String> bondedPhones = Collections.synchronizedSet(new HashSet<>());
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final List<Link> waitingForUser = new CopyOnWriteArrayList<>();
    private final List<java.io.Closeable> sockets = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean stopped;

    public static TvStandIn start() throws IOException {
        return new TvStandIn("A4:E6:15:2B:8C:01", "BC:6A:29:4F:10:02", "A6:E6:15:2B:8C:01", "TV_65Q8",
                "D7B902194300V6340301020T");
    }

    private TvStandIn(String mac, String btMac, String p2pAddress, String name, String sn) throws IOException {
        this.mac = mac;
        this.btMac = btMac;
        this.p2pAddress = p2pAddress;
        this.name = name;
        this.sn = sn;
        ServerSocket control = server(CONTROL_PORT);
        ServerSocket file = server(FILE_PORT);
        ServerSocket screenshot = server(SCREENSHOT_PORT);
        ServerSocket sameScreen = server(SAME_SCREEN_PORT);
        DatagramSocket discovery = new DatagramSocket();
        sockets.add(discovery);
        srt = new TvSrtReceiver();
        thread("tv-discovery", () -> announce(discovery));
        thread("tv-control", () -> accept(control, this::serveControl));
        thread("tv-file", () -> accept(file, this::receiveFiles));
        thread("tv-screenshot", () -> accept(screenshot, this::sendScreenshot));
        thread("tv-same-screen", () -> accept(sameScreen, this::sendScreen));
    }

    public void stop() {
        stopped = true;
        srt.stop();
        for (Link link : links) {
            link.close();
        }
        synchronized (sockets) {
            for (java.io.Closeable socket : sockets) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The text of the QR code the TV shows for binding (TvQrUtil). */
    public String qrCode() {
        return QR_PREFIX + name + "|" + IP + "|" + btMac + "|" + p2pAddress + "|" + mac + "|" + abilities + "|" + sn;
    }

    /** The user allows the waiting phones on the TV. */
    public void allow() {
        answerWaiting(1);
    }

    /** The user refuses the waiting phones on the TV. */
    public void refuse() {
        answerWaiting(4);
    }

    /** A command from the TV to every connected phone, e.g. 329 "true" when the screen locks. */
    public void send(int cmd, String payload) {
        for (Link link : links) {
            link.write(cmd, payload == null ? new byte[0] : payload.getBytes(StandardCharsets.UTF_8));
        }
    }

    public boolean isConnected() {
        return !links.isEmpty();
    }

    /** Commands of one kind received so far. */
    public List<Command> commands(int cmd) {
        List<Command> list = new ArrayList<>();
        for (Command command : commands) {
            if (command.cmd == cmd) {
                list.add(command);
            }
        }
        return list;
    }

    public static final class Command {
        public final int msgId;
        public final int cmd;
        public final byte[] payload;

        Command(int msgId, int cmd, byte[] payload) {
            this.msgId = msgId;
            this.cmd = cmd;
            this.payload = payload;
        }

        public String text() {
            return new String(payload, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return cmd + ":" + text();
        }
    }

    // ---------------------------------------------------------------- discovery

    private void announce(DatagramSocket socket) {
        while (!stopped) {
            if (discoverable) {
                try {
                    byte[] reply = encrypt(deviceJson().toString()).getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(reply, reply.length, InetAddress.getByName(IP), DISCOVERY_PORT));
                } catch (IOException | JSONException ignored) {
                    // nobody searching yet
                }
            }
            pause(1000);
        }
    }

    private JSONObject deviceJson() throws JSONException {
        return new JSONObject()
                .put("mMac", mac)
                .put("mIp", IP)
                .put("mBtMac", btMac)
                .put("mP2pAddress", p2pAddress)
                .put("mTvName", name)
                .put("mAbilities", abilities)
                .put("sn", sn);
    }

    // ---------------------------------------------------------------- control link

    private void serveControl(Socket socket) throws IOException {
        Link link = new Link(socket);
        links.add(link);
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (!stopped) {
                int msgId = in.readInt();
                int cmd = in.readInt();
                int length = in.readInt();
                byte[] payload = new byte[length];
                in.readFully(payload);
                // Only bind payloads are decrypted. One of 16 chars or fewer becomes empty text,
                // which then fails JSON parsing in answer and gets no reply.
                if (cmd == CMD_BIND) {
                    payload = decrypt(new String(payload, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                }
                Command command = new Command(msgId, cmd, payload);
                if (cmd != CMD_HEARTBEAT) {
                    commands.add(command);
                }
                answer(link, command);
            }
        } finally {
            links.remove(link);
            waitingForUser.remove(link);
            link.close();
        }
    }

    private void answer(Link link, Command command) throws IOException {
        try {
            switch (command.cmd) {
                case CMD_HEARTBEAT:
                    link.write(CMD_HEARTBEAT, command.payload);
                    break;
                case CMD_BIND:
                    JSONObject bind = new JSONObject(command.text());
                    bond = bind;
                    // A phone is keyed as pushId/deviceId, e.g. "p1/d1". Missing keys give empty
                    // parts, so two phones lacking both share the key "/".
                    String phone = bind.optString("pushId") + "/" + bind.optString("deviceId");
                    if (blacklisted) {
                        link.writeBond(3);
                    } else if (bondedPhones.contains(phone)) {
                        link.writeBond(2);
                    } else if (askUser) {
                        link.phone = phone;
                        waitingForUser.add(link);
                        link.write(CMD_CONFIRM_ON_TV, new byte[0]);
                    } else {
                        bondedPhones.add(phone);
                        link.writeBond(1);
                    }
                    break;
                case CMD_USER_BIND:
                    user = new JSONObject(command.text());
                    link.write(CMD_LOGIN_INFO, loginInfo().toString().getBytes(StandardCharsets.UTF_8));
                    break;
                case CMD_LOGIN_QUERY:
                    link.write(CMD_LOGIN_QUERY, loginInfo().toString().getBytes(StandardCharsets.UTF_8));
                    break;
                case CMD_FILE_PATH:
                    link.write(CMD_FILE_PATH, "ok".getBytes(StandardCharsets.UTF_8));
                    break;
                case CMD_SCREEN_LOCK:
                    link.write(CMD_SCREEN_LOCK, String.valueOf(screenLocked).getBytes(StandardCharsets.UTF_8));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // a payload that is not the JSON the command carries: the TV ignores it
        }
    }

    private JSONObject loginInfo() throws JSONException {
        JSONObject bound = user;
        return new JSONObject()
                .put("openId", bound == null ? "" : bound.optString("openId"))
                .put("tvId", sn)
                .put("model", model)
                .put("chip", chip)
                .put("isInNetwork", inNetwork);
    }

    private void answerWaiting(int bondState) {
        // Removing inside the loop is allowed here because the loop walks the snapshot taken when
        // it started.
        for (Link link : waitingForUser) {
            waitingForUser.remove(link);
            if (bondState == 1 && link.phone != null) {
                bondedPhones.add(link.phone);
            }
            try {
                link.writeBond(bondState);
            } catch (IOException ignored) {
            }
        }
    }

    /** One phone's control connection; frames to it are written whole, one at a time. */
    private final class Link {
        private final Socket socket;
        private final OutputStream out;
        volatile String phone;

        Link(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void writeBond(int bondState) throws IOException {
            try {
                String json = new JSONObject().put("bondState", bondState).toString();
                writeFrame(CMD_BIND, encrypt(json).getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        void write(int cmd, byte[] payload) {
            try {
                writeFrame(cmd, payload);
            } catch (IOException e) {
                close();
            }
        }

        private synchronized void writeFrame(int cmd, byte[] payload) throws IOException {
            ByteBuffer frame = ByteBuffer.allocate(12 + payload.length);
            // msgId belongs to the link. It starts at 5000 and counts up for every frame sent,
            // answers and pushes alike, so it never echoes the phone's msgId.
            frame.putInt(msgId++).putInt(cmd).putInt(payload.length).put(payload);
            out.write(frame.array());
            out.flush();
        }

        private int msgId = 5000;

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- file transfer, screenshot, same screen

    private void receiveFiles(Socket socket) throws IOException {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            int version = ipptvVersion;
            // For example, 1700068 reads the name first, 1700104 does not, and the default 0 never
            // does.
            if (version >= 1700068 && version != 1700104 && version != 1700105) {
                fileSender = in.readUTF();
            }
            int count = in.readInt();
            String[] names = new String[count];
            long[] lengths = new long[count];
            for (int i = 0; i < count; i++) {
                names[i] = in.readUTF();
                lengths[i] = in.readLong();
            }
            in.readLong(); // total
            for (int i = 0; i < count; i++) {
                byte[] bytes = new byte[(int) lengths[i]];
                in.readFully(bytes);
                files.put(names[i], bytes);
            }
        }
    }

    private void sendScreenshot(Socket socket) throws IOException {
        try (Socket s = socket) {
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x20, 0x60, 0xC0));
            g.fillRect(0, 0, 160, 90);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            s.getOutputStream().write(png.toByteArray());
            s.getOutputStream().flush();
        }
    }

    private void sendScreen(Socket socket) throws IOException {
        try (Socket s = socket) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            long start = System.nanoTime();
            for (int index = 0; !stopped; index++) {
                byte[] unit = FakeH264.accessUnit(index);
                out.writeInt(0);
                out.writeLong((System.nanoTime() - start) / 1000);
                out.writeInt(unit.length);
                out.write(unit);
                out.flush();
                pause(100);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private String encrypt(String plain) {
        String iv = randomIv();
        return iv + ShadowEncrypts.aesCbcEncryptNative(plain, null, iv);
    }

    private static String decrypt(String payload) {
        // The first 16 chars are the IV and the rest is the Base64 cipher text, the layout that
        // encrypt() builds.
        if (payload.length() <= 16) {
            return "";
        }
        return ShadowEncrypts.aesCbcDecryptNative(payload.substring(16), null, payload.substring(0, 16));
    }

    private String randomIv() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            iv.append(chars.charAt(random.nextInt(chars.length())));
        }
        return iv.toString();
    }

    private ServerSocket server(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(IP), port));
        synchronized (sockets) {
            sockets.add(server);
        }
        return server;
    }

    private interface Session {
        void serve(Socket socket) throws IOException;
    }

    private void accept(ServerSocket server, Session session) {
        while (!stopped) {
            try {
                Socket socket = server.accept();
                thread("tv-session", () -> {
                    try {
                        session.serve(socket);
                    } catch (IOException ignored) {
                        // the phone closed the connection
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    static void thread(String name, Runnable run) {
        Thread t = new Thread(run, name);
        t.setDaemon(true);
        t.start();
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
