package com.syvovio.mmp.castsource.streamers.services

import android.accessibilityservice.AccessibilityService
import android.util.Log
import android.view.accessibility.AccessibilityEvent

import com.syvovio.mmp.castsource.streamers.helpers.AccessibilityGestureHelper
import com.syvovio.mmp.castsource.utils.TAG

class BaseAccessibilityService : AccessibilityService() {
    companion object {
        var isServiceConnected = false
        var lastService: AccessibilityService? = null
    }

    /**
     * The helper gets a back-reference to this service at construction.
     */
    var gesture = AccessibilityGestureHelper().also { it.service = this }

    override fun onServiceConnected() {
        super.onServiceConnected()
        Log.i(TAG, "onServiceConnected.")
        isServiceConnected = true
        // Publishes this instance through the companion object so other code can reach the live
        // service; onDestroy clears it to null, so readers must handle null.
        lastService = this@BaseAccessibilityService
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        // Refreshed on every event, so lastService points at whichever instance most recently
        // received one.
        lastService = this@BaseAccessibilityService
    }

    override fun onInterrupt() {
        Log.d(TAG, "onInterrupt")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        isServiceConnected = false
        lastService = null
    }
}
