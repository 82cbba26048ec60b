package com.syvovio.superapp.binddevice.activity.singleblebind;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.base.util.Service;
import com.syvovio.superapp.binddevice.utils.BindUtils;
import com.syvovio.superapp.binddevice.utils.BleManagerUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class SingleBleUtil implements BleManagerUtils.BleCallBack {

    protected final String TAG = "SingleBleUtil";
    private final String SERVICE_UUID = "9ECADC24-0EE5-A9E0-93F3-A3B50100406E";

    private CallBack mCallback;
    private String mSn;
    private boolean mIsBind;

    private BindUtils mBindUtils;
    private int mConnNum;
    private int mActiveNum;
    private int mSaveKeyNum;
    private boolean mIsExit;
    private boolean mIsConned;
    private boolean mIsConning;
    private BleDevice mScanBle;
    private BleDevice mBleDevice;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mWriteChar;
    private String mNotifyUuidStr;

    private static SingleBleUtil mInstance;

    public static synchronized SingleBleUtil getIns(){
        if (mInstance == null) {
            mInstance = new SingleBleUtil();
        }
        return mInstance;
    }

    private SingleBleUtil(){

    }

    public interface CallBack {
        void onReceive(int code, String data);
    }

    private void onCallBack(int code, String data) {
        HmLogUtil.d(TAG, "onCallBack code: " + code + " msg: " + data);
        if (mCallback != null) {
            mCallback.onReceive(code, data);
        }
        // codes of 40 and above are connection failures
        if (code >= 40) {
            disconnect();
        }
    }

    public void initInfo(String sn, boolean isBind, CallBack c) {
        mSn = sn;
        mIsBind = isBind;
        mCallback = c;
        mIsExit = false;
    }

    public synchronized void connectBle() {
        if (!BleManager.getInstance().isBlueEnable()) {
            HmLogUtil.e(TAG, "蓝牙未打开");
            return;
        }
        if (mIsConning) {
            HmLogUtil.e(TAG, "连接中");
            return;
        }
        if (mIsConned) {
            HmLogUtil.e(TAG, "已连接");
            onCallBack(1, "连接成功");
            writeData(getData(0, ""));
            return;
        }
        mConnNum = 0;
        mScanBle = BleManagerUtils.getInstance().getBleDevice(mSn);
        if (mScanBle != null) {
            connBleDev();
        } else {
            HmLogUtil.e(TAG, "没扫到，开始扫描");
            BleManagerUtils.getInstance().registerLisenter(SingleBleUtil.this);
            BleManagerUtils.getInstance().startScan();
        }
    }

    private void connBleDev() {
        mIsConning = true;
        HmLogUtil.d(TAG, "开始连接 " + mSn);
        BleManager.getInstance().connect(mScanBle, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                HmLogUtil.e(TAG, "连接失败：" + exception);
                mConnNum++;
                if (mConnNum < 4 && !mIsExit) {
                    connBleDev();
                } else {
                    onCallBack(40, "连接失败");
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                HmLogUtil.d(TAG, "蓝牙连接成功");
                mBleDevice = bleDevice;
                mBluetoothGatt = gatt;
                if (mIsExit) {
                    HmLogUtil.e(TAG, "已主动退出，断开连接");
                    disconnect();
                    return;
                }
                BleManager.getInstance().setMtu(bleDevice, 256, new BleMtuChangedCallback() {
                    @Override
                    public void onSetMTUFailure(BleException exception) {
                        HmLogUtil.e(TAG, "设置MTU失败：" + exception);
                        findCharacteristics();
                    }

                    @Override
                    public void onMtuChanged(int mtu) {
                        HmLogUtil.d(TAG, "设置MTU成功，MTU：" + mtu);
                        findCharacteristics();
                    }
                });
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                if (!mIsExit) {
                    onCallBack(41, "连接断开");
                }
            }
        });
    }


    private void findCharacteristics() {
        try {
            mWriteChar = null;
            mNotifyUuidStr = null;
            UUID serviceUuid = UUID.fromString(SERVICE_UUID);
            List<BluetoothGattCharacteristic> cList = mBluetoothGatt.getService(serviceUuid).getCharacteristics();
            for (BluetoothGattCharacteristic chara : cList) {
                int num = chara.getProperties();
                if ((num & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    mNotifyUuidStr = chara.getUuid().toString();
                    HmLogUtil.d(TAG, "找到通知特征: " + mNotifyUuidStr);
                    if ((num & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                        mWriteChar = chara;
                        HmLogUtil.d(TAG, "找到可写特征: " + chara.getUuid().toString());
                    }
                }
            }
            if (mWriteChar != null && mNotifyUuidStr != null) {
                setMtuEndRegisterCallback();
            } else {
                onCallBack(40, "连接失败，发现特征失败");
            }
        } catch (Exception e) {
            onCallBack(40, "连接失败，发现特征失败异常，" + e);
        }
    }

    private void setMtuEndRegisterCallback() {
        onCallBack(1, "连接成功");
        mIsConning = false;
        mIsConned = true;
        BleManager.getInstance().notify(mBleDevice, SERVICE_UUID, mNotifyUuidStr, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                HmLogUtil.d(TAG, "注册通知成功");
                writeData(getData(0, ""));
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                HmLogUtil.e(TAG, "注册通知失败：" + exception);
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                if (data != null && data.length > 0) {
                    String rspDataStr = new String(data).replaceAll("\u0000+$", "").replaceAll("^\u0000+", "");
                    HmLogUtil.d(TAG, "回调蓝牙数据改变，数据：" + rspDataStr);
                    JSONObject jsonObject = JsonUtil.getJsonObject(rspDataStr);
                    int type = jsonObject.optInt("type");
                    if (mIsBind) {
                        // message types sent by the device during binding
                        switch (type) {
                            case 1:
                                requestDevActive(jsonObject.optJSONObject("data"));
                                break;
                            case 3:
                                requestSaveKey(jsonObject.optString("data"));
                                break;
                            case 5:
                                onCallBack(2, "配对成功");
                                bindDevice();
                                break;
                            default:
                                break;
                        }
                    } else {
                        onCallBack(6, rspDataStr);
                    }
                }
            }
        });
    }

    private void requestDevActive(JSONObject object) {
        HttpNetWork.getInstance().post(Service.DEVICE_ACTIVE, object, (successCode, obj) -> {
            mActiveNum = 0;
            writeData(getData(2, obj));
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int c, String msg, JSONObject data) {
                if (c == 3001) {
                    mActiveNum = 0;
                    writeData(getData(2, data));
                } else if (c == -1 && !mIsExit && ++mActiveNum < 4) {
                    requestDevActive(object);
                } else {
                    mActiveNum = 0;
                    onCallBack(c, "激活失败，" + msg);
                }
            }
        });
    }

    private void requestSaveKey(String obj) {
        HttpNetWork.getInstance().postStr(Service.KEY_SAVE_OR_UPDATE, obj, (successCode, object) -> {
            mSaveKeyNum = 0;
            writeData(getData(4, object));
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int c, String msg, JSONObject object) {
                if (c == 4001) {
                    mSaveKeyNum = 0;
                    writeData(getData(4, object));
                } else if (c == -1 && !mIsExit && ++mSaveKeyNum < 4) {
                    requestSaveKey(obj);
                } else {
                    mSaveKeyNum = 0;
                    onCallBack(c, "保存秘钥失败，" + msg);
                }
            }
        });
    }


    private String getData(int type, Object object) {
        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "type", type);
        JsonUtil.put(jsonObject, "data", object);
        return jsonObject.toString();
    }

    public void bindDevice() {
        mBindUtils = new BindUtils();
        mBindUtils.commonBind(mSn, "", "", new BindUtils.BindLisenter() {
            @Override
            public void success(int mode) {
                onCallBack(3, "绑定成功");
            }

            @Override
            public void error(int mode, int errCode, String data) {
                onCallBack(errCode, data);
            }
        });
    }

    public void writeData(String data) {
        HmLogUtil.d(TAG, "writeData: " + data);
        writeData(data.getBytes());
    }

    private void writeData(byte[] data) {
        if (mIsConned && mBluetoothGatt != null) {
            try {
                mWriteChar.setValue(data);
                mBluetoothGatt.writeCharacteristic(mWriteChar);
            } catch (Exception e) {
                onCallBack(41, "连接断开，writeData异常，" + e);
            }
        } else {
            onCallBack(41, "连接断开，writeData");
        }
    }


    public void exitDisconnect() {
        mIsExit = true;
        disconnect();
        if (mBindUtils != null) {
            mBindUtils.stopBind();
        }
        unRegisterListenerAndStopScan();
    }

    private void disconnect() {
        HmLogUtil.e(TAG, "disconnect");
        mSn = null;
        mIsConning = false;
        mIsConned = false;
        if (mBleDevice != null) {
            BleManager.getInstance().disconnect(mBleDevice);
            if (mNotifyUuidStr != null) {
                BleManager.getInstance().removeNotifyCallback(mBleDevice, mNotifyUuidStr);
            }
            mBleDevice = null;
        }
        BleManager.getInstance().disconnectAllDevice();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    @Override
    public void onScanFinished(Set<String> scanResultSet) {
        if (!mIsExit && mScanBle == null) {
            BleManagerUtils.getInstance().startScan();
        }
    }

    @Override
    public void onScanning(String sn, int rssi) {
        if (!mIsExit && sn.equals(mSn) && mScanBle == null) {
            HmLogUtil.d(TAG, "扫描到Ble，开始连接");
            unRegisterListenerAndStopScan();
            mScanBle = BleManagerUtils.getInstance().getBleDevice(sn);
            connBleDev();
        }
    }

    private void unRegisterListenerAndStopScan() {
        if (mScanBle == null) {
            HmLogUtil.d(TAG, "取消扫描");
            BleManagerUtils.getInstance().stopScan();
            BleManagerUtils.getInstance().unRegisterLisenter(this);
        }
    }

}
