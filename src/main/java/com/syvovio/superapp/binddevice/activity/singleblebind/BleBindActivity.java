/*
 * Drives the single Bluetooth device binding screen. It shows a three-step progress view with a
 * looping frame animation and a one-second countdown, starts the connection through SingleBleUtil,
 * and moves the UI forward as the callback reports codes 1 to 3. Code 3 leaves for
 * DeviceOptionActivity. Any other code, or the countdown running out, switches to an error panel
 * with a retry button. The first error sets mIsError, which from then on blocks further error
 * panels and changes back navigation. stopAddDev is the shared teardown that cancels the timer and
 * disconnects.
 */
package com.syvovio.superapp.binddevice.activity.singleblebind;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.thirdbind.BindErrorHelpActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceOptionActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.fragment.QuitBindFragment;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.syvovio.superapp.binddevice.view.CircleProgress;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.router.Router;
import com.hm.logutil.HmLogUtil;
import com.pelmevia.device.DeviceInfo;

public class BleBindActivity extends BaseActivity {

    @BindView(R.id.progress)
    CircleProgress mProgress;
    @BindView(R.id.bt_retry)
    TextView mBtRetry;
    @BindView(R.id.cl_add_top)
    ConstraintLayout mClAddTop;
    @BindView(R.id.cl_add_bottom)
    ConstraintLayout mClAddBottom;
    @BindView(R.id.cl_error_top)
    ConstraintLayout mClErrorTop;
    @BindView(R.id.cl_error_bottom)
    ConstraintLayout mClErrorBottom;
    @BindView(R.id.iv_adding_anim)
    ImageView mIvAddingAnim;

    /**
     * Quit confirmation dialog; null until the first back press outside the error state, and
     * replaced by a new instance on each later one.
     */
    private QuitBindFragment mShowQuitDialog;
    private TextView tvStep1;
    private TextView tvStep2;
    private TextView tvStep3;
    private ImageView ivStep1;
    private ImageView ivStep2;
    private ImageView ivStep3;
    /**
     * Spinner of the step now in progress; each startAnim call replaces it, so only the latest
     * step's rotation can be cancelled through this field.
     */
    private ObjectAnimator mStepAnim;
    private DeviceInfo mDeviceInfo;
    /**
     * Set by the first error and never cleared; it keeps later errors from stacking and makes back
     * navigation skip the quit dialog.
     */
    private boolean mIsError;
    private TextView mTvCountTime;
    private TimerUtil mTimer;
    /**
     * Seconds left in the countdown, shown on screen only down to 1; it then keeps falling below
     * zero, see setBindCountTime.
     */
    private int countTime = Kits.inNetConfig.BIND_ALL_TIME;


    @Override
    public void bindEvent() {
        View view = getLayoutInflater().inflate(R.layout.layout_thirdbind_adding_device, null);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        ivStep1 = view.findViewById(R.id.iv_step1);
        ivStep2 = view.findViewById(R.id.iv_step2);
        ivStep3 = view.findViewById(R.id.iv_step3);
        tvStep1 = view.findViewById(R.id.tv_step1);
        tvStep2 = view.findViewById(R.id.tv_step2);
        tvStep3 = view.findViewById(R.id.tv_step3);
        //设置配网步骤文字
        tvStep1.setText("设备连接");
        tvStep2.setText("蓝牙配对");
        //设置配网倒计时文字
        mTvCountTime = view.findViewById(R.id.bind_count_time);
        mTvCountTime.setText(countTime + "");
        // Must follow the step view lookups above, because it starts the spinner on ivStep1.
        initStartAnim();
        mClAddBottom.addView(view, lp);

        //开启配网倒计时
        setBindCountTime();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackCallBack(v -> onBackPressed());
        mDeviceInfo = SharedPref.getInstance().getDeviceInfo();
        setTitle("添加设备");
        //初始化配网信息，步骤 1~3 为成功进度，其余为错误码
        SingleBleUtil.getIns().initInfo(mDeviceInfo.getSn(), true, (code, error) -> {
            // Results that arrive once the activity is destroyed are dropped; the rest are posted
            // to the UI thread because both handlers change views.
            if (isDestroyed()) {
                return;
            }
            if (code == 1 || code == 2 || code == 3) {
                runOnUiThread(()-> showSuccessStep(code));
            } else {
                runOnUiThread(() -> showErrorStep(code));
            }
        });
        // The progress callback is registered before the connection is started.
        SingleBleUtil.getIns().connectBle();
        loadingComplete();
    }

    private void initStartAnim() {
        // Five frames, from resources numbered 1 to 5, at 500 ms each loop without end, giving a
        // 2.5 s cycle.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        for (int i = 1; i < 6; i++) {
            int resId = getResources().getIdentifier("thrid_bind_connect_anim" + i, "drawable", getPackageName());
            Drawable frame = ResourcesCompat.getDrawable(getResources(), resId, null);
            animationDrawable.addFrame(frame, 500);
        }
        animationDrawable.setOneShot(false);
        mIvAddingAnim.setImageDrawable(animationDrawable);
        startAnim(ivStep1);
        animationDrawable.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind;
    }

    private void startAnim(ImageView ivStep) {
        ivStep.setImageResource(R.drawable.third_bind_adding);
        // One full turn per second on the "adding" icon set just above, repeated until
        // setStepSuccess cancels it.
        mStepAnim = ObjectAnimator.ofFloat(ivStep, "rotation", 0f, 360f);
        mStepAnim.setRepeatCount(ObjectAnimator.INFINITE);
        mStepAnim.setDuration(1000);
        mStepAnim.start();
    }

    private void setBindCountTime() {
        mTimer = new TimerUtil();
        // Each one-second tick lowers countTime. The text only updates while the value was above
        // 1, so the screen stops at 1. The next ticks take it to 0, -1 and -2, and at -2 the timer
        // stops and error 10003 is shown, about three seconds after 1 appeared. If an error was
        // already shown, the tick returns at -2 and later ticks pass that check, so it fires at
        // most once.
        mTimer.interval(1000, tick -> {
            if (countTime > 1) {
                countTime--;
                mTvCountTime.setText(countTime + "");
            } else {
                countTime--;
                if (countTime == -2) {
                    if (mIsError) {
                        return;
                    }
                    mTimer.cancel();
                    showErrorStep(10003);
                }
            }
        });
    }

    private void showSuccessStep(int step) {
        HmLogUtil.d(TAG, "stepSucceed step: " + step);
        // Steps 1 and 2 move the ring over one second to a random value in a fixed band: 40 to 50,
        // then 70 to 80. Any other code, which from initData is only 3, ends binding and opens the
        // next screen.
        if (step == 1) {
            mProgress.setAnimTime(1000);
            mProgress.setValue(Kits.Random.getRandom(40, 50));
            setStepSuccess(1);
        } else if (step == 2) {
            mProgress.setAnimTime(1000);
            mProgress.setValue(Kits.Random.getRandom(70, 80));
            setStepSuccess(2);
        } else {
            // Timer and connection are stopped before leaving so the countdown cannot later raise
            // error 10003 on a finished screen.
            stopAddDev();
            Router.newIntent(this).to(DeviceOptionActivity.class).launch();
            finish();
        }
    }

    private void setStepSuccess(int p) {
        ImageView tvSuccessStep;
        TextView tvStepName;
        ImageView tvStartStep;
        TextView tvStartName;
        // A p of 1 marks step 1 done and starts step 2; any other value marks step 2 done and
        // starts step 3.
        if (p == 1) {
            tvSuccessStep = ivStep1;
            tvStepName = tvStep1;
            tvStartStep = ivStep2;
            tvStartName = tvStep2;
        } else {
            tvSuccessStep = ivStep2;
            tvStepName = tvStep2;
            tvStartStep = ivStep3;
            tvStartName = tvStep3;
        }
        // Stops the previous spinner and resets its angle, so the success icon sits upright
        // instead of at the angle where the rotation stopped.
        mStepAnim.cancel();
        tvSuccessStep.setRotation(0f);
        tvSuccessStep.setImageResource(R.drawable.third_bind_success);
        tvStepName.setTextColor(ContextCompat.getColor(this, R.color.c_999999));
        startAnim(tvStartStep);
        tvStartName.setTextColor(ContextCompat.getColor(this, R.color.c_333333));
    }

    private void showErrorStep(int resultCode) {
        // Only the first error is handled; later codes, including a countdown timeout, return
        // here.
        if (mIsError) {
            return;
        }
        mIsError = true;
        // Teardown runs before the panel is built. The quit dialog is closed because back
        // navigation no longer uses it once mIsError is set.
        stopAddDev();
        dismissQuitDialog();
        mBtRetry.setVisibility(View.VISIBLE);
        showOtherError(resultCode);
    }

    private void showOtherError(int resultCode) {
        View view = getLayoutInflater().inflate(R.layout.layout_thirdbind_add_error, null);
        TextView errCodeTv = view.findViewById(R.id.tv_error_code);
        errCodeTv.setText("错误代码：" + resultCode);
        TextView errTips = view.findViewById(R.id.tv_err_solution);
        // Code -1 gets the network failure hint; every other code gets the generic failure tip.
        errTips.setText(getString(resultCode == -1 ? R.string.network_failed : R.string.single_ble_add_fail_tips));
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        mClErrorBottom.addView(view, ll);
        // Swaps the adding panels for the error panels; the adding views stay attached but hidden.
        mClAddTop.setVisibility(View.GONE);
        mClAddBottom.setVisibility(View.GONE);
        mClErrorTop.setVisibility(View.VISIBLE);
        mClErrorBottom.setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_connect_help).setOnClickListener(v -> Router.newIntent(this).to(BindErrorHelpActivity.class).launch());
    }

    @OnClick(R.id.bt_retry)
    public void onViewClicked(View view) {
        // Retry closes this screen and opens BleResetActivity to start over.
        if (view.getId() == R.id.bt_retry) {
            mBtRetry.setVisibility(View.GONE);
            finish();
            Router.newIntent(this).to(BleResetActivity.class).launch();
        }
    }

    @Override
    public void onBackPressed() {
        // After an error, back goes straight to the add page; otherwise the user must confirm
        // quitting in a dialog. super.onBackPressed is called on neither path.
        if (mIsError) {
            ActivityUtils.goBackAddPage(mDeviceInfo.getBindType());
        } else {
            mShowQuitDialog = new QuitBindFragment();
            mShowQuitDialog.setCallBack(new QuitBindFragment.CallBack() {

                @Override
                public void onWaitClick() {
                    dismissQuitDialog();
                }

                @Override
                public void onQuitClick() {
                    HmLogUtil.d(TAG, "用户主动停止配网");
                    stopAddDev();
                    ActivityUtils.goBackAddPage(mDeviceInfo.getBindType());
                }
            });
            mShowQuitDialog.show(getSupportFragmentManager(), "show");
        }
    }

    private void dismissQuitDialog() {
        // Dismisses only when the dialog exists and is showing; any exception from dismissing is
        // logged instead of thrown.
        try {
            if (mShowQuitDialog != null && mShowQuitDialog.getDialog() != null && mShowQuitDialog.getDialog().isShowing()) {
                mShowQuitDialog.dismiss();
            }
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "dismissQuitDialog");
        }
    }

    private void stopAddDev() {
        // mTimer is null until the countdown has started.
        if (mTimer != null) {
            mTimer.cancel();
        }
        SingleBleUtil.getIns().exitDisconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs teardown again even if an error or a quit already did, so a screen closed without
        // either still stops the timer and disconnects.
        stopAddDev();
        dismissQuitDialog();
    }
}
