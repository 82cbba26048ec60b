/*
 * The three states that NetworkStatusManager.toStatus produces and passes to listeners.
 */
package com.syvovio.base.networkstatus;

/**
 * 网络状态：无网络、移动网络、WiFi（以太网等非移动网络也算WiFi）
 */
public enum NetworkStatus {
    OFF,
    MOBILE,
    WIFI
}
