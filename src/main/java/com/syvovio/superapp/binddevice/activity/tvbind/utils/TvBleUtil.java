/*
 * Keeps one BLE link to a TV through FastBle and runs a fixed chain: connect by MAC, request a
 * 500-byte MTU, enable indications on a fixed service/characteristic pair, then write the BLE bind
 * payload from TvCommUtil. Each step starts from the callback of the step before it. Incoming
 * indications go to receiveData. Connect failures retry at once, and MTU failures tear down and
 * retry after 500 ms; both kinds of failure share mConnNum. disconnect clears MAC first, which
 * guards against repeated teardown and also stops the connect-failure retry path.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.hm.logutil.HmLogUtil;

import java.util.Arrays;
import java.util.UUID;

public class TvBleUtil extends TvBase {
    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls produce one instance.
     */
    private static TvBleUtil instance;
    /**
     * Target address: set by connectTvBle(String), nulled by disconnect, whose early return
     * depends on it.
     */
    private String MAC;
    /**
     * True from onConnectSuccess until the next start, failure or disconnect; checked before
     * indications are enabled.
     */
    private boolean mIsConnSuc;
    /**
     * True while a connect chain runs; new connectTvBle(String) calls are rejected until MTU
     * handling or disconnect clears it.
     */
    private boolean mIsConning;
    private BleDevice mBleDevice;
    private BluetoothGatt mBluetoothGatt;

    private TvBleUtil() {
    }

    public static synchronized TvBleUtil getInstance() {
        if (instance == null) {
            instance = new TvBleUtil();
        }
        return instance;
    }

    public synchronized void connectTvBle(String tvMac) {
        if (TextUtils.isEmpty(tvMac) || mIsConning) {
            HmLogUtil.e(TAG, "连接中 或 Ble mac为空");
            return;
        }
        // mIsConnected comes from TvBase; for the same MAC the existing link is reused, state 2 is
        // reported and the bind request is resent without reconnecting.
        if (mIsConnected && tvMac.equals(MAC)) {
            HmLogUtil.e(TAG, "Ble已连接");
            setConnStateChange(2);
            writeData(TvCommUtil.getInstance().getBindData("BLE"));
            return;
        }
        mIsConning = true;
        MAC = tvMac;
        // Fresh target, fresh budget: with the mConnNum < 4 check in onConnectFail, counts go 1,
        // 2, 3 (retry) and 4 (disconnect), so four connects in all.
        mConnNum = 0;
        connectTvBle();
    }

    /**
     * 连接TV的Ble，步骤：连接->设置MTU->注册开启Indicate->写入config
     */
    private void connectTvBle() {
        if (TextUtils.isEmpty(MAC)) {
            HmLogUtil.e(TAG, "connectTvBle Ble MAC为空");
            return;
        }
        BleManager.getInstance().connect(MAC, mBleGattCallback);
    }

    /**
     * Sends only when the inherited mIsConnected is set; any exception in the block, such as
     * getService returning null for an absent service, ends in disconnect.
     */
    public void writeData(byte[] data) {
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
        // Makes repeat calls, such as a later onDisConnected after a local teardown, return
        // without doing anything.
        if (MAC == null) return;
        HmLogUtil.e(TAG, "disconnect");
        MAC = null;
        mIsConnSuc = false;
        mIsConning = false;
        // Flags are cleared and state 4 is reported before the device and gatt are released.
        setConnStateChange(4);
        if (mBleDevice != null) {
            BleManager.getInstance().disconnect(mBleDevice);
            BleManager.getInstance().removeIndicateCallback(mBleDevice, "991446f8-6918-474f-b772-0c3ee05f48d2");
            mBleDevice = null;
        }
        // Drops every device FastBle holds, not only mBleDevice.
        BleManager.getInstance().disconnectAllDevice();

        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            // A closed gatt client cannot be reused, so the reference is nulled.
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
            HmLogUtil.e(TAG, "Ble连接失败，失败原因：" + exception);
            mIsConnSuc = false;
            mConnNum++;
            // A MAC nulled by disconnect ends the retries even when attempts remain.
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
            // mIsConning stays true here; only the MTU result or disconnect clears it.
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
            // Captured before disconnect nulls MAC so that the delayed retry can restore it; the
            // counter is shared with connect failures, so their total is limited to four.
            String mac = MAC;
            disconnect();
            mConnNum++;
            if (mConnNum < 4 && mac != null) {
                mTimerUtil.cancel();
                mTimerUtil.timer(500L, tick -> {
                    MAC = mac;
                    // disconnect cleared this flag, so it is set again to block outside connect
                    // calls while the retry runs.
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
            // 发送Ble绑定请求
            writeData(TvCommUtil.getInstance().getBindData("BLE"));
        }

        @Override
        public void onIndicateFailure(BleException exception) {

        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            // Empty or null indications are dropped; receiveData receives the array and its full
            // length.
            if (data != null && data.length > 0) {
                // 接收数据
                receiveData(data, data.length);
            }
        }
    };

    /**
     * Stores the device and gatt used later by writeData and disconnect; the stack may grant less
     * than 500, and onMtuChanged reports the value it granted.
     */
    private void connSucSetMtu(BleDevice bleDevice, BluetoothGatt gatt) {
        mBleDevice = bleDevice;
        mBluetoothGatt = gatt;
        // 设置连接蓝牙最大MTU
        BleManager.getInstance().setMtu(mBleDevice, 500, mBleMtuChangedCallback);
    }

    private void setMtuEndRegisterCallback() {
        // Cleared on both branches so that a new connectTvBle(String) call is accepted afterwards.
        mIsConning = false;
        // A disconnect during MTU negotiation nulls MAC or clears mIsConnSuc, so indications are
        // not enabled on a link that is gone.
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
