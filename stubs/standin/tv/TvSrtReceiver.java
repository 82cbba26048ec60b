/* The TV's SRT listener for screen mirroring (ScreenRecorderSrtLiveService connects to srt://<TV ip>:9000),
   on UDP 127.0.0.1:9000, speaking the stand-in SRT datagrams of com.syvovio.mmp.srtdroid.models.Socket:
   1 handshake ([1][len:short][streamid][len:short][passphrase] -> [1][reject:int], 0 = accepted, 10 =
   BADSECRET when passphrase is set and differs), 2 data ([2][boundary][ttl:int][srcTime:long][payload];
   boundary 2 first, 0 middle, 1 last, 3 solo), 3 user data, 4 keep-alive (answered), 5 shutdown.
   Data is put back together into messages (one per frame) and checked as MPEG-TS (188-byte packets starting
   with 0x47). User data from the phone: [type:int] + 1 volume [left:float][right:float], 4 playback state
   [int] (4 = the phone stopped casting), 16 orientation [int]. The TV side sends stopMirror() (4/4: the TV
   ends mirroring), touch() (8: reverse control, 23-byte events as EventDataHandler reads them) and
   requestFrameRate() (128). */
package standin.tv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One daemon thread reads each datagram, switches on its first byte and updates the public
 * volatile fields that a test polls; only that thread writes them. An accepted handshake records
 * the sender as the single phone and clears stoppedByPhone and any half-built message. A rejected
 * handshake changes nothing, but it still gets a reply. stopMirror, touch and requestFrameRate
 * throw IOException until a handshake has been accepted. A datagram too short for its fields
 * raises a buffer underflow, and that datagram is dropped.
 */
public class TvSrtReceiver {
    public static final int PORT = 9000;

    private static final byte HANDSHAKE = 1;
    private static final byte DATA = 2;
    private static final byte USER_DATA = 3;
    private static final byte KEEP_ALIVE = 4;
    private static final byte SHUTDOWN = 5;
    private static final int TS_PACKET_SIZE = 188;

    /** Required passphrase; empty accepts any caller. */
    public volatile String passphrase = "";
    public volatile String streamId;
    public volatile boolean connected;
    /** The phone said it stopped casting (user data 4, state 4), or shut the connection. */
    public volatile boolean stoppedByPhone;
    /** Whole messages (frames) received, those that are not well-formed MPEG-TS, and all TS packets. */
    public volatile int messages;
    public volatile int badMessages;
    public volatile int tsPackets;
    public volatile long bytes;
    public volatile float volume = -1;
    public volatile int orientation;

    private final DatagramSocket socket;
    private final ByteArrayOutputStream message = new ByteArrayOutputStream();
    private volatile SocketAddress phone;
    private volatile boolean stopped;

    TvSrtReceiver() throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.setReceiveBufferSize(2 * 1024 * 1024);
        socket.bind(new InetSocketAddress(InetAddress.getByName(TvStandIn.IP), PORT));
        TvStandIn.thread("tv-srt", this::receive);
    }

    void stop() {
        stopped = true;
        socket.close();
    }

    /** The TV ends mirroring: the phone hears "peer closed". */
    public void stopMirror() throws IOException {
        sendUserData(ByteBuffer.allocate(8).putInt(4).putInt(4).array());
    }

    /** Reverse control: events as TvSameScreenActivity builds them, on a picture of width x height. */
    public void touch(int action, int x, int y, int width, int height) throws IOException {
        ByteBuffer event = ByteBuffer.allocate(4 + 23).putInt(8);
        event.put((byte) action).putInt(0).putInt(x).putInt(y)
                .putShort((short) width).putShort((short) height).putShort((short) 1).putInt(0);
        sendUserData(event.array());
    }

    public void requestFrameRate(float fps) throws IOException {
        sendUserData(ByteBuffer.allocate(8).putInt(128).putFloat(fps).array());
    }

    private void sendUserData(byte[] userData) throws IOException {
        SocketAddress to = phone;
        if (to == null) {
            throw new IOException("no phone connected");
        }
        byte[] datagram = new byte[1 + userData.length];
        datagram[0] = USER_DATA;
        System.arraycopy(userData, 0, datagram, 1, userData.length);
        socket.send(new DatagramPacket(datagram, datagram.length, to));
    }

    private void receive() {
        byte[] buffer = new byte[65536];
        while (!stopped) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                ByteBuffer in = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
                switch (in.get()) {
                    case HANDSHAKE:
                        handshake(in, packet.getSocketAddress());
                        break;
                    case DATA:
                        data(in);
                        break;
                    case USER_DATA:
                        userData(in);
                        break;
                    case KEEP_ALIVE:
                        socket.send(new DatagramPacket(new byte[]{KEEP_ALIVE}, 1, packet.getSocketAddress()));
                        break;
                    case SHUTDOWN:
                        connected = false;
                        stoppedByPhone = true;
                        break;
                    default:
                        break;
                }
            } catch (IOException e) {
                if (stopped) {
                    return;
                }
            } catch (RuntimeException e) {
                // a datagram too short for its kind
            }
        }
    }

    private void handshake(ByteBuffer in, SocketAddress from) throws IOException {
        String id = readString(in);
        String secret = readString(in);
        String required = passphrase;
        int reject = required.isEmpty() || required.equals(secret) ? 0 : 10;
        if (reject == 0) {
            streamId = id;
            phone = from;
            connected = true;
            stoppedByPhone = false;
            message.reset();
        }
        byte[] reply = ByteBuffer.allocate(5).put(HANDSHAKE).putInt(reject).array();
        socket.send(new DatagramPacket(reply, reply.length, from));
    }

    private void data(ByteBuffer in) {
        int boundary = in.get();
        in.getInt(); // ttl
        in.getLong(); // source time
        // A middle or last piece that arrives without a first piece is appended to whatever the
        // buffer already holds.
        boolean first = boundary == 2 || boundary == 3;
        boolean last = boundary == 1 || boundary == 3;
        if (first) {
            message.reset();
        }
        message.write(in.array(), in.position(), in.remaining());
        bytes += in.remaining();
        if (last) {
            byte[] frame = message.toByteArray();
            message.reset();
            messages++;
            if (frame.length % TS_PACKET_SIZE != 0) {
                badMessages++;
                return;
            }
            for (int i = 0; i < frame.length; i += TS_PACKET_SIZE) {
                if (frame[i] != 0x47) {
                    badMessages++;
                    return;
                }
            }
            tsPackets += frame.length / TS_PACKET_SIZE;
        }
    }

    private void userData(ByteBuffer in) {
        switch (in.getInt()) {
            case 1:
                volume = in.getFloat();
                break;
            case 4:
                if (in.getInt() == 4) {
                    stoppedByPhone = true;
                }
                break;
            case 16:
                orientation = in.getInt();
                break;
            default:
                break;
        }
    }

    private static String readString(ByteBuffer in) {
        byte[] bytes = new byte[in.getShort()];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
