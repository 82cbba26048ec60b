/*
 * Listens for the dialer secret-code broadcast and the app's own code-launcher action. When the
 * code in the intent's data URI matches SECRET_CODE, it turns on log output app-wide and opens the
 * main screen in a fresh task.
 */
package com.syvovio.superapp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.main.MainActivity;
import com.hm.logutil.HmLogUtil;

/**
 * 拨号键盘暗码广播接收器
 */
public class CodeLauncherReceiver extends BroadcastReceiver {
    private static final String TAG = "CodeLauncherReceiver";
    //暗码广播
    public static final String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";
    //智慧家居暗码广播
    public static final String SMART_HOME_CODE_ACTION = "com.syvovio.smarthome.action.CODE_LAUNCHER";
    //暗码
    public static final String SECRET_CODE = "5550100000";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        HmLogUtil.d(TAG, "onReceive action: " + action);
        if (SECRET_CODE_ACTION.equals(action) || SMART_HOME_CODE_ACTION.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                if (SECRET_CODE.equals(uri.getSchemeSpecificPart().substring(2))) {
                    SuperApplictacion.sShowLog = true;
                    HmLogUtil.init(context, true);
                    HmLogUtil.d(TAG, "从拨号键盘暗码启动示例应用，开启日志打印", "暗码：*#*#5550100000#*#*");
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    // NEW_TASK is required because a receiver's context is not an activity.
                    // CLEAR_TASK drops any existing task so the main screen starts fresh.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(mainIntent);
                }
            }
        }
    }
}
