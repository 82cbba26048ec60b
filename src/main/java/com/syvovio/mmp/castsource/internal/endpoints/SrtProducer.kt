/*
 * Sends packetized media to a receiver over one SRT socket in live mode and relays what the peer
 * sends back to the caller's listeners. The caller connects first (by srt URL or by host and
 * port), then calls configure and startStream, then write for each packet. stopStream, disconnect
 * or release end the session. Stream id and passphrase set before a socket exists are kept in
 * backing fields and applied once connect creates the socket. Volume and orientation updates only
 * raise flags, and write sends them as user data after the next media packet. hasPostError lets
 * one loss or failure reach onConnectionListener until release clears it.
 */
package com.syvovio.mmp.castsource.internal.endpoints

import android.net.Uri
import com.syvovio.mmp.castsource.data.NotifyType
import com.syvovio.mmp.castsource.error.CastSourceError
import com.syvovio.mmp.castsource.internal.data.Packet
import com.syvovio.mmp.castsource.internal.data.SrtPacket
import com.syvovio.mmp.castsource.internal.utils.EventDataHandler
import com.syvovio.mmp.castsource.listeners.OnConnectionListener
import com.syvovio.mmp.castsource.listeners.OnNotifyListener
import com.syvovio.mmp.castsource.logger.Logger
import com.syvovio.mmp.castsource.utils.TAG
import com.syvovio.mmp.srtdroid.Srt
import com.syvovio.mmp.srtdroid.enums.Boundary
import com.syvovio.mmp.srtdroid.enums.ErrorType
import com.syvovio.mmp.srtdroid.enums.SockOpt
import com.syvovio.mmp.srtdroid.enums.Transtype
import com.syvovio.mmp.srtdroid.listeners.SocketListener
import com.syvovio.mmp.srtdroid.models.MsgCtrl
import com.syvovio.mmp.srtdroid.models.Socket
import com.syvovio.mmp.srtdroid.models.Stats
import com.syvovio.mmp.srtdroid.models.UserData
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.SocketException
import java.security.InvalidParameterException
import kotlin.math.abs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SrtProducer(private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO) :
    ILiveEndpoint {
    private val TAG = "CastSource::SProducer"
    /**
     * Replaced on each connect and set to null by disconnect and release; every other member
     * reaches the native socket only through this field.
     */
    internal var socket: Socket? = null
    /**
     * Set after the first onLost or onFailed call so a broken session reports once. Only release
     * clears it; disconnect does not.
     */
    internal var hasPostError = false
    @Volatile
    internal var hasInitialized = false
    /**
     * Set when a send throws and cleared only at the start of connect(ip, port), so write drops
     * every packet in between.
     */
    internal var isOnError = false
    private var bitrate = 0L
    /**
     * Milliseconds and bytes counted since the last rate log line; write resets both once the time
     * reaches 1000.
     */
    private var timeUnit = 0L
    private var bytesUnit = 0L
    private var actualRate = 0f
    private var lastSystemTime: Long = 0
    override var onConnectionListener: OnConnectionListener? = null
    internal var onNotifyListener: OnNotifyListener? = null
    private var stopChanged = false
    private var volumeChanged = false
    private var orientationChanged = false
    private var currentVolume = 0F
    private var currentOrientation = 1
    private var _streamId :String?= null
    private var _passPhrase :String?= null
    /**
     * While a socket exists, reads and writes go straight to the native option. Before that, a
     * write is only kept in _streamId for connect to apply.
     */
    var streamId:String
        get() = socket?.getSockFlag(SockOpt.STREAMID) as String
        set(value) {
            val socket = socket
            if(socket != null){
                socket.setSockFlag(SockOpt.STREAMID,value)
            }else{
                _streamId = value
            }
        }
    var passPhrase:String
        get() = socket?.getSockFlag(SockOpt.PASSPHRASE) as String
        set(value) {
            val socket = socket
            if(socket != null){
                socket.setSockFlag(SockOpt.PASSPHRASE,value)
            }else{
                _passPhrase = value
            }
        }
    fun getStats(): Stats?{
        return socket?.bistats(true,true)
    }
    /**
     * Reports false when no socket exists, for example after disconnect or release.
     */
    override fun isConnected(): Boolean = socket?.isConnected ?: false

    /**
     * The value becomes INPUTBW in startStream, so call this before startStream.
     */
    override fun configure(config: Int) {
        bitrate = config.toLong()
    }

    /**
     * Connects to the given URL(IP or domain).
     * @param url URL, ex:srt://example.com?streamid=#!::m=publish,r=app/samples_publish,token=token&passphrase=p4pn&passphrase=p4pn
     *
     */
    override suspend fun connect(url: String) {
        withContext(coroutineDispatcher) {
            val parseUri = Uri.parse(url)
            if (parseUri.scheme != "srt") {
                throw InvalidParameterException("URL $url is not an srt URL")
            }
            // Query values go to the backing fields rather than the properties, because no socket
            // exists yet; connect(ip, port) applies them.
            parseUri.getQueryParameter("streamid")?.let { value ->
                _streamId = value
            }
            parseUri.getQueryParameter("passphrase")?.let { value ->
                _passPhrase = value
            }
            // Android's Uri.getPort returns -1 when the URL has no port, and that value is passed
            // on unchanged.
            connect(parseUri.host ?: throw InvalidParameterException("Failed to parse URL $url: unknown host"),parseUri.port)
        }
    }
    /**
     * Connects to the given IP and port.

     * @param port Listening port from the receiver
     */
    suspend fun connect(ip: String, port: Int) = withContext(coroutineDispatcher) {
        if(ip.isBlank()) throw InvalidParameterException("Invalid IP $ip")
        // Any exception in this block is caught and turned into onFailed rather than rethrown, so
        // callers learn of failure only through onConnectionListener.
        try {
            Logger.d(TAG,"connect:$ip:$port")
            // SRT is started only once until disconnect or release calls cleanUp and clears the
            // flag.
            if (!hasInitialized) {
                Srt.startUp()
                Logger.d(TAG, "core version ${Srt.getVersion()}")
                hasInitialized = true
            }
            socket = Socket()
            Logger.d(TAG,"create socket ${socket.hashCode()}")
            // The socket must already be assigned here so the property setters write to the native
            // option instead of back to the backing fields.
            _streamId?.let { streamId = it }
            _passPhrase?.let { passPhrase = it }
            socket?.setListener(object : SocketListener {
                override fun onListen(
                    ns: Socket,
                    hsVersion: Int,
                    peerAddress: InetSocketAddress,
                    streamId: String
                ): Int {
                    // Returning 0 from this callback does not reject the peer.
                    return 0
                }

                override fun onConnectionLost(
                    ns: Socket,
                    error: ErrorType,
                    peerAddress: InetSocketAddress,
                    token: Int
                ) {
                    if(!hasPostError){
                        onConnectionListener?.onLost(error.toString())
                        hasPostError = true
                    }
                }

                override fun onUserData(ns: Socket, userData: UserData) {
                    when (userData.type) {
                        // 4 is peer stop publish cmd
                        // 8 is interaction cmd
                        // 128 is csb frame cmd
                        4 -> {
                            if (userData.playbackState == 4) {
                                Logger.d(TAG, "peer closed the connection")
                                if(!hasPostError){
                                    onConnectionListener?.onLost("peer closed the connection")
                                    hasPostError = true
                                }

                            }
                        }
                        8 -> {
                            // The bytes are passed on only when EventDataHandler reports 0 for
                            // them.
                            if(EventDataHandler.handleTVCmd(userData.interactionEventsBytes,userData.interactionEventsBytes!!.size)==0){
                                onNotifyListener?.onNotify(NotifyType.INTERACTION_EVENT_NOTIFICATION,userData.interactionEventsBytes)
                            }

                        }
                        128 -> {
                            Logger.d(TAG, "Received request to update frame rate")
                            val newFrameRate = userData.framerate.toInt()
                            Logger.d(TAG, "Frame rate value received: $newFrameRate")
                            onNotifyListener?.onNotify(NotifyType.UPDATE_FRAMERATE_NOTIFICATION,newFrameRate)
                        }

                        else -> {
                            Logger.d(TAG,"unhandle type:${userData.type}")
                        }
                    }
                }
            })
            // These options are set before connect because SRT accepts them only on a socket that
            // is not yet connected. SNDBUF_SIZE and RCVBUF_SIZE are each 2 MiB.
            socket?.setSockFlag(SockOpt.PAYLOADSIZE, PAYLOAD_SIZE)
            socket?.setSockFlag(SockOpt.TRANSTYPE, Transtype.LIVE)
            socket?.setSockFlag(SockOpt.UDP_SNDBUF, SNDBUF_SIZE)
            socket?.setSockFlag(SockOpt.UDP_RCVBUF, RCVBUF_SIZE)
            // Clears the error latch from an earlier session so write sends packets again.
            isOnError = false
            socket?.observeUserData()
            socket?.connect(ip, port)
            // Reached only when socket.connect returns without throwing.
            onConnectionListener?.onSuccess()
        } catch (e: Exception) {
            Logger.e(TAG, e.message ?: "Unknown error")
            if(!hasPostError){
                onConnectionListener?.onFailed(e.message ?: "Unknown error")
                hasPostError = true
            }else{
                Logger.e(TAG, "ignore notify noFailed:${e.message}")
            }
        }
    }

    override fun disconnect() {
        socket?.let {
            Logger.d(TAG,"disconnect-> close socket ${it.hashCode()}")
            it.close()
            if (hasInitialized) {
                Srt.cleanUp()
                hasInitialized = false
            }
            socket = null
        }
        _streamId = null
        _passPhrase = null
    }

    override fun write(packet: Packet) {
        if (isOnError ) {
            Logger.e(TAG,"isOnError")
            return
        }

        // Only SrtPacket is accepted; any other Packet type throws ClassCastException here.
        val srtPacket = packet as SrtPacket

        // Maps a packet's position in its frame to SRT message boundaries. A frame in three
        // packets is sent as FIRST, SUBSEQUENT, LAST; a frame in one packet is SOLO.
        val boundary = run {
            if(srtPacket.isFirstPacketFrame && srtPacket.isLastPacketFrame){
                Boundary.SOLO
            }else if(srtPacket.isFirstPacketFrame){
                Boundary.FIRST
            }else if(srtPacket.isLastPacketFrame){
                Boundary.LAST
            }else{
                Boundary.SUBSEQUENT
            }
        }
        // A zero timestamp sends the message with the library defaults. Otherwise it carries the
        // source time and a TTL of 500, which SRT counts in milliseconds.
        val msgCtrl: MsgCtrl = if (packet.ts == 0L) {
            MsgCtrl(boundary = boundary)
        } else {
            MsgCtrl(ttl = 500, boundary = boundary, srcTime = packet.ts)
        }
        //需要捕捉所有异常，上一层处理
        try {
            socket?.send(packet.buffer,msgCtrl)
            val nowSystemTime = System.currentTimeMillis()
            // Adds the time since the previous write. lastSystemTime starts at 0, so the first
            // write after construction adds the whole current epoch time and logs a rate at once.
            timeUnit += nowSystemTime - lastSystemTime
            bytesUnit += packet.buffer.limit()
            if (timeUnit >= 1000) {
                // Bytes per millisecond, which is about KB per second. For example, 1,316,000
                // bytes over 1000 ms gives 1316.00.
                actualRate = bytesUnit.toFloat() / timeUnit
                timeUnit = 0
                bytesUnit = 0
                Logger.v(TAG, "actual output rate ${String.format("%.2f", actualRate)} KB/s")
            }
            lastSystemTime = nowSystemTime
            // Only one pending change goes out per write, with volume first, then stop, then
            // orientation. The others wait for later writes.
            if(volumeChanged){
                sendVolumeChangedUserData()
            }else if(stopChanged){
                sendStopChangedUserData()
            }else if(orientationChanged){
                sendScreenOrientationChangedUserData()
            }
        }catch (e: SocketException){
            isOnError = true
            throw CastSourceError(-4004,"java.net.SocketException: Connection was broken")
        }
        catch (e: Exception){
            isOnError = true
            throw e
        }
    }

    /**
     * set SRT_MAXBW and SRT_INPUTBW for startStream.
     */
    override fun startStream() {
        stopChanged = false
        Logger.v(TAG,"enter startStream")
        // Is the socket in the proper state to continue?
        if (!socket!!.isConnected) {
            throw ConnectException("Not connected yet,please confirm the configuration of ip and port.")
        }
        // In SRT, MAXBW 0 makes the sending limit follow INPUTBW plus overhead, so the configured
        // bitrate sets the pace.
        socket?.setSockFlag(SockOpt.MAXBW, 0L)
        socket?.setSockFlag(SockOpt.INPUTBW, bitrate)
        Logger.v(TAG,"leave startStream maxbw:0,inputbw:$bitrate")
    }

    /**
     * Returns without sending when the socket is null or disconnected, and clears the flag in that
     * case so the update is not retried. The finally block also clears it when a send fails.
     */
    private fun sendVolumeChangedUserData(){
        socket?.let {
            if(!it.isConnected){
                volumeChanged = false
                return
            }
            try {
                val userDataVolume = UserData().apply {
                    putVolume(1, currentVolume, currentVolume)
                }
                it.sendUserData(userDataVolume)
                Logger.v(TAG,"send volumeChanged, currentVolume:$currentVolume")
            }catch (e: Exception){
                isOnError = true
                throw e
            }finally {
                volumeChanged = false
            }
        }
    }

    private fun sendStopChangedUserData(){
        socket?.let {
            if(!it.isConnected){
                stopChanged = false
                return
            }
            try {
                val userDataStopPlayer = UserData().apply {
                    putPlaybackState(4, 4)
                }
                it.sendUserData(userDataStopPlayer)
                Logger.v(TAG,"send stopChanged:$stopChanged")
            }catch (e: Exception){
                isOnError = true
                throw e
            }finally {
                stopChanged = false
            }
        }
    }

    override fun stopStream() {
        // Sends the stop message right away rather than waiting for the next write. It does
        // nothing if the socket is null or not connected.
        sendStopChangedUserData()
        Logger.d(TAG,"stopStream stopChanged=$stopChanged")
    }

    /**
     * Like disconnect, but also re-arms one-shot error reporting. It keeps the stored stream id
     * and passphrase for the next connect.
     */
    override fun release() {
        hasPostError = false
        socket?.let {
            Logger.d(TAG,"release-> close socket ${it.hashCode()}")
            it.close()
            if (hasInitialized) {
                Srt.cleanUp()
                hasInitialized = false
            }
            socket = null
        }
        Logger.d(TAG,"release")
    }

    fun updateVolume(volume: Float) {
        // Changes under 1e-6 are ignored; for example, 0.5 to 0.5000005 sends nothing. A real
        // change is only flagged here and sent after the next write.
        if(abs(currentVolume-volume)>=1e-6){
            volumeChanged = true
            Logger.d(TAG,"volume changed ${currentVolume}->${volume}")
            currentVolume = volume
        }
    }

    fun setNotifyListener(listener: OnNotifyListener) {
        onNotifyListener = listener
    }
    private fun sendScreenOrientationChangedUserData(){
        socket?.let {
            if(!it.isConnected){
                orientationChanged = false
                return
            }
            try {
                val eClassifyCmd = 16
                val userDataOrientation = UserData().apply {
                    putScreenOrientation(eClassifyCmd, currentOrientation)
                }
                it.sendUserData(userDataOrientation)
                // EventDataHandler is told the new orientation only after sendUserData succeeds.
                EventDataHandler.setMOrientation(currentOrientation)
                Logger.v(TAG,"send orientationChanged orientation:$currentOrientation")
            }catch (e: Exception){
                isOnError = true
                throw e
            }finally {
                orientationChanged = false
            }
        }

    }

    /**
     * Flags a send even when the value is unchanged, so a repeated orientation is sent again.
     */
    fun updateOrientation(orientation: Int) {
        Logger.v(TAG,"orientationChanged ${currentOrientation}->${orientation}")
        currentOrientation = orientation
        orientationChanged = true
    }
    companion object{
        private const val PAYLOAD_SIZE = 1316
        private const val SNDBUF_SIZE = 2097152
        private const val RCVBUF_SIZE = 2097152
        private const val LATENCY_MS = 300
    }
}
