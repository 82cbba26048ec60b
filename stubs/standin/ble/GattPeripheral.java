/* Stand-in helper for the BLE appliances (SingleBleDevice, BeautyBoxDevice): the GATT server side of a connection
   the app opened, on Robolectric's Bluetooth shadows. It offers the appliance's service, passes the link's events
   on to the app's callback, and answers each value the app writes with the appliance's reply, notified a moment
   later on the main looper. */
package standin.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;
import java.util.function.UnaryOperator;

final class GattPeripheral {
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private GattPeripheral() {
    }

    /**
     * Offers service to the new client gatt; answer gets each value the app writes and returns the reply that notify
     * then notifies (null for none). Returns the app's own callback.
     */
    static BluetoothGattCallback serve(BluetoothGatt gatt, BluetoothGattService service,
                                       BluetoothGattCharacteristic notify, UnaryOperator<byte[]> answer) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattCallback app = shadow.getGattCallback();
        // Reads, RSSI and the other events go to this wrapper's empty base methods and never reach
        // the app.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                MAIN.post(() -> {
                    byte[] reply = answer.apply(value);
                    if (reply != null && !shadow.isClosed()) {
                        // The notify characteristic's own value is never set, though Android sets
                        // it before onCharacteristicChanged. The reply also goes out even if the
                        // app never enabled notification.
                        app.onCharacteristicChanged(g, notify, reply);
                    }
                });
            }
        });
        return app;
    }
}
