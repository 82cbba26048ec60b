/*
 * Turns messages exchanged with the TV end into byte frames and back, and builds the frames for
 * key presses, pairing, heartbeats and an air mouse. Every frame has a 12-byte header of three
 * 4-byte ints written and read through ByteUtil: message id, command and body length. The body
 * follows the header. receive keeps partial input in a buffer and hands each complete frame to the
 * PackageListener. unpack decodes frames into JSON strings. Only IPP_REQUEST_BONDED bodies are
 * encrypted, with a random 16-character prefix. The air-mouse calls share mouseData, operateState
 * and the drag totals under one lock. They are meant to run as airMouseStart, then airMouseDown,
 * airMouseMove or airMouseUp any number of times, then airMouseStop.
 */
package com.syvovio.reveries;

import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel {
    private static final String TAG = "Encrypts";
    /**
     * Because this is 1, the division in airMouseMove leaves the gyro values unchanged.
     */
    private final static int DENSITY_DPI = 1;
    /**
     * 电视端的伪鼠标默认速度
     */
    private final static int MOUSE_SPEED = 380;
    /**
     * Sent as the raw body of every heartbeat, so a heartbeat frame is always 12 + 6 = 18 bytes.
     */
    private final static byte[] _beatPackage = new byte[] {0x43, 0x48, 0x42, 0x65, 0x61, 0x74};
    /**
     * Static, so all instances draw from one generator. It makes the 16-character prefix that
     * encrypt prepends and that decrypt strips off again.
     */
    private final static RandomString randomString = new RandomString(16);
    /**
     * 2^6.6 is about 97.0, and 97.0 / 2.5 is about 38.8. A gyro rate times this gives the pixel
     * delta, so a gyro_z of -0.5 gives x = 19.
     */
    private final double SPEED = Math.pow(2, 6.6) / 2.5;
    private PackageListener listener = null;
    /**
     * Holds bytes of incomplete frames between receive calls. Frames are removed from the front
     * once they are decoded.
     */
    private List<Byte> data = new ArrayList<>();//暂时缓存来自电视端的 byte 数据

    /**
     * Byte 0 is a button bitmask. Bytes 1 and 2 are reset to 0 right after each pack, so a delta
     * only travels in the frame it was packed into. pack copies the array, so the reset does not
     * change frames already returned.
     */
    private final byte[] mouseData;// 鼠标数据：按键状态、X偏移、Y偏移、保留
    private final ReentrantLock lock = new ReentrantLock();//确保数据传输的安全
    /**
     * READY between gestures, CLICKING after airMouseDown, and DRAGGING once the movement gathered
     * while pressed leaves a radius of 15.
     */
    private OperateState operateState = OperateState.READY;//鼠标的点击效果
    private final KalmanAirMouse kalmanAirMouse;
    /**
     * Movement gathered while CLICKING, before any move frame has been sent. airMouseStart and
     * airMouseUp reset it to zero.
     */
    private int draggingX;
    private int draggingY;
    /**
     * 应用打开关闭的Json对象
     */
    private final String[] virtualKey272829Data = {
            "{" +
                    "          \"startIntent\": {" +
                    "            \"startType\": \"startService\"," +
                    "            \"action\": \"com.syvovio.multiwindow.MULTIWINDOW\"," +
                    "            \"pkgName\": \"com.syvovio.multiwindow\"," +
                    "            \"clsName\": \"com.syvovio.multiwindow.MultiwindowCoreService\"," +
                    "            \"extraList\": [" +
                    "              {\"k\": \"param\", \"t\": \"string\", \"v\": \"MultiwindowDockBar\"}," +
                    "              {\"k\": \"show\", \"t\": \"boolean\", \"v\": \"true\"}" +
                    "            ]" +
                    "          }" +
                    "        }",
            "{" +
                    "          \"startIntent\": {" +
                    "            \"startType\": \"startActivity\"," +
                    "            \"action\": \"\"," +
                    "            \"pkgName\": \"com.syvovio.chquicksearch\"," +
                    "            \"clsName\": \"syvovio.chquicksearch.view.QuickSearchActivity\"" +
                    "          }" +
                    "        }",
            "{" +
                    "          \"startIntent\": {" +
                    "            \"startType\": \"startActivity\"," +
                    "            \"action\": \"\"," +
                    "            \"pkgName\": \"com.syvovio.chistory\"," +
                    "            \"clsName\": \"com.syvovio.chistory.MainActivity\"" +
                    "          }" +
                    "        }",
    };

    /**
     * mouseData starts as all zeros, and the filter is reset so the first tilt estimate starts
     * from angle 0 with zero bias.
     */
    public Channel(PackageListener listener) {
        this.mouseData = new byte[4];
        this.listener = listener;
        this.kalmanAirMouse = new KalmanAirMouse();
        this.kalmanAirMouse.initParameters();
    }

    public void setPackageListener(PackageListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first count bytes of the array are buffered. The listener is called on this thread
     * once per complete frame, and gets "" when the body length is 0.
     */
    public void receive(byte[] bytes, int count) {
        if (bytes == null || bytes.length < 1)
            return;

        for (int i = 0; i < count; ++i) {
            this.data.add(bytes[i]);
        }
        // The loop needs more than 11 bytes, a full header, before reading it. If the header says
        // len = 5, the frame needs 17 bytes; with only 15 buffered, the method returns and waits
        // for more.
        while (this.data.size() > 11) {
            int msgId = ByteUtil.bytes2Int(this.data, 0, false);
            int cmd = ByteUtil.bytes2Int(this.data, 4, false);
            int len = ByteUtil.bytes2Int(this.data, 8, false);
            // Returning here keeps the partial frame buffered, so the next receive call goes on
            // from the same header.
            if (this.data.size() < len + 12)
                return;

            String string = "";
            if (len > 0)
                string = handReceivedData(this.data.subList(12, 12 + len), cmd == IppCmd.IPP_REQUEST_BONDED);
            this.data.subList(0, 12 + len).clear();

            this.listener.onPackage(msgId, cmd, string);
        }
    }

    /**
     * Returns "" for a null or empty body. Bodies that are not encrypted are decoded with the
     * platform default charset.
     */
    private String handReceivedData(List<Byte> bytes, boolean isEncrypted) {
        String string = "";
        if (bytes != null && !bytes.isEmpty()) {
            if (isEncrypted) {
                string = decrypt(bytes);
            } else {
                byte[] buf = new byte[bytes.size()];
                for (int i = 0; i < bytes.size(); ++i)
                    buf[i] = bytes.get(i);
                string = new String(buf);
            }
        }
        return string;
    }

    public int getReceiveCacheSize() {
        return this.data.size();
    }

    public void clearReceiveCache() {
        this.data.clear();
    }

    /**
     * Parses frames like receive, but returns each one as a JSON string with id, cmd and payload
     * instead of calling the listener.
     */
    public List<String> unpack(byte[] bytes) {
        List<Byte> buf = new ArrayList<>();
        for (byte b : bytes)
            buf.add(b);
        return unpack(buf);
    }

    public List<String> unpack(List<Byte> _data) {
        return unpack(_data, true);
    }

    /**
     * When separate is true the frames are read from a copy, so the caller's list is left alone.
     * When it is false, decoded frames are removed from the caller's list. Trailing bytes of an
     * incomplete frame are left unread.
     */
    public List<String> unpack(List<Byte> _data, boolean separate) {
        List<String> objs = new ArrayList<>();
        List<Byte> data = separate ? new ArrayList<>(_data) : _data;
        while (true) {
            if (data == null || data.size() <= 11)
                break;

            int msgId = ByteUtil.bytes2Int(data, 0, false);
            int cmd = ByteUtil.bytes2Int(data, 4, false);
            int len = ByteUtil.bytes2Int(data, 8, false);
            if (data.size() < len + 12)
                break;

            // A frame with length 0 gives the literal text "null" here, while receive passes "" in
            // the same case.
            String string = "null";
            if (len > 0) {
                boolean isEncrypted = cmd == IppCmd.IPP_REQUEST_BONDED;
                string = handReceivedData(data.subList(12, 12 + len), isEncrypted);
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", msgId);
                obj.put("cmd", cmd);
                obj.put("payload", string);
            } catch (JSONException e) {
                continue;
            }
            objs.add(obj.toString());
            data.subList(0, 12 + len).clear();
        }
        return objs;
    }

    /**
     * A null or empty payload gives a bare 12-byte header with length 0. Otherwise the length
     * field counts the bytes from getBytes, not the characters.
     */
    public byte[] pack(int messageId, int cmd, String payload, boolean isPayloadHasEncrypted) {
        byte[] data = new byte[12]; // 包头：消息id、命令、payload长度

        ByteUtil.int2ByteArray(data, 0, messageId, false);
        ByteUtil.int2ByteArray(data, 4, cmd, false);
        if (payload == null || payload.isEmpty()) {
            ByteUtil.int2ByteArray(data, 8, 0, false);
            return data;
        }

        byte[] cont = null;
        if (!isPayloadHasEncrypted)
            cont = payload.getBytes();
        else
            cont = encrypt(payload).getBytes();

        ByteUtil.int2ByteArray(data, 8, cont.length, false);
        byte[] newData = new byte[12 + cont.length];
        System.arraycopy(data, 0, newData, 0, 12);
        System.arraycopy(cont, 0, newData, 12, cont.length);
        data = newData;
        return data;
    }

    public byte[] pack(int messageId, int cmd, String payload) {
        return pack(messageId, cmd, payload, false);
    }


    /**
     * Plain byte bodies are copied into the frame unchanged. An encrypted body is first
     * Base64-encoded, URL-safe with no padding or wrapping.
     */
    public byte[] pack(int messageId, int cmd, byte[] payload, boolean isPayloadHasEncrypted) {
        byte[] data = new byte[12];

        ByteUtil.int2ByteArray(data, 0, messageId, false);
        ByteUtil.int2ByteArray(data, 4, cmd, false);
        if (payload == null || payload.length == 0) {
            ByteUtil.int2ByteArray(data, 8, 0, false);
            return data;
        }

        byte[] cont;
        if (!isPayloadHasEncrypted) {
            cont = payload;
        } else
            cont = encrypt(payload).getBytes();
        ByteUtil.int2ByteArray(data, 8, cont.length, false);
        byte[] newData = new byte[12 + cont.length];
        System.arraycopy(data, 0, newData, 0, 12);
        System.arraycopy(cont, 0, newData, 12, cont.length);
        data = newData;
        return data;
    }

    public byte[] pack(int messageId, int cmd, byte[] payload) {
        return pack(messageId, cmd, payload, false);
    }


    /**
     * Each call uses a new random string as the third argument, with null as the second. The
     * string is prepended as plain text so that decrypt can split it off.
     */
    public String encrypt(String payload) {
        String key = randomString.nextString();
        return key + Encrypts.aesCbcEncryptNative(payload, null, key);
    }

    public String encrypt(byte[] payload) {
        String key = randomString.nextString();
        String codeString = Base64.encodeToString(payload, Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP);
        return key + Encrypts.aesCbcEncryptFromBase64Native(codeString, null, key);
    }

    /**
     * Input of 16 bytes or fewer gives "". Any exception is logged and also gives "", so callers
     * cannot tell a failure from an empty result.
     */
    public String decrypt(String payload) {
        String string = "";
        try {
            byte[] buf = payload.getBytes();
            if (buf.length > 16) {
                String key = new String(buf, 0, 16);
                String codeString = new String(buf, 16, buf.length - 16);
                string = Encrypts.aesCbcDecryptNative(codeString, null, key);
            }
        } catch (Exception e) {
            Log.e(TAG, "decrypt: " + e.getMessage());
        }
        return string;
    }

    private String decrypt(List<Byte> bytes) {
        String string = "";
        try {
            byte[] buf = new byte[bytes.size()];
            for (int i = 0; i < bytes.size(); ++i)
                buf[i] = bytes.get(i);
            if (buf.length > 16) {
                String key = new String(buf, 0, 16);
                String codeString = new String(buf, 16, buf.length - 16);
                string = Encrypts.aesCbcDecryptNative(codeString, null, key);
            }
        } catch (Exception e) {
            Log.e(TAG, "decrypt: " + e.getMessage());
        }
        return string;
    }

    /**
     * deviceId is filled from uuid and deviceName from userUuid. The body is always encrypted, and
     * receive decrypts IPP_REQUEST_BONDED bodies the same way.
     */
    public byte[] bond(int messageId, String uuid, String userUuid) {
        Log.d(TAG, "msgId: " + messageId);
        String payload = "{\"deviceId\":\"" + uuid + "\",\"deviceName\":\"" + userUuid + "\"}";
        return pack(messageId, IppCmd.IPP_REQUEST_BONDED, payload, true);
    }

    public byte[] heartBeat(int messageId) {
        Log.d(TAG, "msgId: " + messageId);
        return pack(messageId, IppCmd.IPP_HEARTBEAT_CONNECTION, _beatPackage);
    }

    /**
     * Also clears the button bits 0x2 and 0x4, which airMouseDown and airMouseUp otherwise keep.
     */
    public void airMouseStart() {
        this.kalmanAirMouse.initParameters();
        this.draggingY = 0;

        this.draggingX = 0;
        this.mouseData[3] = 0;
        this.mouseData[2] = 0;
        this.mouseData[1] = 0;
        this.mouseData[0] = 0;
    }

    public byte[] airMouseDown(int messageId) {
        this.lock.lock();
        this.operateState = OperateState.CLICKING;
        // Sets bit 0x1, keeps bits 0x2 and 0x4, and clears every other bit. So 0x06 becomes 0x07,
        // and 0x08 becomes 0x01.
        this.mouseData[0] = (byte) (((this.mouseData[0] & 0xff & 0x2) > 0 ? 0x2 : 0x0) | 0x1 | ((this.mouseData[0] & 0xff & 0x4) > 0 ? 0x4 : 0x0));

        byte[] data;
        data = pack(messageId, IppCmd.IPP_INJECT_HID_MOUSE, this.mouseData);
        this.lock.unlock();
        return data;
    }


    public byte[] airMouseUp(int messageId) {
        byte[] data = null;
        this.lock.lock();
        // Clears bit 0x1 and keeps 0x2 and 0x4, so 0x07 becomes 0x06. The deltas are still 0 from
        // the last reset.
        this.mouseData[0] = (byte) (((this.mouseData[0] & 0xff & 0x2) > 0 ? 0x2 : 0x0) | ((this.mouseData[0] & 0xff & 0x4) > 0 ? 0x4 : 0x0));

        data = pack(messageId, IppCmd.IPP_INJECT_HID_MOUSE, this.mouseData);

        this.draggingY = 0;
        this.draggingX = 0;
        this.operateState = OperateState.READY;
        this.lock.unlock();
        return data;
    }


    /**
     * Returns an empty array, never null, when nothing is sent: on zero motion, or while a press
     * stays inside the drag radius.
     */
    public byte[] airMouseMove(int messageId, float acce_x, float acce_y, float acce_z, float gyro_x, float gyro_y, float gyro_z) {
        byte[] data = null;
        this.lock.lock();
        data = new byte[0];
        // Gyro z drives horizontal motion and gyro x drives vertical, both negated. gyro_z = -1
        // gives (int)38.8 = 38.
        int x = (int) (-(gyro_z / DENSITY_DPI) * SPEED);
        int y = (int) (-(gyro_x / DENSITY_DPI) * SPEED);
        // gup is minus the size of gravity in the x-z plane. Rotation is used only when that size
        // is over 8. For acce_x = 3 and acce_z = 9, gup is about -9.49, so sinOpti = asin(-0.316),
        // about -0.32 rad.
        double gup = -Math.sqrt((acce_x * acce_x) + (acce_z * acce_z));
        if (gup < -8) {
            float sinOpti = (float) Math.asin(acce_x / gup);
            // The filter only steps on samples that pass the gravity test, so its state holds
            // still between them.
            float optiAngle = this.kalmanAirMouse.getOptiAngle(sinOpti, gyro_y);
            // 按滤波后的倾角旋转偏移量
            int newX = (int) ((x * Math.cos(optiAngle)) - (y * Math.sin(optiAngle)) + 0.5);
            int newY = (int) ((x * Math.sin(optiAngle)) + (y * Math.cos(optiAngle)) + 0.5);
            x = newX;
            y = newY;
        }
        if (y != 0 || x != 0) {
            if (this.operateState == OperateState.CLICKING) {
                this.draggingX += x;
                this.draggingY += y;
                // 225 is 15 squared. A total of (10, 12) gives 244, which is more than 225, so the
                // drag begins and the whole total goes out in one frame. Smaller wobble while
                // pressed is swallowed.
                if (this.draggingX * this.draggingX + this.draggingY * this.draggingY > 225) {
                    this.operateState = OperateState.DRAGGING;
                    // The byte cast keeps only the low 8 bits, so a total of 200 would be sent as
                    // -56.
                    this.mouseData[1] = (byte) this.draggingX;
                    this.mouseData[2] = (byte) this.draggingY;
                    data = pack(messageId, IppCmd.IPP_INJECT_HID_MOUSE, this.mouseData);
                    this.mouseData[1] = 0;
                    this.mouseData[2] = 0;
                }
            } else {
                // In READY or DRAGGING, every non-zero delta is sent at once.
                this.mouseData[1] = (byte) x;
                this.mouseData[2] = (byte) y;
                data = pack(messageId, IppCmd.IPP_INJECT_HID_MOUSE, this.mouseData);
                this.mouseData[1] = 0;
                this.mouseData[2] = 0;
            }
        }
        this.lock.unlock();
        return data;
    }

    public byte[] airMouseStop(int messageId) {
        // The body is empty, so this is always a 12-byte frame.
        return pack(messageId, IppCmd.IPP_HIDE_MOUSE_SPRITE, "");
    }

    /**
     * Keys that are not virtual, plus BACK_BRIGHTNESS and KEY_OPTIMIZATION, go as a 3-byte
     * IPP_INJECT_KEY body. Byte 0 is always 0, byte 1 is the low 8 bits of keyCode, and byte 2 is
     * 1 for down and 0 for up. isActionUp is ignored on the JSON and intent paths.
     */
    public byte[] remoteKey(int messageId, int keyCode, boolean virtualKey, boolean isActionUp) {
        Log.d(TAG, "remoteKey: " + keyCode);
        byte[] data;
        if (!virtualKey || keyCode == KeyCode.BACK_BRIGHTNESS || keyCode == KeyCode.KEY_OPTIMIZATION) {
            data = new byte[3];
            data[1] = (byte) keyCode;
            data[2] = isActionUp ? (byte) 0x00 : (byte) 0x01;
            data = pack(messageId, IppCmd.IPP_INJECT_KEY, data);
        } else if (keyCode == 24 || keyCode == 25) {
            // Key 24 sends keyCode 2001 and key 25 sends 4160, with flag 0.
            data = pack(messageId, IppCmd.IPP_INJECT_VIRTUAL_KEY, "{\"flag\":0,\"keyCode\":" + (keyCode == 24 ? "2001" : "4160") + "}");
        } else if (keyCode == 26) {
            data = pack(messageId, IppCmd.IPP_START_LIVEBROADCAST, "");
        } else if (keyCode == 27 || keyCode == 28 || keyCode == 29) {
            // Keys 27, 28 and 29 pick entries 0, 1 and 2 of virtualKey272829Data.
            data = pack(messageId, IppCmd.IPP_START_INTENT, virtualKey272829Data[keyCode - 27]);
        } else {
            // Virtual keys not handled above fall back to the same raw 3-byte injection.
            data = new byte[3];
            data[1] = (byte) keyCode;
            data[2] = isActionUp ? (byte) 0x00 : (byte) 0x01;
            data = pack(messageId, IppCmd.IPP_INJECT_KEY, data);
        }
        return data;
    }

    private enum OperateState
    {
        READY, CLICKING, DRAGGING,
    }
}
