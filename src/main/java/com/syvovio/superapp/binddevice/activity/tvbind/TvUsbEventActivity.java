/*
 * Acts as an invisible pass-through screen for USB accessory attachment intents. When the main
 * screen is not running, it sets a USB-mirror flag on the router and starts MainActivity. When the
 * main screen is running, it shows a toast if casting is already active and otherwise routes to
 * the TV mirror screen. Intents from both creation and onNewIntent go through the same handler,
 * which finishes this activity after handling any intent.
 */
package com.syvovio.superapp.binddevice.activity.tvbind;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import com.syvovio.scankit.R;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvScreenCastFloatUtil;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.RouterUtils;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.main.MainActivity;
import com.hm.logutil.HmLogUtil;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;

public class TvUsbEventActivity extends RxFragmentActivity {

    private static final String TAG = "TvUsbMirrorScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //屏幕背景透明
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Intent intent = getIntent();
        resolveUsbIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance receives later intents here, so they get the same handling and also
        // finish the activity.
        resolveUsbIntent(intent);
    }

    /**解析USB插入事件*/
    private void resolveUsbIntent(Intent intent) {
        // A null intent or any other action does nothing except finish the activity.
        if (intent != null && UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(intent.getAction())) {
            // 当前mainActivity是否运行
            boolean activityRunning = ActivityUtils.isActivityRunning(MainActivity.class);
            if (!activityRunning) {
                // 这时首页不存在的情况下：标识当前为usb投屏进行的界面跳转，并且打开首页
                HmLogUtil.d(TAG, "usb投屏，MainActivity不存在");
                // The router flag is set before MainActivity is started.
                RouterUtils.getIns().setIsTvUsbMirror();
                Intent intentMainActivity = new Intent(this, MainActivity.class);
                startActivity(intentMainActivity);
            } else {
                // 这时首页存在的情况下，判断当前是否有在投屏，有在投屏则直接提示，没投屏则直接进行界面的跳转
                HmLogUtil.d(TAG, "usb投屏，MainActivity存在");
                // The casting state decides between a warning toast and routing, so an active
                // session is not started a second time.
                boolean isCasting = TvScreenCastFloatUtil.getInstance().isCasting();
                if (isCasting) {
                    // 这时有在投屏，需要提示，不做处理
                    HmLogUtil.d(TAG, "usb投屏，正在投屏中");
                    ToastUtils.show("正在投屏中，请勿重复操作");
                } else {
                    // 这时没有投屏，直接跳转
                    RouterUtils.getIns().goToTvMirrorScreen(this, true);
                }
            }
        }
        // 本界面仅为空白透明的中转界面，处理完直接关闭
        this.finish();
    }
}
