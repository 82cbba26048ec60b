/*
 * Collects the two grants that screen mirroring needs, hands them to TvMirrorScreenService, then
 * closes itself. onCreate reads the target from the launching intent and asks for the microphone
 * permission if it is missing. Only after that permission is granted does it open the system
 * screen-capture prompt. An accepted capture result goes to startMirrorService, which forwards it
 * in a service intent and finishes. Any refusal logs and finishes without starting the service, so
 * the activity does not outlive the prompts.
 */
package com.syvovio.superapp.binddevice.activity.tvbind

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.syvovio.mmp.castsource.streamers.bases.BaseScreenRecorderStreamer
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvMirrorScreenService
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvP2pUtil
import com.syvovio.superapp.binddevice.utils.ToastUtils
import com.hm.logutil.HmLogUtil

class TvMirrorScreenActivity : ComponentActivity() {
    private var mIsUsb = false
    private var mServerIp: String = ""

    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * Activity Result API requires; on grant it chains to the screen-capture prompt.
     */
    private val audioPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            screenRecorderLauncher.launch(BaseScreenRecorderStreamer.createScreenRecorderIntent(this))
        } else {
            HmLogUtil.e("TvMirrorScreenActivity", "未授权，录音权限")
            ToastUtils.showLong("录音未授权，请授权后重试")
            finish()
        }
    }


    private val screenRecorderLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result?.resultCode == Activity.RESULT_OK) {
            this.startMirrorService(result)
        } else {
            HmLogUtil.e("TvMirrorScreenActivity", "未授权，录屏权限")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mIsUsb = intent.getBooleanExtra("isUsbMirror",false)
        if (!mIsUsb) {
            // The server IP is resolved only for network mirroring and stays empty for USB; with
            // no tvIp extra and no P2P address it also ends up as "".
            mServerIp = (intent.getStringExtra("tvIp") ?: TvP2pUtil.getInstance().mirrorScreenIp)?:""
        }
        // 申请录音权限
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // 已有权限，直接启动录屏
            screenRecorderLauncher.launch(BaseScreenRecorderStreamer.createScreenRecorderIntent(this))
        } else {
            // 申请权限
            audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    private fun startMirrorService(result: ActivityResult) {
        val serviceIntent = Intent(this, TvMirrorScreenService::class.java).apply {
            action = "ACTION_START_MIRROR"
            putExtra("EXTRA_IS_USB", mIsUsb)
            putExtra("EXTRA_SERVER_IP", mServerIp)
            putExtra("EXTRA_ACTIVITY_RESULT", result) // 把录屏结果传进去
        }
        startService(serviceIntent)
        finish()
    }
}
