/* Stand-in: part of the Java face of the maker's SRT library (com.syvovio.mmp.srtdroid), see Srt.kt. */
package com.syvovio.mmp.srtdroid.models

import com.syvovio.mmp.srtdroid.enums.ErrorType
import com.syvovio.mmp.srtdroid.enums.RejectReasonCode
import com.syvovio.mmp.srtdroid.enums.SockOpt
import com.syvovio.mmp.srtdroid.listeners.SocketListener

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketException
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

/**
 * Stand-in SRT caller socket over plain UDP. Datagrams, big-endian, first byte the kind:
 * 1 handshake: caller [1][len:short][streamid][len:short][passphrase], listener [1][reject:int]
 *   (0 accepted, else the RejectReasonCode ordinal);
 * 2 data: [2][boundary:byte (PB value)][ttl:int][srcTime:long][payload];
 * 3 user data: [3][UserData bytes];
 * 4 keep-alive, sent every second by the caller and answered by the listener;
 * 5 shutdown, either side.
 * Nothing heard for 5 s, or a shutdown, is a lost connection.
 */
class Socket {
    private val flags = HashMap<SockOpt, Any>()
    private var udp: DatagramSocket? = null
    private var peer: InetSocketAddress? = null
    private var listener: SocketListener? = null
    @Volatile
    private var observingUserData = false
    private var pktSent = 0L
    private var byteSent = 0L
    private var pktRecv = 0L
    private var byteRecv = 0L

    @Volatile
    var isConnected = false
        private set

    fun setListener(listener: SocketListener) {
        this.listener = listener
    }

    fun setSockFlag(opt: SockOpt, value: Any) {
        flags[opt] = value
    }

    fun getSockFlag(opt: SockOpt): Any = flags[opt] ?: when (opt) {
        SockOpt.STREAMID, SockOpt.PASSPHRASE -> ""
        else -> 0
    }

    fun observeUserData() {
        observingUserData = true
    }

    fun connect(address: String, port: Int) {
        val socket = DatagramSocket()
        (flags[SockOpt.UDP_SNDBUF] as? Int)?.let { socket.sendBufferSize = it }
        (flags[SockOpt.UDP_RCVBUF] as? Int)?.let { socket.receiveBufferSize = it }
        val peer = InetSocketAddress(address, port)
        val streamId = getSockFlag(SockOpt.STREAMID).toString().toByteArray(StandardCharsets.UTF_8)
        val passphrase = getSockFlag(SockOpt.PASSPHRASE).toString().toByteArray(StandardCharsets.UTF_8)
        val hello = ByteBuffer.allocate(5 + streamId.size + passphrase.size).put(HANDSHAKE)
            .putShort(streamId.size.toShort()).put(streamId)
            .putShort(passphrase.size.toShort()).put(passphrase)
            .array()
        val reply = DatagramPacket(ByteArray(16), 16)
        socket.soTimeout = 250
        val deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS
        while (true) {
            socket.send(DatagramPacket(hello, hello.size, peer))
            try {
                socket.receive(reply)
                if (reply.length >= 5 && reply.data[0] == HANDSHAKE) {
                    break
                }
            } catch (e: SocketTimeoutException) {
                if (System.currentTimeMillis() > deadline) {
                    socket.close()
                    throw SocketException("${ErrorType.ECONNSETUP}: connection timed out")
                }
            }
        }
        val reject = ByteBuffer.wrap(reply.data, 1, 4).int
        if (reject != 0) {
            socket.close()
            throw SocketException("${ErrorType.ECONNREJ}: ${RejectReasonCode.values().getOrElse(reject) { RejectReasonCode.UNKNOWN }}")
        }
        this.udp = socket
        this.peer = peer
        isConnected = true
        Thread({ receiveLoop(socket, peer) }, "srt-standin-receive").apply { isDaemon = true }.start()
    }

    fun send(msg: ByteBuffer, msgCtrl: MsgCtrl): Int {
        val payload = ByteArray(msg.remaining())
        msg.get(payload)
        val datagram = ByteBuffer.allocate(14 + payload.size).put(DATA)
            .put(msgCtrl.boundary.ordinal.toByte()).putInt(msgCtrl.ttl).putLong(msgCtrl.srcTime)
            .put(payload).array()
        sendDatagram(datagram)
        return payload.size
    }

    fun sendUserData(userData: UserData) {
        val bytes = userData.toBytes()
        sendDatagram(ByteBuffer.allocate(1 + bytes.size).put(USER_DATA).put(bytes).array())
    }

    @Synchronized
    fun bistats(clear: Boolean, instantaneous: Boolean): Stats {
        val stats = Stats(pktSent, byteSent, pktRecv, byteRecv)
        if (clear) {
            pktSent = 0
            byteSent = 0
            pktRecv = 0
            byteRecv = 0
        }
        return stats
    }

    fun close() {
        val socket = udp ?: return
        if (isConnected) {
            isConnected = false
            try {
                socket.send(DatagramPacket(byteArrayOf(SHUTDOWN), 1, peer))
            } catch (ignored: Exception) {
            }
        }
        udp = null
        socket.close()
    }

    private fun sendDatagram(datagram: ByteArray) {
        val socket = udp
        if (!isConnected || socket == null) {
            throw SocketException("${ErrorType.ENOCONN}: connection does not exist")
        }
        socket.send(DatagramPacket(datagram, datagram.size, peer))
        synchronized(this) {
            pktSent++
            byteSent += datagram.size
        }
    }

    private fun receiveLoop(socket: DatagramSocket, peer: InetSocketAddress) {
        val packet = DatagramPacket(ByteArray(65536), 65536)
        var lastHeard = System.currentTimeMillis()
        var lastKeepAlive = 0L
        try {
            socket.soTimeout = 1000
            while (isConnected) {
                val now = System.currentTimeMillis()
                if (now - lastKeepAlive >= 1000) {
                    socket.send(DatagramPacket(byteArrayOf(KEEP_ALIVE), 1, peer))
                    lastKeepAlive = now
                }
                try {
                    socket.receive(packet)
                } catch (e: SocketTimeoutException) {
                    if (System.currentTimeMillis() - lastHeard > PEER_TIMEOUT_MS) {
                        lost(peer)
                    }
                    continue
                }
                lastHeard = System.currentTimeMillis()
                synchronized(this) {
                    pktRecv++
                    byteRecv += packet.length
                }
                when (packet.data[0]) {
                    USER_DATA -> if (observingUserData) {
                        listener?.onUserData(this, UserData.fromBytes(packet.data, 1, packet.length - 1))
                    }
                    SHUTDOWN -> lost(peer)
                }
            }
        } catch (e: Exception) {
            // closed by close(), or the network failed
            if (isConnected) {
                lost(peer)
            }
        }
    }

    private fun lost(peer: InetSocketAddress) {
        if (!isConnected) {
            return
        }
        isConnected = false
        listener?.onConnectionLost(this, ErrorType.ECONNLOST, peer, 0)
    }

    private companion object {
        const val HANDSHAKE: Byte = 1
        const val DATA: Byte = 2
        const val USER_DATA: Byte = 3
        const val KEEP_ALIVE: Byte = 4
        const val SHUTDOWN: Byte = 5
        const val CONNECT_TIMEOUT_MS = 3000L
        const val PEER_TIMEOUT_MS = 5000L
    }
}
