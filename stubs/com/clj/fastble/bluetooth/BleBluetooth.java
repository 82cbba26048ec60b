/* Stand-in for FastBle (com.clj.fastble): only the members this app calls, working on Android's Bluetooth API. */
package com.clj.fastble.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One GATT connection to one device. Every platform callback is moved to the main thread before it
 * touches this object's state or reaches the app's callbacks.
 */
public class BleBluetooth {
    /** Client Characteristic Configuration descriptor, written to turn notifications/indications on. */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BleDevice bleDevice;
    private final MultipleBluetoothController controller;
    private BleGattCallback gattCallback;
    private BluetoothGatt gatt;
    private boolean connected;
    private BleMtuChangedCallback mtuCallback;
    private final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
    private final Map<UUID, BleIndicateCallback> indicateCallbacks = new HashMap<>();
    private final Map<UUID, BleWriteCallback> writeCallbacks = new HashMap<>();
    /** Characteristics whose CCC descriptor write has not been answered yet. */
    private final Set<UUID> pendingSubscriptions = new HashSet<>();

    public BleBluetooth(BleDevice bleDevice, MultipleBluetoothController controller) {
        this.bleDevice = bleDevice;
        this.controller = controller;
    }

    public BleDevice getDevice() {
        return bleDevice;
    }

    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The platform's connectGatt does not read the context, so a null one (no init call) is fine. */
    public void connect(Context context, BleGattCallback callback) {
        gattCallback = callback;
        controller.addBleBluetooth(this);
        callback.onStartConnect();
        // No connection timeout is armed. FastBle reports onConnectFail when an attempt runs past
        // its connect timeout, but here only the platform's own failure report ends an attempt
        // that hangs.
        gatt = bleDevice.getDevice().connectGatt(context, false, platformCallback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            connectFailed("connectGatt returned null");
        }
    }

    /** Disconnect asked for by the app: closes the link and reports onDisConnected(true, ...) if it was up. */
    public void disconnect() {
        BluetoothGatt closedGatt = gatt;
        boolean wasConnected = connected;
        close();
        if (wasConnected) {
            // Posted like the platform's own callback, so the caller's disconnect code finishes first.
            main.post(() -> gattCallback.onDisConnected(true, bleDevice, closedGatt, BluetoothGatt.GATT_SUCCESS));
        }
    }

    /** Closes the link without reporting anything; later platform callbacks for it are ignored. */
    public void close() {
        connected = false;
        controller.removeBleBluetooth(this);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    public void setMtu(int mtu, BleMtuChangedCallback callback) {
        // No operation timeout is armed here, so a request the platform never answers leaves its
        // callback waiting. FastBle fails such MTU, notify, indicate and write requests after its
        // operate timeout.
        mtuCallback = callback;
        if (!gatt.requestMtu(mtu)) {
            mtuCallback = null;
            callback.onSetMTUFailure(new BleException("requestMtu(" + mtu + ") was refused"));
        }
    }

    public void notify(String serviceUuid, String characteristicUuid, BleNotifyCallback callback) {
        UUID id = UUID.fromString(characteristicUuid);
        notifyCallbacks.put(id, callback);
        String error = subscribe(serviceUuid, id, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (error != null) {
            notifyCallbacks.remove(id);
            callback.onNotifyFailure(new BleException(error));
        }
    }

    public void indicate(String serviceUuid, String characteristicUuid, BleIndicateCallback callback) {
        UUID id = UUID.fromString(characteristicUuid);
        indicateCallbacks.put(id, callback);
        String error = subscribe(serviceUuid, id, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        if (error != null) {
            indicateCallbacks.remove(id);
            callback.onIndicateFailure(new BleException(error));
        }
    }

    public void removeNotifyCallback(String characteristicUuid) {
        notifyCallbacks.remove(UUID.fromString(characteristicUuid));
    }

    public void removeIndicateCallback(String characteristicUuid) {
        indicateCallbacks.remove(UUID.fromString(characteristicUuid));
    }

    public void write(String serviceUuid, String characteristicUuid, byte[] data, BleWriteCallback callback) {
        UUID id = UUID.fromString(characteristicUuid);
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, id);
        if (characteristic == null) {
            callback.onWriteFailure(new BleException("characteristic " + id + " not found"));
            return;
        }
        characteristic.setValue(data);
        writeCallbacks.put(id, callback);
        if (!gatt.writeCharacteristic(characteristic)) {
            writeCallbacks.remove(id);
            callback.onWriteFailure(new BleException("writeCharacteristic " + id + " was refused"));
        }
    }

    /** Turns on notifications or indications for a characteristic; returns an error text, or null once the descriptor write is under way. */
    private String subscribe(String serviceUuid, UUID id, byte[] cccValue) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, id);
        if (characteristic == null) {
            return "characteristic " + id + " not found";
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR);
        if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            return "characteristic " + id + " cannot notify";
        }
        descriptor.setValue(cccValue);
        pendingSubscriptions.add(id);
        if (!gatt.writeDescriptor(descriptor)) {
            pendingSubscriptions.remove(id);
            return "writing the CCC descriptor of " + id + " was refused";
        }
        return null;
    }

    private BluetoothGattCharacteristic findCharacteristic(String serviceUuid, UUID id) {
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(id);
    }

    private void connectFailed(String reason) {
        close();
        gattCallback.onConnectFail(bleDevice, new BleException(reason));
    }

    // ---- platform events, already on the main thread; events of a closed gatt are dropped ----

    private void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        if (g != gatt) return;
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            if (!connected && !g.discoverServices()) {
                connectFailed("discoverServices was refused");
            }
        } else if (connected) {
            close();
            gattCallback.onDisConnected(false, bleDevice, g, status);
        } else {
            connectFailed("connection failed, status " + status);
        }
    }

    private void onServicesDiscovered(BluetoothGatt g, int status) {
        if (g != gatt || connected) return;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            connected = true;
            gattCallback.onConnectSuccess(bleDevice, g, status);
        } else {
            connectFailed("service discovery failed, status " + status);
        }
    }

    private void onMtuChanged(BluetoothGatt g, int mtu, int status) {
        BleMtuChangedCallback callback = mtuCallback;
        if (g != gatt || callback == null) return;
        mtuCallback = null;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onMtuChanged(mtu);
        } else {
            callback.onSetMTUFailure(new BleException("MTU change failed, status " + status));
        }
    }

    private void onDescriptorWrite(BluetoothGatt g, UUID id, int status) {
        if (g != gatt || !pendingSubscriptions.remove(id)) return;
        BleNotifyCallback notifyCallback = notifyCallbacks.get(id);
        BleIndicateCallback indicateCallback = indicateCallbacks.get(id);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (notifyCallback != null) notifyCallback.onNotifySuccess();
            if (indicateCallback != null) indicateCallback.onIndicateSuccess();
        } else {
            notifyCallbacks.remove(id);
            indicateCallbacks.remove(id);
            BleException e = new BleException("writing the CCC descriptor of " + id + " failed, status " + status);
            if (notifyCallback != null) notifyCallback.onNotifyFailure(e);
            if (indicateCallback != null) indicateCallback.onIndicateFailure(e);
        }
    }

    private void onCharacteristicWrite(BluetoothGatt g, UUID id, byte[] value, int status) {
        if (g != gatt) return;
        // Writes the app makes directly on the BluetoothGatt have no callback here.
        BleWriteCallback callback = writeCallbacks.remove(id);
        if (callback == null) return;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The counts are always 1 of 1 with the whole value, to match the single unsplit
            // write, while FastBle reports each packet's index and the total when it splits.
            callback.onWriteSuccess(1, 1, value);
        } else {
            callback.onWriteFailure(new BleException("write to " + id + " failed, status " + status));
        }
    }

    private void onCharacteristicChanged(BluetoothGatt g, UUID id, byte[] value) {
        if (g != gatt) return;
        BleNotifyCallback notifyCallback = notifyCallbacks.get(id);
        BleIndicateCallback indicateCallback = indicateCallbacks.get(id);
        if (notifyCallback != null) notifyCallback.onCharacteristicChanged(value);
        if (indicateCallback != null) indicateCallback.onCharacteristicChanged(value);
    }

    /** Runs on a Binder thread: copies what is needed and hands it to the main thread. */
    private final BluetoothGattCallback platformCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> BleBluetooth.this.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> BleBluetooth.this.onServicesDiscovered(g, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            main.post(() -> BleBluetooth.this.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            UUID id = descriptor.getCharacteristic().getUuid();
            main.post(() -> BleBluetooth.this.onDescriptorWrite(g, id, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            UUID id = characteristic.getUuid();
            byte[] value = characteristic.getValue();
            main.post(() -> BleBluetooth.this.onCharacteristicWrite(g, id, value, status));
        }

        /** Before Android 13 the platform calls only this variant. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            UUID id = characteristic.getUuid();
            byte[] value = characteristic.getValue();
            main.post(() -> BleBluetooth.this.onCharacteristicChanged(g, id, value));
        }

        /** From Android 13 on the platform calls this variant instead. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            UUID id = characteristic.getUuid();
            main.post(() -> BleBluetooth.this.onCharacteristicChanged(g, id, value));
        }
    };
}
