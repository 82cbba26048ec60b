/*
 * Manages a single BLE link to a TV with FastBle through a callback-driven chain: connect by MAC,
 * negotiate a 500-byte MTU, enable indications on a fixed characteristic, then send the BLE bind
 * request built by TvCommUtil. Indicated bytes are passed on to receiveData. Connect failures
 * reconnect at once, and MTU failures disconnect and reconnect 500 ms later through mTimerUtil;
 * mConnNum counts both. Teardown keys on MAC: disconnect nulls it, which makes repeat calls no-ops
 * and stops connect-failure retries.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.bluetooth.BleBluetooth;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.hm.logutil.HmLogUtil;

import java.util.Arrays;
import java.util.UUID;

public class TvNfcBleUtil extends TvBase {
    /**
     * Lazy singleton; getInstance is synchronized so only one instance is ever built.
     */
    private static TvNfcBleUtil instance;
    /**
     * Current target; non-null only between connectTvBle(String) and disconnect.
     */
    private String MAC;
    /**
     * Set on onConnectSuccess and cleared on start, failure and disconnect; it gates enabling
     * indications after the MTU step.
     */
    private boolean mIsConnSuc;
    /**
     * Blocks overlapping connectTvBle(String) calls until the MTU step finishes or disconnect
     * runs.
     */
    private boolean mIsConning;
    private BleDevice mBleDevice;
    private BluetoothGatt mBluetoothGatt;

    private TvNfcBleUtil() {
    }

    public static synchronized TvNfcBleUtil getInstance() {
        if (instance == null) {
            instance = new TvNfcBleUtil();
        }
        return instance;
    }

    public synchronized void connectTvBle(String tvMac) {
        if (TextUtils.isEmpty(tvMac) || mIsConning) {
            HmLogUtil.e(TAG, "连接中 或 Ble mac为空");
            return;
        }
        // Same MAC with the inherited mIsConnected set reuses the link: it reports state 2 and
        // resends the bind request.
        if (mIsConnected && tvMac.equals(MAC)) {
            HmLogUtil.e(TAG, "Ble已连接");
            setConnStateChange(2);
            writeData(TvCommUtil.getInstance().getBindData("BLE"));
            return;
        }
        mIsConning = true;
        MAC = tvMac;
        // Restarts the budget: onConnectFail retries at counts 1 to 3 and disconnects at 4, giving
        // four connect attempts.
        mConnNum = 0;
        connectTvBle();
    }

    private void connectTvBle() {
        if (TextUtils.isEmpty(MAC)) {
            HmLogUtil.e(TAG, "connectTvBle Ble MAC为空");
            return;
        }
        BleManager.getInstance().connect(MAC, mBleGattCallback);
    }

    public void writeData(byte[] data) {
        // Guarded by the inherited mIsConnected flag; a missing service or characteristic throws
        // inside the try and leads to disconnect.
        if (!mIsConnected) {
            HmLogUtil.e(TAG, "writeData，Ble未连接");
            return;
        }
        try {
            BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString("9b021d0c-5f27-4af1-be1b-464fab09429e"));
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("991446f8-6918-474f-b772-0c3ee05f48d2"));
            characteristic.setValue(data);
            mBluetoothGatt.writeCharacteristic(characteristic);
            HmLogUtil.d(TAG, "writeData: " + Arrays.toString(data));
        } catch (Exception e) {
            HmLogUtil.e(TAG, "发送数据出现异常：" + e);
            disconnect();
        }
    }

    public void disconnect() {
        // onDisConnected also lands here; once MAC is null the second call does nothing.
        if (MAC == null) return;
        HmLogUtil.e(TAG, "disconnect");
        MAC = null;
        mIsConnSuc = false;
        mIsConning = false;
        setConnStateChange(4);
        if (mBleDevice != null) {
            BleManager.getInstance().disconnect(mBleDevice);
            BleBluetooth bleBluetooth = BleManager.getInstance().getBleBluetooth(mBleDevice);
            // Removes this device's BleBluetooth from FastBle's multi-device controller instead of
            // disconnecting every device.
            BleManager.getInstance().getMultipleBluetoothController().removeBleBluetooth(bleBluetooth);
            mBleDevice = null;
        }

        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            // After close the gatt object is unusable, hence the null.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    private final BleGattCallback mBleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            mIsConnSuc = false;
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            HmLogUtil.e(TAG, mConnNum + " Ble连接失败，失败原因：" + exception);
            mIsConnSuc = false;
            mConnNum++;
            // Retrying stops once disconnect has nulled MAC, even if fewer than four attempts have
            // been made.
            if (mConnNum < 4 && MAC != null) {
                connectTvBle();
            } else {
                disconnect();
            }
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            HmLogUtil.d(TAG, "Ble连接设备成功");
            mIsConnSuc = true;
            // Hands over to the MTU step with mIsConning still true.
            connSucSetMtu(bleDevice, gatt);
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            HmLogUtil.e(TAG, "蓝牙断开连接");
            disconnect();
        }
    };

    private final BleMtuChangedCallback mBleMtuChangedCallback = new BleMtuChangedCallback() {
        @Override
        public void onSetMTUFailure(BleException exception) {
            HmLogUtil.e(TAG, "设置MTU失败，失败原因：" + exception);
            // Saved before disconnect nulls MAC; mConnNum keeps counting across both failure
            // kinds, so four attempts in total.
            String mac = MAC;
            disconnect();
            mConnNum++;
            if (mConnNum < 4 && mac != null) {
                mTimerUtil.cancel();
                mTimerUtil.timer(500L, tick -> {
                    MAC = mac;
                    // Re-set because disconnect cleared it, keeping outside connect calls out
                    // during the delayed retry.
                    mIsConning = true;
                    connectTvBle();
                });
            }
        }

        @Override
        public void onMtuChanged(int mtu) {
            HmLogUtil.d(TAG, "设置MTU成功，MTU：" + mtu);
            setMtuEndRegisterCallback();
        }
    };

    private final BleIndicateCallback mBleIndicateCallback = new BleIndicateCallback() {
        @Override
        public void onIndicateSuccess() {
            // The bind request is written only after indications are on.
            writeData(TvCommUtil.getInstance().getBindData("BLE"));
        }

        @Override
        public void onIndicateFailure(BleException exception) {

        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            // Only non-empty indications reach receiveData, together with their full length.
            if (data != null && data.length > 0) {
                // 接收数据
                receiveData(data, data.length);
            }
        }
    };

    /**
     * Keeps the device and gatt for writeData and disconnect; the MTU actually granted may be
     * lower than 500.
     */
    private void connSucSetMtu(BleDevice bleDevice, BluetoothGatt gatt) {
        mBleDevice = bleDevice;
        mBluetoothGatt = gatt;
        // 设置连接蓝牙最大MTU
        BleManager.getInstance().setMtu(mBleDevice, 500, mBleMtuChangedCallback);
    }

    private void setMtuEndRegisterCallback() {
        // Cleared whether or not indications start, so a later connect request is accepted.
        mIsConning = false;
        // Skips the indication setup if disconnect ran during MTU negotiation.
        if (mIsConnSuc && !TextUtils.isEmpty(MAC)) {
            setConnStateChange(2);
            // 注册连接成功开始Indicate
            BleManager.getInstance().indicate(
                    mBleDevice,
                    "9b021d0c-5f27-4af1-be1b-464fab09429e",
                    "991446f8-6918-474f-b772-0c3ee05f48d2",
                    mBleIndicateCallback);
        } else {
            HmLogUtil.d(TAG, "断开连接 或 MAC为空");
        }
    }
}
