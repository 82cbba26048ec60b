/*
 * Holds the logged-in user's data as package-private fields, which only code in this package can
 * assign. Getters expose a subset of the fields. The icon URL is the only field that can also be
 * changed through a method.
 */
package com.syvovio.superapp.usercenter;

/**
 * 当前登录用户的信息，登录返回的data解析而来，也原样发给H5
 */
public class UserInfo {
    String cid;
    // 用户中心token
    String token;
    // 设备中心token，mqtt登录用
    String deviceToken;
    String secat;
    String secrt;
    Long seExpireTime;
    // 周期码，短信、一键登录后自动登录用
    String periodToken;
    String phone;
    String userName;
    String nickName;
    String iconURL;
    String syvoVioOpenId;
    String syvoVioUserToken;

    public String getCid() {
        return cid;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserName() {
        return userName;
    }

    public String getIconURL() {
        return iconURL;
    }

    /**
     * The only mutator; every other field is written directly from within this package.
     */
    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getSyvoVioOpenId() {
        return syvoVioOpenId;
    }

    public String getSyvoVioUserToken() {
        return syvoVioUserToken;
    }
}
