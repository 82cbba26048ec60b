package com.syvovio.superapp.utility;

import android.text.TextUtils;

/**
 * Input checks for the login and password screens.
 */
public class VerifyUtil {

    // 大陆手机号：1开头，第二位3-9，共11位
    private static final String PHONE_REGEX = "^1[3-9]\\d{9}$";

    public static boolean verifyPhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches(PHONE_REGEX);
    }

    /**
     * 校验设置的密码(6-16位)
     *
     * @return 不通过时返回提示语，通过返回null
     */
    public static String verifyPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return "请输入密码";
        } else if (password.length() < 6) {
            return "密码至少6个字符";
        } else if (password.length() > 16) {
            return "密码至多16个字符";
        }
        return null;
    }

    /**
     * An empty string passes, so deleting text never counts as invalid input.
     */
    public static boolean isLettersAndNumbers(String str) {
        return str != null && str.matches("[a-zA-Z0-9]*");
    }
}
