package com.syvovio.superapp.utility.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.xdlbind.bean.XdlCatInfo;
import com.syvovio.superapp.utility.Constant;
import com.pelmevia.device.DeviceInfo;

/**
 * ICache backed by the app's "config" SharedPreferences (Constant.CACHE_SP_NAME), plus typed
 * helpers for the beans saved during pairing.
 */
public class SharedPref implements ICache {

    private static volatile SharedPref instance;

    private final SharedPreferences sharedPreferences;

    private SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences(Constant.CACHE_SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Uses the application instance, which SuperApplictacion sets first thing in onCreate.
     */
    public static SharedPref getInstance() {
        if (instance == null) {
            synchronized (SharedPref.class) {
                if (instance == null) {
                    instance = new SharedPref(SuperApplictacion.getApplication());
                }
            }
        }
        return instance;
    }

    @Override
    public void put(String key, Object value) {
        if (value == null) {
            remove(key);
        } else if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            sharedPreferences.edit().putLong(key, (Long) value).apply();
        } else {
            putString(key, value.toString());
        }
    }

    @Override
    public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    @Override
    public Object get(String key) {
        return sharedPreferences.getAll().get(key);
    }

    @Override
    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    @Override
    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * 未保存时返回""
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    /**
     * 保存当前配网的设备信息，并打上标记，配网结束时由InNetStatUtil.clearDevInfoTag清除
     */
    public void putDeviceInfo(DeviceInfo deviceInfo) {
        sharedPreferences.edit()
                .putString(Constant.DEVICE_INFO, JSON.toJSONString(deviceInfo))
                .putBoolean(Constant.IS_SAVE_DEVICE_INFO, true)
                .apply();
    }

    /**
     * Never null: an empty DeviceInfo when nothing has been saved.
     */
    public DeviceInfo getDeviceInfo() {
        String json = getString(Constant.DEVICE_INFO);
        DeviceInfo deviceInfo = null;
        if (!TextUtils.isEmpty(json)) {
            deviceInfo = JSON.parseObject(json, DeviceInfo.class);
        }
        return deviceInfo == null ? new DeviceInfo() : deviceInfo;
    }

    /**
     * 中空小多联的内外机信息，来自getZkxdl接口的result
     */
    public XdlCatInfo getXdlCatInfo() {
        return JSON.parseObject(getString(Constant.XDL_CAT1_INFO), XdlCatInfo.class);
    }
}
