/*
 * Receives each NetworkStatus change that NetworkStatusManager posts, once per real change.
 */
package com.syvovio.base.networkstatus;

/**
 * 网络状态变化回调，在主线程回调
 */
public interface OnNetworkStatusListener {

    void onNetworkStatusChange(NetworkStatus status);
}
