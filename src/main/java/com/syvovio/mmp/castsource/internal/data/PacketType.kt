/*
 * Kinds of packet content; Packet uses UNKNOWN when no type is given.
 */
package com.syvovio.mmp.castsource.internal.data

enum class PacketType
{
	VIDEO, AUDIO, UNKNOWN
}
