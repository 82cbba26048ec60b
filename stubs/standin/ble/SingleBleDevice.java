/* Stand-in for a single-BLE appliance next to the phone, on Robolectric's Bluetooth shadows (the FastBle stand-in
   talks to it through BluetoothLeScanner and BluetoothGatt). advertise() hands the phone's running LE scans an
   advertisement whose local name is the sn; a GATT connection to it is accepted and offers the service
   9ECADC24-0EE5-A9E0-93F3-A3B50100406E with one characteristic that the app writes and that notifies.
   Frames are JSON {type, data}. Pairing: the app's hello (0) gets the activation request (1, the device's data for the
   cloud); the cloud's answer (2) gets the key the device made (3, {"sn","key"}); the key saved (4) gets "paired" (5).
   Once paired, a hello or any other frame from the app gets the device's state (6); the "data" object of a frame
   sets state values first. Every frame the app wrote is kept in received. */
package standin.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SingleBleDevice {
    public static final UUID SERVICE = UUID.fromString("9ECADC24-0EE5-A9E0-93F3-A3B50100406E");
    public static final UUID DATA = UUID.fromString("9ECADC24-0EE5-A9E0-93F3-A3B50200406E");

    public final String sn;
    public final String mac;
    public final BluetoothDevice device;
    /** the frames the app wrote, in order */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final JSONObject state = new JSONObject();
    /** the key the device made while pairing, null before */
    public volatile String key;
    public volatile boolean paired;
    /** a connection refused (the device is out of reach) */
    public volatile boolean unreachable;

    private final Handler main = new Handler(Looper.getMainLooper());

    public SingleBleDevice(String sn, String mac) {
        this.sn = sn;
        this.mac = mac;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        try {
            state.put("power", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One advertisement, seen by every LE scan the phone runs now; false when none runs. */
    public boolean advertise(int rssi) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return false;
        }
        byte[] name = sn.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[3 + 2 + name.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos());
        // Every running scan gets the result, and its scan filters and settings are not applied.
        // Android passes on only the advertisements that match a scan's filters.
        List<ScanCallback> callbacks = new ArrayList<>(shadowOf(scanner).getScanCallbacks());
        for (ScanCallback callback : callbacks) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return !callbacks.isEmpty();
    }

    /** A new GATT client: the pairing service, and the link comes up (or fails) a moment later. */
    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(data);
        BluetoothGattCallback app = GattPeripheral.serve(gatt, service, data, frame -> {
            String answer = answer(new String(frame, StandardCharsets.UTF_8));
            return answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
        });
        main.post(() -> {
            if (unreachable) {
                app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            } else {
                shadowOf(gatt).notifyConnection(mac);
            }
        });
    }

    /** The device's answer to one frame the app wrote, null for none. */
    synchronized String answer(String frame) {
        received.add(frame);
        try {
            JSONObject in = new JSONObject(frame);
            int type = in.optInt("type", -1);
            if (!paired) {
                switch (type) {
                    case 0:
                        return frame(1, new JSONObject().put("sn", sn).put("mac", mac));
                    case 2:
                        key = Integer.toHexString((sn + mac).hashCode()) + Long.toHexString(System.nanoTime());
                        return frame(3, new JSONObject().put("sn", sn).put("key", key).toString());
                    case 4:
                        paired = true;
                        return frame(5, "");
                    default:
                        return null;
                }
            }
            JSONObject values = in.optJSONObject("data");
            for (Iterator<String> it = values == null ? null : values.keys(); it != null && it.hasNext(); ) {
                String k = it.next();
                state.put(k, values.get(k));
            }
            return frame(6, state);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String frame(int type, Object data) throws JSONException {
        return new JSONObject().put("type", type).put("data", data).toString();
    }
}
