/*
 * Persists login state in the "login_info" SharedPreferences file: the login type, phone number
 * and password as separate keys, and the last login response as one json string. getFromSp reads
 * all of them back into an instance, taking cid, secrt and periodToken from the json's data
 * object. save writes only the three separate keys, while saveLoginJson and updateLoginInfo
 * rewrite the json. UserCenter writes the json first and then saves the rest, so a fresh getFromSp
 * sees both.
 */
package com.syvovio.superapp.usercenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvovio.base.util.JsonUtil;

import org.json.JSONObject;

/**
 * 保存的登录信息：登录方式、手机号、密码，以及上次登录返回的json（cid、secrt、periodToken等在其data中）
 */
public class LoginInfo {
    private static final String SP_NAME = "login_info";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LOGIN_JSON = "login_json";

    /**
     * -1 没有登录过，1 短信登录，2 密码登录，3 一键登录，4 微信登录
     */
    private int loginType = -1;
    private String phoneNumber;
    private String password;
    private String cid;
    private String secrt;
    private String periodToken;

    private static SharedPreferences getSp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 不会返回null，没有登录过时loginType为-1
     */
    public static LoginInfo getFromSp(Context context) {
        SharedPreferences sp = getSp(context);
        LoginInfo info = new LoginInfo();
        info.loginType = sp.getInt(KEY_LOGIN_TYPE, -1);
        info.phoneNumber = sp.getString(KEY_PHONE_NUMBER, null);
        info.password = sp.getString(KEY_PASSWORD, null);
        // getLoginJson always supplies a data object, so these three reads work on a present
        // object even when nobody has logged in.
        JSONObject data = getLoginJson(context).optJSONObject("data");
        info.cid = JsonUtil.getString(data, "cid");
        info.secrt = JsonUtil.getString(data, "secrt");
        info.periodToken = JsonUtil.getString(data, "periodToken");
        return info;
    }

    /**
     * 上次登录返回的json，没有登录信息时data为空对象
     */
    public static JSONObject getLoginJson(Context context) {
        JSONObject json = JsonUtil.getJsonObject(getSp(context).getString(KEY_LOGIN_JSON, null));
        // Lets getFromSp, updateLoginInfo and UserCenter.getCacheUserInfo read data without
        // checking it for null.
        if (json.optJSONObject("data") == null) {
            JsonUtil.put(json, "data", JsonUtil.getJsonObject());
        }
        return json;
    }

    /**
     * Package-private, so only code in this package, such as UserCenter after a successful login,
     * replaces the whole stored response.
     */
    static void saveLoginJson(Context context, JSONObject json) {
        getSp(context).edit().putString(KEY_LOGIN_JSON, json.toString()).apply();
    }

    /**
     * 修改保存的登录信息中的一项，如头像、昵称
     */
    public static void updateLoginInfo(Context context, String key, String value) {
        // A read-modify-write of the whole json: the value goes inside data (for example, key
        // "nickName" changes data.nickName) and the full json is saved back.
        JSONObject json = getLoginJson(context);
        JsonUtil.put(json.optJSONObject("data"), key, value);
        saveLoginJson(context, json);
    }

    /**
     * 退出登录，手机号保留用于下次登录
     */
    public static void logout(Context context) {
        // KEY_PHONE_NUMBER stays in place, so the next getFromSp returns loginType -1 but still
        // the last phone number.
        getSp(context).edit()
                .remove(KEY_LOGIN_TYPE)
                .remove(KEY_PASSWORD)
                .remove(KEY_LOGIN_JSON)
                .apply();
    }

    /**
     * 只保存登录方式、手机号和密码，登录返回的json不变
     */
    public void save(Context context) {
        // In SharedPreferences, putString with a null value removes the key, so saving with a null
        // password clears the stored one.
        getSp(context).edit()
                .putInt(KEY_LOGIN_TYPE, loginType)
                .putString(KEY_PHONE_NUMBER, phoneNumber)
                .putString(KEY_PASSWORD, password)
                .apply();
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCid() {
        return cid;
    }

    public String getSecrt() {
        return secrt;
    }

    public String getPeriodToken() {
        return periodToken;
    }

    @Override
    public String toString() {
        // The password, secrt and periodToken are left out of this text.
        return "LoginInfo{" +
                "loginType=" + loginType +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", cid='" + cid + '\'' +
                '}';
    }
}
