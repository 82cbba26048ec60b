/*
 * Handles a view intent passed to the app. Both onCreate and onNewIntent hand the intent to
 * resolveIntent. It stores the intent on the application object. It then either starts
 * MainActivity with the intent's extras or posts an ActionViewEvent on the bus, and closes itself
 * in both cases.
 */
package com.syvovio.superapp.main;

import android.content.Intent;
import android.os.Bundle;

import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.bean.ActionViewEvent;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.utility.eventbus.BusProvider;
import com.hm.logutil.HmLogUtil;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;

/**
 * 浏览器启动APP入口
 */
public class BrowserEntranceActivity extends RxFragmentActivity {

    private static final String TAG = "BrowserEntranceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        resolveIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resolveIntent(intent);
    }

    private void resolveIntent(Intent intent) {
        // The intent is stored before the branch, so both paths see it; it replaces any intent
        // stored earlier.
        SuperApplictacion.getApplication().mViewIntent = intent;
        final boolean activityRunning = ActivityUtils.isActivityRunning(MainActivity.class);
        if (!activityRunning) {
            HmLogUtil.d(TAG,"浏览器启动APP，MainActivity不存在");
            Intent intent2 = new Intent(BrowserEntranceActivity.this, MainActivity.class);
            // putExtras copies only the extras bundle, so the original intent's action and data
            // URI do not reach MainActivity.
            intent2.putExtras(intent);
            startActivity(intent2);
        } else {
            HmLogUtil.d(TAG,"浏览器启动APP，MainActivity存在");
            ActionViewEvent actionViewEvent = new ActionViewEvent();
            BusProvider.getBus().post(actionViewEvent);
        }
        // Runs on both branches, so this activity never stays on the back stack.
        finish();
    }
}
