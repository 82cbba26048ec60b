/* Stand-in: part of the Java face of the maker's SRT library (com.syvovio.mmp.srtdroid), see Srt.kt. */
package com.syvovio.mmp.srtdroid.models

import java.nio.ByteBuffer

/**
 * Control message sent beside the stream. type: 1 volume, 4 playback state, 8 TV interaction
 * events, 16 screen orientation, 128 frame rate.
 * On the stand-in's wire, big-endian: [type:int] then [left:float][right:float] (1),
 * [state:int] (4), the event bytes (8), [orientation:int] (16) or [fps:float] (128).
 */
class UserData {
    var type = 0
    var playbackState = 0
    var interactionEventsBytes: ByteArray? = null
    var framerate = 0f
    private var volumeLeft = 0f
    private var volumeRight = 0f
    private var orientation = 0

    fun putVolume(type: Int, left: Float, right: Float) {
        this.type = type
        volumeLeft = left
        volumeRight = right
    }

    fun putPlaybackState(type: Int, state: Int) {
        this.type = type
        playbackState = state
    }

    fun putScreenOrientation(type: Int, orientation: Int) {
        this.type = type
        this.orientation = orientation
    }

    internal fun toBytes(): ByteArray {
        val events = interactionEventsBytes ?: ByteArray(0)
        val buffer = ByteBuffer.allocate(12 + events.size).putInt(type)
        when (type) {
            VOLUME -> buffer.putFloat(volumeLeft).putFloat(volumeRight)
            PLAYBACK_STATE -> buffer.putInt(playbackState)
            INTERACTION -> buffer.put(events)
            ORIENTATION -> buffer.putInt(orientation)
            FRAME_RATE -> buffer.putFloat(framerate)
        }
        return buffer.array().copyOf(buffer.position())
    }

    companion object {
        private const val VOLUME = 1
        private const val PLAYBACK_STATE = 4
        private const val INTERACTION = 8
        private const val ORIENTATION = 16
        private const val FRAME_RATE = 128

        internal fun fromBytes(data: ByteArray, offset: Int, length: Int): UserData {
            val buffer = ByteBuffer.wrap(data, offset, length)
            val userData = UserData()
            userData.type = buffer.int
            when (userData.type) {
                VOLUME -> {
                    userData.volumeLeft = buffer.float
                    userData.volumeRight = buffer.float
                }
                PLAYBACK_STATE -> userData.playbackState = buffer.int
                INTERACTION -> userData.interactionEventsBytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
                ORIENTATION -> userData.orientation = buffer.int
                FRAME_RATE -> userData.framerate = buffer.float
            }
            return userData
        }
    }
}
