/* Stand-in: part of the Java face of the maker's SRT library (com.syvovio.mmp.srtdroid), see Srt.kt. */
package com.syvovio.mmp.srtdroid.enums

/**
 * SRT's built-in reject reasons, in SRT_REJ_* order (the ordinal is the code).
 */
enum class RejectReasonCode {
    UNKNOWN,
    SYSTEM,
    PEER,
    RESOURCE,
    ROGUE,
    BACKLOG,
    IPE,
    CLOSE,
    VERSION,
    RDVCOOKIE,
    BADSECRET,
    UNSECURE,
    MESSAGEAPI,
    CONGESTION,
    FILTER,
    GROUP,
    TIMEOUT
}
