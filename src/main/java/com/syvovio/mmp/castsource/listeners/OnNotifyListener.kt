package com.syvovio.mmp.castsource.listeners

import com.syvovio.mmp.castsource.data.NotifyType

/**
 * Notifications from the streamer and its endpoint; data depends on the type.
 */
interface OnNotifyListener {
    fun onNotify(type: NotifyType, data: Any?)
}
