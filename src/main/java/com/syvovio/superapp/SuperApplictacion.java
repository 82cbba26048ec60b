/*
 * Application class that sets up logging, picks the home UI key, initializes ApmInsight, registers
 * foreground/background tracking and forces light mode, all only in the main process. A second
 * path, getPolicyInit, runs once per process: it starts ApmInsight and network status, then
 * schedules error and crash handlers on a short timer. Front and back switches update the public
 * mIsAppFront flag, tell the MQTT manager and post an appIntoBack event. Returning to the front
 * also refreshes the auth token after 2.5 seconds. The class exposes two static instance accessors
 * and a video proxy cache built on first use.
 */
package com.syvovio.superapp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.bytedance.apm.insight.ApmInsight;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.browserkernellib.BrowserKernelUp;
import com.syvovio.superapp.binddevice.utils.AppFrontBackHelper;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.jgpush.view.AlarmMsgDialog;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.CrashHandler;
import com.syvovio.superapp.utility.SpUtil;
import com.danikula.videocache.HttpProxyCacheServer;
import com.hm.logutil.HmLogUtil;
import com.llew.huawei.verifier.LoadedApkHuaWei;
import com.pelmevia.device.MqttManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SuperApplictacion extends Application {
    /**
     * Set in onCreate to OP_1110 when BrowserKernelUp.checkUpdate returns true, and to OP_1110_NEW
     * otherwise.
     */
    public static String HOME_UI_KEY;
    public static final String SHARED_PRE = "SHARED_PRE";
    private static final String TAG = "SuperApplictacion";
    /**
     * Set at the start of onCreate in every process, while app is set only in the main process, so
     * get() returns null elsewhere.
     */
    private static SuperApplictacion instance;
    public boolean mIsAppFront;
    private AppFrontBackHelper mAppFrontBackHelper;
    private HttpProxyCacheServer proxy;
    private static SuperApplictacion app;
    public Map<String, String> deviceStatus = new HashMap<>();
    public static boolean sShowLog;
    public Intent mViewIntent;
    public String mCurrentControlDevSn;
    public Intent mNfcIntent;
    public boolean isAppFirstUse;
    public boolean isInitPolicy;
    public static String mChannelLink;
    public boolean isWXActivityCall;
    public AlarmMsgDialog alarmMsgDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        // Any exception during startup goes to Kits.ExceptionUtil rather than propagating out of
        // onCreate.
        try {
            instance = this;
            // Compares the package name with this process's name, so secondary processes skip all
            // of the setup below.
            if (getPackageName().equals(getMainProcessName())) {
                // Reads the saved log switch, which defaults to false when it was never stored.
                sShowLog = SpUtil.getInstance(this).getBoolean("sp_key_release_can_log", false);
                HmLogUtil.init(this, true);
                HmLogUtil.setUploadUrl("https://gateway.example/gateway/tools/appUserLog/txtUpload");
                long start = System.currentTimeMillis();
                HmLogUtil.e(TAG, "onCreate start：" + start);
                HOME_UI_KEY = "OP_1110" + (BrowserKernelUp.checkUpdate(this) ? "" : "_NEW");
                HmLogUtil.d(TAG, "HOME_UI_KEY " + HOME_UI_KEY);
                 ApmInsight.getInstance().init(this);
                registerAppFrontBackHelper();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                app = this;
                long end = System.currentTimeMillis();
                HmLogUtil.e(TAG, "onCreate end：" + end + "，onCreate 耗时：" + (end - start));
            }
        } catch (Exception e) {
            Kits.ExceptionUtil.handleException(e);
        }
    }

    public void getPolicyInit() {
        // The flag is set before the work starts, so repeat or re-entrant calls return right away.
        if (isInitPolicy) return;
        isInitPolicy = true;
        ApmInsight.getInstance().init(this);
        NetworkStatusManager.getInstance().init(this);
        delayInit();
    }

    private void delayInit() {
        // The 1 ms timer moves the work off the caller's stack; with no scheduler given, RxJava's
        // computation scheduler runs it.
        Observable.timer(1, TimeUnit.MILLISECONDS)
                .doOnComplete(() -> {
                    // Routes RxJava errors that reach the global handler to Kits.ExceptionUtil,
                    // casting each throwable to Exception.
                    RxJavaPlugins.setErrorHandler(throwable -> Kits.ExceptionUtil.handleException((Exception) throwable));
                    //自定义crash捕获
                    CrashHandler.get().init();
                    LoadedApkHuaWei.hookHuaWeiVerifier(this, (registerCount, totalCount) -> {
                        // Integer arithmetic: with totalCount 1000, 1000*2/3 = 666, so only 667 or
                        // more registrations get logged.
                        if (registerCount > totalCount * 2 / 3) {
                            HmLogUtil.d(TAG, "HuaWeiVerifier，广播注册数量：" + registerCount + "，总数量：" + totalCount);
                        }
                    });
                })
                .subscribe();
    }

    public void registerAppFrontBackHelper() {
        // A second call returns without registering another helper.
        if (mAppFrontBackHelper != null) return;
        mAppFrontBackHelper = new AppFrontBackHelper();
        mAppFrontBackHelper.register(this, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                mIsAppFront = true;
                HmLogUtil.d(TAG, "APP在前台");
                MqttManager.getMqttManager().setAppFrontBack(0); //mqtt:1后台，0前台
                Kits.postCommonEvent("appIntoBack", "0");

                // The token refresh is delayed 2.5 s and observed on the main thread, and each
                // return to the front schedules its own timer.
                Observable.timer(2500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(() -> {
                            HmLogUtil.d(TAG, "回到前台2.5秒后了调用了刷新token接口");
                            UserCenter.getInstance().toGetAuthToken();
                        })
                        .subscribe();
            }

            @Override
            public void onBack() {
                mIsAppFront = false;
                HmLogUtil.d(TAG, "APP在后台");
                // While isWXActivityCall is set, the flag still updates, but the toast, the MQTT
                // update and the event are skipped.
                if (SuperApplictacion.this.isWXActivityCall) return;
                Toast.makeText(app, "示例应用已经切换到后台运行", Toast.LENGTH_SHORT).show();
                MqttManager.getMqttManager().setAppFrontBack(1);
                Kits.postCommonEvent("appIntoBack", "1");
            }
        });
    }

    public static SuperApplictacion getApplication() {
        return instance;
    }

    public static SuperApplictacion get() {
        return app;
    }

    /**
     * Scans the running processes for this pid and returns its name, or an empty string if none
     * matches.
     */
    public String getMainProcessName() {
        String mainProcessName = "";
        //获取当前进程名
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                mainProcessName = procInfo.processName;
            }
        }
        return mainProcessName;
    }


    public static HttpProxyCacheServer getProxy(Context context) {
        SuperApplictacion app = (SuperApplictacion) context.getApplicationContext();
        // The proxy is built on the first call and cached on the application, so context must
        // belong to this application class.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // The cache limit is 1024*1024*100 = 104,857,600 bytes.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 100)
                .build();
    }
}
