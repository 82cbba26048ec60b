/*
 * Runs the screen-recording SRT stream as a foreground service started by TvMirrorScreenActivity,
 * and adds casting UI on top of the base service. The connection-success notification hook mutes
 * media, schedules the floating cast view and onCastSuccess, and returns a notification. That
 * notification's button sends this service a STOP intent back through onStartCommand. Stopping
 * leads to onDestroy, which restores the volume muted earlier and hides the floating view.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.core.app.NotificationCompat

import com.syvovio.mmp.castsource.data.NotifyType
import com.syvovio.mmp.castsource.streamers.models.Actions
import com.syvovio.mmp.castsource.streamers.services.ScreenRecorderSrtLiveService
import com.syvovio.superapp.binddevice.utils.ToastUtils
import com.syvovio.superapp.getui.AppLaunchUtils
import com.syvovio.superapp.getui.CastTargetCache
import com.syvovio.superapp.utility.AppUtil
import com.syvovio.superapp.utility.MediaVolumeUtil

class TvMirrorScreenService : ScreenRecorderSrtLiveService(
    17769,
    "com.syvovio.mmp.CastSource.screenrecorder.live",
    com.syvovio.smarthome.R.string.app_name
) {

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // The STOP intent from the notification button ends streaming: listeners get
        // STREAM_STATE_NOTIFICATION with 2 before the service stops, and START_NOT_STICKY keeps it
        // from being restarted. Any other start returns START_REDELIVER_INTENT, so a killed
        // service is restarted with its last intent.
        if (intent.action == Actions.STOP.value && streamer != null) {
            // 用户点击了“结束投屏”
            streamer?.onNotifyListener?.onNotify(NotifyType.STREAM_STATE_NOTIFICATION, 2)
            stopSelf()   // 停止前台服务（自动退出）
            return START_NOT_STICKY
        }
        return START_REDELIVER_INTENT
    }

    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
        val castSource = MediaVolumeUtil.getInstance(this@TvMirrorScreenService)
        castSource.restoreVolume()
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            //关闭小浮窗
            TvScreenCastFloatUtil.getInstance().hideFloatView()
        }
    }

    override fun onConnectionSuccessNotification(): Notification {
        val handler = Handler(Looper.getMainLooper())
        // Runs on the main looper after 300 ms rather than inline, so the notification is returned
        // without waiting on the floating view or the app launch.
        handler.postDelayed({
            TvScreenCastFloatUtil.getInstance().startFloatCasting()
            this.onCastSuccess()
        }, 300)
        // 1. 创建“结束投屏”按钮的PendingIntent
        val stopIntent = Intent(this, TvMirrorScreenService::class.java).apply {
            action = Actions.STOP.value   // 告诉服务“要停止”
        }

        val stopPendingIntent = PendingIntent.getService(
            this,
            5678,
            stopIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val castSource = MediaVolumeUtil.getInstance(this)
        castSource.setMute()
        return NotificationCompat.Builder(this, channelId)
            .setSmallIcon(com.syvovio.smarthome.R.drawable.app_logo)
            .setContentTitle("投屏中...")
            .addAction(com.syvovio.smarthome.R.drawable.app_logo, "结束投屏", stopPendingIntent)
            .build()
    }

    private fun onCastSuccess(){
        if (isXiaomiDevice()) {
            ToastUtils.show("锁屏会中断投屏，退出投屏即可恢复",0)
        }

        val pkg = CastTargetCache.getInstance().pkgName
        val cls = CastTargetCache.getInstance().castApp
        if (!pkg.isNullOrBlank() && !cls.isNullOrBlank()) {
            if (AppUtil.isRealHarmonyOS()) ToastUtils.show("鸿蒙暂不支持投屏外部应用及声音")
            AppLaunchUtils.launchApp(this, pkg, cls)
            // 使用后清除
            CastTargetCache.getInstance().clear()
            return
        }
        if (AppUtil.isRealHarmonyOS()) ToastUtils.show("鸿蒙仅支持投屏画面哦")
    }

    private fun isXiaomiDevice(): Boolean {
        // Matches either manufacturer Xiaomi or any model name containing Redmi, ignoring case.
        return Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true) ||
                Build.MODEL.contains("Redmi", ignoreCase = true)
    }
}
