/* Stand-in: part of the Java face of the maker's SRT library (com.syvovio.mmp.srtdroid), see Srt.kt. */
package com.syvovio.mmp.srtdroid.models

/**
 * Traffic counters of a socket since the last clearing read.
 */
data class Stats(
    val pktSent: Long,
    val byteSent: Long,
    val pktRecv: Long,
    val byteRecv: Long
)
