/*
 * Runs the SMS-code step of the login screens. When shown, it reads the phone number and mode from
 * the fragment arguments, requests a code, starts a 90-second resend countdown and polls the
 * clipboard for a six-digit code. Digits come from the custom number keyboard into SmsVerifyView.
 * When the view reports a complete code, the keyboard hides and verifySmsCode sends it to one of
 * four UserCenter calls, chosen by mCurrentType. Each response callback maps the returned "code"
 * string to navigation on the host LoginActivity, an inline error tip or a toast. The clipboard
 * poller mDisposable and mGetSmsCountDownTimer are shared across methods and are cancelled before
 * being replaced and in onDestroy.
 */
package com.syvovio.superapp.login.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvovio.base.networkstatus.NetworkStatus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.login.LoginActivity;
import com.syvovio.superapp.login.LoginManager;
import com.syvovio.superapp.login.view.ErrorTipView;
import com.syvovio.superapp.usercenter.LoginInfo;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.SpUtil;
import com.syvovio.superapp.widget.NumberKeyboardView;
import com.syvovio.superapp.widget.SmsVerifyView;
import com.hm.logutil.HmLogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class PhoneSmsVerifyFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "PhoneSmsVerifyFragment";
    /**
     * 验证手机号用于登录
     */
    public static final byte TYPE_LOGIN = 0;
    /**
     * 用于忘记密码
     */
    public static final byte TYPE_FORGET_PWD = 1;
    /**
     * 用于一键授权登录后绑定手机号
     */
    public static final byte TYPE_BIND_PHONE = 2;
    /**
     * 用于修改绑定的手机号
     */
    public static final byte TYPE_CHANGE_PHONE = 3;
    /**
     * Set in onAttach by casting the host context, so this fragment can only be attached to a
     * LoginActivity; any other host throws ClassCastException.
     */
    private LoginActivity mActivity;
    private TextView mPwdLogin, mReGetSms, mPhonePromp, mCopySmsCode;
    private ErrorTipView mCodeErrorTip;
    private SmsVerifyView mSmsVerifyView;
    private GetSmsCountDownTimer mGetSmsCountDownTimer;
    private NumberKeyboardView mKeyboardView;
    /**
     * Read from the "sms_type" argument. In onBack and verifySmsCode, any value other than the
     * login, forget-password and change-phone constants takes the same branch as TYPE_BIND_PHONE.
     */
    private byte mCurrentType;
    private String mPhoneNumber;
    private String mOldPhone;
    private View mRootView;
    private Disposable mDisposable;
    /**
     * Taken from the "wx_openid" argument and used only by bindWechatWithPhone.
     */
    private String mOpenId;
    private ClipboardManager mClipboard;
    /**
     * Becomes true once a valid code has been found on the clipboard, which makes later poll ticks
     * return early; reGetSms resets it to false.
     */
    private boolean mHasCopySmsCode;
    /**
     * Holds the digits of the last clipboard match. getSmsCodeFromClip replaces it with a fresh
     * array on each parse, and setCopySmsCode feeds it into the verify view in order.
     */
    private int[] mSmsCodeArr = new int[6];

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (LoginActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_sms_verify, container, false);
        initView(view);
        // initData must run after initView because it writes to the views that initView looks up.
        initData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The fragment is shown and hidden rather than recreated, so each time it becomes visible
        // it re-reads its arguments and requests a new SMS code.
        if (!hidden) {
            initData();
        }
    }

    private void initData() {
        Bundle arguments = getArguments();
        // Without arguments the whole setup is skipped, including the clipboard lookup and the SMS
        // request.
        if (arguments != null) {
            mClipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Empties the clipboard so that text copied before this request cannot be offered as
            // the new code by the poller.
            mClipboard.setPrimaryClip(ClipData.newPlainText(null, null));
            mOldPhone = arguments.getString("old_phone_number");
            mPhoneNumber = arguments.getString("phone_number");
            mOpenId = arguments.getString("wx_openid");
            // Bundle.getByte returns 0 when the key is absent, so a missing "sms_type" behaves as
            // TYPE_LOGIN.
            mCurrentType = arguments.getByte("sms_type");
            mPwdLogin.setVisibility(mCurrentType == TYPE_LOGIN ? View.VISIBLE : View.GONE);
            mRootView.setBackgroundResource((mCurrentType == PhoneSmsVerifyFragment.TYPE_FORGET_PWD
                    || mCurrentType == PhoneSmsVerifyFragment.TYPE_BIND_PHONE) ? R.color.c_F4F7FA : R.drawable.bg_login);
            mPhonePromp.setText(mActivity.getString(R.string.sms_phone_promp, mPhoneNumber));
            mSmsVerifyView.clearNumber();
            mSmsVerifyView.setListener();
            // The keyboard slides in 200 ms after setup, posted through the verify view's handler.
            mSmsVerifyView.postDelayed(this::showKeyBoard, 200);
            reGetSms();
        }
    }

    private void initView(View view) {
        mRootView = view.findViewById(R.id.cl_root);
        mRootView.setOnClickListener(view1 -> hiddenKeyBorder());
        mKeyboardView = view.findViewById(R.id.view_keyboard);
        // The keyboard reports -1 for delete and -2 for hide; every other key value is treated as
        // a digit to append.
        mKeyboardView.addKeyClickListener(key -> {
            if (key == -1)
                mSmsVerifyView.deleteLastNumber(true);
            else if (key == -2)
                hiddenKeyBorder();
            else
                mSmsVerifyView.fillNumberOrder(key, true);
        });
        mSmsVerifyView = view.findViewById(R.id.sms_verify_view);
        mSmsVerifyView.setOnInputCompleteListener(new SmsVerifyView.OnInputCompleteListener() {
            @Override
            public void onClick() {
                showKeyBoard();
            }

            @Override
            public void onChange(boolean show) {
                if (show)
                    mCodeErrorTip.setVisibility(View.GONE);
            }

            // Called with the complete code string. Hiding the keyboard comes first, then the code
            // is sent for checking.
            @Override
            public void onDown(String verifySmsCode) {
                hiddenKeyBorder();
                verifySmsCode(verifySmsCode);
            }
        });
        mPwdLogin = view.findViewById(R.id.btn_pwd_login);
        mCodeErrorTip = view.findViewById(R.id.code_error_tip_view);
        mReGetSms = view.findViewById(R.id.btn_resend_sms);
        mCopySmsCode = view.findViewById(R.id.tv_copy_sms_code);
        mCopySmsCode.setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_pwd_login).setOnClickListener(this);
        mReGetSms.setOnClickListener(this);
        mPhonePromp = view.findViewById(R.id.tv_phone_prompt);
    }

    private void showKeyBoard() {
        // Translation 0 is the keyboard's resting, visible position; hiddenKeyBorder moves it down
        // by its own height.
        mKeyboardView.animate()
                .translationY(0)
                .setDuration(300)
                .start();
    }

    private void hiddenKeyBorder() {
        // If the view has not been measured yet, its measured height is 0 and the animation leaves
        // it in place.
        mKeyboardView.animate()
                .translationY(mKeyboardView.getMeasuredHeight())
                .setDuration(300)
                .start();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back)
            onBack();
        else if (id == R.id.btn_pwd_login) {
            onPwdLogin();
        } else if (id == R.id.btn_resend_sms) {
            // Clears the entered digits before resending so that an old partial code is not
            // checked against the new one.
            mSmsVerifyView.clearNumber();
            reGetSms();
        } else if (id == R.id.tv_copy_sms_code) {
            // Polling stops once the user accepts the suggested code.
            if (mDisposable != null)
                mDisposable.dispose();
            setCopySmsCode();
        }
    }

    private void onPwdLogin() {
        if (mActivity != null) {
            mActivity.gotoPhonePwdLogin(false, null);
        }
    }

    private void onBack() {
        if (mActivity != null) {
            if (mDisposable != null)
                mDisposable.dispose();
            // Back navigation depends on the mode. Login and forget-password return to their own
            // entry screens, and change-phone returns to the change screen with the previous
            // number.
            if (mCurrentType == TYPE_LOGIN) {
                mActivity.gotoPhoneSmsLogin(false, null);
            } else if (mCurrentType == TYPE_FORGET_PWD) {
                mActivity.gotoForgetPwd(false, null);
            } else if (mCurrentType == TYPE_CHANGE_PHONE) {
                mActivity.gotoChangeBindPhone(mOldPhone);
            } else {
                // Reached for TYPE_BIND_PHONE and any unrecognised type. The activity is closed if
                // LoginManager reports the one-key WeChat path; otherwise the user returns to SMS
                // login.
                if (LoginManager.getInstance().isClickOneKeyWechat()) {
                    mActivity.finish();
                } else {
                    mActivity.gotoPhoneSmsLogin(false, null);
                }
            }
        }
    }

    private void reGetSms() {
        // Clears the clipboard and the found flag so that only a code copied after this request is
        // offered.
        mClipboard.setPrimaryClip(ClipData.newPlainText(null, null));
        mHasCopySmsCode = false;
        // The request is asynchronous, so clipboard polling starts whatever the network result is.
        getSmsCode();
        // Disposing the previous subscription keeps a single polling stream alive.
        if (mDisposable != null)
            mDisposable.dispose();
        // 每秒检查一次剪贴板中的验证码
        mDisposable = Observable.interval(3L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> getSmsCodeFromClip());
    }

    private void getSmsCode() {
        // When offline, the method returns before any request, so the countdown is not started.
        if (NetworkStatusManager.getInstance().getNetworkStatus() == NetworkStatus.OFF) {
            ToastUtils.show(R.string.network_failed);
            return;
        }
        mCodeErrorTip.setVisibility(View.GONE);
        UserCenter.getInstance().getSmsCode(mPhoneNumber, response -> {
            HmLogUtil.d(TAG, "getSmsCode", response.toString());
            String code = JsonUtil.getString(response, "code");
            // Only "1000" starts the resend countdown. Every other result leaves the resend button
            // as it is.
            if (Objects.equals(code, "1000")) {
                startCountDownTimer();
            } else if (Objects.equals(code, "0x1031")) {
                ToastUtils.show(R.string.get_sms_count_limit);
                ContentValues values = new ContentValues();
                values.put("sp_key_one_day_get_sms_count" + mPhoneNumber, 10);
                String ymd = Kits.Date.getYmd(System.currentTimeMillis());
                values.put("sp_key_last_get_sms_date" + mPhoneNumber, ymd);
                SpUtil.getInstance(SuperApplictacion.get()).putValues(values);
                mCopySmsCode.postDelayed(this::onBack, 500);
            } else if (Objects.equals(code, "0x10101")) {
                ToastUtils.show(R.string.get_sms_frequently);
            } else {
                ToastUtils.show(R.string.get_sms_error);
            }
        });
    }

    private void setCopySmsCode() {
        // Hides the suggestion and types its six digits into the verify view one by one, as the
        // keyboard would.
        mCopySmsCode.setVisibility(View.GONE);
        for (int i : mSmsCodeArr) {
            mSmsVerifyView.fillNumberOrder(i, true);
        }
    }

    private void verifySmsCode(String verifySmsCode) {
        if (NetworkStatusManager.getInstance().getNetworkStatus() == NetworkStatus.OFF) {
            ToastUtils.show(R.string.network_failed);
            return;
        }
        // The mode selects the server call: forget-password only checks the code, change-phone
        // binds the new number, login signs in, and any other mode binds the WeChat account.
        if (mCurrentType == TYPE_FORGET_PWD) {
            checkPhoneSmsCode(mPhoneNumber, verifySmsCode);
        } else if (mCurrentType == TYPE_CHANGE_PHONE) {
            bindNewPhone(mPhoneNumber, verifySmsCode);
        } else if (mCurrentType == TYPE_LOGIN) {
            loginBySmsCode(verifySmsCode);
        } else {
            bindWechatWithPhone(verifySmsCode);
        }
    }

    /**
     * 校验验证码
     */
    private void checkPhoneSmsCode(String phoneNumber, String verifySmsCode) {
        UserCenter.getInstance().checkPhoneSmsCode(phoneNumber, verifySmsCode, response -> {
            String code = JsonUtil.getString(response, "code");
            switch (code) {
                // This endpoint reports success as "0x0000", while the login and WeChat-bind calls
                // use "1000".
                case "0x0000":
                    verifySmsCodeSuccess(verifySmsCode);
                    break;
                // Either of these codes shows the inline error and clears the input so the user
                // can type again.
                case "200021020":
                case "0x0044":
                    mCodeErrorTip.setText(R.string.sms_code_error);
                    mCodeErrorTip.setVisibility(View.VISIBLE);
                    mSmsVerifyView.clearNumber();
                    break;
                case "-1":
                    ToastUtils.show(R.string.network_failed);
                    break;
                default:
                    ToastUtils.show(R.string.server_error);
                    break;
            }
        });
    }

    /**
     * @param newPhone             新的绑定手机号
     * @param newPhoneVerifyCode   新的绑定手机号的验证码
     */
    private void bindNewPhone(String newPhone, String newPhoneVerifyCode) {
        UserCenter.getInstance().bindPhone(newPhone, newPhoneVerifyCode, response -> {
            String code = JsonUtil.getString(response, "code");
            // Apart from success and "0x1012", every response code is shown as a wrong
            // verification code.
            switch (code) {
                case "0x0000":
                    modifyPhoneSuccess();
                    break;
                case "0x1012":
                    ToastUtils.show(R.string.phone_exist);
                    break;
                default:
                    mCodeErrorTip.setText(R.string.sms_code_error);
                    mCodeErrorTip.setVisibility(View.VISIBLE);
                    mSmsVerifyView.clearNumber();
                    break;
            }
        });
    }

    /**
     * 修改绑定的手机号成功
     */
    private void modifyPhoneSuccess() {
        // Clears the stored last-request time, saves the new number into the stored LoginInfo,
        // returns to the change screen with the new number and notifies LoginManager.
        resetOneMinuteSmsLimit();
        LoginInfo fromSp = LoginInfo.getFromSp(mActivity);
        fromSp.setPhoneNumber(mPhoneNumber);
        fromSp.save(mActivity);
        ToastUtils.show("修改成功");
        mActivity.gotoChangeBindPhone(mPhoneNumber);
        LoginManager.getInstance().changePhoneSuccess(mPhoneNumber);
    }

    @Override
    public void showLoading() {
        // Shows the loading overlay over a translucent black background, with alpha 0x44 out of
        // 0xFF.
        mActivity.showLoading("登录中...", Color.parseColor("#44000000"));
    }

    @Override
    public void closeLoading() {
        if (mActivity != null)
            mActivity.closeLoading();
    }

    private void loginBySmsCode(String verifySmsCode) {
        showLoading();
        UserCenter.getInstance().loginByPhoneSmsCode(mPhoneNumber, verifySmsCode, response -> {
            String code = JsonUtil.getString(response, "code");
            // On "1000" the loading overlay stays up while loginSuccess takes over; every other
            // code closes it before handling.
            if (!Objects.equals(code, "1000")) {
                closeLoading();
            }
            switch (code) {
                case "1000":
                    resetOneMinuteSmsLimit();
                    mActivity.loginSuccess(response);
                    break;
                // Each of these three codes is treated as a wrong code: the input is cleared and
                // the inline tip is shown.
                case "3007":
                case "200021020":
                case "0x0044":
                    mSmsVerifyView.clearNumber();
                    mCodeErrorTip.setVisibility(View.VISIBLE);
                    mCodeErrorTip.setText(R.string.sms_code_error);
                    break;
                case "-1":
                    ToastUtils.show(R.string.network_failed);
                    break;
                default:
                    ToastUtils.show(R.string.server_error);
                    break;
            }
        });
    }

    private void bindWechatWithPhone(String verifySmsCode) {
        showLoading();
        UserCenter.getInstance().bindWechatWithPhone(mPhoneNumber, verifySmsCode, mOpenId, response -> {
            String code = JsonUtil.getString(response, "code");
            if (Objects.equals(code, "1000")) {
                resetOneMinuteSmsLimit();
                if (mActivity != null) {
                    mActivity.loginSuccess(response);
                }
            } else {
                closeLoading();
                mCodeErrorTip.setVisibility(View.VISIBLE);
                // "3007" shows the local wrong-code text; any other failure shows the server's
                // "msg" field as given.
                if (Objects.equals(code, "3007")) {
                    mCodeErrorTip.setText(R.string.sms_code_error);
                } else {
                    mCodeErrorTip.setText(JsonUtil.getString(response, "msg"));
                }
            }
        });
    }

    /**
     * 短信验证码校验成功
     */
    private void verifySmsCodeSuccess(String verifySmsCode) {
        // The last-request time is reset for every caller, but navigation to set a password
        // happens only in forget-password mode, with 0 as the third argument.
        resetOneMinuteSmsLimit();
        if (mActivity != null && mCurrentType == TYPE_FORGET_PWD)
            mActivity.gotoSetPwd(mPhoneNumber, verifySmsCode, (byte) 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops clipboard polling and the countdown so neither keeps firing after the fragment is
        // destroyed.
        if (mDisposable != null)
            mDisposable.dispose();
        if (mGetSmsCountDownTimer != null)
            mGetSmsCountDownTimer.cancel();
    }

    private void startCountDownTimer() {
        // Cancels any running timer so that only one countdown updates the resend button. The new
        // one lasts 90 s and ticks every 1 s.
        if (mGetSmsCountDownTimer != null) {
            mGetSmsCountDownTimer.cancel();
        }
        mGetSmsCountDownTimer = new GetSmsCountDownTimer(90 * 1000, 1000);
        mGetSmsCountDownTimer.start();
    }

    /**
     * 从剪贴板读取六位验证码
     */
    private void getSmsCodeFromClip() {
        if (mHasCopySmsCode)
            return;
        ClipData primaryClip = mClipboard.getPrimaryClip();
        if (primaryClip == null)
            return;
        if (primaryClip.getItemCount() <= 0) {
            return;
        }
        ClipData.Item item = primaryClip.getItemAt(0);
        CharSequence text = item.getText();
        if (text == null) {
            return;
        }
        String c = text.toString();
        // String.matches needs the whole text to be exactly six digits. "123456" passes; "1234567"
        // and "123 456" are ignored.
        if (!c.matches("\\d{6}"))
            return;
        char[] chars = c.toCharArray();
        mSmsCodeArr = new int[6];
        for (int i = 0; i < chars.length; i++) {
            if (!Character.isDigit(chars[i]))
                return;
            // Subtracting '0' gives the digit's value, e.g. '7' - '0' = 7, so "123456" becomes
            // {1,2,3,4,5,6}.
            mSmsCodeArr[i] = chars[i] - '0';
        }
        if (mSmsCodeArr.length != 6)
            return;
        // Shows the found code as a tappable suggestion; setting the flag stops further clipboard
        // checks until the next resend.
        mCopySmsCode.setVisibility(View.VISIBLE);
        mCopySmsCode.setText(c);
        HmLogUtil.d(TAG, "getSmsCodeFromClip", "sms code found");
        mHasCopySmsCode = true;
    }

    /**
     * Drives the resend button: it is disabled and shows the remaining seconds while time is left,
     * then is re-enabled with the resend text.
     */
    private class GetSmsCountDownTimer extends CountDownTimer {

        public GetSmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // If the fragment is detached or the activity reference is gone, the timer cancels
            // itself instead of touching views.
            if (isDetached() || mActivity == null) {
                if (mGetSmsCountDownTimer != null)
                    mGetSmsCountDownTimer.cancel();
                return;
            }
            try {
                // Integer division truncates: 89,400 ms gives 89. Under 1,000 ms it gives 0, which
                // re-enables the button on that tick.
                long second = millisUntilFinished / 1000;
                if (second > 0) {
                    mReGetSms.setEnabled(false);
                    mReGetSms.setTextColor(getResources().getColor(R.color.c_black2, null));
                    mReGetSms.setText(mActivity.getString(R.string.sms_timeout_sending, Long.toString(second)));
                } else {
                    mReGetSms.setEnabled(true);
                    mReGetSms.setTextColor(getResources().getColor(R.color.c_1587FF, null));
                    mReGetSms.setText(R.string.sms_timeout_resend);
                }
            } catch (Exception e) {
                // Exceptions from view or resource access are printed and that tick's update is
                // skipped.
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // Unlike onTick, this checks only isDetached and not mActivity.
            if (isDetached())
                return;
            try {
                mReGetSms.setEnabled(true);
                mReGetSms.setTextColor(getResources().getColor(R.color.c_1587FF, null));
                mReGetSms.setText(R.string.sms_timeout_resend);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void resetOneMinuteSmsLimit() {
        // Writes 0 as the last SMS request time for this phone number; every successful
        // verification path calls this.
        ContentValues values = new ContentValues();
        values.put("sp_key_last_get_sms_code_time" + mPhoneNumber, 0L);
        SpUtil.getInstance(SuperApplictacion.get()).putValues(values);
    }
}
