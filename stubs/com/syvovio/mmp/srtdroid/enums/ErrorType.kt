/* Stand-in: part of the Java face of the maker's SRT library (com.syvovio.mmp.srtdroid), see Srt.kt. */
package com.syvovio.mmp.srtdroid.enums

/**
 * SRT errors the stand-in socket reports.
 */
enum class ErrorType {
    ECONNSETUP,
    ECONNREJ,
    ECONNLOST,
    ENOCONN
}
