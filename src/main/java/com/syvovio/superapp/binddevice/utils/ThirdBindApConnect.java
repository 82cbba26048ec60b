/*
 * Drives the first step of binding a device through its access point, then hands the rest to
 * BindUtils. After init and setCallBack, sendDataBefore asks the system for a Wi‑Fi network. When
 * it becomes available, a UDP socket bound to it starts a receive loop and sendData begins.
 * sendData resends the encrypted credentials every 500 ms until a timer expires and also tries the
 * old IPP path. Step one counts as succeeded on whichever comes first: a UDP reply, timer expiry,
 * or IPP success. After that, serachOnlineAndBind polls for the device online within the remaining
 * time budget. The boolean flags are shared between io threads and the main thread, and stopBind
 * resets them.
 */
package com.syvovio.superapp.binddevice.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.syvovio.ippmodel.IppDevice;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.hm.logutil.HmLogUtil;
import com.pelmevia.device.IppManager;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

/**
 * 第三方对接：过程流程，手机连接AP，然后UDP发送
 */
public class ThirdBindApConnect
{
	private static final String TAG = "ThirdBindApConnect";
	private String MAC;
	private String SN;
	/**
	 * Cleared by setStep1Success or stopBind; the receive loop, IPP polling and every success
	 * handler check it.
	 */
	private boolean isThreadRunning;//绑定过程控制开关
	private String PWD;
	private String SSID;
	private BindCallBack mApCallBack;
	private long mStartTime;
	private long mStepOneSuccessTime;
	private BindUtils mBindUtils;
	private ConnectivityManager connectivityManager;
	private boolean mUseHotSpot;
	private String mInNetStr;
	/**
	 * 0 until step one is reported, then 1, so stepSucceed(1) fires at most once per init.
	 */
	private int mCurrentState;
	private final CompositeDisposable mDisposableList = new CompositeDisposable();
	
	/**
	 * Setting receiveState ends the send loop, and closing the socket unblocks a pending receive;
	 * clearing the disposables then drops any results still queued.
	 */
	public void stopBind()
	{
		receiveState = true;
		isThreadRunning = false;
		if (sender != null)
		{
			sender.close();
		}
		mDisposableList.clear();
		
		if (mBindUtils != null)
		{
			mBindUtils.stopBind();
			mBindUtils = null;
		}
		mApCallBack = null;
		mStartTime = 0;
		mStepOneSuccessTime = 0;
		
		isAwaitSendData = false;
		if (connectivityManager != null)
		{
			try
			{
				// Unregistering a callback that was never registered throws, which is why it is
				// wrapped here.
				connectivityManager.unregisterNetworkCallback(netCallback);
			} catch (Exception ignored)
			{
			}
			connectivityManager = null;
		}
		WifiGlobalManager.getInstance().disableWifiNetwork();
	}
	
	public interface BindCallBack
	{
		void stepSucceed(int step);
		
		void stepFailed(int step, int errCode, String errMsg);
	}
	
	public void setCallBack(BindCallBack bindCallBack)
	{
		mApCallBack = bindCallBack;
	}
	
	private static ThirdBindApConnect mInstance;
	
	public static ThirdBindApConnect getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ThirdBindApConnect();
		}
		return mInstance;
	}
	
	/**
	 * Must run before sendDataBefore: it stamps the start time that both timeout calculations use
	 * and arms isThreadRunning.
	 */
	public void init(String ssid, String pwd, String mac, String sn, boolean useHotSpot, int inNetIndex)
	{
		SSID = ssid;
		PWD = pwd;
		MAC = mac;
		SN = sn;
		mUseHotSpot = useHotSpot;
		mInNetStr = "Innetwork_" + inNetIndex;
		
		mStartTime = System.currentTimeMillis();
		mCurrentState = 0;
		isThreadRunning = true;
	}
	
	/**
	 * 开始UDP交互，发送配网数据的
	 */
	private void sendData()
	{
		HmLogUtil.d(TAG, "开始组装发送配网数据");
		try
		{
			// If building the payload or sending throws, sendOldIppData is skipped and error type
			// "2" is recorded; the network state is reported either way.
			byte[] data = BindDataEncryptionUtils.getInNetData(SSID, PWD, MAC, SN);
			sendUdpMessage(data);
			sendOldIppData();
		} catch (Exception e)
		{
			HmLogUtil.d(TAG, "sendData Exception", e.getMessage());
			InNetStatUtil.get().setErrorInfoType("AP", mInNetStr, "2");
		}
		//上报配网状态
		InNetStatUtil.get().mInNetBase.setNetworkState();
	}
	
	/**
	 * 先去连接wi-fi，再发送数据
	 */
	public void sendDataBefore()
	{
		bindWifiNetwork();
	}
	//region 老IPP设备走的逻辑
	
	/**
	 * 通过老IPP发送ssid和pwd
	 */
	private void sendOldIppData()
	{
		HmLogUtil.d(TAG, "开始发送老数据");
		Disposable ippEvent = Observable.create((ObservableOnSubscribe<Integer>) emitter ->
		{
			try
			{
				IppManager.getInstance().startIpp();
				IppDevice ippDevice = null;
				int result = -1;
				// Polls every 250 ms for roughly BIND_ALL_TIME minus 10 seconds; if that constant
				// were 60, it would make 200 tries over about 50 s.
				for (int i = 0; i < (Kits.inNetConfig.BIND_ALL_TIME - 10) * 4; i++)
				{
					if (!isThreadRunning)
					{
						break;
					}
					ippDevice = IppManager.getInstance().getDeviceBySnOrFirst(SN);
					if (ippDevice != null)
					{
						HmLogUtil.d(TAG, "获取ippDevice对象--成功：" + i);
						break;
					}
					SystemClock.sleep(250);
				}
				if (ippDevice != null && isThreadRunning)
				{
					// Up to three attempts; the 1.5 s sleep after success gives the device time
					// before IPP stops.
					for (int i = 0; i < 3; i++)
					{
						result = ippDevice.setWifiSSIDAndPassword(SSID, PWD);
						if (result == 1)
						{
							HmLogUtil.d(TAG, "发送路由ssid、password--成功");
							SystemClock.sleep(1500);
							break;
						}
					}
					IppManager.getInstance().stopIpp();
					if (result == 1 && isThreadRunning)
					{
						emitter.onNext(1);
					} else
					{
						emitter.onNext(-2);
						WifiGlobalManager.getInstance().disableWifiNetwork();
						HmLogUtil.d(TAG, "发送路由ssid、password--失败");
					}
				} else
				{
					emitter.onNext(-1);
					//未发现老IPP设备，直接关闭网络
					WifiGlobalManager.getInstance().disableWifiNetwork();
					IppManager.getInstance().stopIpp();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(oldState ->
				{
					HmLogUtil.d(TAG, "--oldState--" + oldState);
					// Only result 1 leads to success; -1 (no device) and -2 (send failed) are
					// logged and left to the UDP path.
					if (oldState == 1 && isThreadRunning)
					{
						setStep1Success();
					}
				}, e ->
				{
				});
		mDisposableList.add(ippEvent);
	}
	//endregion
	
	//region  发送数据界面显示逻辑，一个UDP抽象及处理下的逻辑
	private void setStep1Success()
	{
		isThreadRunning = false;
		receiveState = true;
		WifiGlobalManager.getInstance().disableWifiNetwork();
		HmLogUtil.d(TAG, "执行了setStep1Success");
		// The flags are cleared before this guard, so even a late or duplicate success still stops
		// all loops.
		if (mCurrentState > 0 || mApCallBack == null)
		{
			return;
		}
		mCurrentState = 1;
		mApCallBack.stepSucceed(1);
		mStepOneSuccessTime = System.currentTimeMillis();
	}
	
	/**
	 * 在剩余时间内查询设备是否上线并绑定
	 */
	public void serachOnlineAndBind()
	{
		int timeout;
		if (mUseHotSpot)
		{
			// With a hotspot the budget counts only up to step-one success; with BIND_ALL_TIME 120
			// and success after 30 s, the timeout is 90 s. Otherwise it counts up to now.
			timeout = (int) (Kits.inNetConfig.BIND_ALL_TIME - (mStepOneSuccessTime - mStartTime) / 1000);
		} else
		{
			timeout = (int) (Kits.inNetConfig.BIND_ALL_TIME - (System.currentTimeMillis() - mStartTime) / 1000);
		}
		mBindUtils = new BindUtils();
		mBindUtils.startCheckDeviceOnlineAndBind(SN, timeout, true, new BindUtils.BindLisenter()
		{
			@Override
			public void success(int step)
			{
				if (mApCallBack != null)
				{
					mApCallBack.stepSucceed(step);
				}
			}
			
			@Override
			public void error(int step, int errorCode, String subStr)
			{
				if (mApCallBack != null)
				{
					mApCallBack.stepFailed(step, errorCode, subStr);
				}
			}
		});
	}
	//endregion
	
	//region UDP监听发送等处理逻辑
	
	private final int CLIENT_SEND_PORT = 9984;
	/**
	 * Reused for every packet; replies longer than 15 bytes are truncated.
	 */
	private final byte[] receiveByte = new byte[15];
	private boolean isReceive;
	private DatagramSocket sender;
	private final ConnectivityManager.NetworkCallback netCallback = new ConnectivityManager.NetworkCallback()
	{
		@Override
		public void onAvailable(@NonNull Network post)
		{
			HmLogUtil.d(TAG, "Network onAvailable");
			try
			{
				// Only the first availability after bindWifiNetwork sends data; later callbacks
				// return early.
				if (!isAwaitSendData)
				{
					return;
				}
				isAwaitSendData = false;
				// Sends and receives share one port; binding it to the requested network keeps
				// traffic off mobile data.
				sender = new DatagramSocket(CLIENT_SEND_PORT);
				if (post != null)
				{
					post.bindSocket(sender);
				}
				startUdpReceiveListen();
				sendData();
			} catch (Exception e)
			{
				HmLogUtil.d(TAG, "onAvailable Exception", e.getMessage());
				// If socket setup fails, sender may stay null; the send loop then skips each send
				// but still runs until the timer.
				sendData();
			}
		}
	};
	private boolean isAwaitSendData;
	
	private void startUdpReceiveListen()
	{
		Disposable udpReceiveEvent = Observable.create((ObservableOnSubscribe<byte[]>) emitter ->
		{
			//开启UDP接收线程
			while (isThreadRunning)
			{
				DatagramPacket receivePacket = new DatagramPacket(receiveByte, receiveByte.length);
				try
				{
					// Blocks until a packet arrives; closing the socket in stopBind raises
					// IOException, after which the loop exits because isThreadRunning is false.
					sender.receive(receivePacket);
					emitter.onNext(receivePacket.getData());
					if (!isReceive)
					{
						isReceive = true;
					}
				} catch (IOException e)
				{
					HmLogUtil.d(TAG, "receive Exception", e.getMessage());
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bytes ->
		{
			BindDataEncryptionUtils.printHexData("收到设备端的UDP回复，长度：" + bytes.length + "--", bytes);
			if (isThreadRunning)
			{
				setStep1Success();
			}
		}, e ->
		{
		});
		mDisposableList.add(udpReceiveEvent);
	}
	
	
	private void bindWifiNetwork()
	{
		HmLogUtil.d(TAG, "bindWifiNetwork");
		isAwaitSendData = true;
		// The callback is kept registered until stopBind, which is why the manager is stored in a
		// field.
		connectivityManager = (ConnectivityManager) SuperApplictacion.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkRequest.Builder builder = new NetworkRequest.Builder();
		//设置指定的网络传输媒介,TRANSPORT_WIFI表示仅wifi方式
		builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		NetworkRequest request = builder.build();
		//向系统发起网络连接请求
		connectivityManager.requestNetwork(request, netCallback);
	}
	
	private boolean receiveState;
	
	/**
	 * 发送Udp数据
	 */
	public void sendUdpMessage(byte[] bytes) throws Exception
	{
		BindDataEncryptionUtils.printHexData("udp发送的所有数据：", bytes);
		// The timer's subscription clears receiveState, starting the send loop's window; on expiry
		// it sets the flag, ending the loop.
		Disposable timeRxEvent = Observable.timer(Kits.inNetConfig.SEND_UDP_PACKAGE_TIME, TimeUnit.SECONDS)
				.doOnSubscribe(disposable -> receiveState = false)
				.subscribe(aLong ->
				{
					// 倒计时结束，停止循环发送
					receiveState = true;
				});
		
		InetAddress IP = InetAddress.getByName("192.168.1.1");
		//启动发送数据线程
		Disposable sendEvent = Observable.create((ObservableOnSubscribe<Integer>) emitter ->
		{
			// A UDP reply or stopBind also sets receiveState, ending sends early.
			while (!receiveState)
			{
				try
				{
					DatagramPacket sendPacket = new DatagramPacket(bytes, bytes.length, IP, CLIENT_SEND_PORT);
					if (sender != null)
					{
						sender.send(sendPacket);
					}
				} catch (IOException e)
				{
					HmLogUtil.d(TAG, "send Exception", e.getMessage());
					InNetStatUtil.get().setErrorInfoType("AP", mInNetStr, "1");
				}
				SystemClock.sleep(500);
			}
			emitter.onNext(1);
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(ret ->
				{
					// Reaching here while still running means no reply arrived, yet the step is
					// treated as successful and recorded as type "3".
					if (isThreadRunning)
					{
						setStep1Success();
						HmLogUtil.d(TAG, Kits.inNetConfig.SEND_UDP_PACKAGE_TIME + "秒倒计时结束，未收到UDP回复，认为发送成功");
						InNetStatUtil.get().setErrorInfoType("AP", mInNetStr, "3");
					}
				}, e -> InNetStatUtil.get().setErrorInfoType("AP", mInNetStr, "2"));
		
		mDisposableList.add(sendEvent);
		mDisposableList.add(timeRxEvent);
	}
	//endregion
}
