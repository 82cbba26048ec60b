package com.syvovio.mmp.castsource.internal.utils

import android.content.Context
import android.content.res.Configuration
import android.view.Surface
import android.view.WindowManager

/**
 * Rotation of the default display in degrees: 0, 90, 180 or 270.
 */
@Suppress("DEPRECATION")
fun Context.getDeviceOrientation(): Int {
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    return when (windowManager.defaultDisplay.rotation) {
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> 0
    }
}

fun Context.isDevicePortrait(): Boolean =
    resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
