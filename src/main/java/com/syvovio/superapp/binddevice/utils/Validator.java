package com.syvovio.superapp.binddevice.utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class Validator {

    // 只允许中英文及数字
    private static final String REGEX_LEGAL_CHARACTER = "^[a-zA-Z0-9\\u4e00-\\u9fa5]+$";

    public static boolean isLegalCharacter(String str) {
        return Pattern.matches(REGEX_LEGAL_CHARACTER, str);
    }
}
