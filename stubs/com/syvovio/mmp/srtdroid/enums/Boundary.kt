/* Stand-in: part of the Java face of the maker's SRT library (com.syvovio.mmp.srtdroid), see Srt.kt. */
package com.syvovio.mmp.srtdroid.enums

/**
 * Position of a packet in its message; the ordinal is SRT's PB value (0 subsequent, 1 last,
 * 2 first, 3 solo).
 */
enum class Boundary {
    SUBSEQUENT,
    LAST,
    FIRST,
    SOLO
}
