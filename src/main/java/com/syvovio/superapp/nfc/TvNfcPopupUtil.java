/*
 * Keeps one shared holder for the NFC function picker, the TV picker, the help popup and the
 * screen-cast popup, so that at most one of each kind is showing. Each show call dismisses the
 * previous popup of that kind and builds a new one bound to the caller's activity. TV pickers are
 * also collected in a list, because only dismissPopup releases them through onDestroy. Callers
 * should therefore call dismissPopup when their page goes out of view, so that connections and
 * listeners are freed.
 */
package com.syvovio.superapp.nfc;

import android.app.Activity;

import com.syvovio.superapp.binddevice.bean.FamilyDevInfo;
import com.syvovio.superapp.jgpush.view.YiTouPingPopup;
import com.syvovio.superapp.nfc.view.TvNfcDevPopup;
import com.syvovio.superapp.nfc.view.TvNfcEmptyPopup;
import com.syvovio.superapp.nfc.view.TvNfcHelpPopup;
import com.hm.logutil.HmLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 电视碰一碰、一键投屏弹框统一管理
 */
public class TvNfcPopupUtil {
    private static final String TAG = "TvNfcPopupUtil";
    /**
     * Created eagerly, so every caller shares the same popup references and the same visibility
     * flag.
     */
    private static final TvNfcPopupUtil instance = new TvNfcPopupUtil();

    private TvNfcEmptyPopup mEmptyPopup;
    private TvNfcDevPopup mDevPopup;
    // 创建过的电视选择弹框，页面不可见时统一释放（释放会断开NFC连接并停止搜索）
    private final List<TvNfcDevPopup> mDevPopupList = new ArrayList<>();
    private TvNfcHelpPopup mHelpPopup;
    private YiTouPingPopup mYJTPPopup;
    //H5首页的电视遥控是否显示
    private boolean mIsTvControlVisible;

    public static TvNfcPopupUtil getTvNfcPopupUtil() {
        return instance;
    }

    /**
     * 选择碰一碰功能（写空标签或修改功能）
     */
    public void showTvNfcEmptyPopup(Activity activity, String cmdType, List<FamilyDevInfo> devList) {
        HmLogUtil.d(TAG, "showTvNfcEmptyPopup", cmdType);
        if (mEmptyPopup != null && mEmptyPopup.isShowing()) {
            mEmptyPopup.dismiss();
        }
        mEmptyPopup = new TvNfcEmptyPopup(activity);
        mEmptyPopup.show(cmdType, devList);
    }

    /**
     * 选择要执行功能的电视
     */
    public void showTvNfcDevPopup(Activity activity, String cmdType, List<FamilyDevInfo> devList) {
        HmLogUtil.d(TAG, "showTvNfcDevPopup", cmdType);
        if (mDevPopup != null && mDevPopup.isShowing()) {
            mDevPopup.dismiss();
        }
        mDevPopup = new TvNfcDevPopup(activity);
        // Every picker ever created stays in the list, because dismissing one here does not call
        // onDestroy; releaseDevPopup later does that for all of them.
        mDevPopupList.add(mDevPopup);
        mDevPopup.show(cmdType, devList);
    }

    public void showTvNfcHelpPopup(Activity activity) {
        if (mHelpPopup != null && mHelpPopup.isShowing()) {
            mHelpPopup.dismiss();
        }
        mHelpPopup = new TvNfcHelpPopup(activity);
        mHelpPopup.show();
    }

    /**
     * 一键投屏
     */
    public void showYJTPPopup(Activity activity, String ip, String wifiMac, String wifiName) {
        HmLogUtil.d(TAG, "showYJTPPopup", ip, wifiMac, wifiName);
        // The old cast popup is dismissed and destroyed, not just dismissed, before the reference
        // is replaced.
        releaseYJTPPopup();
        mYJTPPopup = new YiTouPingPopup(activity);
        mYJTPPopup.show(ip, wifiMac, wifiName);
    }

    /**
     * 一键投屏，消息中没有电视的WiFi名称
     */
    public void showYJTPPopup(Activity activity, String ip, String devId) {
        // Delegates to the four-argument form with a null wifiName.
        showYJTPPopup(activity, ip, devId, null);
    }

    /**
     * Only the three NFC popups count here; a showing screen-cast popup does not make this true.
     */
    public boolean isNfcPopupShowing() {
        return (mEmptyPopup != null && mEmptyPopup.isShowing())
                || (mDevPopup != null && mDevPopup.isShowing())
                || (mHelpPopup != null && mHelpPopup.isShowing());
    }

    public boolean isTvControlVisible() {
        return mIsTvControlVisible;
    }

    /**
     * Only stores the flag; nothing in this class reads it except isTvControlVisible.
     */
    public void setTvControlVisible(boolean visible) {
        mIsTvControlVisible = visible;
    }

    /**
     * 页面不可见时关闭所有弹框，并释放连接和监听
     */
    public void dismissPopup() {
        // The references are nulled even when the popup was not showing, so the next show call
        // always builds a fresh popup.
        if (mHelpPopup != null && mHelpPopup.isShowing()) {
            mHelpPopup.dismiss();
        }
        mHelpPopup = null;
        if (mEmptyPopup != null && mEmptyPopup.isShowing()) {
            mEmptyPopup.dismiss();
        }
        mEmptyPopup = null;
        releaseDevPopup();
        releaseYJTPPopup();
    }

    private void releaseDevPopup() {
        // Each picker is destroyed whether or not it is showing, and the list is then emptied so
        // no picker is destroyed twice.
        for (TvNfcDevPopup popup : mDevPopupList) {
            if (popup.isShowing()) {
                popup.dismiss();
            }
            popup.onDestroy();
        }
        mDevPopupList.clear();
        mDevPopup = null;
    }

    private void releaseYJTPPopup() {
        if (mYJTPPopup != null) {
            if (mYJTPPopup.isShowing()) {
                mYJTPPopup.dismiss();
            }
            mYJTPPopup.onDestroy();
            mYJTPPopup = null;
        }
    }
}
