/*
 * Holds navigation helpers for the device-binding flow: the QR scanner, the network-pairing help
 * page and the TV mirror-screen page. A shared instance carries one piece of state, a one-shot
 * flag that lets a later goToTvMirrorScreen call open the USB mirror page even when its caller
 * does not insist.
 */
package com.syvovio.superapp.binddevice.utils;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.syvovio.base.util.Cst;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.binddevice.activity.ScanQrCodeActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.TvMirrorScreenActivity;
import com.syvovio.superapp.main.CommonWebActivity;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.router.Router;
import com.hm.logutil.HmLogUtil;

import org.json.JSONObject;

/**
 * Describe:路由跳转工具类
 */
public class RouterUtils
{
	private static RouterUtils mRouterUtils;
	/**
	 * 为true，跳转usb投屏操作
	 */
	private boolean mIsTvUsbMirror;
	
	/**
	 * Lazily creates one shared instance on first call, so the USB-mirror flag persists between
	 * callers.
	 */
	public static RouterUtils getIns()
	{
		if (mRouterUtils == null)
		{
			mRouterUtils = new RouterUtils();
		}
		return mRouterUtils;
	}
	
	public void toScanQrPage(Activity activity)
	{
		Router.newIntent(activity).to(ScanQrCodeActivity.class)
				.putString("scan_from", "FROM_ADD_DDEV")
				.launch();
	}
	
	/**
	 * 前往配网帮助列表
	 *
	 * @param activity 发起跳转的页面
	 */
	public void goToNetPairHelp(Activity activity)
	{
		JSONObject obj = JsonUtil.getJsonObject();
		JsonUtil.put(obj, "uiKey", "NET_PAIR_HELP_NEW");
		// The help page's UI key travels through shared preferences rather than intent extras, so
		// it is written before the launch.
		SharedPref.getInstance().putString("TO_CUSTOM_UI_DATA", obj.toString());
		Router.newIntent(activity).to(CommonWebActivity.class).requestCode(Cst.ADD_MANUAL).launch();
	}
	
	/**
	 * 设置投屏类型为USB
	 */
	public void setIsTvUsbMirror()
	{
		mIsTvUsbMirror = true;
	}
	
	/**
	 * isSure为true或已设置USB投屏时，跳转投屏页面
	 *
	 * @param activity 发起跳转的页面
	 * @param isSure   是否直接跳转
	 */
	public void goToTvMirrorScreen(FragmentActivity activity, boolean isSure)
	{
		// With isSure false and no earlier setIsTvUsbMirror call, nothing happens.
		if (isSure || mIsTvUsbMirror)
		{
			HmLogUtil.d("MirrorScreen", "usb投屏，goToTvMirrorScreen isSure: " + isSure + " mIsTvUsbMirror: " + mIsTvUsbMirror);
			Router.newIntent(activity).to(TvMirrorScreenActivity.class)
					.putBoolean("isUsbMirror", true).launch();
			// Cleared after launching, so one setIsTvUsbMirror call permits at most one automatic
			// navigation.
			mIsTvUsbMirror = false;
		}
	}
}
