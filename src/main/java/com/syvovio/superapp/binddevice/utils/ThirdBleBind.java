/*
 * Runs a Bluetooth LE provisioning session that sends Wi-Fi credentials to a device picked by its
 * serial, then waits for the device to come online and be bound. Control runs from connectDevice,
 * or a timed scan in findBleDevice, to the GATT connect, then setMtu, then the MTU callback, then
 * setBleDataCallback, which subscribes to indications and either reports step 0 in hotspot mode or
 * writes the encrypted credentials through sendBleData. Indications and timers then move
 * mCurrentStep through steps 1 and 2, and BindUtils takes over the binding. All state lives in the
 * one shared instance, so init must run before connectDevice to reset the start time and counters,
 * and stopBind tears down every connection, timer and callback.
 */
package com.syvovio.superapp.binddevice.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;

import com.syvovio.superapp.utility.InNetStatUtil;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.hm.logutil.HmLogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/***
 *  function: 第三方蓝牙配网工具类
 *  1. 定时重复发送相同的配网数据，共发送三次
 *  2. 返回大于4字节的数据，直接代表第一步成功
 */
public class ThirdBleBind {

    private static final String TAG = "ThirdBleBind";

    /**
     * Created on the first getInstance call and reused after that, so every caller shares the
     * session state held in the fields below.
     */
    private static ThirdBleBind mInstance;
    /**
     * Set in setMtu, used by sendBleData for the raw write, and closed and nulled by stopBind.
     */
    private BluetoothGatt mBluetoothGatt;
    private BleDevice mBleDevice;
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Indexed by the device status byte in getStatusMessage, so the order matters: index 6 is the
     * online message that devInNetStatus checks for, and higher indices are failures.
     */
    private final List<String> mMessageList = new ArrayList<>();
    private String SN = "";  // sn，需要连接的蓝牙设备
    private String SSID = ""; // wifiName,需要配对的wifi网络
    private String PWD = "";    // wifiPwd
    private String MAC = "";    // wifiMac
    /**
     * Also decides whether setBleDataCallback writes the credentials or only reports step 0.
     */
    private boolean mUseHotSpot;    // 是否开了热点，如果开了热点，上线倒计时为 BIND_ALL_TIME - 步骤1成功用时

    /**
     * Names both the service and, through mWriteUUID, the one characteristic that is both
     * subscribed for indications and written to.
     */
    private static final String mUUID = "000018aa-0000-1000-8000-00805f9b34fb";
    private static final String mWriteUUID = "00002aaa-0000-1000-8000-00805f9b34fb";

    /**
     * Disposed when the device is found, when the countdown completes, or in stopBind.
     */
    private Disposable mFindDeviceDisposable;

    private ThirdBindApConnect.BindCallBack mBleCallBack; // 蓝牙配网回调
    private BindUtils mBindUtils;
    private TimerUtil mSendDataTimer;   //定时发送数据相关定时器
    private TimerUtil mSsidReplyTimer;  //定时发SSID获取回复相关定时器
    /**
     * Shared by the delayed bindDevice after the device reports online and by reconnectBle.
     */
    private TimerUtil mReconnTimer;      //Ble设备重连定时器

    /**
     * Base for getCountDown and for the hotspot countdown in serachOnlineAndBind.
     */
    private long mStartTime;  // 配网的开始时间
    private long mStep1SucTime; // 第一步成功的时间
    /**
     * Reset only in init and counts the timer resends, not the first write.
     */
    private int mSendDataNumber;    //发送数据的次数
    /**
     * 0 before any reply, 1 after step 1, 2 once the device reports online; the checks on it keep
     * repeated callbacks from reporting a step twice.
     */
    private int mCurrentStep; // 配网步骤

    private ThirdBleBind() {
        mMessageList.add("正在扫描无线网络");
        mMessageList.add("正在连接路由器");
        mMessageList.add("正在进行身份验证");
        mMessageList.add("正在获取IP地址");
        mMessageList.add("已连接路由器");
        mMessageList.add("连接服务器中");
        mMessageList.add("连接服务器成功，设备上线");
        mMessageList.add("未找到无线网络，稍后继续尝试扫描");
        mMessageList.add("Authenticate失败，密码错误，稍后继续尝试连接");
        mMessageList.add("IP地址分配失败，可能是路由器client太多，稍后继续尝试连接");
        mMessageList.add("连接路由器失败，未连接路由器");
        mMessageList.add("连接服务器失败");
    }

    /**
     * 第三方蓝牙APP配网 单例
     */
    public static ThirdBleBind getInstance() {
        // The null check has no lock, so creation assumes a single calling thread.
        if (mInstance == null) {
            mInstance = new ThirdBleBind();
        }
        return mInstance;
    }

    /**
     * 设置蓝牙回调
     *
     * @param bleCallBack 回调接口
     */
    public void setCallBack(ThirdBindApConnect.BindCallBack bleCallBack) {
        // Cleared by stopBind; the connection callbacks treat null as a stopped session and do not
        // reconnect.
        this.mBleCallBack = bleCallBack;
    }

    /**
     * 第三方蓝牙融合 回到更新界面
     *
     * @param step 步骤
     */
    private void stepSucceed(int step) {
        // Reports are dropped silently when no callback is set, for example after stopBind.
        if (mBleCallBack != null) {
            mBleCallBack.stepSucceed(step);
        }
    }

    /**
     * 第三方蓝牙融合 回到界面处理错误
     *
     * @param step      哪一步
     * @param errorCode sdk返回的错误码
     * @param errorMsg  错误信息
     */
    private void stepFailed(int step, int errorCode, String errorMsg) {
        if (mBleCallBack != null) {
            mBleCallBack.stepFailed(step, errorCode, errorMsg);
        }
    }

    /**
     * 初始化配网参数
     *
     * @param mSSID        网络名
     * @param mWifiPwd     网络密码
     * @param mWifiMac     wifiMac
     * @param mSN          蓝牙sn号
     * @param mUseHotSpot  是否使用热点
     */
    public void init(String mSSID, String mWifiPwd, String mWifiMac, String mSN, boolean mUseHotSpot) {
        this.SSID = mSSID;
        this.PWD = mWifiPwd;
        this.MAC = mWifiMac;
        this.SN = mSN;
        this.mUseHotSpot = mUseHotSpot;
        this.mStartTime = System.currentTimeMillis();
        mSendDataNumber = 0;
        mCurrentStep = 0;
        // Zeroing this lets the first setMtu of the new session start the statistics timer again.
        InNetStatUtil.get().mStartTime = 0;
    }

    /**
     * 设置MTU
     *
     * @param bleDevice  蓝牙设备
     * @param mBleDevGatt 通用属性配置
     */
    private void setMtu(BleDevice bleDevice,BluetoothGatt mBleDevGatt) {
        this.mBleDevice = bleDevice;
        this.mBluetoothGatt = mBleDevGatt;
        // Asks for an MTU of 256; the success and failure callbacks both go on to
        // setBleDataCallback, so the flow continues even if the MTU cannot change.
        BleManager.getInstance().setMtu(this.mBleDevice, 256, mBleMtuChangedCallback);
        // 还没开始计时才开始计时，防止多次回调重置
        if(InNetStatUtil.get().mStartTime == 0){
            InNetStatUtil.get().mStartTime = System.currentTimeMillis();
        }
        //发现设备取值
        InNetStatUtil.get().mInNetBase.setFindDeviceResult(1);

    }

    /**
     * 设置数据回调
     *
     */
    private void setBleDataCallback() {
        // Subscribes before any write so that replies to the first credential write are not
        // missed.
        BleManager.getInstance().indicate(mBleDevice, mUUID,
                mWriteUUID, mBleIndicateCallback);
        if (mUseHotSpot) {
            stepSucceed(0);
        } else {
            sendBleData();   //发送配网数据
        }
    }

    /**
     * 设置第一步发送成功并上报
     */
    private void setStep1Success() {
        // Kept for serachOnlineAndBind, which measures the hotspot countdown up to this moment.
        mStep1SucTime = System.currentTimeMillis();
        mCurrentStep = 1;
        stepSucceed(1);
    }

    /***
     *  蓝牙返回数据通知，
     *  返回数据长度大于4时，代表第一步发送数据成功，上报第一步成功
     */
    private final BleIndicateCallback mBleIndicateCallback = new BleIndicateCallback() {
        @Override
        public void onIndicateSuccess() {
        }

        @Override
        public void onIndicateFailure(BleException e) {
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            // Empty or null indications carry nothing and are ignored.
            if (data == null || data.length == 0) {
                return;
            }
            // 返回数据长度大于4，代表第一步成功
            if (data.length > 4 && mCurrentStep < 1) {
                // The mCurrentStep check makes this fire once; later long replies fall through to
                // the 0x40 check below.
                setStep1Success();
            } else if(data.length == 4){
                devInNetStatus(data[0],data[3]);
            }

            // Checked for every non-empty frame: a frame with first byte 0x40 and at least 11
            // bytes reports byte 10 negated as the step, so data[10] = 3 gives stepSucceed(-3),
            // and the whole frame goes to the statistics.
            if(data[0] == 0x40 && data.length > 10){
                stepSucceed(-data[10]);
                InNetStatUtil.get().setDevStatData(data);
            }
        }
    };

    /***
     * function: 设备上报入网状态信息
     * @param cmd 上报入网失败消息指令0x30；上报入网成功消息指令0x20
     * @param error 状态码，6为上线成功，大于6为入网失败
     */
    private void devInNetStatus(byte cmd,byte error) {
        // Command 0x20 with code 6 means online and codes above 6 are failures, while codes below
        // 6 are ignored; command 0x30 is always logged as a failure.
        if (cmd == 0x20) {
            if (error == 6) {
                // A repeated online report is ignored once step 2 has been reached.
                if (mCurrentStep >= 2) {
                    return;
                }
                mCurrentStep = 2;
                HmLogUtil.d(TAG, "蓝牙先返回上线，回调成功步骤2");
                stepSucceed(2);
                // Stops any online-check flow started by serachOnlineAndBind before the one-second
                // delayed bindDevice starts a new BindUtils.
                stopBindUtils(); // 停止当前的绑定流程
                if (mReconnTimer == null) {
                    mReconnTimer = new TimerUtil();
                }
                mReconnTimer.timerSeconds(1, l -> bindDevice()); // 延时一秒再绑定
            } else if (error > 6) {
                HmLogUtil.e(TAG, "设备上报入网失败：" + error, " 解析之后：" + getStatusMessage(error));
                InNetStatUtil.get().setErrorInfo("Innetwork_3",""+error);
            }
        } else if (cmd == 0x30) {
            HmLogUtil.e(TAG, "设备端入网失败：" + error, " 解析之后：" + getStatusMessage(error));
            InNetStatUtil.get().setErrorInfo("Innetwork_3",""+error);
        }
    }

    /***
     * 根据状态码获取入网状态描述
     * @param error 状态码
     * @return 状态描述，未知状态码返回状态码本身
     */
    private String getStatusMessage(byte error) {
        // Bytes are signed, so values of 0x80 and above are negative and, like codes past the 12
        // messages, come back as the number: 11 gives the last message and 12 gives "12".
        if (error >= 0 && error < mMessageList.size()) {
            return mMessageList.get(error);
        }
        return String.valueOf(error);
    }

    /***
     *  发送加密后的数据给第三方
     */
    public void sendBleData() {
        try {
            // The encryption happens inside BindDataEncryptionUtils; an exception from it lands in
            // the catch below.
            byte[] mSendDatas = BindDataEncryptionUtils.getInNetData(SSID, PWD, MAC, SN); // 蓝牙配网发送的数据
            // Blocks the calling thread for 100 ms before the first write.
            SystemClock.sleep(100);
            // If the service or characteristic is missing, the null dereference that follows is
            // caught below and recorded with statistics code "1".
            final BluetoothGattService mBluetoothGattService = mBluetoothGatt.getService(UUID.fromString(mUUID));
            writeCharacteristic = mBluetoothGattService.getCharacteristic(UUID.fromString(mWriteUUID));
            writeCharacteristic.setValue(mSendDatas);
            mBluetoothGatt.writeCharacteristic(writeCharacteristic);

            mSendDataTimer = new TimerUtil();
            // 每秒重发一次数据，重发两次后停止
            mSendDataTimer.interval(1000, l -> {
                writeCharacteristic.setValue(mSendDatas);
                mBluetoothGatt.writeCharacteristic(writeCharacteristic);
                mSendDataNumber++;
                if (mSendDataNumber > 1) {
                    mSendDataTimer.cancel();
                }
            });

            mSsidReplyTimer = new TimerUtil();
            // 6秒后如果蓝牙模块仍没有回复，直接设置第一步成功
            mSsidReplyTimer.timerSeconds(6, l -> {
                // Fires only if no indication has moved the step yet; the statistics entry marks
                // step 1 as assumed after the 6 s wait.
                if (mCurrentStep == 0) {
                    setStep1Success();
                    // 只是统计
                    InNetStatUtil.get().setErrorInfoType("Ble","Innetwork_3","2");
                }
            });
        } catch (Exception e) {
            HmLogUtil.e(TAG, "发送数据出现异常：" + e);
            InNetStatUtil.get().setErrorInfoType("Ble","Innetwork_3","1");
        }

        InNetStatUtil.get().mInNetBase.setNetworkState(); // 无论是否成功都更新网络状态
    }

    /**
     * 设置MTU回调
     */
    private final BleMtuChangedCallback mBleMtuChangedCallback = new BleMtuChangedCallback() {
        /**
         * 设置MTU成功
         * @param mtu MTU值
         */
        @Override
        public void onMtuChanged(int mtu) {
            // Success and failure both go on to the same next step.
            setBleDataCallback();
        }

        /**
         * 设置MTU失败
         * @param exception 错误
         */
        @Override
        public void onSetMTUFailure(BleException exception) {
            HmLogUtil.e(TAG, "设置MTU失败，失败原因：" + exception);
            setBleDataCallback();
        }
    };

    /**
     * 连接蓝牙设备
     */
    public void connectDevice() {
        // Stops any running scan before looking up the device found so far by its serial.
        BleManagerUtils.getInstance().stopScan();
        HmLogUtil.d(TAG, "开始连接设备", SN);
        final BleDevice bleDevice = BleManagerUtils.getInstance().getBleDevice(SN);
        if (bleDevice == null) {// 设备列表中没有此设备，需要重新扫描设备
            HmLogUtil.d(TAG, "设备列表中无此设备，开始扫描设备");
            findBleDevice();
        } else {
            // 2.已经搜索到设备，设备已连接
            if (BleManager.getInstance().isConnected(bleDevice)) {
                HmLogUtil.d(TAG, "查询到设备-已连接，开始设置MTU");
                setMtu(bleDevice,BleManager.getInstance().getBluetoothGatt(bleDevice));
            } else {
                // 3.没有连接，开始连接
                HmLogUtil.d(TAG, "查询到设备-未连接，开始连接设备");
                BleManager.getInstance().connect(bleDevice, mBleGattCallback);
            }
            // Recorded here only when the device was already listed; findBleDevice records it
            // itself once the scan finds the device.
            InNetStatUtil.get().setStepRouterInfo("FindDevice_3");
        }
    }

    /**
     * 扫描蓝牙设备
     */
    private void findBleDevice() {
        BleManagerUtils.getInstance().startScan();
        //1 秒倒计时，
        mFindDeviceDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .take(getCountDown())
                .map(aLong -> getCountDown() - aLong)
                .doOnSubscribe(Disposable -> {
                })
                .doOnComplete(() -> {
                    // Completion means no tick found the device, so step 1 fails with code 10.
                    if (mFindDeviceDisposable != null) {
                        mFindDeviceDisposable.dispose();
                    }
                    stepFailed(1, 10, "发现蓝牙失败");
                    InNetStatUtil.get().setErrorAndSaveLog("Ble", "FindDevice_3", "1");

                })
                .subscribe(aLong -> {
                    // 扫描设备成功，连接设备
                    HashMap<String, BleDevice> map = BleManagerUtils.getInstance().getBleDevMap();
                    // The scan map is checked on every tick; the first hit stops the scan,
                    // connects and ends the countdown.
                    if(map.get(SN) != null){
                        BleManagerUtils.getInstance().stopScan();
                        BleManager.getInstance().connect(map.get(SN), mBleGattCallback);
                        mFindDeviceDisposable.dispose();
                        InNetStatUtil.get().setStepRouterInfo("FindDevice_3");
                    } else if(aLong >= 6 && aLong % 6 == 0){
                        BleManagerUtils.getInstance().startScan(); // 每6秒重启搜索一次
                    }
                });
    }

    /**
     * 绑定设备
     */
    private void bindDevice() {
        // 先停止之前的绑定流程
        stopBindUtils();
        // Binds with empty strings for the two middle arguments; results go straight to the UI
        // callback.
        mBindUtils = new BindUtils();
        mBindUtils.commonBind(SN, "", "", new BindUtils.BindLisenter() {
            @Override
            public void success(int step) {
                stepSucceed(step);
            }

            @Override
            public void error(int step, int code, String msg) {
                stepFailed(step, code, msg);
            }
        });
    }

    /***
     * 第三方发送ssid并开始进行搜索设备
     */
    public synchronized void serachOnlineAndBind() {
        int countDown = getCountDown();
        // 使用热点时，上线倒计时为 BIND_ALL_TIME - 步骤1成功用时
        if (mUseHotSpot) {
            // Counts only the time up to step 1: if step 1 succeeded 20 s after init, the
            // countdown is BIND_ALL_TIME minus 20 whatever the current time is.
            countDown = (int) (Kits.inNetConfig.BIND_ALL_TIME - (mStep1SucTime - mStartTime) / 1000);
        }
        stopBindUtils();
        mBindUtils = new BindUtils(true);
        mBindUtils.startCheckDeviceOnlineAndBind(SN, countDown, false, new BindUtils.BindLisenter() {
            @Override
            public void success(int step) {   // 成功后回调
                // Keeps the same step from being reported twice, including step 2 already reported
                // by devInNetStatus.
                if (mCurrentStep == step) { // 该步骤已经回调过，不再重复回调
                    return;
                }
                mCurrentStep = step;
                stepSucceed(step);
            }

            @Override
            public void error(int step, int code, String msg) {// 错误返回
                stepFailed(step, code, msg);
            }
        });
    }

    /**
     * @return 获取上线倒计时的时长，即 BIND_ALL_TIME 减去已用时间（秒）
     */
    private int getCountDown() {
        // Integer division cuts the elapsed milliseconds to whole seconds; the result goes to zero
        // or below once the time is used up.
        return (int) (Kits.inNetConfig.BIND_ALL_TIME - (System.currentTimeMillis() - mStartTime) / 1000);
    }

    /***
     * 蓝牙断开重连连接
     * @param delayMsg 延迟时间 秒
     */
    private void reconnectBle(int delayMsg) {
        // A reconnect is scheduled only when more seconds remain than the delay; with a 4 s delay
        // and 3 s left nothing is scheduled.
        if (getCountDown() > delayMsg) {
            BleManagerUtils.getInstance().startScan();
            if (mReconnTimer == null) {
                mReconnTimer = new TimerUtil();
            }
            mReconnTimer.timerSeconds(delayMsg, (aLong) -> {
                // A null callback here means stopBind ran during the delay, so the session stays
                // stopped.
                if (mBleCallBack != null) {
                    connectDevice();
                }
            });
        }
    }

    /***
     * 停止蓝牙配网，释放变量
     */
    public void stopBind() {
        HmLogUtil.d(TAG, "蓝牙配网类----调用了stopBind");
        try {
            // Cleared first so the disconnect callbacks fired by the calls below return early
            // instead of scheduling reconnects.
            mBleCallBack = null;
            if (mBleDevice != null) {
                BleManager.getInstance().disconnect(mBleDevice);
                BleManager.getInstance().removeIndicateCallback(mBleDevice, mWriteUUID);
            }
            // Also drops any other connected devices.
            BleManager.getInstance().disconnectAllDevice();
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                // Nulled so that stopBind can be called again; a new session gets its GATT from
                // setMtu.
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            stopBindUtils();
            if (mFindDeviceDisposable != null) {
                mFindDeviceDisposable.dispose();
            }
            if (mReconnTimer != null) {
                mReconnTimer.cancel();
            }
            if (mSendDataTimer != null) {
                mSendDataTimer.cancel();
            }
            if (mSsidReplyTimer != null) {
                mSsidReplyTimer.cancel();
            }
        } catch (Exception e) {
            // Errors during teardown are logged and handed on, not rethrown, so the caller always
            // returns normally.
            e.printStackTrace();
            Kits.ExceptionUtil.handleException(e);
            HmLogUtil.e(TAG, "stopbind报错，错误日志是：" + e);
        }
    }

    /***
     * 停止绑定工具并释放
     */
    public void stopBindUtils() {
        if (mBindUtils != null) {
            // Stops the helper's own flow before dropping the reference, so an old flow cannot
            // keep reporting.
            mBindUtils.stopBind();
            mBindUtils = null;
        }
    }

    /**
     * 蓝牙连接回调
     */
   private final BleGattCallback mBleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            HmLogUtil.e(TAG, "Ble连接失败，失败原因：" + exception);
            // No callback means the session was stopped, so a failed connect is not retried.
            if (mBleCallBack == null) {
                return;
            }
            // Retries after 2 s if enough countdown remains, and marks the find-device result as
            // failed.
            reconnectBle(2); //2秒再次联网
            InNetStatUtil.get().setErrorInfoType("Ble", "FindDevice_3", "2");
            //发现设备取值
            InNetStatUtil.get().mInNetBase.setFindDeviceResult(0);
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt mBleDevGatt, int val) {
            HmLogUtil.d(TAG, "Ble连接设备成功");
            // Continues the flow exactly as an already-connected device does in connectDevice.
            setMtu(bleDevice,mBleDevGatt);
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice,
                                   BluetoothGatt mBleDevGatt, int status) {
            HmLogUtil.e(TAG, "蓝牙断开连接");
            if (mBleCallBack == null) {
                return;
            }
            // A disconnect during a live session schedules a reconnect after 4 s, within the
            // remaining countdown.
            reconnectBle(4); //4秒再次联网
            InNetStatUtil.get().setErrorInfoType("Ble", "Innetwork_3", "4");
        }
    };

}
