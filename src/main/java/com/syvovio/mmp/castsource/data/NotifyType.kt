package com.syvovio.mmp.castsource.data

/**
 * Kinds of events a streamer reports through OnNotifyListener.
 */
enum class NotifyType {
    // 电视端发来的反控事件，data 为事件字节
    INTERACTION_EVENT_NOTIFICATION,
    // 电视端要求的新帧率，data 为 Int
    UPDATE_FRAMERATE_NOTIFICATION,
    // 推流状态，data 为 Int（2 表示结束投屏）
    STREAM_STATE_NOTIFICATION
}
