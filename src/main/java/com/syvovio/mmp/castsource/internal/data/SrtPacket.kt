/*
 * A Packet marked as first and/or last piece of a frame; its type stays UNKNOWN.
 */
package com.syvovio.mmp.castsource.internal.data

import java.nio.ByteBuffer

class SrtPacket(buffer: ByteBuffer, var isFirstPacketFrame: Boolean,
                var isLastPacketFrame: Boolean, ts: Long)	: Packet(buffer, ts)
