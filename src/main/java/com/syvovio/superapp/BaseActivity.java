/*
 * Common activity base that listens to network status for its lifetime, suppresses transition
 * animations, swaps in a configuration-adjusted context, and offers toast and loading-dialog
 * helpers posted through a handler bound to the activity. It also checks whether a requested
 * home-screen shortcut appeared. addShortcut records a key and a start time, and both a 100 ms
 * timer and a resume after a pause run the check. The check shows a success toast, or a permission
 * dialog when it runs within 300 ms of the recorded time. isOnPause keeps toasts from showing
 * while paused, and the web hooks at the end are empty for subclasses to fill.
 */
package com.syvovio.superapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.apm.applog.R;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.networkstatus.NetworkStatus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.base.networkstatus.OnNetworkStatusListener;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.base.util.StaticInnerHandler;
import com.syvovio.base.view.IActivityLoading;
import com.syvovio.base.view.LoadingDialog;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.nfc.TvNfcPopupUtil;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.ShortcutUtil;
import com.syvovio.superapp.widget.DialogUtil;
import com.hm.logutil.HmLogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class BaseActivity extends AppCompatActivity implements OnNetworkStatusListener, IActivityLoading {
    /**
     * Uses the concrete subclass's simple name, so log lines name the actual activity.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * Set true in onDestroy after the super call and exposed through isDistroied.
     */
    private boolean isDistroied = false;
    /**
     * Posts UI work for toasts, the loading dialog and the resumed shortcut check.
     */
    public MyHandler myHandler = new MyHandler(this);
    private LoadingDialog mLoadingDialog;
    //addShortcut
    private String mAddShortcutSn;
    /**
     * Reference time for the 300 ms window; onPause resets it, so after a resume the window is
     * measured from the pause, not the request.
     */
    private long mAddShortcutTime;
    private Disposable mAddShortcutDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        NetworkStatusManager.getInstance().registerNetworkStatusChangeLisener(this);
    }

    public boolean isDistroied() {
        return isDistroied;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced before the activity attaches to it, so resources resolve
        // against the adjusted context from Kits.
        newBase = Kits.getConfigurationContext(newBase);
        super.attachBaseContext(newBase);
    }


    //addShortcut
    public void addShortcut(String mAddShortcutSn) {
        this.mAddShortcutSn = mAddShortcutSn;
        mAddShortcutTime = System.currentTimeMillis();
        // Runs the check after 100 ms; if the activity pauses first, onPause disposes this timer
        // and onResume posts the check instead.
        mAddShortcutDisposable = Observable.timer(100, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(this::checkAddShortcutResult)
                .subscribe();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityConfigChangeManager.getInstance().notifyChange();
        // After a configuration change, the window is reset to the real screen width when AppUtil
        // reports that this activity needs it.
        boolean needNormalScreenWidth = AppUtil.needNormalScreenWidth(this);
        if (needNormalScreenWidth) {
            ScreenUtil.setWindowWidth(this.getWindow(), ScreenUtil.getRealScreenWidth(this));
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Zero animation ids suppress the window transition; this call has to follow the start or
        // finish call directly to take effect.
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Starts true, so toasts are dropped until the first onResume.
     */
    private boolean isOnPause = true;

    @Override
    protected void onPause() {
        isOnPause = true;
        // Only while a check is pending, this cancels the timer and restarts the clock, so the 300
        // ms window counts from the pause.
        if (!TextUtils.isEmpty(mAddShortcutSn)) {
            if (mAddShortcutDisposable != null) {
                mAddShortcutDisposable.dispose();
            }
            mAddShortcutTime = System.currentTimeMillis();
        }
        super.onPause();
        TvCommUtil.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        isOnPause = false;
         // Forces a white window background on every resume.
         getWindow().setBackgroundDrawableResource(R.color.white);
        if (!TextUtils.isEmpty(mAddShortcutSn)) {
            // A timer cancelled in onPause never ran the check, so mAddShortcutSn is still set and
            // the check is posted here 100 ms after returning.
            myHandler.postDelayed(this::checkAddShortcutResult, 100);
        }
        super.onResume();
        
    }

    @Override
    protected void onStop() {
        super.onStop();
        TvNfcPopupUtil.getTvNfcPopupUtil().dismissPopup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // NFC intents go to TvCommUtil only while it is waiting, and setPackage first pins the
        // intent to this app.
        if (TvCommUtil.getInstance().mIsNfcWaiting) {
            intent.setPackage(getPackageName());
            TvCommUtil.getInstance().resolveNfcData(intent);
        }
    }

    private void checkAddShortcutResult() {
        boolean shortcutExist = ShortcutUtil.isShortcutExist(mAddShortcutSn, this);
        HmLogUtil.d(TAG, "创建快捷方式结果 " + shortcutExist, "总共耗时：" + (System.currentTimeMillis() - mAddShortcutTime));
        // Example: request at t=0 and check at t=100 with no shortcut gives 100 < 300, so the
        // dialog shows; pause at t=50 and resume at t=2000 gives a check at 2100, 2050 ms after
        // the reset, and nothing shows.
        if (shortcutExist) {
            ToastUtils.show("创建成功");
        } else if (System.currentTimeMillis() - mAddShortcutTime < 300) {
            DialogUtil.showCommonDialog(this, "示例应用未获得授权", "请到应用信息>权限管理>其他权限中打开“桌面快捷方式”权限", "确定", () -> Kits.Permission.openAppPermissionSetting(this));
        }
        // Cleared whatever the result, so a later resume does not repeat the check.
        mAddShortcutSn = null;
    }

    public boolean isOnPause() {
        return isOnPause;
    }

    public void showToast(String message) {
        // While paused the toast is dropped, not queued; otherwise it is posted through myHandler.
        if (!isOnPause) {
            myHandler.post(() -> {
                ToastUtils.show(message);
            });
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToastAndFinish(String message) {
        HmLogUtil.d(TAG, "showToastAndFinish--" + message);
        // finish always runs; only the toast is skipped when paused at the moment the posted block
        // runs.
        myHandler.post(() -> {
            if (!isOnPause) ToastUtils.show(message);
            finish();
        });
    }

    public void showToastAndFinish(int resId) {
        showToastAndFinish(getString(resId));
    }


    @Override
    public void showLoading() {
        showLoading("加载中...");
    }

    @Override
    public void showLoading(String msg) {
        showLoading(msg, -1);
    }

    @Override
    public void showLoading(String msg, int bgColor) {
        // Checked at call time, before posting: nothing is queued once the activity is finishing
        // or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        myHandler.post(() -> {
            // One dialog is reused across calls, with its text and background updated in place;
            // the shorter overloads pass -1 as bgColor.
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(this);
            }
            mLoadingDialog.setBackgroundColor(bgColor);
            mLoadingDialog.setText(msg);
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        });
    }

    @Override
    public void closeLoading() {
        myHandler.post(() -> {
            // Dropping the reference after dismissing makes the next showLoading build a new
            // dialog.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDistroied = true;
        // Dismissed right away so the dialog is gone before the window is torn down.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
        // Pairs with the registration in onCreate.
        NetworkStatusManager.getInstance().unregisterNetworkStatusChangeLisner(this);
    }


    @Override
    public void onNetworkStatusChange(NetworkStatus status) {
        // Any status other than OFF shows the "on" message, and showToast drops both while paused.
        if (status == NetworkStatus.OFF) {
            showToast(com.syvovio.smarthome.R.string.network_status_off);
        } else {
            showToast(com.syvovio.smarthome.R.string.network_status_on);
        }
    }

    /**
     * Typed handler bound to this activity; all behaviour comes from StaticInnerHandler.
     */
    public static class MyHandler extends StaticInnerHandler<BaseActivity> {

        public MyHandler(BaseActivity activity) {
            super(activity);
        }
    }

    /**
     * Empty hooks that subclasses override to handle calls from the web bridge.
     */
    public void onWebInit(JSONArray args, ToNativeBridge nativeBridge, CallbackContext callbackContext) {}//init函数

    public void onWebPageMounted() {} //路由到mounted后回调

    public void onJsonFromWeb(JSONArray args, CallbackContext callbackContext, ToNativeBridge nativeBridge) {} //每个页面自定义的函数入口
}
