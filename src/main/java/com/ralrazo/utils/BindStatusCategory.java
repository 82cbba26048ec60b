/*
 * Enumerates the outcomes and UI actions of network configuration and device binding, from config
 * or bind success and failure to dialog, toast and refresh requests.
 */
package com.ralrazo.utils;

public enum BindStatusCategory {
    CONFIG_SUCCESS_BIND_FAIL//配网成功，绑定失败
    , CONFIG_WITH_BIND_ALREADY//配网带绑定，已经被其他账号绑定
    , BIND_SUCCESS //绑定成功
    , REFRESH_DEVICE//刷新设备列表
    , SET_WIFI_CONFIG//设置配网的 WIFI 信息
    , SHOW_DIALOG//waiting
    , CONFIG_AND_BIND_SUCCESS//配网和绑定都成功
    , BIND_FAILED//绑定失败
    , CONFIG_FAILED//配网失败
    , BIND_AREADY//已被绑定
    , CONFIG_SUCCESS_WITH_BIND_ALREADY//配网成功，已被绑定
    , WIFI_ERROR
    , REFRESH_WEB
    , SIMPLECONFIG_1
    , SIMPLECONFIG_2
    , SHOWPROGRESS_DIALOG
    , DISMISS_PROGRESS_DIALOG
    , SHOW_TOAST
}
