/*
 * Holds bytes, a timestamp and a PacketType; isVideo and isAudio are fixed at construction, so
 * reassigning type later leaves both flags unchanged.
 */
package com.syvovio.mmp.castsource.internal.data

import java.nio.ByteBuffer

open class Packet(var buffer: ByteBuffer, var ts: Long, var type: PacketType = PacketType.UNKNOWN)
{
	val isVideo: Boolean = type == PacketType.VIDEO
	val isAudio: Boolean = type == PacketType.AUDIO
}
