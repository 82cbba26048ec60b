/*
 * Streams media to a USB accessory (Android Open Accessory mode) over one file descriptor from
 * UsbManager, framing every message as a 1-byte type, a 4-byte length written by ByteUtil, then
 * the payload. connect opens the first listed accessory, and asks for permission when needed; the
 * broadcast receiver finishes the open when the answer arrives and also reacts to attach and
 * detach events. write sends media frames as type 1, sends a JSON stream-info frame (type 2) once
 * per connect before the first media frame, and sends JSON orientation frames when the screen
 * turns. startStream runs a thread that reads frames back from the peer; an exit message, a read
 * error or a detach closes everything through resetUsbState and reports onLost at most once per
 * connect. The expected order is connect, startStream, repeated write, stopStream, release.
 */
package com.syvovio.mmp.castsource.internal.endpoints

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.ParcelFileDescriptor
import android.view.WindowManager

import com.syvovio.mmp.castsource.internal.data.Packet
import com.syvovio.mmp.castsource.internal.data.usb.UsbAccessoryUserData
import com.syvovio.mmp.castsource.internal.utils.ByteUtil
import com.syvovio.mmp.castsource.internal.utils.EventDataHandler
import com.syvovio.mmp.castsource.listeners.OnConnectionListener
import com.syvovio.mmp.castsource.listeners.OnNotifyListener
import com.syvovio.mmp.castsource.logger.Logger
import com.syvovio.mmp.castsource.streamers.bases.BaseStreamer
import com.syvovio.mmp.castsource.utils.TAG
import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UsbAccessoryEndpoint(
    private val context: Context,
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ILiveEndpoint {

    private val TAG = "CastSource::UsbAccessoryEndpoint"
    /**
     * Action of the PendingIntent handed to UsbManager.requestPermission; usbReceiver filters on
     * it to learn the user's answer.
     */
    private val ACTION_USB_PERMISSION = "com.syvovio.mmp.castsource.USB_PERMISSION"
    private val ACTION_USB_ACCESSORY_ATTACHED = "com.syvovio.mmp.castsource.USB_ACCESSORY_ATTACHED"
    private val ACTION_USB_PERMISSION_GRANTED = "com.syvovio.mmp.castsource.USB_PERMISSION_GRANTED"
    private val ACTION_USB_PERMISSION_DENIED = "com.syvovio.mmp.castsource.USB_PERMISSION_DENIED"
    /**
     * Text of a type-2 frame from the peer that ends the session in the receive loop.
     */
    private val USB_MIRROR_EXIT = "usb_mirror_exit"
    private var usbManager: UsbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
    private var usbAccessory: UsbAccessory? = null
    private var fileDescriptor: ParcelFileDescriptor? = null
    private var fileInputStream: FileInputStream? = null
    private var fileOutputStream: FileOutputStream? = null
    /**
     * Loop flag for the receive thread; cleared by both stopReceiving and resetUsbState, and also
     * tells the loop's catch block whether a read error is a real loss or an expected close.
     */
    private var isReceiving = false
    private var receiverThread: Thread? = null
    private var _streamId: String? = null
    private var _passPhrase: String? = null
    /**
     * Set by connect and consumed by the first write, so stream info goes out exactly once before
     * media for each connect; disconnect cancels it.
     */
    private var mNeedSendStreamInfo = false
    /**
     * Display rotation last reported to the peer; write compares the current rotation against it
     * after every frame.
     */
    private var mLastRotation = 0
    private var windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var rotationChanged = false
    private var currentOrientation = Configuration.ORIENTATION_PORTRAIT
    /**
     * Set by updateOrientation and cleared in the finally block of
     * sendScreenOrientationChangedUserData, even if that send fails.
     */
    private var orientationChanged = false
    /**
     * Once an IOException hits write, every later write returns at once until connect clears this
     * again.
     */
    private var isOnError = false
    private var isReceiverRegistered = false
    /**
     * Makes onLost fire at most once per connect, although the receive thread and the detach
     * broadcast can both detect the same loss; only connect resets it.
     */
    private var hasPostError = false

    private var onNotifyListener: OnNotifyListener? = null

    /**
     * Returns an empty string when never set, so sendStreamInfo always has a value to serialize.
     */
    var streamId: String
        get() = _streamId ?: ""
        set(value) {
            _streamId = value
        }

    var passPhrase: String
        get() = _passPhrase ?: ""
        set(value) {
            _passPhrase = value
        }

    override var onConnectionListener: OnConnectionListener? = null

    /**
     * Both streams are created together in openAccessory and nulled together in resetUsbState, so
     * this is true only between a successful open and the next reset.
     */
    override fun isConnected(): Boolean {
        return fileOutputStream != null && fileInputStream != null
    }

    /**
     * Runs on the injected dispatcher (IO by default); the outcome comes through
     * onConnectionListener, possibly later from usbReceiver if permission has to be requested
     * first.
     */
    override suspend fun connect(url: String) {
        withContext(coroutineDispatcher) {
            Logger.i(TAG, "connect")
            mNeedSendStreamInfo = true
            isOnError = false
            hasPostError = false
            openAccessory()
        }
    }

    /**
     * Only cancels a stream-info send that has not happened yet; the streams stay open until
     * release or a reset.
     */
    override fun disconnect() {
        Logger.d(TAG, "Disconnecting USB accessory")
        mNeedSendStreamInfo = false
    }

    /**
     * Consumes packet.buffer from its position to its limit; for a 1000-byte payload the output is
     * a 1005-byte array with byte 0 = 1 and bytes 1–4 holding 1000.
     */
    override fun write(packet: Packet) {
        if (isOnError || !isConnected()) {
            Logger.e(TAG, "USB accessory is not valid")
            return
        }

        try {
            // 检查是否需要发送流信息
            if (mNeedSendStreamInfo) {
                mNeedSendStreamInfo = false
                sendStreamInfo()
            }

            // 准备要发送的数据包
            val length = packet.buffer.remaining()
            val header = ByteArray(5) // 1字节类型 + 4字节长度
            header[0] = 1 // 通常情况

            // 写入帧长度
            ByteUtil.int2ByteArray(header, 1, length, false)

            // 写入头部和有效载荷
            val data = ByteArray(header.size + length)
            System.arraycopy(header, 0, data, 0, header.size)
            packet.buffer.get(data, header.size, length)

            fileOutputStream?.write(data)
            fileOutputStream?.flush()

            // Screen changes are checked after each frame, so the peer hears of them no later than
            // the next frame. If both orientation and rotation changed, only the orientation
            // message goes out, and it already carries the current rotation.
            var sendOrientation = false
            val rotation = getRotation()

            if (rotation != mLastRotation) {
                mLastRotation = rotation
                sendOrientation = true
            }

            if (orientationChanged) {
                sendScreenOrientationChangedUserData()
            } else if (sendOrientation) {
                sendScreenRotationChangedUserData(rotation)
            }

        } catch (e: IOException) {
            // just set error not print exception stack here
            isOnError = true
        }
    }

    override fun configure(config: Int) {

    }

    /**
     * Only starts the reader thread; does nothing if it is already running.
     */
    override fun startStream() {
        startReceiving()
    }

    /**
     * Stops the reader before sending STOP_MIRROR; if the streams are already closed the send does
     * nothing, and any exception is only logged.
     */
    override fun stopStream() {
        stopReceiving()

        try {
            sendStop()
        } catch (e: Exception) {
            Logger.d(TAG, "disconnect sendStop failed")
        }
    }

    /**
     * resetUsbState clears isReceiving first, so a reader thread failing on the closed stream ends
     * without reporting onLost.
     */
    override fun release() {
        Logger.d(TAG, "release")
        resetUsbState()
        unregisterReceiver()
    }

    /**
     * Resetting first means a repeated connect closes the previous descriptor and streams before
     * opening new ones.
     */
    private fun openAccessory() {
        // 1. 重置USB状态
        resetUsbState()

        // 2. 查找USB配件
        val accessoryList = usbManager.accessoryList
        Logger.d(TAG, "Found ${accessoryList?.size ?: 0} USB accessories")

        // Only the first listed accessory is used; an empty or null list ends in onFailed.
        usbAccessory = accessoryList?.firstOrNull()

        if (usbAccessory == null) {
            Logger.e(TAG, "No USB accessory found")
            onConnectionListener?.onFailed("No USB accessory found")
            return
        }

        // Registered before requesting permission so the permission broadcast cannot arrive before
        // anyone is listening.
        registerReceiver()

        // 3. 检查权限并请求必要时
        val accessory = usbAccessory!!
        if (!usbManager.hasPermission(accessory)) {
            Logger.d(TAG, "Requesting permission for USB accessory")
            requestPermission(accessory)
        } else {
            openAccessory(accessory)
        }
    }

    fun setNotifyListener(listener: OnNotifyListener) {
        onNotifyListener = listener
    }

    /**
     * FLAG_MUTABLE lets UsbManager add the accessory and grant extras to the intent, and
     * setPackage keeps the broadcast inside this app, which the not-exported receiver registration
     * depends on.
     */
    private fun requestPermission(accessory: UsbAccessory) {
        val permissionIntent = PendingIntent.getBroadcast(
            context, 0, Intent(ACTION_USB_PERMISSION).setPackage(context.packageName), PendingIntent.FLAG_MUTABLE
        )
        usbManager.requestPermission(accessory, permissionIntent)
    }

    /**
     * Input and output streams share the one descriptor; onSuccess fires only after both exist,
     * which is when isConnected turns true. Any exception, or a null descriptor, is reported
     * through onFailed instead.
     */
    private fun openAccessory(accessory: UsbAccessory) {
        Logger.d(TAG, "Opening USB accessory: ${accessory.model}, serial: ${accessory.serial}")

        try {
            fileDescriptor = usbManager.openAccessory(accessory)

            if (fileDescriptor == null) {
                Logger.e(TAG, "Failed to open USB accessory")
                onConnectionListener?.onFailed("Failed to open USB accessory")
                return
            }

            // 获取文件描述符并创建流
            val fd = fileDescriptor!!.fileDescriptor
            fileInputStream = FileInputStream(fd)
            fileOutputStream = FileOutputStream(fd)

            Logger.d(TAG, "USB accessory opened successfully")
            onConnectionListener?.onSuccess()

        } catch (e: Exception) {
            Logger.e(TAG, "Error opening USB accessory: ${e.message}")
            onConnectionListener?.onFailed("Error opening USB accessory: ${e.message}")
        }
    }

    private fun startReceiving() {
        if (isReceiving) {
            return
        }

        isReceiving = true
        receiverThread = Thread(receiverRunnable)
        receiverThread?.start()
    }

    /**
     * Interrupting does not unblock a pending FileInputStream.read, so the thread really ends when
     * that read returns or fails, for example after resetUsbState closes the stream.
     */
    private fun stopReceiving() {
        isReceiving = false
        receiverThread?.interrupt()
        receiverThread = null
    }

    /**
     * Each pass reads one frame. Example: the first read returns 1024 bytes for type 2 with length
     * 3000, so 1019 payload bytes are taken from it and follow-up reads of at most min(1024,
     * remaining) bytes fill the other 1981. Reads of five bytes or fewer are discarded, and bytes
     * past frameLen in the first read are dropped.
     */
    private val receiverRunnable = Runnable {
        Logger.d(TAG, "receiverRunnable start")
        val readBuffer = ByteArray(1024)
        var bytesRead: Int?

        while (isReceiving && !Thread.currentThread().isInterrupted) {
            try {
                // A null result means the stream was already closed by resetUsbState; it falls
                // through to the short-read skip below.
                bytesRead = fileInputStream?.read(readBuffer)
                // End of stream ends the receive loop; the detach broadcast reports the loss.
                if (bytesRead == -1) {
                    break
                }

                Logger.d(TAG, "bytesRead: $bytesRead")

                // 至少需要1字节类型 + 4字节长度之外还有数据
                if (bytesRead == null || bytesRead <= 5) {
                    continue
                }

                val serviceId = readBuffer[0]
                val frameLen = ByteUtil.byte2Int(readBuffer, 1, false)
                if (frameLen < 0) {
                    Logger.e(TAG, "read Data length is invalid")
                    continue
                }
                // 创建用于接收整个负载的缓冲区（随实际收到的数据增长）
                val payload = ByteArrayOutputStream(minOf(frameLen, readBuffer.size))
                // 如果初始读取已包含部分负载
                val initialPayloadLength = bytesRead - 5 // 减去类型和长度字段
                val offset = if (initialPayloadLength > 0) {
                    // 计算最终写入 payload 的数据长度（处理可能超出 frameLen 的情况）
                    val copyLength = minOf(initialPayloadLength, frameLen)
                    payload.write(readBuffer, 5, copyLength)
                    copyLength
                } else {
                    0
                }

                // 继续读取剩余字节直到获得完整负载
                var totalRead = offset
                // Stops early on end of stream or a zero-length read; the length check below then
                // throws away the incomplete frame.
                while (totalRead < frameLen) {
                    // 计算下一次读取的最大容量
                    val maxRead = minOf(1024, frameLen - totalRead)
                    val additionalBytesRead = fileInputStream?.read(readBuffer, 0, maxRead)

                    if (additionalBytesRead == null || additionalBytesRead <= 0) {
                        Logger.e(TAG, "fileInputStream read failed or timeout, bytesRead=$additionalBytesRead")
                        break
                    }

                    // 确保复制的数据量不超出 payload 数组的剩余空间
                    payload.write(readBuffer, 0, additionalBytesRead)
                    totalRead += additionalBytesRead
                }

                if (frameLen != totalRead) {
                    Logger.e(TAG, "read Data length is invalid")
                    continue
                }

                // Only type-2 frames are checked, and only for the exit text; every other frame is
                // logged and dropped.
                if (serviceId == 2.toByte()) {
                    val dataStr = String(payload.toByteArray(), Charsets.UTF_8)
                    Logger.d(TAG, "dataStr = $dataStr")

                    // 对端退出投屏时结束连接
                    if (dataStr == USB_MIRROR_EXIT) {
                        resetUsbState()
                        if (!hasPostError) {
                            onConnectionListener?.onLost("USB mirror exit")
                            hasPostError = true
                        }
                        return@Runnable
                    }

                }

                Logger.d(TAG, "Received ${frameLen} bytes from USB accessory")

            } catch (e: IOException) {
                if (isReceiving) {
                    Logger.e(TAG, "Error reading from USB accessory: ${e.message}")
                    if (!hasPostError) {
                        resetUsbState()
                        onConnectionListener?.onLost("Error reading from USB, exit USB mirror")
                        hasPostError = true
                    }
                }
                break
            }
        }
    }

    /**
     * Handles both system USB broadcasts and this app's own attach and permission actions; the
     * custom actions call the same open and permission paths as the system ones.
     */
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Logger.d(TAG, "USB Receiver got action: $action")

            when {
                ACTION_USB_PERMISSION == action -> {
                    // Locks the receiver object itself, so it only serializes calls into this
                    // receiver.
                    synchronized(this) {
                        val accessory = intent.getParcelableExtra<UsbAccessory>(UsbManager.EXTRA_ACCESSORY)
                        // A missing grant extra counts as denied.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            Logger.d(TAG, "USB permission granted")
                            accessory?.let { openAccessory(it) }
                        } else {
                            Logger.e(TAG, "USB permission denied")
                            onConnectionListener?.onFailed("USB permission denied")
                        }
                    }
                }

                UsbManager.ACTION_USB_ACCESSORY_ATTACHED == action -> {
                    val accessory = intent.getParcelableExtra<UsbAccessory>(UsbManager.EXTRA_ACCESSORY)
                    Logger.d(TAG, "USB accessory attached: ${accessory?.model}")
                    accessory?.let {
                        usbAccessory = it
                        if (usbManager.hasPermission(it)) {
                            openAccessory(it)
                        } else {
                            requestPermission(it)
                        }
                    }
                }

                UsbManager.ACTION_USB_ACCESSORY_DETACHED == action -> {
                    val accessory = intent.getParcelableExtra<UsbAccessory>(UsbManager.EXTRA_ACCESSORY)
                    Logger.d(TAG, "USB accessory detached: ${accessory?.model}")
                    // Matches only by model, so detaching any accessory with the same model also
                    // resets this connection; a null extra is ignored.
                    if (accessory != null && accessory.model == usbAccessory?.model) {
                        resetUsbState()
                        if (!hasPostError) {
                            onConnectionListener?.onLost("USB accessory detached")
                            hasPostError = true
                        }
                    }
                }

                ACTION_USB_ACCESSORY_ATTACHED == action -> {
                    // 处理从OpenAccessoryReceiver接收的广播
                    val accessory = intent.getParcelableExtra<UsbAccessory>(UsbManager.EXTRA_ACCESSORY)
                    Logger.d(TAG, "USB accessory attached (from OpenAccessoryReceiver): ${accessory?.model}")
                    accessory?.let {
                        usbAccessory = it
                        if (usbManager.hasPermission(it)) {
                            openAccessory(it)
                        } else {
                            requestPermission(it)
                        }
                    }
                }

                ACTION_USB_PERMISSION_GRANTED == action -> {
                    // 处理从OpenAccessoryReceiver接收的权限授予广播
                    val accessory = intent.getParcelableExtra<UsbAccessory>(UsbManager.EXTRA_ACCESSORY)
                    Logger.d(TAG, "USB permission granted (from OpenAccessoryReceiver): ${accessory?.model}")
                    accessory?.let { openAccessory(it) }
                }

                ACTION_USB_PERMISSION_DENIED == action -> {
                    // 处理从OpenAccessoryReceiver接收的权限拒绝广播
                    Logger.e(TAG, "USB permission denied (from OpenAccessoryReceiver)")
                    onConnectionListener?.onFailed("USB permission denied")
                }
            }
        }
    }

    /**
     * A failed registration is only logged and leaves the flag false, so the next open tries
     * again.
     */
    private fun registerReceiver() {
        if (isReceiverRegistered) {
            return
        }

        val filter = IntentFilter()
        filter.addAction(ACTION_USB_PERMISSION)
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED)
        filter.addAction(ACTION_USB_ACCESSORY_ATTACHED)  // 添加来自OpenAccessoryReceiver的广播
        filter.addAction(ACTION_USB_PERMISSION_GRANTED)  // 添加来自OpenAccessoryReceiver的广播
        filter.addAction(ACTION_USB_PERMISSION_DENIED)   // 添加来自OpenAccessoryReceiver的广播

        try {
            context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            isReceiverRegistered = true
            Logger.d(TAG, "USB receiver registered")
        } catch (e: Exception) {
            Logger.e(TAG, "Failed to register USB receiver: ${e.message}")
        }
    }

    /**
     * The flag makes repeated release calls harmless; an IllegalArgumentException from the
     * framework is only logged.
     */
    private fun unregisterReceiver() {
        if (!isReceiverRegistered) {
            return
        }

        try {
            context.unregisterReceiver(usbReceiver)
            isReceiverRegistered = false
            Logger.d(TAG, "USB receiver unregistered")
        } catch (e: IllegalArgumentException) {
            Logger.e(TAG, "Failed to unregister USB receiver: ${e.message}")
        }
    }

    /**
     * Closes both streams before the descriptor they wrap and nulls each one, so isConnected turns
     * false and later writes are dropped. It does not unregister the receiver or reset
     * hasPostError.
     */
    private fun resetUsbState() {
        isReceiving = false

        tryClose(fileInputStream)
        fileInputStream = null

        tryClose(fileOutputStream)
        fileOutputStream = null

        tryClose(fileDescriptor)
        fileDescriptor = null

        usbAccessory = null
    }

    /**
     * Null is allowed; close errors are logged and swallowed so the remaining resources still get
     * closed.
     */
    private fun tryClose(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            Logger.e(TAG, "Error closing resource: ${e.message}")
        }
    }

    /**
     * Builds a type-2 frame whose payload is the Gson JSON of UsbAccessoryUserData with kind 2 and
     * the id and pass phrase; write errors go to write's catch.
     */
    private fun sendStreamInfo() {
        val streamInfo = UsbAccessoryUserData.StreamInfo(streamId, passPhrase)
        val data = UsbAccessoryUserData(2, streamInfo)
        val jsonString = Gson().toJson(data)
        val jsonBytes = jsonString.toByteArray(Charsets.UTF_8)

        Logger.d(TAG, "Sending stream info: $jsonString")

        // 构建数据包
        val packet = ByteArray(5 + jsonBytes.size)
        packet[0] = 2  // 数据帧标识
        ByteUtil.int2ByteArray(packet, 1, jsonBytes.size, false)
        System.arraycopy(jsonBytes, 0, packet, 5, jsonBytes.size)

        fileOutputStream?.write(packet)
        fileOutputStream?.flush()
    }

    /**
     * Sends currentOrientation with the given rotation and BaseStreamer.realSize, then records the
     * orientation in EventDataHandler only after the write succeeded.
     */
    private fun sendScreenRotationChangedUserData(rotation: Int) {
        try {
            val orientationData = UsbAccessoryUserData.OrientationData(
                currentOrientation, rotation, BaseStreamer.realSize.x, BaseStreamer.realSize.y
            )
            val data = UsbAccessoryUserData(1, orientationData)
            val jsonString = Gson().toJson(data)
            val jsonBytes = jsonString.toByteArray(Charsets.UTF_8)

            Logger.d(TAG, "Sending orientation data: $jsonString")

            // 构建数据包
            val packet = ByteArray(5 + jsonBytes.size)
            packet[0] = 2  // 数据帧标识
            ByteUtil.int2ByteArray(packet, 1, jsonBytes.size, false)
            System.arraycopy(jsonBytes, 0, packet, 5, jsonBytes.size)

            fileOutputStream?.write(packet)
            fileOutputStream?.flush()

            EventDataHandler.mOrientation = currentOrientation
        } finally {
            rotationChanged = false
        }
    }

    /**
     * Reads the rotation fresh, so the message matches the display at send time; the finally block
     * clears the flag even on failure, so a failed send is not retried.
     */
    private fun sendScreenOrientationChangedUserData() {
        try {
            val rotation = getRotation()
            val orientationData = UsbAccessoryUserData.OrientationData(
                currentOrientation, rotation,
                BaseStreamer.realSize.x, BaseStreamer.realSize.y
            )
            val data = UsbAccessoryUserData(1, orientationData)
            val jsonString = Gson().toJson(data)
            val jsonBytes = jsonString.toByteArray(Charsets.UTF_8)

            Logger.d(TAG, "Sending orientation data: $jsonString")

            // 构建数据包
            val packet = ByteArray(5 + jsonBytes.size)
            packet[0] = 2  // 数据帧标识
            ByteUtil.int2ByteArray(packet, 1, jsonBytes.size, false)
            System.arraycopy(jsonBytes, 0, packet, 5, jsonBytes.size)

            fileOutputStream?.write(packet)
            fileOutputStream?.flush()

            EventDataHandler.mOrientation = currentOrientation
        } finally {
            orientationChanged = false
        }
    }

    /**
     * Exceptions propagate so that stopStream can log them.
     */
    private fun sendStop() {
        val control = UsbAccessoryUserData.ControlData("STOP_MIRROR")
        val data = UsbAccessoryUserData(3, control)
        val jsonString = Gson().toJson(data)
        val jsonBytes = jsonString.toByteArray(Charsets.UTF_8)

        Logger.d(TAG, "Sending stop info: $jsonString")

        // 构建数据包
        val packet = ByteArray(5 + jsonBytes.size)
        packet[0] = 2  // 数据帧标识
        ByteUtil.int2ByteArray(packet, 1, jsonBytes.size, false)
        System.arraycopy(jsonBytes, 0, packet, 5, jsonBytes.size)

        fileOutputStream?.write(packet)
        fileOutputStream?.flush()
    }

    /**
     * Only records the change; the message is sent by the next write, so nothing reaches the peer
     * while no frames flow.
     */
    fun updateOrientation(orientation: Int) {
        Logger.v(TAG, "orientationChanged $currentOrientation->$orientation")

        currentOrientation = orientation
        orientationChanged = true
    }

    /**
     * Returns one of the Surface.ROTATION_* values 0–3, which write compares against
     * mLastRotation.
     */
    private fun getRotation(): Int {
        val display = windowManager.defaultDisplay
        return display.rotation
    }
}
