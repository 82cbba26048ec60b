/*
 * Collects devices found during an add-device scan, turns each scanned serial into a DeviceInfo
 * and hands each new one to the activity's Bluetooth-device fragment. It also keeps a stored
 * blacklist of dismissed serials and a stored list of bound serials kept per user. initFind must
 * run first with the live AddDevActivity. findDevGetConfig then skips serials already seen or
 * blacklisted, builds ZigBee and TV serials from local data and sends others to DeviceTypeUtil,
 * and devListChanged passes each serial on only once. Both lists are JSON objects in SharedPref
 * strings that each method reads, edits and writes back whole; bonded keys are also cached in
 * mBondedSet.
 */
package com.syvovio.superapp.binddevice.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.AddDevActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.bean.AutoFondEvent;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.Constant;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.eventbus.BusProvider;
import com.clj.fastble.BleManager;
import com.hm.logutil.HmLogUtil;
import com.pelmevia.device.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Lazily created single instance; its maps hold the state of one discovery session.
 */
public class ThirdDevUtils {

    private static final String TAG = "ThirdDevUtils";
    private static ThirdDevUtils thirdDevUtils;
    /**
     * Serials already requested in the current session, with the serial as both key and value;
     * removeBleWifiList and a "-1" query error take a serial out so it can be found again.
     */
    public HashMap<String, String> mAllFoundSnMap = new HashMap<>();
    /**
     * Serials whose DeviceInfo has already been passed to the fragment, so each device shows up
     * once per session.
     */
    private final HashMap<String, DeviceInfo> mThirdDevMap = new HashMap<>();
    /**
     * In-memory copy of bonded keys in the form cid-sn, filled only by initBondedList and
     * addBondedList, so isOnBondedList sees nothing stored until initBondedList has run.
     */
    private final HashSet<String> mBondedSet = new HashSet<>();
    /**
     * Activity receiving results; while it is null or destroyed, discovery results are dropped.
     */
    private AddDevActivity mAddDevActivity;

    public static ThirdDevUtils getIns() {
        if (thirdDevUtils == null) {
            thirdDevUtils = new ThirdDevUtils();
        }
        return thirdDevUtils;
    }

    /**
     * Starts a discovery session: binds the activity and forgets earlier found serials and device
     * infos, so the same devices can be reported again; mBondedSet is left as it is.
     */
    public void initFind(AddDevActivity addDevActivity) {
        mAddDevActivity = addDevActivity;
        mAllFoundSnMap.clear();
        mThirdDevMap.clear();
    }

    /**
     * Holds the instance lock for the whole loop, so the serials of one call are handled without
     * another call interleaving.
     */
    public synchronized void getAllDevConfig(HashSet<String> macList) {
        for (String sn : macList) {
            findDevGetConfig(sn);
        }
    }

    public synchronized void findDevGetConfig(String sn) {
        if (mAddDevActivity == null || mAddDevActivity.isDestroyed()) {
            return;
        }
        // Skips serials already requested this session and blacklisted ones; the blacklist check
        // reads and parses the stored JSON on every call.
        if (mAllFoundSnMap.get(sn) != null || getIns().isOnBlacklist(sn)) {
            return;
        }
        // Recorded before the lookup, so a second sighting while the server query is still pending
        // does not start another query.
        mAllFoundSnMap.put(sn, sn);
        // ZigBee serials (prefix zigbee_) and TV addresses are built from data already held
        // locally; any other serial goes to an asynchronous server lookup.
        if (ZigBeeUtil.getIns().isZigBeeDev(sn)) {
            devListChanged(ZigBeeUtil.getIns().getZbDevInfo(sn));
        } else if (Kits.isTvMacAddress(sn)) {
            devListChanged(TvCommUtil.getInstance().getTvDevInfo(sn));
        } else {
            DeviceTypeUtil.getInstance().autoFindQueryDevInfo(sn, new DeviceTypeUtil.QueryListener() {
                @Override
                public void onResponse(DeviceInfo deviceInfo) {
                    devListChanged(deviceInfo);
                }

                @Override
                public void onErrorResponse(String code) {
                    // Only error code "-1" frees the serial for a retry on its next sighting; any
                    // other error keeps it marked, so that device is not queried again this
                    // session.
                    if ("-1".equals(code)) {
                        mAllFoundSnMap.remove(sn);
                    }
                }
            });
        }
    }

    /**
     * Only the first info for a serial is stored and forwarded; later ones for the same serial are
     * ignored. A null deviceInfo would throw on getSn.
     */
    private void devListChanged(DeviceInfo deviceInfo) {
        if (mAddDevActivity == null || mAddDevActivity.isDestroyed()) {
            return;
        }
        if (mThirdDevMap.get(deviceInfo.getSn()) == null) {
            mThirdDevMap.put(deviceInfo.getSn(), deviceInfo);
            mAddDevActivity.findBluetoothDeviceFragment.deviceListChanged(deviceInfo);
        }
    }

    /**
     * 延迟再扫描
     *
     * @param type     "ble"表示蓝牙，否则表示wifi
     * @param delayNum 延迟时间，例如10000，表示10秒钟以后再扫描
     */
    public void delayStartScan(String type, int delayNum) {
        // After delayNum milliseconds the result is observed on the main thread, so startScan runs
        // there.
        Observable.timer(delayNum, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(aLong -> {
                    // Any type other than exactly "ble", including null, starts a Wi-Fi scan.
                    if ("ble".equals(type)) {
                        BleManagerUtils.getInstance().startScan();

                    } else {
                        WifiGlobalManager.getInstance().startScan();
                    }
                });

    }

    /**
     * True only when Wi-Fi is enabled and the phone's GPS switch is on; both must hold.
     */
    public boolean wifiGpsIsOpen() {
        return WifiGlobalManager.getInstance().isEnable() && PhoneDeviceUtil.isGpsSwitchOpen(SuperApplictacion.getApplication());
    }

    public boolean bleGpsIsOpen() {
        return BleManager.getInstance().isBlueEnable() && PhoneDeviceUtil.isGpsSwitchOpen(SuperApplictacion.getApplication());
    }

    /**
     * 获取黑名单。
     * 1.key 是sn
     * 2.内容 是 devSn、devPic、devDmName、devDmCode
     */
    public JSONObject getBlacklistJson() {
        // The freshly created object is returned when the stored string is empty or missing.
        JSONObject blackListJsonObj = JsonUtil.getJsonObject();
        String blackListString = SharedPref.getInstance().getString(Constant.DEV_BLACKLIST_JSON);
        if (!TextUtils.isEmpty(blackListString)) {
            blackListJsonObj = JsonUtil.getJsonObject(blackListString);
        }
        return blackListJsonObj;
    }

    /**
     * 加入黑名单。
     */
    public void addBlacklist(DeviceInfo deviceInfo) {
        // Announces the serial through the common event channel before storing the entry.
        Kits.postCommonEvent("addBlacklist", null, deviceInfo.getSn());
        JSONObject blacklistJsonObj = getBlacklistJson();
        JSONObject devJsonObject = JsonUtil.getJsonObject();
        JsonUtil.put(devJsonObject, "devSn", deviceInfo.getSn());
        JsonUtil.put(devJsonObject, "devPic", deviceInfo.getDevPic());
        JsonUtil.put(devJsonObject, "devDmName", deviceInfo.getDm_name());
        JsonUtil.put(devJsonObject, "devDmCode", deviceInfo.getDm_code());
        // Entries are keyed by serial, so blacklisting serial A1 a second time replaces its
        // earlier entry instead of adding another.
        JsonUtil.put(blacklistJsonObj, deviceInfo.getSn(), devJsonObject);
        // The whole object is written back to preferences each time; there is no partial update.
        SharedPref.getInstance().putString(Constant.DEV_BLACKLIST_JSON, blacklistJsonObj.toString());
        HmLogUtil.d(TAG, "addBlacklist: " + blacklistJsonObj);
    }

    public void removeBlacklist(String sn) {
        JSONObject blacklistJsonObj = getBlacklistJson();
        // Removing a key that is not present changes nothing, but the object is still written
        // back.
        if (blacklistJsonObj.has(sn)) {
            blacklistJsonObj.remove(sn);
        }
        SharedPref.getInstance().putString(Constant.DEV_BLACKLIST_JSON, blacklistJsonObj.toString());
    }

    /**
     * Reads storage on every call, so changes made by addBlacklist or removeBlacklist are seen at
     * once.
     */
    public boolean isOnBlacklist(String sn) {
        JSONObject blacklistJsonObj = getBlacklistJson();
        boolean onBlacklist = blacklistJsonObj.has(sn);
        if (onBlacklist) {
            HmLogUtil.d(TAG, "isOnBlacklist sn:" + sn, "在黑名单中");
        }
        return onBlacklist;
    }

    /**
     * Drops the serial from this session's found maps and from the Wi-Fi and BLE managers, then
     * posts an AutoFondEvent for it; a later sighting goes through findDevGetConfig again.
     */
    public void removeBleWifiList(String sn) {
        mAllFoundSnMap.remove(sn);
        mThirdDevMap.remove(sn);
        WifiGlobalManager.getInstance().removeDev(sn);
        BleManagerUtils.getInstance().removeDev(sn);
        BusProvider.getBus().post(new AutoFondEvent(sn));
    }

    /**
     * 从本地存储加载绑定过的设备。
     */
    public void initBondedList() {
        // Adds the stored keys without clearing the set first, so earlier entries stay; the keys
        // are the cid-sn strings written by addBondedList.
        JSONObject bondedListJsonObj = getBondedListJson();
        Iterator<String> keys = bondedListJsonObj.keys();
        while (keys.hasNext()) {
            mBondedSet.add(keys.next());
        }
        HmLogUtil.d(TAG, "initBondedList: " + mBondedSet);
    }

    public JSONObject getBondedListJson() {
        JSONObject bondedListJsonObj = JsonUtil.getJsonObject();
        String bondedListString = SharedPref.getInstance().getString(Constant.DEV_BONDEDLIST_JSON);
        if (!TextUtils.isEmpty(bondedListString)) {
            bondedListJsonObj = JsonUtil.getJsonObject(bondedListString);
        }
        return bondedListJsonObj;
    }

    /**
     * 添加绑定过的设备，key 为 cid-sn
     */
    public void addBondedList(String sn) {
        // Prefixes the current user's cid, so cid 42 and sn AB12 give "42-AB12" and bonded marks
        // are kept per account.
        String snPlus = UserCenter.getInstance().getUserInfo().getCid() + "-" + sn;
        mBondedSet.add(snPlus);
        JSONObject bondedListJsonObj = getBondedListJson();
        // Only the key matters; the value is an empty string.
        JsonUtil.put(bondedListJsonObj, snPlus, "");
        SharedPref.getInstance().putString(Constant.DEV_BONDEDLIST_JSON, bondedListJsonObj.toString());
        HmLogUtil.d(TAG, "addBondedList: " + bondedListJsonObj);
    }

    public boolean isOnBondedList(String sn) {
        // Builds the same cid-sn key as addBondedList and checks only the in-memory set.
        String snPlus = UserCenter.getInstance().getUserInfo().getCid() + "-" + sn;
        return mBondedSet.contains(snPlus);
    }

    public void toAddDev(DeviceInfo deviceInfo, int arg) {
        // Only posts an addDevEvent with arg and the serial; the add itself is done by whoever
        // handles that event.
        Kits.postCommonEvent("addDevEvent", arg, deviceInfo.getSn());
    }

    /**
     * Description: 给TextView设置文字和文字后面的图片，并设置图片的点击事件
     */

    public void setTextViewWithIcon(TextView textView, String text, int drawableRes, int gap, View.OnClickListener listener) {
        Context context = textView.getContext();
        // Two spaces are appended; the icon span covers the second one (index text.length()+1),
        // leaving the first as a plain space between text and icon.
        SpannableStringBuilder builder = new SpannableStringBuilder(text + "  ");

        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable != null) {
            // Bounds use the drawable's own intrinsic size, so the icon is not scaled to the text
            // size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Density turns gap from dp into pixels, so gap 4 at density 3 moves the icon 12px
            // right.
            float density = context.getResources().getDisplayMetrics().density;
            // ALIGN_BASELINE is passed, but draw is overridden, so the vertical position comes
            // from the centring below.
            ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                    Drawable b = getDrawable();
                    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                    // Centre of the font relative to the baseline: ascent is negative, so ascent
                    // -28 and descent 8 give -10, and a 24px icon gives transY -10-12 = -22, which
                    // puts its top 22px above the baseline and its centre on the text's centre.
                    int fontCenterY = ((fm.descent + fm.ascent) / 2);
                    int transY = fontCenterY - b.getBounds().height() / 2;

                    // save and restore keep the translation from affecting later drawing on the
                    // same canvas.
                    canvas.save();
                    canvas.translate(x + gap * density, y + transY);  /* 这里gap，控制图标与文字的间距，就是设置x间距 */
                    b.draw(canvas);
                    canvas.restore();
                }
            };
            // The span covers exactly the second appended space; with no drawable the text just
            // keeps two plain trailing spaces.
            builder.setSpan(imageSpan, text.length() + 1, text.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);

        // The touch handler is only installed when both a listener and a drawable exist.
        if (null != listener && null != drawable) {
            textView.setOnTouchListener((v, event) -> {
                // Only the finger-up event is checked; returning false for other events lets the
                // TextView keep its normal touch handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float x = event.getX();
                    float y = event.getY();
                    Layout layout = textView.getLayout();
                    if (layout == null) return false;
                    int line = layout.getLineForVertical((int) y);
                    int offset = layout.getOffsetForHorizontal(line, x);
                    // Rejects touches whose nearest character offset is not at the icon, that is
                    // text.length()+1, or text.length()+2 when the touch is past the icon's
                    // middle.
                    if (offset < text.length() + 1 || offset > text.length() + 2)
                        return false;
                    Rect bounds = drawable.getBounds();
                    float density = context.getResources().getDisplayMetrics().density;
                    // Recomputes the icon's left edge the same way draw does: the span start's
                    // horizontal position plus gap in pixels; width then holds the right edge.
                    float left = layout.getPrimaryHorizontal(text.length() + 1) + gap * density;
                    float width = left + bounds.width();
                    float top = layout.getLineTop(line);
                    float bottom = layout.getLineBottom(line);
                    // The hit area is the icon's horizontal extent across the full height of the
                    // touched line.
                    if (x >= left && x <= width && y >= top && y <= bottom) {
                        listener.onClick(v);
                        return true;
                    }
                }
                return false;
            });
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // With a transparent highlight colour, any highlight drawn by the movement method is
            // not visible.
            textView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        }
    }


}
