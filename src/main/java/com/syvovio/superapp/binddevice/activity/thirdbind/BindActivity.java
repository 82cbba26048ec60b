/*
 * Runs the screen that pairs a device with the user's network and shows its progress or failure.
 * On start it reads the chosen Wi-Fi SSID, password, router MAC and hotspot flag. The net pair
 * type then picks a helper: 1 uses ThirdBindApConnect, 2 uses ThirdBleBind, and any other value
 * uses MulticastBind. All three report to the one mCallBack. Step successes move a three-step
 * progress view forward, and a one-second countdown ends in a timeout error. Any failure, reported
 * or timed out, swaps in an error layout whose retry button either finishes the bind or saves the
 * edited Wi-Fi and reopens the reset screen. mIsError, mCurrentErrorStep and mStepAnim are shared
 * across these paths.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.thirdbind.fragment.OpenBluetoothWifiFragment;
import com.syvovio.superapp.binddevice.activity.thirdbind.fragment.QuitBindFragment;
import com.syvovio.superapp.binddevice.activity.thirdbind.fragment.WifiListFragment;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.bean.WifiInfoItem;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.BindUtils;
import com.syvovio.superapp.binddevice.utils.ErrorCodeGenerateUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.MulticastBind;
import com.syvovio.superapp.binddevice.utils.SoftKeyBoardListener;
import com.syvovio.superapp.binddevice.utils.ThirdBindApConnect;
import com.syvovio.superapp.binddevice.utils.ThirdBleBind;
import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.binddevice.view.CircleProgress;
import com.syvovio.superapp.binddevice.view.Wifi5GConfirmDialog;
import com.syvovio.superapp.login.view.ErrorTipView;
import com.syvovio.superapp.utility.Constant;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.KeyBorderUtil;
import com.syvovio.superapp.utility.SpUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.router.Router;
import com.hm.logutil.HmLogUtil;
import com.pelmevia.device.DeviceInfo;
import com.zzhoujay.richtext.RichText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 添加页
 *
 */
public class BindActivity extends BaseActivity {
    /**
     * Log tag passed to HmLogUtil for every message from this screen.
     */
    private static final String TAG = "BindActivity";
    @BindView(R.id.cl_content)
    ConstraintLayout mContentView;
    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;
    /**
     * Not bound by ButterKnife; reassigned each time one of the three error layouts is inflated.
     */
    TextView mTvErrorCode;
    @BindView(R.id.iv_adding_anim)
    ImageView mIvAddingAnim;
    @BindView(R.id.cl_add_top)
    ConstraintLayout mClAddTop;
    @BindView(R.id.cl_add_bottom)
    ConstraintLayout mClAddBottom;
    @BindView(R.id.cl_error_top)
    ConstraintLayout mClErrorTop;
    @BindView(R.id.bt_retry)
    TextView mBtRetry;
    @BindView(R.id.progress)
    CircleProgress mProgress;
    @BindView(R.id.cl_error_bottom)
    ConstraintLayout mClErrorBottom;
    /**
     * Loaded from SharedPref in initData; its net pair type decides which helper startBindStep,
     * stopBind, the callback and openHostspot talk to.
     */
    private DeviceInfo mDeviceInfo;
    /**
     * Filled in bindEvent in the order add top, add bottom, error top, error bottom; showErrorView
     * depends on indices 2 and 3 being the error containers.
     */
    private final List<View> mAllView = new ArrayList<>(4);
    /**
     * This and the following view fields belong to whichever error layout was inflated last, and
     * stay null until an error is shown.
     */
    private TextView mTvConnectFailure;
    private TextView mTvTip1;
    private EditText mEtPassword;
    private View mTvLowSign;
    private TextView mTvNopwd;
    private LinearLayout mLlPwd;
    private LinearLayout mLlShowPassword;
    private String mSsid;
    private String mPwd;
    private CheckBox mCbShowPasswod;
    private TextView mTvWifiname;
    private EditText mEtHotSpotName;
    private boolean mUseHotSpot;//是否使用热点配网
    /**
     * Set by goToOpenHotSpot after leaving for system settings; onRestart reads it to re-check the
     * hotspot.
     */
    private boolean mBackFromOpenHotSpot;
    private ErrorTipView mSignalLowTips;
    private View mTv5gTips;

    /**
     * Holds the last successful step from the callback, or the failing step from showErrorStep;
     * reBind saves the edited Wi-Fi only when it is 2 or 4.
     */
    private int mCurrentErrorStep = 0;

    private boolean mIsOpenWifi;//是否开放wifi 无密码
    private String mSelectRouterMac;
    /**
     * Error configuration JSON loaded in initData; showErrSolution looks up its keys by the last
     * two characters of an error code.
     */
    private JSONObject mErrJsonObj;
    private ImageView ivStep1;
    private ImageView ivStep2;
    private ImageView ivStep3;
    private TextView tvStep1;
    private TextView tvStep2;
    private TextView tvStep3;
    private TextView mBindCountTime;

    /**
     * Only one rotation animator is kept; startAnim replaces it and setStepSuccess cancels
     * whichever one is current.
     */
    private ObjectAnimator mStepAnim;
    private TimerUtil timer;
    /**
     * Seconds shown in the countdown; the timer lowers it once per tick and raises the timeout
     * when it reaches -2.
     */
    private int countTime = Kits.inNetConfig.BIND_ALL_TIME;
    /**
     * Reaches 0 and then stays there, so the low-signal tip becomes visible on every later tick.
     */
    private int showTipTime = Kits.inNetConfig.NET_ESTIMATE_TIME;//提示弹框延迟
    private int signalIntensity = 0;//保存回调中的负数步骤值
    /**
     * Set once an error layout is shown. It makes back leave at once, stops the timeout from
     * firing again and blocks the hotspot re-check in onRestart.
     */
    private boolean mIsError;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 重置模块成功
        InNetStatUtil.get().mInNetBase.setDeviceReset(1);
        InNetStatUtil.get().setStartTime();

        // Toolbar back goes through the same confirm-or-leave logic as the system back key.
        setBackCallBack(v -> onBackPress());
        mDeviceInfo = SharedPref.getInstance().getDeviceInfo();
        setTitle("添加设备");
        // Must come after mDeviceInfo is loaded, because startBindStep reads the net pair type
        // from it.
        startBindStep();

        mErrJsonObj = JsonUtil.getJsonObject(SharedPref.getInstance().getString(Constant.IN_NET_CONFIG));
        KeyBorderUtil.setKeyBorderChangeListener((isOpen, keyboardhigh) -> {
            // With the keyboard open, bottom padding becomes keyboard height minus 100 px. The
            // scroll is posted 100 ms later so it runs after the new padding takes effect.
            if (isOpen) {
                mContentView.setPadding(0, 0, 0, keyboardhigh - 100);
                mContentView.postDelayed(() -> mScrollView.smoothScrollTo(0, keyboardhigh, 300), 100);
            } else {
                mContentView.setPadding(0, 0, 0, 0);
            }
        });
    }

    /**
     * After an error the user leaves straight to the add page for the device's bind type. While
     * pairing is still running, a quit confirmation is shown instead.
     */
    private void onBackPress() {
        if (mIsError) {
            stopBind();
            ActivityUtils.goBackAddPage(mDeviceInfo.getBindType());
        } else {
            showQuitDialog();
        }
    }

    @Override
    public void onBackPressed() {
        onBackPress();
    }

    //开启倒计时器
    private void setBindCountTime() {
        // The timer is created in bindEvent; without it no countdown runs.
        if (null == timer) {
            return;
        }
        timer.interval(1000, time -> {
            if (showTipTime > 0) {
                showTipTime -= 1;
            }
            if (countTime > 1) {
                countTime -= 1;
                mBindCountTime.setText(countTime + "");
            } else {
                countTime -= 1;
                // The equality check fires only on the single tick that lands on -2. If an error
                // is already showing, the timeout is not raised.
                if (countTime == -2) {
                    //网络配置超时
                    if (!mIsError) {
                        timer.cancel();
                        InNetStatUtil.get().saveInNetLog("10001");
                        // A timeout is reported as error step 2, so it gets the Wi-Fi or hotspot
                        // error layout with sub-code 0.
                        showErrorStep(2, 20, "");
                    }
                }
            }
            if (showTipTime == 0) {
                mSignalLowTips.setVisibility(View.VISIBLE);
            }
        });
    }

    //错误处理失败情况
    private void showErrorStep(int errorStep, int subErrorCode, String errorCode) {
        // Stops the active helper and the countdown before any layout change, so no further
        // timeout or step callback runs against the error view.
        stopBind();//停止配网
        mIsError = true;
        dismissQuitDialog();
        mCurrentErrorStep = errorStep;
        if (mBtRetry != null) {
            mBtRetry.setVisibility(View.VISIBLE);
        }
        // Step 2, including the timeout, always builds its code with sub-code 0 and picks the
        // hotspot or online layout from mUseHotSpot.
        if (errorStep == 2) {
            if (mUseHotSpot) {
                showHotSpotError(ErrorCodeGenerateUtils.getErrorCode(mDeviceInfo, 3, 0));
            } else {
                showOnlineError(ErrorCodeGenerateUtils.getErrorCode(mDeviceInfo, 3, 0));
            }

        } else if (mDeviceInfo.getNetPairType() == 2 && errorStep == 4) {
            if (mUseHotSpot) {
                showHotSpotError(ErrorCodeGenerateUtils.getErrorCode(mDeviceInfo, 3, subErrorCode));
            } else {
                showOnlineError(ErrorCodeGenerateUtils.getErrorCode(mDeviceInfo, 3, subErrorCode));
            }

        } else {
            // Every other step and type gets the generic layout, which can also show a solution
            // text from mErrJsonObj.
            showOtherError(ErrorCodeGenerateUtils.getErrorCode(mDeviceInfo, 3, subErrorCode));
        }
    }

    //成功处理滑动流程
    private void showSuccessStep(int step) {
        // Step 1 sets the ring to a random value in 10–30, ticks step 1 and spins step 2. Step 2
        // sets 40–60, ticks step 2 and spins step 3. Any other value, which the callback only
        // sends as 3, opens the success page.
        if (step == 1) {
            mProgress.setAnimTime(1000);
            mProgress.setValue(Kits.Random.getRandom(10, 30));
            setStepSuccess(1);
            setStepAdding(2);
        } else if (step == 2) {
            mProgress.setAnimTime(1000);
            mProgress.setValue(Kits.Random.getRandom(40, 60));
            setStepSuccess(2);
            setStepAdding(3);
        } else {
            dismissQuitDialog();
            //跳转添加成功页
            gotoBindSuccess();
        }
    }

    private void startBindStep() {
        // Reads the Wi-Fi chosen earlier from InNetStatUtil. On a retry, saveSelectWifiInfo writes
        // these values and the hotspot flag first.
        mSsid = InNetStatUtil.get().mWifiInfo.getSsid();
        mPwd = InNetStatUtil.get().mWifiInfo.getPwd();
        mSelectRouterMac = InNetStatUtil.get().mWifiInfo.getMac();
        mUseHotSpot = SharedPref.getInstance().getBoolean("THIRD_BIND_SELECT_USE_HOTSPOT");

        // Type 1 initialises the AP helper, with a final argument of 3, and starts sending. Type 2
        // connects over Bluetooth. All other types send multicast packets, passing true for the
        // last flag only when the type is 4.
        if (mDeviceInfo.getNetPairType() == 1) {
            //ap配网
            HmLogUtil.d(TAG, "ap 配网");
            ThirdBindApConnect.getInstance().init(mSsid, mPwd, mSelectRouterMac, mDeviceInfo.getSn(), mUseHotSpot, 3);
            ThirdBindApConnect.getInstance().setCallBack(mCallBack);
            ThirdBindApConnect.getInstance().sendDataBefore();
        } else if (mDeviceInfo.getNetPairType() == 2) {
            //蓝牙配网
            HmLogUtil.d(TAG, "蓝牙配网");
            ThirdBleBind.getInstance().init(mSsid, mPwd, mSelectRouterMac, mDeviceInfo.getSn(), mUseHotSpot);
            ThirdBleBind.getInstance().setCallBack(mCallBack);
            ThirdBleBind.getInstance().connectDevice();
        } else {
            HmLogUtil.d(TAG, "快连配网 " + mDeviceInfo.getSn() + "---" + mDeviceInfo.getNetPairType());
            MulticastBind.getInstance().sendPacket(this, mDeviceInfo.getSn(), mSsid, mPwd, mDeviceInfo.getNetPairType() == 4);
            MulticastBind.getInstance().setBindLisenter(mCallBack);
        }
        // Records that the Wi-Fi input step succeeded for the network statistics.
        InNetStatUtil.get().setStepStateSuc("InputWifi");
    }

    /**
     * Builds a new fragment each time. Wait only closes it; quit stops pairing and returns to the
     * add page, using bind type 0 if the device is null.
     */
    private void showQuitDialog() {
        mShowQuitDialog = new QuitBindFragment();
        mShowQuitDialog.setCallBack(new QuitBindFragment.CallBack() {
            @Override
            public void onWaitClick() {
                mShowQuitDialog.dismiss();
            }

            @Override
            public void onQuitClick() {
                HmLogUtil.d(TAG, "用户主动停止配网");
                stopBind();
                //返回到添加页
                ActivityUtils.goBackAddPage(mDeviceInfo == null ? 0 : mDeviceInfo.getBindType());
            }
        });
        mShowQuitDialog.show(getSupportFragmentManager(), "show");
    }

    private QuitBindFragment mShowQuitDialog;
    private OpenBluetoothWifiFragment mOpenHotSpotDialog;

    @Override
    protected void onDestroy() {
        // Closes any open dialog and removes the keyboard listener registered in initData before
        // the activity goes away.
        dismissQuitDialog();
        KeyBorderUtil.removeKeyBorderChangeListener(this);
        super.onDestroy();
    }

    private void dismissQuitDialog() {
        try {
            // A dialog is dismissed only if its fragment has a live dialog that is showing.
            // Exceptions are caught, so a dismiss failure cannot break error handling or destroy.
            if (mShowQuitDialog != null && mShowQuitDialog.getDialog() != null && mShowQuitDialog.getDialog().isShowing()) {
                mShowQuitDialog.dismiss();
            }
            if (mOpenHotSpotDialog != null && mOpenHotSpotDialog.getDialog() != null && mOpenHotSpotDialog.getDialog().isShowing()) {
                mOpenHotSpotDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Kits.ExceptionUtil.handleException(e);
        }

    }

    private void stopBind() {
        // Stops only the helper that matches the net pair type, then cancels the countdown so a
        // stopped pairing cannot time out later.
        if (mDeviceInfo.getNetPairType() == 1) {
            ThirdBindApConnect.getInstance().stopBind();
        } else if (mDeviceInfo.getNetPairType() == 2) {
            ThirdBleBind.getInstance().stopBind();
        } else {
            MulticastBind.getInstance().stopBind();
        }
        if (null != timer) {
            timer.cancel();
        }
    }

    /**
     * One callback instance is shared by the AP, Bluetooth and multicast helpers. Work is moved
     * onto the UI thread with runOnUiThread and skipped once the activity is destroyed.
     */
    private final ThirdBindApConnect.BindCallBack mCallBack = new ThirdBindApConnect.BindCallBack() {
        @Override
        public void stepSucceed(int step) {
            // Negative steps carry a signal value rather than progress; it is stored and nothing
            // else happens, not even the destroyed check.
            if (step < 0) {
                signalIntensity = step;
                return;
            }
            if (isDestroyed()) {
                return;
            }
            runOnUiThread(() -> {
                HmLogUtil.d(TAG, "stepSucceed step: " + step);
                // Step 0 only asks for the hotspot and returns, so the progress view and
                // mCurrentErrorStep are left unchanged.
                if (step == 0) {
                    openHostspot();
                    return;
                } else if (step == 1) {
                    InNetStatUtil.get().setStepRouterInfo("Innetwork_3");
                    if (mDeviceInfo.getNetPairType() == 1) {
                        WifiGlobalManager.getInstance().connectConfiguration();
                    }
                    if (mUseHotSpot && mDeviceInfo.getNetPairType() == 1) {
                        openHostspot();
                    } else {
                        if (mDeviceInfo.getNetPairType() == 1) {
                            ThirdBindApConnect.getInstance().serachOnlineAndBind();
                        } else if (mDeviceInfo.getNetPairType() == 2) {
                            ThirdBleBind.getInstance().serachOnlineAndBind();
                        }
                    }
                } else if (step == 3) {
                    // The final step stops the helper and timer before showSuccessStep opens the
                    // success page.
                    stopBind();
                }

                showSuccessStep(step);
                // Saving the step here lets reBind know how far pairing got if a later retry
                // fails.
                mCurrentErrorStep = step;
            });
        }

        @Override
        public void stepFailed(int step, int errorCode, String message) {
            HmLogUtil.d(TAG, "配网回调失败，步骤是：" + step + ", 错误码是：" + errorCode + ", 错误码信息是：" + message);
            if (isDestroyed()) {
                return;
            }
            runOnUiThread(() -> showErrorStep(step, errorCode, message));
        }
    };


    /**
     * Maps step 1–3 to its icon and label. Only 1 and 2 arrive here, from showSuccessStep.
     */
    private void setStepSuccess(int step) {
        ImageView iv = null;
        TextView tv = null;
        switch (step) {
            case 1:
                iv = ivStep1;
                tv = tvStep1;
                break;
            case 2:
                iv = ivStep2;
                tv = tvStep2;
                break;
            case 3:
                iv = ivStep3;
                tv = tvStep3;
                break;
        }
        // Cancels the spinner that startAnim last created, which belongs to this step. Rotation is
        // then reset so the success icon is drawn upright.
        mStepAnim.cancel();
        iv.setRotation(0);
        iv.setImageResource(R.drawable.third_bind_success);
        tv.setTextColor(getResources().getColor(R.color.c_black3));
    }

    /**
     * Spins the given step's icon and darkens its label; showSuccessStep calls it with 2 or 3.
     */
    private void setStepAdding(int step) {
        ImageView iv = null;
        TextView tv = null;
        switch (step) {
            case 1:
                iv = ivStep1;
                tv = tvStep1;
                break;
            case 2:
                iv = ivStep2;
                tv = tvStep2;
                break;
            case 3:
                iv = ivStep3;
                tv = tvStep3;
                break;
        }
        startAnim(iv);
        tv.setTextColor(getResources().getColor(R.color.c_black1));
    }

    @Override
    public void bindEvent() {
        // The timer must exist before initAddingView, because setBindCountTime does nothing when
        // it is null.
        timer = new TimerUtil();

        initAddingView();
        mAllView.add(mClAddTop);
        mAllView.add(mClAddBottom);
        mAllView.add(mClErrorTop);
        mAllView.add(mClErrorBottom);
        // While the keyboard is up, the error header and failure texts are hidden to free space.
        // The null checks cover the time before any error layout has set mTvConnectFailure and
        // mTvTip1.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (mClErrorTop == null || mTvConnectFailure == null || mTvTip1 == null) {
                    return;
                }
                mClErrorTop.setVisibility(View.GONE);
                mTvConnectFailure.setVisibility(View.GONE);
                mTvTip1.setVisibility(View.GONE);
            }

            @Override
            public void keyBoardHide(int height) {
                if (mClErrorTop == null || mTvConnectFailure == null || mTvTip1 == null) {
                    return;
                }
                mClErrorTop.setVisibility(View.VISIBLE);
                mTvConnectFailure.setVisibility(View.VISIBLE);
                mTvTip1.setVisibility(View.VISIBLE);
            }
        });

        loadingComplete();
    }

    private void initAddingView() {
        // Inflates the three-step progress layout into the add-bottom container. Labels for steps
        // 1 and 2 are set here and step 3 keeps the layout's text. The countdown is shown and
        // started last.
        View mView = getLayoutInflater().inflate(R.layout.layout_thirdbind_adding_device, null);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        ivStep1 = mView.findViewById(R.id.iv_step1);
        ivStep2 = mView.findViewById(R.id.iv_step2);
        ivStep3 = mView.findViewById(R.id.iv_step3);
        tvStep1 = mView.findViewById(R.id.tv_step1);
        tvStep2 = mView.findViewById(R.id.tv_step2);
        tvStep3 = mView.findViewById(R.id.tv_step3);
        tvStep1.setText("连接设备");
        tvStep2.setText("设备联网");
        mBindCountTime = mView.findViewById(R.id.bind_count_time);
        mSignalLowTips = mView.findViewById(R.id.signal_low_tips);
        mBindCountTime.setText(countTime + "");
        initStartAnim();
        mClAddBottom.addView(mView, params);
        setBindCountTime();
    }

    private void initStartAnim() {
        // Builds a looping frame animation from drawables thrid_bind_connect_anim1 to 5, resolved
        // by name at 500 ms each, giving a 2.5 s cycle. It also starts the step 1 spinner.
        AnimationDrawable drawable = new AnimationDrawable();
        for (int i = 1; i < 6; i++) {
            Drawable frameAnim = ResourcesCompat.getDrawable(getResources(), getResources().getIdentifier("thrid_bind_connect_anim" + i, "drawable", getPackageName()), null);
            drawable.addFrame(frameAnim, 500);
        }
        drawable.setOneShot(false);
        mIvAddingAnim.setImageDrawable(drawable);
        startAnim(ivStep1);
        drawable.start();
    }

    /**
     * Sets the spinning icon and rotates it one full turn per 1000 ms with no end; it runs until
     * setStepSuccess cancels it.
     */
    private void startAnim(ImageView iv) {
        iv.setImageResource(R.drawable.third_bind_adding);
        mStepAnim = ObjectAnimator.ofFloat(iv, "rotation", 0f, 360f);
        mStepAnim.setRepeatCount(ObjectAnimator.INFINITE);
        mStepAnim.setDuration(1000);
        mStepAnim.start();
    }

    @OnClick(R.id.bt_retry)
    public void onViewClicked(View view) {
        if (view.getId() == R.id.bt_retry) {
            mBtRetry.setVisibility(View.GONE);

            showLoading("请稍后...");
            new BindUtils().searchOnlineBind(mDeviceInfo.getSn(), new BindUtils.BindLisenter() {
                @Override
                public void success(int code) {
                    loadingComplete();
                    gotoBindSuccess();
                }

                @Override
                public void error(int code, int subCode, String msg) {
                    loadingComplete();

                    reBind();
                }
            });

        }
    }

    private void gotoBindSuccess() {
        // When the save-password preference is on, the stored SSID and password are copied into
        // WifiGlobalManager. Nothing is saved if no SSID is stored, but a null password is passed
        // through.
        if (SpUtil.getInstance(this).getBoolean("sp_key_save_wifi_pwd", false)) {
            String ssid = SpUtil.getInstance(this).getString("sp_key_wifi_ssid", null);
            String pwd = SpUtil.getInstance(this).getString("sp_key_wifi_pwd", null);
            if (ssid != null) {
                WifiGlobalManager.getInstance().saveWifiInfo(ssid, pwd);
            }
        }
        // 跳转绑定成功页面
        Router.newIntent(this).to(DeviceOptionActivity.class).launch();
        // The success page replaces this screen, so back does not return to pairing.
        finish();
    }

    /**
     * Stops the AP and Bluetooth helpers. At step 2 or 4 it saves the Wi-Fi edited in the error
     * layout, then finishes and opens the reset screen to pair again.
     */
    private void reBind() {
        ThirdBleBind.getInstance().stopBind();
        ThirdBindApConnect.getInstance().stopBind();
        if (mCurrentErrorStep == 2 || mCurrentErrorStep == 4) {
            saveSelectWifiInfo();
        }
        finish();

        Router.newIntent(this).to(DeviceResetActivity.class).launch();
    }

    /**
     * Reads the hotspot name field when hotspot pairing was used, otherwise the Wi-Fi name text,
     * plus the password field. These values and the hotspot flag become the input startBindStep
     * reads on the next attempt.
     */
    private void saveSelectWifiInfo() {
        String mWifiName;
        if (mUseHotSpot) {
            mWifiName = mEtHotSpotName.getText().toString();
        } else {
            mWifiName = mTvWifiname.getText().toString();
        }
        String mWifiPwd = mEtPassword.getText().toString();
        WifiGlobalManager.getInstance().saveWifiInfo(mWifiName, mWifiPwd);
        SharedPref.getInstance().putBoolean("THIRD_BIND_SELECT_USE_HOTSPOT", mUseHotSpot);
        InNetStatUtil.get().setWifiRouterInfo(mWifiName, mWifiPwd, mSelectRouterMac);
        WifiGlobalManager.getInstance().setRetryWithNewWifi(true);
    }

    private void hideAllView() {
        // Cancelling here also stops the countdown whenever an error layout replaces the progress
        // view.
        if (null != timer) {
            timer.cancel();
        }
        for (int i = 0; i < mAllView.size(); i++) {
            mAllView.get(i).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mBackFromOpenHotSpot && !mIsError) {
            mProgress.postDelayed(() -> {
                dismissQuitDialog();
                openHostspot();
            }, 300);
        }
    }

    /**
     * If the hotspot is already on, AP pairing searches online and binds, and Bluetooth pairing
     * sends its data. Otherwise a prompt offers to open settings, and its cancel does nothing.
     * Exceptions are logged and dropped.
     */
    private void openHostspot() {
        try {
            if (WifiGlobalManager.getInstance().isHotspotEnabled()) {
                if (mDeviceInfo.getNetPairType() == 1) {
                    ThirdBindApConnect.getInstance().serachOnlineAndBind();
                } else if (mDeviceInfo.getNetPairType() == 2) {
                    ThirdBleBind.getInstance().sendBleData();
                }
                return;
            }

            mOpenHotSpotDialog = new OpenBluetoothWifiFragment();
            Bundle bundle = new Bundle();
            mOpenHotSpotDialog.setCallBack(new OpenBluetoothWifiFragment.CallBack() {
                @Override
                public void onClick() {
                    mOpenHotSpotDialog.dismiss();
                    goToOpenHotSpot();
                }

                @Override
                public void onCancle() {

                }
            });
            bundle.putString("TYPE", "TYPE_HOTSPOT");
            mOpenHotSpotDialog.setArguments(bundle);
            mOpenHotSpotDialog.show(getSupportFragmentManager(), "show");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a settings screen of the com.android.settings package by explicit component:
     * WirelessSettingsActivity on HUAWEI brands, TetherSettingsActivity on others. If that launch
     * throws, the general settings screen opens instead.
     */
    private void goToOpenHotSpot() {

        try {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(Intent.ACTION_MAIN);

            String bName;
            if (Build.BRAND.equalsIgnoreCase("HUAWEI")) {
                bName = "WirelessSettingsActivity";
            } else {
                bName = "TetherSettingsActivity";
            }
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$" + bName));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);

            e.printStackTrace();
            HmLogUtil.d(TAG, "goToOpenHotSpot error: " + e.getMessage());
        }

        // Set on both paths, so onRestart re-checks the hotspot whichever screen was opened.
        mBackFromOpenHotSpot = true;
    }

    /**
     * Index 2 and 3 are the error top and bottom containers because of the order used in
     * bindEvent.
     */
    private void showErrorView() {
        mAllView.get(2).setVisibility(View.VISIBLE);
        mAllView.get(3).setVisibility(View.VISIBLE);
    }

    //显示在线配网错误
    private void showOnlineError(String errorCode) {
        // Inflates the Wi-Fi failure layout, fills in the error code, SSID and password, and binds
        // the shared fields later read by saveSelectWifiInfo and the keyboard listener.
        HmLogUtil.d(TAG, "showOnlineError ", "errorCode=" + errorCode);
        startShowErrorAnim();
        View mView = getLayoutInflater().inflate(R.layout.layout_thirdbind_network_failure, null);
        mTvErrorCode = mView.findViewById(R.id.tv_error_code);
        mTvErrorCode.setText("错误代码：" + errorCode);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        TextView mTvSwitchWifi = mView.findViewById(R.id.tv_switch_wifi);
        mTvConnectFailure = mView.findViewById(R.id.tv_connect_failure);
        mTvTip1 = mView.findViewById(R.id.tv_tip1);
        mEtPassword = mView.findViewById(R.id.et_password);
        mCbShowPasswod = mView.findViewById(R.id.cb_show_passwod);
        mTvWifiname = mView.findViewById(R.id.tv_wifiname);
        mLlShowPassword = mView.findViewById(R.id.ll_show_password);
        mTvNopwd = mView.findViewById(R.id.tv_nopwd);
        mTvLowSign = mView.findViewById(R.id.tv_low_sign);
        mLlPwd = mView.findViewById(R.id.ll_pwd);
        mTvWifiname.setText(mSsid);
        mEtPassword.setText(mPwd);
        TextView mTvHasBlank = mView.findViewById(R.id.tv_has_blank);
        // Shows a warning whenever the password contains a space.
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTvHasBlank.setVisibility(s.toString().contains(" ") ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // mIsOpenWifi must be set before hidePwdArea, which decides from it whether the password
        // row is shown.
        mIsOpenWifi = WifiGlobalManager.getInstance().isWifiOpen(mSsid);
        hidePwdArea();
        mTv5gTips = mView.findViewById(R.id.tv_wifi_5g);
        mTv5gTips.setVisibility(WifiGlobalManager.getInstance().isWifi5G(mSsid) ? View.VISIBLE : View.GONE);
        setCommonLisenter();
        // Lets the user pick a different network, which updates the name, MAC and password fields
        // used on retry.
        mTvSwitchWifi.setOnClickListener(v -> {
            openWifiDialog();
        });

        mClErrorBottom.addView(mView, params);
        View tvLearnMore = mView.findViewById(R.id.tv_connect_help);
        tvLearnMore.setOnClickListener(v -> Router.newIntent(this).to(BindErrorHelpActivity.class).launch());
    }

    private void startShowErrorAnim() {
        // Swaps the progress containers for the error containers.
        mClAddTop.setVisibility(View.GONE);
        mClAddBottom.setVisibility(View.GONE);
        mClErrorTop.setVisibility(View.VISIBLE);
        mClErrorBottom.setVisibility(View.VISIBLE);
    }

    private void setCommonLisenter() {
        // The password starts visible, matching the initial state of the show-password toggle.
        mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入中文字符时删除最后一个字符
                String editable = s.toString();
                char[] strArr = editable.toCharArray();
                for (char c : strArr) {
                    String str = String.valueOf(c);
                    // The pattern matches one character in the CJK ideograph range U+4E00–U+9FA5.
                    // On the first match, one character is cut from the end and the cursor moved
                    // to the end; setText runs this watcher again on the shorter text.
                    Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                    Matcher m = p.matcher(str);
                    if (m.matches()) {
                        mEtPassword.setText(mEtPassword.getText().toString().substring(0, mEtPassword.getText().toString().length() - 1));
                        mEtPassword.setSelection(mEtPassword.getText().toString().length());
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The whole row toggles the checkbox, switches between visible and masked text, and keeps
        // the cursor at the end.
        mLlShowPassword.setOnClickListener(v -> {
            mCbShowPasswod.setChecked(!mCbShowPasswod.isChecked());
            mEtPassword.setTransformationMethod(mCbShowPasswod.isChecked() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            mEtPassword.setSelection(mEtPassword.getText().toString().length());
        });
    }

    private void openWifiDialog() {
        // The list is shown with its hotspot entry turned off, so onHotSpotClcik has nothing to
        // do.
        WifiListFragment wifiListFragment = new WifiListFragment(mDeviceInfo.getSn());
        wifiListFragment.setCallBack(new WifiListFragment.CallBack() {
            @Override
            public void onItemClick(WifiInfoItem item) {
                // 5G networks need confirmation first; see show5GConfirmDialog.
                if (item.is5G()) {
                    show5GConfirmDialog(item);
                    return;
                }
                // A signal level below 3 shows the low-signal warning: level 2 shows it and level
                // 3 hides it. The 5G tip is hidden in both cases.
                if (item.getWifiSign() < 3) {
                    mTvLowSign.setVisibility(View.VISIBLE);
                    mTv5gTips.setVisibility(View.GONE);
                } else {
                    mTvLowSign.setVisibility(View.GONE);
                    mTv5gTips.setVisibility(View.GONE);
                }
                mTvWifiname.setHint("");
                mTvWifiname.setText(item.getName());
                mSelectRouterMac = item.getMac();
                // An unencrypted network counts as open. It gets an empty password, while a
                // secured one gets its saved password through showSavedPwd.
                mIsOpenWifi = !item.isEncryption();
                String wifiSavedPwd = WifiGlobalManager.getInstance().getSavedWifiPwd(item.getName(), "");
                mEtPassword.setText(wifiSavedPwd);
                hidePwdArea();
                if (mIsOpenWifi) {
                    mEtPassword.setText("");
                } else {
                    showSavedPwd();
                }
            }

            @Override
            public void onHotSpotClcik() {

            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean(WifiListFragment.SHOWHOTSPOT, false);
        wifiListFragment.setArguments(bundle);
        wifiListFragment.show(getSupportFragmentManager(), "show");
    }

    private void show5GConfirmDialog(WifiInfoItem item) {
        // On confirm it applies the same selection as a 2.4G network but shows the 5G tip and
        // hides the low-signal warning. Cancel keeps the previous selection.
        Wifi5GConfirmDialog dialog = new Wifi5GConfirmDialog(this);
        dialog.setBtnOnClickListener(isConfirm -> {
            if (!isConfirm) {
                return;
            }
            mTvWifiname.setHint("");
            mTvWifiname.setText(item.getName());
            mSelectRouterMac = item.getMac();
            mIsOpenWifi = !item.isEncryption();
            hidePwdArea();
            if (mIsOpenWifi) {
                mEtPassword.setText("");
            } else {
                showSavedPwd();
            }
            mTv5gTips.setVisibility(View.VISIBLE);
            mTvLowSign.setVisibility(View.GONE);
        });
        dialog.show();
    }

    private void hidePwdArea() {
        // An open network shows the no-password note in place of the password row.
        mTvNopwd.setVisibility(mIsOpenWifi ? View.VISIBLE : View.GONE);
        mLlPwd.setVisibility(mIsOpenWifi ? View.GONE : View.VISIBLE);
    }

    private void showSavedPwd() {
        // Looks the password up by the name currently displayed; if none is saved, the field is
        // cleared.
        String wifiSavedPwd = WifiGlobalManager.getInstance().getSavedWifiPwd(mTvWifiname.getText().toString(), null);
        mEtPassword.setText(wifiSavedPwd == null ? "" : wifiSavedPwd);
    }

    //显示热点配网错误
    private void showHotSpotError(String errorCode) {
        // Clears any earlier error view, cancels the timer, and inflates the hotspot failure
        // layout. Its editable name field is what saveSelectWifiInfo reads when mUseHotSpot is
        // set.
        HmLogUtil.d(TAG, "showHotSpotError ", "errorCode=" + errorCode);
        mClErrorBottom.removeAllViews();
        hideAllView();
        showErrorView();

        View mView = getLayoutInflater().inflate(R.layout.layout_thirdbind_hot_connection_failure, null);
        mTvErrorCode = mView.findViewById(R.id.tv_error_code);
        mTvErrorCode.setText("错误代码：" + errorCode);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        mEtPassword = mView.findViewById(R.id.et_password);
        mLlShowPassword = mView.findViewById(R.id.ll_show_password);
        mTvConnectFailure = mView.findViewById(R.id.tv_connect_failure);
        mTvTip1 = mView.findViewById(R.id.tv_tip1);

        mEtHotSpotName = mView.findViewById(R.id.et_hotspot_name);
        mCbShowPasswod = mView.findViewById(R.id.cb_show_passwod);
        mEtHotSpotName.setText(mSsid);
        mEtPassword.setText(mPwd);

        TextView mTvHasBlank = mView.findViewById(R.id.tv_has_blank);
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTvHasBlank.setVisibility(s.toString().contains(" ") ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setCommonLisenter();
        mClErrorBottom.addView(mView, params);
        startShowErrorAnim();
        View tvLearnMore = mView.findViewById(R.id.tv_connect_help);
        tvLearnMore.setOnClickListener(v -> Router.newIntent(this).to(BindErrorHelpActivity.class).launch());
    }

    //其他错误
    private void showOtherError(String errorCode) {
        // Generic failure layout: error code text, an optional solution from the error config, and
        // a help link.
        HmLogUtil.d(TAG, "showOtherError ", "errorCode=" + errorCode);
        mClErrorBottom.removeAllViews();
        View mView = getLayoutInflater().inflate(R.layout.layout_thirdbind_add_error, null);
        hideAllView();
        showErrorView();
        mTvErrorCode = mView.findViewById(R.id.tv_error_code);
        mTvErrorCode.setText("错误代码：" + errorCode);
        TextView tvErrorSolution = mView.findViewById(R.id.tv_err_solution);
        showErrSolution(errorCode, tvErrorSolution);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mClErrorBottom.addView(mView, params);
        startShowErrorAnim();
        View tvLearnMore = mView.findViewById(R.id.tv_connect_help);
        tvLearnMore.setOnClickListener(v -> Router.newIntent(this).to(BindErrorHelpActivity.class).launch());
    }

    private void showErrSolution(String errorCode, TextView tvErrorSolution) {
        // The key is the last two characters of the error code; for example "ABC12" looks up "12".
        // Empty codes, codes of two characters or fewer, and unknown keys leave the solution view
        // as inflated.
        if (TextUtils.isEmpty(errorCode) || errorCode.length() <= 2) {
            return;
        }
        String subErrorCode = errorCode.substring(errorCode.length() - 2);
        if (!mErrJsonObj.has(subErrorCode)) {
            return;
        }
        JSONObject errObj = mErrJsonObj.optJSONObject(subErrorCode);
        String html = errObj.optString("htmlContent");
        // The htmlContent text goes through Kits.ColorUitl.matchRGB2HexColor before RichText
        // renders it into the view.
        html = Kits.ColorUitl.matchRGB2HexColor(html);
        RichText.fromHtml(html).into(tvErrorSolution);
    }
}
