package com.syvovio.base.util;

/**
 * 页面跳转的请求码、返回码
 */
public class Cst {
    //扫码添加
    public static final int ADD_SCAN = 20001;
    //手动添加
    public static final int ADD_MANUAL = 20002;
    //关闭页面
    public static final int FINISH_ACTIVITY = 20003;
}
