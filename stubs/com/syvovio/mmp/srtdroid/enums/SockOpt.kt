/* Stand-in: part of the Java face of the maker's SRT library (com.syvovio.mmp.srtdroid), see Srt.kt. */
package com.syvovio.mmp.srtdroid.enums

/**
 * Socket options SrtProducer sets.
 */
enum class SockOpt {
    STREAMID,
    PASSPHRASE,
    PAYLOADSIZE,
    TRANSTYPE,
    UDP_SNDBUF,
    UDP_RCVBUF,
    MAXBW,
    INPUTBW
}
