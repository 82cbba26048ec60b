package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import org.json.JSONObject;

/**
 * Receives connection state changes and parsed TV replies.
 */
public interface TvCallBack {
    /**
     * 连接状态
     *
     * @param isConnected 是否连接成功
     * @param result      连接结果数据
     */
    void onConnStateChange(boolean isConnected, JSONObject result);

    /**
     * 结果回调
     *
     * @param type      消息类型
     * @param subType   消息子类型
     * @param msgStr    根据消息发回详细数据
     */
    void setSucceed(int type, int subType, String msgStr);
}
