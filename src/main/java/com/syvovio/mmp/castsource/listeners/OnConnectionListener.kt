package com.syvovio.mmp.castsource.listeners

/**
 * Connection events of an endpoint; they may arrive on any thread.
 */
interface OnConnectionListener {
    fun onSuccess()

    fun onFailed(message: String)

    fun onLost(message: String)
}
