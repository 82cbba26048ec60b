/*
 * Base screen for this module's activities: it wraps each layout in an error-and-loading
 * container, binds views and runs setup in a fixed order. onCreate calls setContentView, bindUI
 * and bindEvent only when getLayoutId returns a positive id, then calls initData. bindUI creates
 * the disposable container that onDestroy clears. Error, network-error and loading states are
 * shown through the wrapping view, and while an error is shown a tap is routed to reTry. It also
 * offers a loading dialog, event-bus registration tied to onStart and onDestroy, keyboard hiding
 * on outside taps, no transition animations, and calls into TV and NFC helpers on pause, stop and
 * new intents.
 */
package com.syvovio.superapp.binddevice.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import butterknife.Unbinder;

import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.base.util.StaticInnerHandler;
import com.syvovio.base.view.IActivityLoading;
import com.syvovio.base.view.LoadingDialog;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.KnifeKit;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.binddevice.view.ErrorAndLoadingView;
import com.syvovio.superapp.nfc.TvNfcPopupUtil;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.eventbus.BusProvider;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import org.apache.cordova.R;

public abstract class BaseActivity extends RxAppCompatActivity implements IView, IActivityLoading {

    public static class MyHandler extends StaticInnerHandler<BaseActivity> {

        public MyHandler(BaseActivity ref) {
            super(ref);
        }
    }

    /**
     * One shared listener. Attaching it to the error view makes a tap call reTry, which does
     * nothing here unless a subclass overrides it.
     */
    private final View.OnClickListener mRetryLisenter = view -> reTry();

    /**
     * Taken from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Public. Reset to the current time in onCreate and again in onRestart.
     */
    public long mStartTime = 0;

    //异常和加载界面父布局
    private ErrorAndLoadingView mErrorAndLoadingView;
    public ImageButton mIbBack;
    private TextView mTvTitile;
    /**
     * Built with this activity as its reference. showLoading with a color posts its work through
     * this handler.
     */
    public MyHandler myHandler = new MyHandler(this);
    protected Activity mContext;

    private LoadingDialog mLoadingDialog;
    private Unbinder mUnbinder;
    /**
     * Created in bindUI, or lazily in addDisposable when no layout was bound.
     */
    public CompositeDisposable mCompositeDisposable;
    /**
     * Stops a second registration when onStart runs again after onStop.
     */
    private boolean mBusRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged and swallowed, so the activity stays open with
        // whatever had been set up before the failure.
        try {
            super.onCreate(savedInstanceState);
            // A restored instance calls finish right away, but the rest of setup below still runs.
            if (savedInstanceState != null) {
                HmLogUtil.e("BaseActivity", "onCreate " + getClass().getSimpleName());
                finish();
            }
            mStartTime = System.currentTimeMillis();
            mContext = this;
            // Subclasses without a layout skip view setup and event binding, so
            // mCompositeDisposable stays null until addDisposable creates it.
            if (getLayoutId() > 0) {
                setContentView(getLayoutId());
                bindUI(null);
                bindEvent();
            }
            initData(savedInstanceState);
        } catch (Exception e) {
            HmLogUtil.e(TAG, "onCreate: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        mErrorAndLoadingView = new ErrorAndLoadingView(this);
        // Inflated with no parent, so the root's own layout params are not applied. MATCH_PARENT
        // frame params are set below instead.
        View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        // The back button and the title are looked up before wrapping. Either may be null if the
        // layout lacks it.
        mIbBack = contentView.findViewById(R.id.ib_back);
        mTvTitile = contentView.findViewById(com.syvovio.smarthome.R.id.tv_title);
        setOnBackListener();

        contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mErrorAndLoadingView.setTargetview(contentView);
        // The window holds the wrapper and the wrapper holds the content, so error and loading
        // views can cover the layout.
        super.setContentView(mErrorAndLoadingView);

    }

    protected void setOnBackListener() {
        if (!Kits.Empty.check(mIbBack)) {
            mIbBack.setOnClickListener(view -> finish());
        }
    }

    @Override
    public void bindUI(View rootView) {

        // The returned Unbinder is released in onDestroy.
        mUnbinder = KnifeKit.bind(this);
        mCompositeDisposable = new CompositeDisposable();
    }

    public boolean getLoadingDialogStatus() {
        if (mLoadingDialog == null) {
            return false;
        } else {
            return mLoadingDialog.isShowing();
        }
    }

    public void showLoadingDialog() {
        // Skipped once the activity is finishing or destroyed. An existing dialog is reused, and a
        // new one is made only after dismissal has set the field to null.
        if (isFinishing() || isDestroyed()) return;
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    public void showLoadingDialog(String msg, @ColorInt int bgColor) {
        if (isFinishing() || isDestroyed()) return;
        // A dialog that is showing is dismissed first. dissmissLoadingDialog nulls the field, so
        // the text and color go onto a new dialog.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            dissmissLoadingDialog();
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setText(msg);
        mLoadingDialog.setBackgroundColor(bgColor);
        mLoadingDialog.show();
    }

    public void showLoadingDialog(String msg) {
        // -1 as a ColorInt is opaque white, so this overload gives a white background.
        showLoadingDialog(msg, -1);
    }

    public void dissmissLoadingDialog() {
        if (isFinishing() || isDestroyed()) return;
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            // Nulling after dismiss makes the next show build a fresh dialog.
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * 是否启用EventBus
     *
     * @return 默认为false 不启用EventBus
     */
    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers only when a subclass opts in through useEventBus.
        if (useEventBus() && !mBusRegistered) {
            BusProvider.getBus().register(this);
            mBusRegistered = true;
        }
    }


    public void showToast(CharSequence text) {
        // Posted to the UI thread so callers on background threads can use it. toString is called
        // on text, so text must not be null.
        runOnUiThread(() -> ToastUtils.show(text.toString(), Toast.LENGTH_SHORT));
    }

    public void showToastLong(CharSequence text) {
        runOnUiThread(() -> ToastUtils.show(text.toString(), Toast.LENGTH_SHORT));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the window background to white on every resume.
        getWindow().setBackgroundDrawableResource(com.apm.applog.R.color.white);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes all pending subscriptions but leaves the container usable.
        clearDisposable();
        // Undoes the one registration made in onStart.
        if (mBusRegistered) {
            BusProvider.getBus().unregister(this);
            mBusRegistered = false;
        }

        // Dismissed here directly, because dissmissLoadingDialog returns early while the activity
        // is finishing or destroyed.
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }

        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        // When a network client instance exists, cancels requests through it, passing this
        // activity.
        if (HttpNetWork.getInstance() != null)
            HttpNetWork.getInstance().cancleRequest(this);
    }

    @Override
    public void showError(String error) {
        if (isFinishing() || isDestroyed()) return;
        if (mErrorAndLoadingView != null) {
            mErrorAndLoadingView.showError(error);
            // The retry listener is attached after the error is shown, so tapping the error view
            // calls reTry.
            mErrorAndLoadingView.setLoadingViewClickLisenter(mRetryLisenter);
        }
    }

    @Override
    public void showNetError(String error) {
        if (isFinishing() || isDestroyed()) return;
        if (mErrorAndLoadingView != null) {
            mErrorAndLoadingView.showNetError(error);
            mErrorAndLoadingView.setLoadingViewClickLisenter(mRetryLisenter);
        }
    }

    public void showNetError() {
        showNetError(null);
    }

    @Override
    public void showLoading(String msg) {
        if (isFinishing() || isDestroyed()) return;
        if (mErrorAndLoadingView != null) {
            // Retry is detached while loading, so taps on the loading view do nothing.
            mErrorAndLoadingView.setLoadingViewClickLisenter(null);
            mErrorAndLoadingView.showLoading(msg);
        }
    }

    @Override
    public void showLoading() {
        showLoading("加载中...");
    }

    @Override
    public void closeLoading() {
        loadingComplete();
    }

    @Override
    public void showLoading(String msg, @ColorInt int bgColor) {
        if (isFinishing() || isDestroyed()) return;
        // Queued on myHandler instead of run at once. The background color is set after
        // showLoading, so it applies to the view just shown.
        myHandler.post(() -> {
            showLoading(msg);
            if (mErrorAndLoadingView != null) {
                mErrorAndLoadingView.setBackgroundColor(bgColor);
            }
        });
    }

    @Override
    public void loadingComplete() {
        if (isFinishing() || isDestroyed()) return;
        if (mErrorAndLoadingView != null) {
            mErrorAndLoadingView.setLoadingViewClickLisenter(null);
            mErrorAndLoadingView.loadingComplete();
        }
    }

    @Override
    public void reTry() {

    }

    public void setTitle(String title) {
        // Throws when the layout has no title view, rather than failing silently.
        if (Kits.Empty.check(mTvTitile)) {
            throw new RuntimeException("please set the Title titleId in your layout");
        }
        mTvTitile.setText(title);
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        if (Kits.Empty.check(mTvTitile)) {
            throw new RuntimeException("please set the Title titleId in your layout");
        }
        mTvTitile.setText(getString(titleId));
    }

    public void setBackCallBack(View.OnClickListener onClickListener) {
        if (!Kits.Empty.check(mIbBack)) {
            mIbBack.setOnClickListener(onClickListener);
        }
    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its rectangle in
     * the window. The bounds are strict: an EditText at left 100 with width 200 has right 300, so
     * a touch at x 300 counts as outside.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Checked only on ACTION_DOWN, so a gesture that starts inside an EditText keeps the
        // keyboard. The event is always passed on to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void hideKeyboard(IBinder token) {
        // A null token means the view has no window, and nothing is hidden then.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void bindEvent() {

    }

    @Override
    public int getOptionsMenuId() {
        return 0;
    }

    /**
     * 添加Disposable
     *
     * @param disposable
     */
    public void addDisposable(Disposable disposable) {
        // Created lazily for activities that never ran bindUI.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * 取消所有异步请求
     */
    public void clearDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This activity's context is built from what Kits.getConfigurationContext returns for the
        // new base.
        super.attachBaseContext(Kits.getConfigurationContext(newBase));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The change manager is notified first, then the window width is reset to the real screen
        // width when AppUtil calls for it.
        ActivityConfigChangeManager.getInstance().notifyChange();
        if (AppUtil.needNormalScreenWidth(this)) {
            ScreenUtil.setWindowWidth(getWindow(), ScreenUtil.getRealScreenWidth(this));
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Passing zero for both resources turns off the enter and exit animations.
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        //关闭转场动画
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        // The closing animation is turned off the same way.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TvCommUtil.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any NFC popup once the screen is stopped.
        TvNfcPopupUtil.getTvNfcPopupUtil().dismissPopup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only intents that arrive while the TV helper waits for NFC data are handled. The intent
        // is pinned to this app's package before it is passed on.
        if (TvCommUtil.getInstance().mIsNfcWaiting) {
            intent.setPackage(this.getPackageName());
            TvCommUtil.getInstance().resolveNfcData(intent);
        }
    }
}
