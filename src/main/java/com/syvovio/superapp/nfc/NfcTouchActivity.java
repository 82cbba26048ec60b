/*
 * Takes the launch that happens when the system reads one of the app's tags, passes the tag intent
 * on, and then closes at once. Both onCreate and onNewIntent go to resolveIntent. If MainActivity
 * is not running, the intent is parked on the application object and MainActivity is started so it
 * can pick the intent up later. Otherwise TvNfcUtil handles the intent straight away.
 */
package com.syvovio.superapp.nfc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.utility.NfcUtils;
import com.hm.logutil.HmLogUtil;

/**
 * NFC碰一碰启动APP入口，系统读到本应用的标签时启动，处理后立即关闭
 */
public class NfcTouchActivity extends Activity {
    private static final String TAG = "NfcTouchActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resolveIntent(getIntent());
    }

    /**
     * Covers a tag read while an instance of this activity still exists; onCreate does not run
     * again in that case, so the new intent would otherwise go unhandled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resolveIntent(intent);
    }

    private void resolveIntent(Intent intent) {
        HmLogUtil.d(TAG, "NFC碰一碰 action=" + intent.getAction(), "data=" + NfcUtils.getNfcData(intent));
        if (!ActivityUtils.isActivityRunning(MainActivity.class)) {
            // 应用未启动：先保存，首页加载完家庭设备（NfcTouchEvent）后再处理
            HmLogUtil.d(TAG, "NFC启动APP，MainActivity不存在");
            // The intent is stored before startActivity so it is already in place whenever
            // MainActivity looks for it.
            SuperApplictacion.getApplication().mNfcIntent = intent;
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setAction(Intent.ACTION_MAIN);
            startActivity(mainIntent);
        } else {
            HmLogUtil.d(TAG, "NFC启动APP，MainActivity存在");
            TvNfcUtil.getInstance().resolveNfc(intent, false);
        }
        // Runs on both paths, so this entry activity never stays open after handing the intent
        // off.
        finish();
    }
}
