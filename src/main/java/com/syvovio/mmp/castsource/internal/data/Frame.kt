/*
 * Carries one frame's bytes with its mime type, presentation and optional decode timestamps,
 * key-frame flag and optional extra buffers.
 */
package com.syvovio.mmp.castsource.internal.data

import com.syvovio.mmp.castsource.internal.utils.isAudio
import com.syvovio.mmp.castsource.internal.utils.isVideo

import java.nio.ByteBuffer

data class Frame(var buffer: ByteBuffer, val mimeType: String, var pts: Long, var dts: Long? = null, val isKeyFrame: Boolean = false, val extra: List<ByteBuffer>? = null)
{
	/**
	 * Derived once from mimeType at construction; mimeType is a val, so the flags never drift from
	 * it.
	 */
	val isVideo: Boolean = mimeType.isVideo()
	val isAudio: Boolean = mimeType.isAudio()
}
