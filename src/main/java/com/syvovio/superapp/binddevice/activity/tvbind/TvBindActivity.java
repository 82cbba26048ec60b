/*
 * Pairs the phone with a TV, binds the TV to the user's account, and shows progress and error
 * screens along the way. bindEvent waits until Wi-Fi or Bluetooth is on, then refreshUI shows the
 * confirmation view and starts a countdown. Separately, initData connects to the TV through
 * TvCommUtil after a short delay. Results arrive in mTvCallBack, which moves mCurStep through
 * three steps: TV confirmation, then user sync polled by mQueryUserTimer, then an HTTP bind
 * request whose success saves the device info and opens DeviceOptionActivity. A countdown reaching
 * zero, a failed request or a special TV state stops both timers and shows an error view or a
 * dialog.
 */
package com.syvovio.superapp.binddevice.activity.tvbind;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceOptionActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.fragment.QuitBindFragment;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCallBack;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.bean.TvDevice;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.BleManagerUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.PhoneStatusManager;
import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.binddevice.view.CircleProgress;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.router.Router;
import com.syvovio.superapp.widget.DialogUtil;
import com.clj.fastble.BleManager;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.pelmevia.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TvBindActivity extends BaseActivity {

    /**
     * Steps passed to showSuccessStep; mCurStep only moves forward through them, and any value
     * other than STEP_ONE or STEP_TWO is treated there as final success.
     */
    private static final int STEP_ONE = 1;
    private static final int STEP_TWO = 2;
    private static final int STEP_THREE = 3;
    @BindView(R.id.iv_adding_anim)
    ImageView mIvAddingAnim;
    @BindView(R.id.progress)
    CircleProgress mProgress;
    @BindView(R.id.bt_retry)
    TextView mBtRetry;
    @BindView(R.id.tv_error_code)
    TextView mTvErrorCode;
    @BindView(R.id.cl_add_top)
    ConstraintLayout mClAddTop;
    @BindView(R.id.cl_add_bottom)
    ConstraintLayout mClAddBottom;
    @BindView(R.id.cl_error_top)
    ConstraintLayout mClErrorTop;
    @BindView(R.id.cl_error_bottom)
    ConstraintLayout mClErrorBottom;
    @BindView(R.id.cl_switch_container)
    ConstraintLayout mClSwitchContainer;

    private ObjectAnimator mStepAnim;
    /**
     * Holds the add and error containers in the fixed order set by refreshUI; showErrorView relies
     * on indexes 2 and 3 being the error top and bottom.
     */
    private final List<View> mAllView = new ArrayList<>(4);
    /**
     * Countdown value shown in tvCountTime and decremented on each tick of mTimer. When it reaches
     * zero the bind fails with code 10003, and bindTv stops retrying network errors once it is 3
     * or lower.
     */
    private int countTime = 40;
    private TextView tvCountTime;

    private final TimerUtil mTimer = new TimerUtil();
    private TextView tvStep1;
    private TextView tvStep2;
    private TextView tvStep3;
    /**
     * Device being bound, read from SharedPref in initData; its sn is the connection target until
     * setBindSuc replaces it with the TV id before it is saved back.
     */
    private DeviceInfo mDeviceInfo;
    private ImageView ivStep1;
    private ImageView ivStep2;
    private ImageView ivStep3;
    /**
     * Polling timer for the user-sync step. Null means it is not running, which lets
     * sendBindUserAndQueryTvLogin create it at most once until cancelQueryUserTimer clears it.
     */
    private TimerUtil mQueryUserTimer;
    /**
     * Created only when both radios were off, to call refreshUI once either one turns on; released
     * in onDestroy.
     */
    private PhoneStatusManager statusManager;

    @Override
    public void bindEvent() {
        boolean enableWLan = WifiGlobalManager.getInstance().isEnable();
        // The switch prompt is needed only when Wi-Fi and Bluetooth are both off; if either is on,
        // the bind screen starts at once.
        final boolean isMustOpen = !enableWLan && !BleManager.getInstance().isBlueEnable();
        mClSwitchContainer.setVisibility(isMustOpen ? View.VISIBLE : View.GONE);
        // Enables Wi-Fi first when it is off and only otherwise asks for Bluetooth, so one tap
        // turns on one radio.
        findViewById(R.id.tv_open_switch_now).setOnClickListener(v -> {
            if (!WifiGlobalManager.getInstance().isEnable())
                PhoneDeviceUtil.openWifi(this);
            else
                BleManagerUtils.getInstance().enableBle();
        });
        if (isMustOpen) {
            // Each status change re-checks both radios; the guard in refreshUI keeps repeated
            // callbacks from rebuilding the screen.
            statusManager = new PhoneStatusManager(this, aBoolean -> {
                if (WifiGlobalManager.getInstance().isEnable() || BleManager.getInstance().isBlueEnable())
                    refreshUI();
            });
        } else {
            refreshUI();
        }
    }

    /**
     * Set by the first refreshUI call so that later calls return early.
     */
    private boolean isRefreshUI;

    //此方法可能被多次调用，界面只初始化一次
    private synchronized void refreshUI() {
        // Also skips a callback that arrives after the activity is destroyed, when its views can
        // no longer be used.
        if (isRefreshUI || isDestroyed())
            return;
        isRefreshUI = true;
        mClSwitchContainer.setVisibility(View.GONE);
        mClAddTop.setVisibility(View.VISIBLE);
        initTvSureView();
        // The order of these adds fixes the indexes used by showErrorView, so it must not change.
        mAllView.add(mClAddTop);
        mAllView.add(mClAddBottom);
        mAllView.add(mClErrorTop);
        mAllView.add(mClErrorBottom);
        // The countdown starts only after the confirmation view exists, because it updates the
        // tvCountTime label that initTvSureView creates.
        setBindCountTimer();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle("添加设备");
        setBackCallBack(v -> onBackPress());
        mDeviceInfo = SharedPref.getInstance().getDeviceInfo();
        // Records the reset flag, network state and start time in InNetStatUtil before connecting.
        // The TV connection that follows starts whether or not the radios are on; only the
        // on-screen flow waits for them in bindEvent.
        InNetStatUtil.get().mInNetBase.setDeviceReset(1);
        InNetStatUtil.get().mInNetBase.setNetworkState();
        InNetStatUtil.get().setStartTime();
        //延迟连接电视
        delayConnect();
        loadingComplete();
    }

    /**
     * 这里需要轮询等待用户在电视服务器上绑定
     */
    private void sendBindUserAndQueryTvLogin() {
        // Sends bindUser straight away on every call, even when polling is already running.
        TvCommUtil.getInstance().bindUser();
        if (mQueryUserTimer != null) return;
        mQueryUserTimer = new TimerUtil();
        // On each tick, bindUser is resent on multiples of 5; otherwise queryTvLogin runs on
        // multiples of 7, with its flag true on odd ticks. For example, ticks 5 and 10 resend,
        // ticks 7 and 21 query with true, ticks 14 and 28 query with false, and tick 35 resends
        // because the check for 5 wins. Tick 0 does nothing.
        mQueryUserTimer.interval(1000, index -> {
            if (index != 0 && index % 5 == 0)
                TvCommUtil.getInstance().bindUser();
            else if (index != 0 && index % 7 == 0)
                TvCommUtil.getInstance().queryTvLogin(index % 2 == 1);
        });
    }

    //开始绑定计时器
    private void setBindCountTimer() {
        if (mTimer == null) return;
        // Starting from 40, the label shows 39 down to 1. The tick that brings the count to 0
        // raises error 10003, and showErrorStep cancels this timer.
        mTimer.interval(1000, l -> {
            if (--countTime > 0) {
                if (tvCountTime != null) {
                    tvCountTime.setText(countTime + "");
                }
            } else {
                if (!mIsError) {
                    showErrorStep(10003);
                }
            }
        });
    }

    /**
     * Set once by showErrorStep. It blocks further error handling and makes back navigation leave
     * without the quit dialog.
     */
    private boolean mIsError;

    /**
     * Handles a bind failure once: it stops both timers, closes any quit dialog, shows the error
     * view with the code, disconnects the TV and logs the code under "Innetwork_3".
     */
    private void showErrorStep(int errorCode) {
        if (mIsError) return;
        //当前步骤状态为错误
        stopBind();
        mIsError = true;
        dismissQuitDialog();
        if (mBtRetry != null) {
            mBtRetry.setVisibility(View.VISIBLE);
        }
        showOtherError(errorCode);
        TvCommUtil.getInstance().disconnect();
        InNetStatUtil.get().setBindErrAndSaveLog("Innetwork_3", errorCode + "");
    }

    /**
     * Highest step reached, 0 before the TV confirms; callbacks compare against it to ignore stale
     * or repeated messages.
     */
    private int mCurStep = 0;

    private void showSuccessStep(final int step) {
        // Repeated or out-of-order step reports are dropped, so the UI for each step runs at most
        // once.
        if (step <= mCurStep) return;
        mCurStep = step;
        //正在进行步骤
        if (step == STEP_ONE) {
            // The adding view must be inflated first. It creates the step views and starts
            // mStepAnim on step 1, which setStepSuccess then cancels.
            initAddingView();
            mProgress.setAnimTime(1000);
            // Progress animates to a value from Kits.Random.getRandom(40, 50); step two moves it
            // into the 80 to 90 range.
            mProgress.setValue(Kits.Random.getRandom(40, 50));
            //当前步骤状态为完成
            setStepSuccess(STEP_ONE);
            innerWorkStarting(STEP_TWO);
        } else if (step == STEP_TWO) {
            mProgress.setAnimTime(1000);
            mProgress.setValue(Kits.Random.getRandom(80, 90));
            setStepSuccess(STEP_TWO);
            innerWorkStarting(STEP_THREE);
        } else {
            //成功
            dismissQuitDialog();
            gotoBindSuccess();
        }
    }

    /**
     * Marks a step done by cancelling the spinner, resetting its rotation and showing the done
     * icon with a grey label; any step other than STEP_ONE maps to the step 2 views.
     */
    private void setStepSuccess(int step) {
        ImageView iv;
        TextView tvStep;
        if (step == STEP_ONE) {
            iv = ivStep1;
            tvStep = tvStep1;
        } else {
            iv = ivStep2;
            tvStep = tvStep2;
        }
        // Only one animator is kept, so it must be cancelled here before innerWorkStarting
        // replaces it for the next step.
        mStepAnim.cancel();
        iv.setRotation(0);
        iv.setImageResource(R.drawable.third_bind_success);
        tvStep.setTextColor(ContextCompat.getColor(this, R.color.c_999999));
    }

    /**
     * Starts the spinner on the next step and darkens its label; any step other than STEP_TWO maps
     * to the step 3 views.
     */
    private void innerWorkStarting(int step) {
        ImageView iv;
        TextView tvStep;
        if (step == STEP_TWO) {
            iv = ivStep2;
            tvStep = tvStep2;
        } else {
            iv = ivStep3;
            tvStep = tvStep3;
        }
        startAnim(iv);
        tvStep.setTextColor(ContextCompat.getColor(this, R.color.c_333333));
    }

    @OnClick({R.id.bt_retry})
    public void onViewClicked(View view) {
        //当且仅当绑定失败可以执行此方法
        if (view.getId() == R.id.bt_retry) {
            mBtRetry.setVisibility(View.GONE);
            // The intent is read before finishing so that the new activity gets the same extras
            // and runs the whole flow again with a fresh countdown.
            Intent intent = getIntent();
            stopAndFinish();
            startActivity(intent);
        }
    }

    private void gotoBindSuccess() {
        //绑定成功
        SharedPref.getInstance().putDeviceInfo(mDeviceInfo);
        Router.newIntent(this).to(DeviceOptionActivity.class).launch();
        stopAndFinish();
    }

    private void hideAllView() {
        for (int i = 0; i < mAllView.size(); i++) {
            mAllView.get(i).setVisibility(View.GONE);
        }
    }

    private void showErrorView() {
        (mAllView.get(2)).setVisibility(View.VISIBLE);
        (mAllView.get(3)).setVisibility(View.VISIBLE);
    }

    private void startShowErrorAnim() {
        mClAddTop.setVisibility(View.GONE);
        mClAddBottom.setVisibility(View.GONE);
        mClErrorTop.setVisibility(View.VISIBLE);
        mClErrorBottom.setVisibility(View.VISIBLE);
    }

    private void showOtherError(int errorCode) {
        // Old error content is removed first so that a repeated call does not stack layouts.
        mClErrorBottom.removeAllViews();
        View v = getLayoutInflater().inflate(R.layout.layout_thirdbind_add_error, null);
        hideAllView();
        showErrorView();
        // The activity's own error-code text is hidden because the inflated layout shows the code
        // instead.
        mTvErrorCode.setVisibility(View.GONE);
        TextView tvErrorCode = v.findViewById(R.id.tv_error_code);
        tvErrorCode.setText("错误代码：" + errorCode);
        TextView errorSolution = v.findViewById(R.id.tv_err_solution);
        // Code -1 shows the network-failure text; any other code shows the TV add-failure tips.
        errorSolution.setText(getString(errorCode == -1 ? R.string.network_failed : R.string.tv_add_fail_tips));
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mClErrorBottom.addView(v, llp);
        startShowErrorAnim();
    }

    /**
     * Keeps the blocking dialog to a single showing; nothing in this class resets it.
     */
    private boolean mIsShowCommonTipsDialog;

    /**
     * 提示特别错误直接关闭页面
     */
    private void showCommonTipsDialog(String content, String tips) {
        if (mIsShowCommonTipsDialog) return;
        mIsShowCommonTipsDialog = true;
        // Stops the timers and the TV link before showing the dialog; acknowledging the dialog
        // calls stopAndGiveUp.
        stopBind();
        TvCommUtil.getInstance().disconnect();
        DialogUtil.showCommonTipsDialog(this, content, tips, getString(R.string.known), this::stopAndGiveUp);
    }

    private void initStartAnim() {
        int rid;
        AnimationDrawable animDrawable = new AnimationDrawable();
        // Builds a looping animation from five drawables looked up by name with suffixes 1 to 5,
        // each frame shown for 500 ms.
        for (int i = 1; i < 6; i++) {
            String uri = "thrid_bind_connect_anim" + i;
            rid = getResources().getIdentifier(uri, "drawable", getPackageName());
            animDrawable.addFrame(ResourcesCompat.getDrawable(getResources(), rid, null), 500);
        }
        animDrawable.setOneShot(false);
        mIvAddingAnim.setImageDrawable(animDrawable);
        animDrawable.start();
    }

    private void startAnim(ImageView iv) {
        iv.setImageResource(R.drawable.third_bind_adding);
        // Turns a full circle every 1000 ms and repeats forever. The new animator replaces
        // mStepAnim, so the previous one must already be cancelled.
        mStepAnim = ObjectAnimator.ofFloat(iv, "rotation", 0.0F, 360.0F);
        // 无限循环旋转
        mStepAnim.setRepeatCount(ObjectAnimator.INFINITE);
        mStepAnim.setDuration(1000);
        //为iv设置属性动画
        mStepAnim.start();
    }

    /**
     * 创建一个引导连接提示界面
     */
    private void initTvSureView() {
        // Confirmation view shown while the user accepts on the TV; it holds the countdown label,
        // the refresh button and the radio button.
        View view = getLayoutInflater().inflate(R.layout.layout_tv_sure, null);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        tvCountTime = view.findViewById(R.id.bind_count_time);
        tvCountTime.setText(countTime + "");
        // Refresh disconnects and reconnects after the same 300 ms delay but does not reset the
        // countdown.
        view.findViewById(R.id.tv_refresh).setOnClickListener(v -> {
            TvCommUtil.getInstance().disconnect();
            delayConnect();
            showToast("已刷新，请在电视上确认");
        });
        view.findViewById(R.id.tv_open_btn).setOnClickListener(v -> {
            if (!WifiGlobalManager.getInstance().isEnable())
                PhoneDeviceUtil.openWifi(this);
            else
                BleManagerUtils.getInstance().enableBle();
        });
        mClAddBottom.addView(view, lp);
        initStartAnim();
    }

    private void initAddingView() {
        // Replaces the confirmation view, so tvCountTime is rebound to the label in the new layout
        // to keep the countdown visible.
        mClAddBottom.removeAllViews();
        View v = getLayoutInflater().inflate(R.layout.layout_thirdbind_adding_device, null);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        ivStep1 = v.findViewById(R.id.iv_step1);
        ivStep2 = v.findViewById(R.id.iv_step2);
        ivStep3 = v.findViewById(R.id.iv_step3);
        tvStep1 = v.findViewById(R.id.tv_step1);
        tvStep2 = v.findViewById(R.id.tv_step2);
        tvStep3 = v.findViewById(R.id.tv_step3);
        tvStep1.setText("电视端确认");
        tvStep2.setText("同步用户信息");
        tvCountTime = v.findViewById(R.id.bind_count_time);
        tvCountTime.setText(countTime + "");
        startAnim(ivStep1);
        mClAddBottom.addView(v, lp);

    }

    /**
     * Receives TV results from TvCommUtil. setSucceed returns early once the activity is destroyed
     * and runs its branches on the UI thread.
     */
    private final TvCallBack mTvCallBack = new TvCallBack() {
        @Override
        public void onConnStateChange(boolean isOk, JSONObject msg) {

        }

        @Override
        public void setSucceed(int reqType, int code, String msg) {
            if (isDestroyed()) return;
            runOnUiThread(() -> {
                // Code 283 only prompts the user to accept on the TV.
                if (code == 283) {
                    showToast("请在电视上允许连接");
                } else if (code == 282) {
                    // Bond state matters only before step one; later 282 reports are ignored.
                    if (mCurStep > 0) return;
                    JSONObject obj = JsonUtil.getJsonObject(msg);
                    int state = obj.optInt("bondState");
                    // States 1 and 2 complete step one and start user-sync polling; 3 shows the
                    // blacklist dialog; 0 and 4 prompt again; other values do nothing.
                    switch (state) {
                        case 1:
                        case 2:
                            showSuccessStep(STEP_ONE);
                            sendBindUserAndQueryTvLogin();
                            break;
                        case 3:
                            showCommonTipsDialog(getString(R.string.tv_in_blacklist_tips), getString(R.string.tv_remove_blacklist_tips));
                            InNetStatUtil.get().setBindErrAndSaveLog("Innetwork_3", getString(R.string.tv_in_blacklist_tips));
                            break;
                        case 0:
                        case 4:
                            showToast("请在电视上允许连接");
                            break;
                    }
                } else if (code == 1288 || code == 324) {
                    // Codes 1288 and 324 are acted on only when the message is non-empty and step
                    // two has not been reached.
                    if (!TextUtils.isEmpty(msg)) {
                        if (mCurStep > STEP_ONE) return;
                        JSONObject object = JsonUtil.getJsonObject(msg);
                        InNetStatUtil.get().mInNetBase.setChip(object.optString("chip"));
                        // A missing isInNetwork key counts as connected; only an explicit false
                        // stops the bind with the Wi-Fi dialog.
                        if (object.has("isInNetwork") && !object.optBoolean("isInNetwork")) {
                            showCommonTipsDialog(getString(R.string.tv_conn_wifi_tips), getString(R.string.tv_conn_wifi_path));
                            InNetStatUtil.get().setBindErrAndSaveLog("Innetwork_3", getString(R.string.tv_conn_wifi_path));
                        } else {
                            String openId = object.optString("openId");
                            // A non-empty openId ends polling and starts the server bind; an empty
                            // one is only logged, and polling continues.
                            if (!TextUtils.isEmpty(openId)) {
                                cancelQueryUserTimer();
                                showSuccessStep(STEP_TWO);
                                bindTv(object);
                            } else
                                InNetStatUtil.get().setBindErrAndSaveLog("Innetwork_3", getString(R.string.tv_openid_is_null));
                        }
                    }
                }
            });

        }
    };

    /**
     * Builds the request from the TV's reply, the logged-in user, the cached TvDevice for the sn
     * and the current family id, and also writes the TV model into mDeviceInfo.
     */
    private void bindTv(JSONObject object) {
        String url = "https://voice.service.example/auth/hdDeviceBindByApp";
        JSONObject jsonObject = JsonUtil.getJsonObject();
        JsonUtil.put(jsonObject, "openId", object.optString("openId"));
        String tvId = object.optString("tvId");
        JsonUtil.put(jsonObject, "tvId", tvId);
        JsonUtil.put(jsonObject, "model", object.optString("model"));
        mDeviceInfo.setDm_code(object.optString("model"));
        JsonUtil.put(jsonObject, "chip", object.optString("chip"));
        JsonUtil.put(jsonObject, "phone", UserCenter.getInstance().getUserInfo().getPhone());
        JsonUtil.put(jsonObject, "cid", UserCenter.getInstance().getUserInfo().getCid());
        JsonUtil.put(jsonObject, "userName", UserCenter.getInstance().getUserInfo().getUserName());
        TvDevice tvDevice = TvCommUtil.getInstance().getTvDevice(mDeviceInfo.getSn());
        // Without a cached TvDevice, the name falls back to "电视" and the Bluetooth MAC to an empty
        // string.
        JsonUtil.put(jsonObject, "deviceName", tvDevice == null ? "电视" : tvDevice.getMTvName());
        JsonUtil.put(jsonObject, "bleMac", tvDevice == null ? "" : tvDevice.getMBtMac());
        JsonUtil.put(jsonObject, "mac", mDeviceInfo.getSn());
        JsonUtil.put(jsonObject, "tvType", "3");
        JsonUtil.put(jsonObject, "familyId", Integer.valueOf(CommDataUtil.getIns().getFamilyId()));
        // The response body is not read; any success marks the bind done, using the tvId from the
        // TV's reply.
        HttpNetWork.getInstance().postWithTokenTv(url, jsonObject, (bean, data) -> setBindSuc(tvId), new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int code, String msg) {
                // Code 3043 is handled the same way as success.
                if (code == 3043) {
                    setBindSuc(tvId);
                } else {
                    // Code -1 resends the same request while countTime is above 3; in any other
                    // case the bind fails with that code.
                    if (code == -1 && countTime > 3) {
                        bindTv(object);
                    } else
                        showErrorStep(code);
                }
            }
        });
    }

    private void setBindSuc(String tvId) {
        // The event is posted with the old sn before it is overwritten with the TV id, so the
        // order of these two lines matters.
        Kits.postCommonEvent("bindFamilyId", null, mDeviceInfo.getSn());
        mDeviceInfo.setSn(tvId);
        mDeviceInfo.setDy_big_code("TV");
        showSuccessStep(STEP_THREE);
        InNetStatUtil.get().setStepRouterInfo("1000");
    }

    /**
     * 延迟300毫秒后连接电视
     */
    private void delayConnect() {
        // Posted on mProgress so that it runs on the UI thread after 300 ms; a destroyed activity
        // skips connecting.
        mProgress.postDelayed(() -> {
            if (isDestroyed()) return;
            TvCommUtil.getInstance().connDevice(mDeviceInfo.getSn(), "", mTvCallBack);
        }, 300);
    }

    /**
     * 返回键：出错时直接退出，否则弹出退出确认
     */
    @Override
    public void onBackPressed() {
        onBackPress();
    }

    /**
     * Shared by the title back button and the system back key.
     */
    private void onBackPress() {
        if (mIsError)
            stopAndGiveUp();
        else {
            showQuitDialog();
        }
    }

    /**
     * Last quit dialog shown; dismissQuitDialog checks it before closing it.
     */
    private QuitBindFragment mShowQuitDialog;

    private void showQuitDialog() {
        // Each back press builds a new dialog: Wait closes it, and Quit abandons the bind.
        mShowQuitDialog = new QuitBindFragment();
        mShowQuitDialog.setCallBack(new QuitBindFragment.CallBack() {
            @Override
            public void onWaitClick() {
                mShowQuitDialog.dismiss();
            }

            @Override
            public void onQuitClick() {
                HmLogUtil.d(TAG, "用户主动停止配网");
                stopAndGiveUp();
            }
        });
        mShowQuitDialog.show(getSupportFragmentManager(), "show");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tv_bind;
    }

    @Override
    protected void onDestroy() {
        // Timers are stopped here so that no tick or poll runs after the activity is gone;
        // statusManager is released after super.onDestroy.
        dismissQuitDialog();
        stopBind();
        super.onDestroy();
        if (statusManager != null)
            statusManager.onDestroy();
    }

    private void dismissQuitDialog() {
        // Dismisses only when the dialog exists and is showing; any exception while dismissing is
        // logged rather than thrown.
        try {
            if (mShowQuitDialog != null && mShowQuitDialog.getDialog() != null && mShowQuitDialog.getDialog().isShowing()) {
                mShowQuitDialog.dismiss();
            }
        } catch (Exception e) {
            HmLogUtil.e(TAG, e);
        }
    }

    /**
     * Used after success and for retry, where the next screen is started separately.
     */
    private void stopAndFinish() {
        stopBind();
        finish();
    }

    /**
     * Hands navigation to ActivityUtils.goBackAddPage with the device's bind type and does not
     * call finish here.
     */
    private void stopAndGiveUp() {
        stopBind();
        ActivityUtils.goBackAddPage(mDeviceInfo.getBindType());
    }

    /**
     * 停止计时器，停止绑定状态
     */
    private void stopBind() {
        if (mTimer != null)
            mTimer.cancel();
        cancelQueryUserTimer();
    }

    /**
     * 取消等待用户登录定时器
     */
    private void cancelQueryUserTimer() {
        if (mQueryUserTimer != null)
            mQueryUserTimer.cancel();
        // Clearing the reference lets a later sendBindUserAndQueryTvLogin call start a new poll.
        mQueryUserTimer = null;
    }
}
