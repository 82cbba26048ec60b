package com.syvovio.mmp.castsource.internal.utils

/**
 * Int <-> 4 bytes at an offset, in either byte order.
 */
object ByteUtil {
    fun int2ByteArray(bytes: ByteArray, offset: Int, value: Int, littleEndian: Boolean) {
        for (i in 0 until 4) {
            val shift = if (littleEndian) i * 8 else (3 - i) * 8
            bytes[offset + i] = (value shr shift).toByte()
        }
    }

    fun byte2Int(bytes: ByteArray, offset: Int, littleEndian: Boolean): Int {
        var value = 0
        for (i in 0 until 4) {
            val shift = if (littleEndian) i * 8 else (3 - i) * 8
            value = value or ((bytes[offset + i].toInt() and 0xFF) shl shift)
        }
        return value
    }
}
