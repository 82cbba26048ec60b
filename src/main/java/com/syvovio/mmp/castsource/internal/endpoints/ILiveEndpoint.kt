/*
 * Contract for an output of muxed Packets. It is configured with a bandwidth, connects to a URL in
 * a suspending call, starts, writes and stops the stream, then disconnects and releases. It
 * reports through onConnectionListener.
 */
package com.syvovio.mmp.castsource.internal.endpoints

import com.syvovio.mmp.castsource.internal.data.Packet
import com.syvovio.mmp.castsource.listeners.OnConnectionListener

/**
 * Where the muxed stream goes live: the TV's SRT listener or the USB accessory.
 */
interface ILiveEndpoint {
    var onConnectionListener: OnConnectionListener?

    fun isConnected(): Boolean

    /**
     * @param config stream bandwidth in bytes per second
     */
    fun configure(config: Int)

    suspend fun connect(url: String)

    fun disconnect()

    fun write(packet: Packet)

    fun startStream()

    fun stopStream()

    fun release()
}
