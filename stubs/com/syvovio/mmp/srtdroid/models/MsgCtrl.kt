/* Stand-in: part of the Java face of the maker's SRT library (com.syvovio.mmp.srtdroid), see Srt.kt. */
package com.syvovio.mmp.srtdroid.models

import com.syvovio.mmp.srtdroid.enums.Boundary

/**
 * Per-message send control: ttl in ms (-1 = forever), boundary of the packet in its message,
 * source time in microseconds (0 = now).
 */
data class MsgCtrl(
    val ttl: Int = -1,
    val boundary: Boundary = Boundary.SOLO,
    val srcTime: Long = 0
)
