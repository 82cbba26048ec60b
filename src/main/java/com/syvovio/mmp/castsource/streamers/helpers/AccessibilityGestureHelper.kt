package com.syvovio.mmp.castsource.streamers.helpers

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.GestureDescription
import android.graphics.Path
import android.os.Build
import android.view.MotionEvent

/**
 * Injects the TV's touch events on the phone through the accessibility service: a down, its moves
 * and the up are dispatched as one continued stroke.
 */
class AccessibilityGestureHelper {
    var service: AccessibilityService? = null
    private var stroke: GestureDescription.StrokeDescription? = null
    private var lastX = 0f
    private var lastY = 0f

    /**
     * @return false when nothing could be injected (no service, Android below 8.0, or a move/up
     * without its down)
     */
    fun touch(action: Int, x: Float, y: Float): Boolean {
        val service = service ?: return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false
        }
        val path = Path()
        val next = when (action) {
            MotionEvent.ACTION_DOWN -> {
                path.moveTo(x, y)
                GestureDescription.StrokeDescription(path, 0, STROKE_DURATION, true)
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val current = stroke ?: return false
                path.moveTo(lastX, lastY)
                path.lineTo(x, y)
                current.continueStroke(path, 0, STROKE_DURATION, action == MotionEvent.ACTION_MOVE)
            }
            else -> return false
        }
        // 抬起后这一笔结束
        stroke = if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) next else null
        lastX = x
        lastY = y
        return service.dispatchGesture(GestureDescription.Builder().addStroke(next).build(), null, null)
    }

    companion object {
        private const val STROKE_DURATION = 16L
    }
}
