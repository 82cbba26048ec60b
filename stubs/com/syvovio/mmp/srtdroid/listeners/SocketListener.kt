/* Stand-in: part of the Java face of the maker's SRT library (com.syvovio.mmp.srtdroid), see Srt.kt. */
package com.syvovio.mmp.srtdroid.listeners

import com.syvovio.mmp.srtdroid.enums.ErrorType
import com.syvovio.mmp.srtdroid.models.Socket
import com.syvovio.mmp.srtdroid.models.UserData

import java.net.InetSocketAddress

interface SocketListener {
    /**
     * A caller connects to a listening socket; a non-zero result rejects it.
     */
    fun onListen(ns: Socket, hsVersion: Int, peerAddress: InetSocketAddress, streamId: String): Int

    fun onConnectionLost(ns: Socket, error: ErrorType, peerAddress: InetSocketAddress, token: Int)

    fun onUserData(ns: Socket, userData: UserData)
}
