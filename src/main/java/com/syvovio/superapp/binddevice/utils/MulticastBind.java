/*
 * Broadcasts Wi-Fi credentials to a device by encoding them into the last two octets of 239.x.y.z
 * multicast addresses, then hands over to an online check and bind. sendPacket prepares the SSID
 * bytes and password, raises mTag with a timer, and loops assemblePackect on an I/O thread until
 * the timer clears mTag. When the loop ends, the main thread reports step 1 and calls startBind,
 * which gives BindUtils the rest of the overall time budget. stopBind ends both phases, and
 * release frees the multicast lock, the listener and the subscriptions.
 */
package com.syvovio.superapp.binddevice.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.syvovio.superapp.utility.InNetStatUtil;
import com.hm.logutil.HmLogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MulticastBind {

    /**
     * The three placeholders are filled as first octet packet type, then sequence number, then
     * data value.
     */
    private static final String MulticastSendIp_Fiexd = "239.%d.%d.%d";

    private byte[] mSsidByte;
    private String mPassWord;

    private static MulticastBind mInstance;
    private WifiManager.MulticastLock mLock;
    private boolean mTag;
    private CompositeDisposable mDisposableList;
    private BindUtils mBindUtils;

    private MulticastBind() {
    }

    private ThirdBindApConnect.BindCallBack mBindLisenter = null;

    public void setBindLisenter(ThirdBindApConnect.BindCallBack lisenter) {
        this.mBindLisenter = lisenter;
    }

    private static final String TAG = "MulticastBind";

    /**
     * Lazily created singleton, so the listener, lock and flags are shared by every caller.
     */
    public static MulticastBind getInstance() {
        if (mInstance == null)
            mInstance = new MulticastBind();
        return mInstance;
    }

    public void sendPacket(Context context, final String sn, String ssid, String password, boolean isLongSsid) {

        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A new lock is created and acquired on every call, and it stays held until release.
        mLock = manager.createMulticastLock("WiFi-lock");
        mLock.acquire();            // 打开锁

        // In long mode the SSID gets a leading "1" plus sn characters at length-4..length-2, and
        // the password gets the last two. For example, ssid "Home", sn "ABCD1234", password "pw"
        // gives "1Home12" and "pw34". sn needs at least four characters or substring throws.
        if (isLongSsid) {
            mPassWord = TextUtils.isEmpty(password) ? "" : password;
            mSsidByte = ("1" + ssid
                    + sn.substring(sn.length() - 4,
                    sn.length() - 2)).getBytes();
            mPassWord = mPassWord + sn.substring(sn.length() - 2);
        } else {
            mSsidByte = ssid.getBytes();
            if (TextUtils.isEmpty(password)) {
                mPassWord = "10241024";
            } else {
                mPassWord = password;
            }
        }

        mDisposableList = new CompositeDisposable();
        // doOnSubscribe runs at subscription time, so mTag is already true before the sending
        // observable below starts its loop. The timer clears it after SEND_UDP_PACKAGE_TIME
        // seconds, and that is what ends sending.
        Disposable disposable1 = Observable.timer(Kits.inNetConfig.SEND_UDP_PACKAGE_TIME, TimeUnit.SECONDS)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        mTag = true;
                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        mTag = false;
                    }
                });

        Disposable disposable2 = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                HmLogUtil.d(TAG, "发送UDP包");
                // 在发送时间内循环发送
                while (mTag) {
                    assemblePackect();
                }
                // Emitted only after the loop exits. Delivery on the main thread then reports step
                // 1 and starts the online check, unless release has already disposed this
                // subscription.
                e.onNext(1);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        HmLogUtil.d(TAG, "停止发送UDP包,开始查询上线状态");
                        mBindLisenter.stepSucceed(1);
                        startBind(sn);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        HmLogUtil.d(TAG, "发送UDP包中断");
                        if (mBindLisenter != null) {
                            mBindLisenter.stepFailed(1, 10001, throwable.getMessage());
                        }

                    }
                });

        mDisposableList.add(disposable1);
        mDisposableList.add(disposable2);

        InNetStatUtil.get().mInNetBase.setNetworkState();
    }


    /**
     * 开始上线查询与绑定
     */
    private void startBind(String sn) {
        mBindUtils = new BindUtils();
        // The bind phase only gets what is left of BIND_ALL_TIME after the sending window.
        int timeout = Kits.inNetConfig.BIND_ALL_TIME - Kits.inNetConfig.SEND_UDP_PACKAGE_TIME;
        mBindUtils.startCheckDeviceOnlineAndBind(sn, timeout, false,
                new BindUtils.BindLisenter() {
                    @Override
                    public void success(int step) {
                        if (mBindLisenter != null)
                            mBindLisenter.stepSucceed(step);
                    }

                    @Override
                    public void error(int step, int code, String msg) {
                        if (mBindLisenter != null)
                            mBindLisenter.stepFailed(step, code, msg);
                    }
                });
    }

    /**
     * 停止绑定
     */
    public void stopBind() {
        mTag = false;
        // mBindUtils exists only after sending has finished and startBind has run.
        if(mBindUtils==null)
            return;
        mBindUtils.stopBind();
    }

    /**
     * 释放组播锁、回调与订阅
     */
    public void release() {
        if (mLock != null) {
            if (mLock.isHeld()) {
                mLock.release();
            }
        }

        if (mBindLisenter != null) {
            mBindLisenter = null;
        }
        // Clearing disposes the timer and the sending subscription, and nulling the field lets the
        // next sendPacket create a new one.
        if (mDisposableList != null) {
            mDisposableList.clear();
            mDisposableList = null;
        }
    }

    /**
     * Synchronized so that one sweep on this instance finishes before another starts. group
     * numbers the packets in order and sum adds up every data value for the final checksum packet.
     */
    private synchronized void assemblePackect() throws Exception {

        //分组1；
        int sum = 0;
        int group = 1;
        for (int i = 0; i < 5; i++) {
            // group1
            MulticastSend("1", String.format(Locale.getDefault(),
                    MulticastSendIp_Fiexd, 101, group, 1));
            group++;
            sum += 1;
        }
        //分组2：sum 数据项总长度
        int totalLength = mSsidByte.length + mPassWord.length() + 6;
        MulticastSend("2", String.format(Locale.getDefault(),
                MulticastSendIp_Fiexd, 102, group, totalLength));
        group++;
        sum += totalLength;

        //分组3：ecc 加密算法类型:95
        MulticastSend("3", String.format(Locale.getDefault(),
                MulticastSendIp_Fiexd, 103, group, 95));
        group++;
        sum += 95;

        //分组4：SSID长度
        int ssidLength = mSsidByte.length;
        MulticastSend("4", String.format(Locale.getDefault(),
                MulticastSendIp_Fiexd, 111, group, ssidLength));
        group++;
        sum += ssidLength;

        //分组5：密码长度
        int pwdLen = mPassWord.length();
        MulticastSend("44", String.format(Locale.getDefault(),
                MulticastSendIp_Fiexd, 112, group, pwdLen));
        group++;
        sum += pwdLen;
        //分组6：password 特征串
        MulticastSend("444", String.format(Locale.getDefault(),
                MulticastSendIp_Fiexd, 113, group, 10));
        group++;
        sum += 10;
        //分组7：SSID chr
        for (int i = 0; i < mSsidByte.length; i++) {
            MulticastSend("4444", String.format(Locale.getDefault(),
                    MulticastSendIp_Fiexd, 114, group, mSsidByte[i] & 0xff));
            group++;
            sum += mSsidByte[i] & 0xff;
        }

        //分组8: password chr

        char[] pasArray = mPassWord.toCharArray();

        if (TextUtils.isEmpty(mPassWord)) {
            MulticastSend("44444", String.format(Locale.getDefault(),
                    MulticastSendIp_Fiexd, 115, group, 0));
            group++;
            sum += 0;
        } else {
            for (int i = 0; i < mPassWord.length(); i++) {
                MulticastSend("44444", String.format(Locale.getDefault(),
                        MulticastSendIp_Fiexd, 115, group, (int) pasArray[i]));
                group++;
                sum += pasArray[i];
            }
        }

        // Worked example for SSID "A" and password "b": 5 + 8 + 95 + 1 + 1 + 10 + 65 + 98 = 283,
        // and 283 % 256 = 27. With the group count at 13, this is sent to 239.126.13.27.
        sum = sum % 256;
        MulticastSend("0", String.format(Locale.getDefault(),
                MulticastSendIp_Fiexd, 126, group, sum));

    }


    /**
     * 发送UDP组播
     *
     * @param text 文本
     * @param host ip地址
     */
    private static void MulticastSend(String text, String host) {

        // A new socket is opened and closed for each packet. The payload text is only a short
        // label; the data travels in the destination address.
        try (MulticastSocket socket = new MulticastSocket()) {
            socket.setTimeToLive(4);
            // The host is always a numeric dotted address, so resolving it needs no name lookup.
            InetAddress address = InetAddress.getByName(host);
            byte[] datas = text.getBytes();
            DatagramPacket datagramPacket = new DatagramPacket(datas, datas.length, address, 38000);
            if (datagramPacket.getAddress() != null) {
                try {
                    socket.send(datagramPacket);
                } catch (IOException e) {
                    // Error type "2" is recorded when sending fails, and "1" below when socket
                    // setup or address resolution fails. In both cases the packet is dropped and
                    // the sweep carries on.
                    InNetStatUtil.get().setErrorInfoType("KL", "Innetwork_2", "2");
                } finally {
                    socket.close();
                }
            }
        } catch (IOException e) {
            InNetStatUtil.get().setErrorInfoType("KL", "Innetwork_2", "1");
        }
    }

    /**
     * Declares step and error callbacks. The listener this class actually calls is
     * ThirdBindApConnect.BindCallBack.
     */
    public interface BindCallBack {

        void step(int step);

        void error(int step, int errorCode, String msg);

    }
}
