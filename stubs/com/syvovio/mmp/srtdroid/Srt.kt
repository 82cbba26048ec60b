/* Stand-in for the Java face of the maker's SRT library (com.syvovio.mmp.srtdroid, a renamed srtdroid over
   the native libsrt): the library is not in the first commit, only SrtProducer and the reject-reason models
   that use it. With Socket it carries the stream over plain UDP on loopback to the TV stand-in
   (standin.tv.TvSrtReceiver); see Socket for the datagrams. */
package com.syvovio.mmp.srtdroid

/**
 * Library start-up and clean-up, counted like srt_startup / srt_cleanup.
 */
object Srt {
    private var users = 0

    @Synchronized
    fun startUp(): Int {
        users++
        return if (users == 1) 0 else 1
    }

    @Synchronized
    fun cleanUp(): Int {
        if (users > 0) {
            users--
        }
        return 0
    }

    fun getVersion(): String = "1.5.3"
}
