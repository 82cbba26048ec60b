package com.syvovio.mmp.castsource.internal.utils

import android.content.res.Configuration

import com.syvovio.mmp.castsource.streamers.bases.BaseStreamer
import com.syvovio.mmp.castsource.streamers.services.BaseAccessibilityService

import java.nio.ByteBuffer

import kotlin.math.max
import kotlin.math.min

/**
 * Handles the TV's reverse-control (interaction) events: maps them from the TV picture onto the
 * phone screen and injects them through the accessibility service.
 */
object EventDataHandler {
    /**
     * One event, big-endian: action(1) buttons(4) x(4) y(4) width(2) height(2) pressure(2)
     * timestamp(4); x/y are on the TV's picture of width x height.
     */
    private const val EVENT_SIZE = 23

    // 最近一次告知电视端的屏幕方向（Configuration.ORIENTATION_*），坐标按它换算
    @JvmField
    var mOrientation = Configuration.ORIENTATION_PORTRAIT

    fun setMOrientation(orientation: Int) {
        mOrientation = orientation
    }

    /**
     * @return 1 when injected, 0 when not handled here (no accessibility service) so the caller
     * passes it on, -1 for bad data
     */
    fun handleTVCmd(data: ByteArray?, length: Int): Int {
        if (data == null || length < EVENT_SIZE || length > data.size) {
            return -1
        }
        val gesture = (BaseAccessibilityService.lastService as? BaseAccessibilityService)?.gesture ?: return 0
        val screen = BaseStreamer.realSize
        val landscape = mOrientation == Configuration.ORIENTATION_LANDSCAPE
        val screenWidth = if (landscape) max(screen.x, screen.y) else min(screen.x, screen.y)
        val screenHeight = if (landscape) min(screen.x, screen.y) else max(screen.x, screen.y)
        val buffer = ByteBuffer.wrap(data, 0, length)
        while (buffer.remaining() >= EVENT_SIZE) {
            val action = buffer.get().toInt()
            buffer.int // buttons
            val x = buffer.int
            val y = buffer.int
            val width = buffer.short.toInt() and 0xFFFF
            val height = buffer.short.toInt() and 0xFFFF
            buffer.short // pressure
            buffer.int // timestamp
            if (width == 0 || height == 0) {
                return -1
            }
            if (!gesture.touch(action, x * screenWidth.toFloat() / width, y * screenHeight.toFloat() / height)) {
                return 0
            }
        }
        return 1
    }
}
