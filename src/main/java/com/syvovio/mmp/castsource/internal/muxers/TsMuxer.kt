/*
 * Turns encoded H.264 and AAC frames into TS bytes for SRT. writeVideo and writeAudio each build
 * one PES, with PAT/PMT from writeTables in front when needed. packetize cuts the PES into TS
 * packets, and split groups those packets into SrtPackets. Both streams share the per-PID
 * continuity counters, basePtsUs and hasTables. setVideoConfig and setAudioFormat must come before
 * the frames that depend on them.
 */
package com.syvovio.mmp.castsource.internal.muxers

import android.media.MediaFormat

import com.syvovio.mmp.castsource.internal.data.SrtPacket

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * MPEG-TS muxer for one H.264 video and one AAC audio stream. Each frame becomes one message of
 * 188-byte TS packets, cut into SrtPackets of up to 7 TS packets (1316 bytes) with the first and
 * last of the frame marked. PAT/PMT go before every key frame; the PCR rides on the video.
 * Not thread-safe: the caller serializes the writes.
 */
class TsMuxer {
    /**
     * Maps each PID to its next 4-bit continuity counter; PAT, PMT, video and audio each count on
     * their own.
     */
    private val continuity = HashMap<Int, Int>()
    private var videoConfig: ByteArray? = null
    /**
     * Stays -1 until setAudioFormat finds the rate in SAMPLE_RATES. While it is negative, audio
     * frames are dropped and the PMT lists only video.
     */
    private var sampleRateIndex = -1
    private var channelCount = 0
    /**
     * The microsecond PTS of the first frame from either stream; both timelines count from it, and
     * -1 means no frame yet.
     */
    private var basePtsUs = -1L
    private var hasTables = false

    /**
     * SPS/PPS from the encoder's output format, sent again before every key frame.
     */
    fun setVideoConfig(format: MediaFormat) {
        // Without csd-0 the stored config is kept as it was; csd-1 is optional and is appended
        // after csd-0 when present.
        val sps = format.getByteBuffer("csd-0") ?: return
        val pps = format.getByteBuffer("csd-1")
        videoConfig = toArray(sps) + (pps?.let { toArray(it) } ?: ByteArray(0))
    }

    /**
     * SPS/PPS from a BUFFER_FLAG_CODEC_CONFIG output buffer.
     */
    fun setVideoConfig(config: ByteBuffer) {
        videoConfig = toArray(config)
    }

    fun setAudioFormat(sampleRate: Int, channelCount: Int) {
        // The index is the ADTS sampling index: 48000 gives 3, 44100 gives 4, and an unlisted rate
        // gives -1, which turns audio off.
        sampleRateIndex = SAMPLE_RATES.indexOf(sampleRate)
        this.channelCount = channelCount
    }

    fun writeVideo(frame: ByteBuffer, ptsUs: Long, isKeyFrame: Boolean): List<SrtPacket> {
        val out = ByteArrayOutputStream()
        // Tables go before every key frame, so a receiver joining mid-stream can start there, and
        // before the first frame of any kind.
        if (isKeyFrame || !hasTables) {
            writeTables(out)
        }
        val es = ByteArrayOutputStream()
        if (isKeyFrame) {
            videoConfig?.let { es.write(it) }
        }
        es.write(toArray(frame))
        val pts = to90k(ptsUs)
        // The PES carries the PTS plus PTS_DELAY, while the PCR carries the undelayed value; the
        // random access flag follows isKeyFrame.
        writePes(out, VIDEO_PID, VIDEO_STREAM_ID, es.toByteArray(), pts + PTS_DELAY, pts, isKeyFrame)
        return split(out.toByteArray(), ptsUs)
    }

    fun writeAudio(frame: ByteBuffer, ptsUs: Long): List<SrtPacket> {
        if (sampleRateIndex < 0) {
            return emptyList()
        }
        val out = ByteArrayOutputStream()
        // Audio writes tables only when none exist yet, and repeats come from video key frames. A
        // PMT sent before the audio format was set therefore lacks audio until the next key frame.
        if (!hasTables) {
            writeTables(out)
        }
        val aac = toArray(frame)
        // Each AAC frame gets a 7-byte ADTS header, carries no PCR and is marked as a random
        // access point.
        writePes(out, AUDIO_PID, AUDIO_STREAM_ID, adtsHeader(aac.size) + aac, to90k(ptsUs) + PTS_DELAY, null, true)
        return split(out.toByteArray(), ptsUs)
    }

    private fun to90k(ptsUs: Long): Long {
        if (basePtsUs < 0) {
            basePtsUs = ptsUs
        }
        // A base of 1,000,000 µs and a pts of 1,040,000 µs give 40,000 × 90 / 1000 = 3600 ticks; a
        // pts before the base clamps to 0.
        return (ptsUs - basePtsUs).coerceAtLeast(0) * 90 / 1000
    }

    private fun split(ts: ByteArray, ptsUs: Long): List<SrtPacket> {
        val packets = ArrayList<SrtPacket>()
        var offset = 0
        // The input is always a whole number of 188-byte packets, so each chunk holds whole
        // packets. 1880 bytes become 1316 + 564, with the first chunk flagged as start and the
        // last as end.
        while (offset < ts.size) {
            val end = minOf(offset + PAYLOAD_SIZE, ts.size)
            packets.add(SrtPacket(ByteBuffer.wrap(ts.copyOfRange(offset, end)), offset == 0, end == ts.size, ptsUs))
            offset = end
        }
        return packets
    }

    private fun writeTables(out: ByteArrayOutputStream) {
        hasTables = true
        // PAT: program 1 -> PMT
        val pat = byteArrayOf(
            0x00, 0xB0.toByte(), 13, 0x00, 0x01, 0xC1.toByte(), 0x00, 0x00,
            0x00, 0x01, (0xE0 or (PMT_PID shr 8)).toByte(), PMT_PID.toByte()
        )
        writeSection(out, PAT_PID, pat)
        // PMT: video (and audio once its format is known), PCR on the video PID
        val streams = ByteArrayOutputStream()
        streams.write(byteArrayOf(STREAM_TYPE_H264, (0xE0 or (VIDEO_PID shr 8)).toByte(), VIDEO_PID.toByte(), 0xF0.toByte(), 0x00))
        if (sampleRateIndex >= 0) {
            streams.write(byteArrayOf(STREAM_TYPE_AAC, (0xE0 or (AUDIO_PID shr 8)).toByte(), AUDIO_PID.toByte(), 0xF0.toByte(), 0x00))
        }
        // The 9 counts the pmt bytes after its length field and the 4 counts the CRC that
        // writeSection appends. Video alone gives 18; with audio it gives 23.
        val sectionLength = 9 + streams.size() + 4
        val pmt = byteArrayOf(
            0x02, (0xB0 or (sectionLength shr 8)).toByte(), sectionLength.toByte(), 0x00, 0x01, 0xC1.toByte(), 0x00, 0x00,
            (0xE0 or (VIDEO_PID shr 8)).toByte(), VIDEO_PID.toByte(), 0xF0.toByte(), 0x00
        ) + streams.toByteArray()
        writeSection(out, PMT_PID, pmt)
    }

    private fun writeSection(out: ByteArrayOutputStream, pid: Int, section: ByteArray) {
        // The CRC covers only the section, not the pointer field, and follows it big-endian. The
        // rest of the packet stays 0xFF filler.
        val crc = crc32(section)
        val packet = ByteArray(TS_PACKET_SIZE) { 0xFF.toByte() }
        packet[0] = SYNC_BYTE
        packet[1] = (0x40 or (pid shr 8)).toByte()
        packet[2] = pid.toByte()
        packet[3] = (0x10 or nextContinuity(pid)).toByte()
        packet[4] = 0 // pointer_field
        System.arraycopy(section, 0, packet, 5, section.size)
        for (i in 0 until 4) {
            packet[5 + section.size + i] = (crc shr (24 - i * 8)).toByte()
        }
        out.write(packet)
    }

    private fun writePes(out: ByteArrayOutputStream, pid: Int, streamId: Int, es: ByteArray, pts: Long, pcr: Long?, randomAccess: Boolean) {
        val header = ByteArray(14)
        header[2] = 1
        header[3] = streamId.toByte()
        // video PES may be longer than 64 KiB, so its length is left 0 (unbounded)
        val length = if (streamId == VIDEO_STREAM_ID || 8 + es.size > 0xFFFF) 0 else 8 + es.size
        header[4] = (length shr 8).toByte()
        header[5] = length.toByte()
        header[6] = 0x80.toByte()
        header[7] = 0x80.toByte() // PTS only
        header[8] = 5
        // The 33-bit PTS is spread over five bytes, with marker bits set in the bytes at indexes
        // 9, 11 and 13.
        header[9] = (0x21 or ((pts shr 29).toInt() and 0x0E)).toByte()
        header[10] = (pts shr 22).toByte()
        header[11] = (((pts shr 14).toInt() and 0xFE) or 1).toByte()
        header[12] = (pts shr 7).toByte()
        header[13] = (((pts shl 1).toInt() and 0xFE) or 1).toByte()
        packetize(out, pid, header + es, pcr, randomAccess)
    }

    private fun packetize(out: ByteArrayOutputStream, pid: Int, payload: ByteArray, pcr: Long?, randomAccess: Boolean) {
        var offset = 0
        while (offset < payload.size) {
            val first = offset == 0
            var adaptation: ByteArray? = null
            // Only the first packet of a PES carries the PCR and the random access flag.
            if (first && (pcr != null || randomAccess)) {
                val flags = (if (randomAccess) 0x40 else 0) or (if (pcr != null) 0x10 else 0)
                adaptation = if (pcr == null) byteArrayOf(flags.toByte()) else byteArrayOf(
                    flags.toByte(), (pcr shr 25).toByte(), (pcr shr 17).toByte(), (pcr shr 9).toByte(),
                    (pcr shr 1).toByte(), (((pcr.toInt() and 1) shl 7) or 0x7E).toByte(), 0x00
                )
            }
            // After the 4-byte header there are 184 bytes, less the adaptation field and its
            // length byte. With a PCR that leaves 184 - 8 = 176.
            var space = TS_PACKET_SIZE - 4 - (adaptation?.let { it.size + 1 } ?: 0)
            val remaining = payload.size - offset
            if (remaining < space) {
                // 最后一个包用自适应字段填充
                val stuffing = space - remaining
                // With no adaptation field and 170 bytes left, 14 bytes must be filled: a flags
                // byte plus 12 bytes of 0xFF, with the length byte making 14. A single byte to
                // fill is just a zero length byte.
                adaptation = when {
                    adaptation != null -> adaptation + ByteArray(stuffing) { 0xFF.toByte() }
                    stuffing == 1 -> ByteArray(0)
                    else -> byteArrayOf(0x00) + ByteArray(stuffing - 2) { 0xFF.toByte() }
                }
                space = remaining
            }
            val packet = ByteArray(TS_PACKET_SIZE)
            packet[0] = SYNC_BYTE
            packet[1] = ((if (first) 0x40 else 0) or (pid shr 8)).toByte()
            packet[2] = pid.toByte()
            packet[3] = ((if (adaptation != null) 0x30 else 0x10) or nextContinuity(pid)).toByte()
            var position = 4
            if (adaptation != null) {
                // The length byte counts the adaptation bytes after itself, so an empty array
                // writes 0.
                packet[position++] = adaptation.size.toByte()
                System.arraycopy(adaptation, 0, packet, position, adaptation.size)
                position += adaptation.size
            }
            System.arraycopy(payload, offset, packet, position, space)
            offset += space
            out.write(packet)
        }
    }

    private fun adtsHeader(aacLength: Int): ByteArray {
        // The frame length includes the 7-byte header, so 300 bytes of AAC give 307. That length
        // is spread as 13 bits over the bytes at indexes 3 to 5.
        val frameLength = aacLength + 7
        return byteArrayOf(
            0xFF.toByte(), 0xF1.toByte(),
            (0x40 or (sampleRateIndex shl 2) or (channelCount shr 2)).toByte(),
            (((channelCount and 3) shl 6) or (frameLength shr 11)).toByte(),
            (frameLength shr 3).toByte(),
            (((frameLength and 7) shl 5) or 0x1F).toByte(),
            0xFC.toByte()
        )
    }

    private fun nextContinuity(pid: Int): Int {
        val counter = continuity[pid] ?: 0
        // Returns the current value and stores the next one mod 16, so 15 is returned and 0 is
        // stored.
        continuity[pid] = (counter + 1) and 0x0F
        return counter
    }

    private fun toArray(buffer: ByteBuffer): ByteArray {
        val bytes = ByteArray(buffer.remaining())
        // Copies from a duplicate, so the caller's buffer position stays where it was.
        buffer.duplicate().get(bytes)
        return bytes
    }

    /**
     * A bitwise CRC, most significant bit first, with polynomial 0x04C11DB7, starting from all
     * ones and with no final inversion, as TS sections need.
     */
    private fun crc32(data: ByteArray): Int {
        var crc = -1
        for (b in data) {
            crc = crc xor ((b.toInt() and 0xFF) shl 24)
            for (i in 0 until 8) {
                crc = if (crc and 0x80000000.toInt() != 0) (crc shl 1) xor 0x04C11DB7 else crc shl 1
            }
        }
        return crc
    }

    companion object {
        private const val TS_PACKET_SIZE = 188
        private const val PAYLOAD_SIZE = TS_PACKET_SIZE * 7
        private const val SYNC_BYTE: Byte = 0x47
        private const val PAT_PID = 0x0000
        private const val PMT_PID = 0x1000
        private const val VIDEO_PID = 0x0100
        private const val AUDIO_PID = 0x0101
        private const val VIDEO_STREAM_ID = 0xE0
        private const val AUDIO_STREAM_ID = 0xC0
        private const val STREAM_TYPE_H264: Byte = 0x1B
        private const val STREAM_TYPE_AAC: Byte = 0x0F
        // PTS 比 PCR 晚 100 ms，给电视端留出解码缓冲
        private const val PTS_DELAY = 9000L
        private val SAMPLE_RATES = intArrayOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350)
    }
}
