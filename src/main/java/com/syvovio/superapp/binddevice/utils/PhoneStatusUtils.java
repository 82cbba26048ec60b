/*
 * Watches system broadcasts for Bluetooth, Wi‑Fi and location-provider changes and reports each as
 * a small JSON string to the supplied callback. The receiver is registered in the constructor and
 * stays registered until onDestroy is called. Bluetooth and Wi‑Fi states come straight from the
 * broadcast extras. GPS is instead re-read through a delayed runnable on the handler, so a burst
 * of provider broadcasts produces a single report.
 */
package com.syvovio.superapp.binddevice.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.utility.PhoneDeviceUtil;

import org.json.JSONObject;

public class PhoneStatusUtils
{
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that builds this
	 * object; construction must happen on a looper thread.
	 */
	private final Handler mHandler = new Handler();
	private final Runnable mGpsRunnable = () -> onCallback("gps", PhoneDeviceUtil.isGpsSwitchOpen(SuperApplictacion.getApplication()));
	private Context mContext;
	private final CallBack mCallBack;
	
	public PhoneStatusUtils(Context context, CallBack callBack)
	{
		mContext = context;
		mCallBack = callBack;
		IntentFilter filter = new IntentFilter();
		filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// mReceiver is declared further down, but field initializers run before the constructor
		// body, so it is already non-null here.
		mContext.registerReceiver(mReceiver, filter);
	}
	
	
	/**
	 * 回调手机状态变化
	 *
	 * @param key   手机状态值
	 * @param value true状态开启
	 */
	private void onCallback(String key, boolean value)
	{
		if (mCallBack != null)
		{
			// For a Bluetooth switch-on the string sent is
			// {"action":"PHONE_STATUS_CHANGE","ble":true}; only one state key appears per message.
			JSONObject jsonObject = JsonUtil.getJsonObject();
			JsonUtil.put(jsonObject, "action", "PHONE_STATUS_CHANGE");
			JsonUtil.put(jsonObject, key, value);
			mCallBack.onStatusChange(jsonObject.toString());
		}
	}
	
	public void onDestroy()
	{
		// The pending GPS read is cancelled before unregistering, so no report fires after
		// destruction; clearing mContext makes a second onDestroy call a no-op.
		mHandler.removeCallbacks(mGpsRunnable);
		if (mContext != null)
		{
			mContext.unregisterReceiver(mReceiver);
			mContext = null;
		}
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action != null && mCallBack != null)
			{
				if (action.matches(BluetoothAdapter.ACTION_STATE_CHANGED))
				{
					int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
					// Only the final ON and OFF states are reported; turning-on, turning-off and
					// ERROR fall through silently.
					switch (bluetoothState)
					{
						case BluetoothAdapter.STATE_ON:
							onCallback("ble", true);
							break;
						case BluetoothAdapter.STATE_OFF:
							onCallback("ble", false);
							break;
					}
				} else if (action.matches(LocationManager.PROVIDERS_CHANGED_ACTION))
				{
					// 延迟读取GPS状态
					mHandler.removeCallbacks(mGpsRunnable);
					// Removing any pending read first debounces repeated broadcasts: only the read
					// 300 ms after the last one runs.
					mHandler.postDelayed(mGpsRunnable, 300);
				} else if (action.matches(WifiManager.WIFI_STATE_CHANGED_ACTION))
				{
					int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
					switch (state)
					{
						case WifiManager.WIFI_STATE_ENABLED:
							onCallback("wifi", true);
							break;
						case WifiManager.WIFI_STATE_DISABLED:
							onCallback("wifi", false);
							break;
					}
				}
			}
		}
	};
	
	public interface CallBack
	{
		
		void onStatusChange(String jsonStr);
	}
}
