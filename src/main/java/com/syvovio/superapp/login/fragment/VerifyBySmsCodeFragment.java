/*
 * Runs a six-digit SMS verification screen inside LoginActivity, for either the change-phone or
 * the change-password flow chosen by the "verify_type" argument. initData reads the arguments,
 * blanks the clipboard and shows the masked phone number. Tapping resend asks UserCenter for a
 * code; on success it starts a 90-second countdown on the resend button and a clipboard poll that
 * offers a copied six-digit code as a one-tap fill. Digits reach SmsVerifyView from the custom
 * NumberKeyboardView, and the next step submits them to UserCenter and then hands off to the
 * activity according to mCurrentType. The countdown and the poll subscription are shared fields,
 * and both are stopped in onDestroy.
 */
package com.syvovio.superapp.login.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import com.syvovio.superapp.login.view.ErrorTipView;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.SpUtil;
import com.syvovio.superapp.widget.NumberKeyboardView;
import com.syvovio.superapp.widget.ProgressButton;
import com.syvovio.superapp.widget.SmsVerifyView;
import com.hm.logutil.HmLogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class VerifyBySmsCodeFragment extends BaseFragment implements View.OnClickListener, ProgressButton.OnClickCallback {
    private static final String TAG = "VerifyBySmsCodeFragment";
    /**
     * Values for mCurrentType, which is read from the "verify_type" byte argument. In onBack and
     * verifySmsCodeSuccess, any value other than TYPE_CHANGE_PHONE takes the password path.
     */
    public static final byte TYPE_CHANGE_PHONE = 0;
    public static final byte TYPE_CHANGE_PWD = 1;

    private LoginActivity mActivity;
    private TextView mCopySmsCode;
    private TextView mReGetSms;
    private TextView mVerifyByPwd;
    private TextView mPhonePrompt;
    private ProgressButton mNext;
    private SmsVerifyView mSmsVerifyView;
    private String mPhone;
    private GetSmsCountDownTimer mGetSmsCountDownTimer;
    /**
     * Subscription for the clipboard poll; it is replaced in startCountDownTimer and disposed on
     * back, on a copy tap and in onDestroy.
     */
    private Disposable mDisposable;
    private ClipboardManager mClipboard;
    /**
     * Set once a valid code is found in the clipboard and never cleared in this class, so the poll
     * offers at most one code per fragment instance.
     */
    private boolean mHasCopySmsCode;
    /**
     * Digits of the detected clipboard code, one value 0–9 per slot, in the order typed; it starts
     * as six zeros.
     */
    private int[] mSmsCodeArr = new int[6];
    private ErrorTipView mCodeErrorTip;
    private byte mCurrentType;
    private NumberKeyboardView mKeyboardView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast means the fragment can only be attached to a LoginActivity; any other host
        // throws ClassCastException here.
        mActivity = (LoginActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_by_sms_code, container, false);
        initView(view);
        // initData also runs from onHiddenChanged each time the fragment becomes visible, so the
        // current arguments are re-read.
        initData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Replaces the primary clip with an empty plain-text clip, so text copied before this
            // screen is not picked up by getSmsCodeFromClip.
            mClipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            mClipboard.setPrimaryClip(ClipData.newPlainText(null, null));
            mCurrentType = bundle.getByte("verify_type");
            // The password-verification option is hidden only for TYPE_CHANGE_PWD and is not made
            // visible again here.
            if (mCurrentType == TYPE_CHANGE_PWD) {
                mVerifyByPwd.setVisibility(View.GONE);
            }
            mPhone = bundle.getString("old_phone_number");
            mPhonePrompt.setText("为了账号安全，将验证当前手机号码" + hidePhone(mPhone));
        }
    }

    /**
     * Masks the middle four digits, e.g. "13812345678" becomes "138****5678"; null, empty or any
     * length other than 11 is returned unchanged.
     */
    private String hidePhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7, 11);
    }

    private void initView(View view) {
        mPhonePrompt = view.findViewById(R.id.tv_phone_prompt);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        mCodeErrorTip = view.findViewById(R.id.code_error_tip_view);
        mVerifyByPwd = view.findViewById(R.id.btn_pwd_verify);
        mVerifyByPwd.setOnClickListener(this);
        mCopySmsCode = view.findViewById(R.id.tv_copy_sms_code);
        mCopySmsCode.setOnClickListener(this);
        mReGetSms = view.findViewById(R.id.btn_get_code);
        mReGetSms.setOnClickListener(this);
        mNext = view.findViewById(R.id.btn_next);
        mNext.setOnClickCallback(this);
        view.findViewById(R.id.cl_root).setOnClickListener(v -> hiddenKeyBorder());
        mKeyboardView = view.findViewById(R.id.view_keyboard);
        // Key code -1 deletes the last digit, -2 hides the keyboard, and any other value is
        // entered as the next digit.
        mKeyboardView.addKeyClickListener(keyCode -> {
            if (keyCode == -1) {
                mSmsVerifyView.deleteLastNumber(true);
            } else if (keyCode == -2) {
                hiddenKeyBorder();
            } else {
                mSmsVerifyView.fillNumberOrder(keyCode, true);
            }
        });
        mSmsVerifyView = view.findViewById(R.id.sms_verify_view);
        mSmsVerifyView.setOnInputCompleteListener(new SmsVerifyView.OnInputCompleteListener() {
            @Override
            public void onChange(boolean complete) {
                // A completed code clears any earlier error tip. Pressing down on the view hides
                // the keyboard, and tapping it shows the keyboard.
                if (complete) {
                    mCodeErrorTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDown(String command) {
                hiddenKeyBorder();
            }

            @Override
            public void onClick() {
                showKeyBoard();
            }
        });
    }

    private void showKeyBoard() {
        mKeyboardView.animate().translationY(0).setDuration(300).start();
    }

    private void hiddenKeyBorder() {
        // Slides the keyboard down by its measured height over 300 ms; showKeyBoard moves it back
        // to translation 0. Before first layout the measured height is 0, so the keyboard would
        // not move.
        mKeyboardView.animate().translationY(mKeyboardView.getMeasuredHeight()).setDuration(300).start();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBack();
                break;
            case R.id.btn_pwd_verify:
                gotoPwdVerify();
                break;
            case R.id.btn_next:
                verifySmsCode(mSmsVerifyView.getVerifyCode());
                break;
            case R.id.btn_get_code:
                getSmsCode();
                break;
            case R.id.tv_copy_sms_code:
                // Using the detected code stops the clipboard poll before the digits are filled.
                if (mDisposable != null) {
                    mDisposable.dispose();
                }
                setCopySmsCode();
                break;
            default:
                break;
        }
    }

    private void getSmsCode() {
        // When offline, no request is made; the button's loading state is reset and a toast is
        // shown.
        if (NetworkStatusManager.getInstance().getNetworkStatus() == NetworkStatus.OFF) {
            ToastUtils.show(R.string.network_failed);
            mNext.stopLoading();
            return;
        }
        UserCenter.getInstance().getSmsCode(mPhone, resp -> {
            String code = JsonUtil.getString(resp, "code");
            // Only "1000" starts the countdown and the clipboard poll. The other branches just
            // toast, so the resend button stays usable.
            if (Objects.equals(code, "1000")) {
                startCountDownTimer();
            } else if (Objects.equals(code, "0x1031")) {
                ToastUtils.show(R.string.get_sms_count_limit);
                // Stores a count of 10 and today's date in SpUtil, each key suffixed with the
                // phone, e.g. "sp_key_one_day_get_sms_count13812345678".
                ContentValues values = new ContentValues();
                values.put("sp_key_one_day_get_sms_count" + mPhone, 10);
                String today = Kits.Date.getYmd(System.currentTimeMillis());
                values.put("sp_key_last_get_sms_date" + mPhone, today);
                SpUtil.getInstance(SuperApplictacion.get()).putValues(values);
            } else if (Objects.equals(code, "0x10101")) {
                ToastUtils.show(R.string.get_sms_frequently);
            } else {
                ToastUtils.show(R.string.get_sms_error);
            }
        });
    }

    private void setCopySmsCode() {
        mCopySmsCode.setVisibility(View.GONE);
        // Feeds each stored digit in order through the same fill call the keypad uses.
        for (int number : mSmsCodeArr) {
            mSmsVerifyView.fillNumberOrder(number, true);
        }

    }

    private void verifySmsCode(String code) {
        // Anything other than exactly six characters shows the incomplete-code tip, resets the
        // button and sends nothing.
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            mCodeErrorTip.setText("请输入完整验证码");
            mCodeErrorTip.setVisibility(View.VISIBLE);
            mNext.stopLoading();
            return;
        }
        hiddenKeyBorder();
        if (NetworkStatusManager.getInstance().getNetworkStatus() == NetworkStatus.OFF) {
            ToastUtils.show(R.string.network_failed);
            mNext.stopLoading();
            return;
        }
        UserCenter.getInstance().checkPhoneSmsCode(mPhone, code, resp -> {
            // Loading is stopped on every response before the result code is examined.
            mNext.stopLoading();
            String respCode = JsonUtil.getString(resp, "code");
            switch (respCode) {
                case "0x0000":
                    verifySmsCodeSuccess();
                    break;
                case "0x0044":
                // Both codes are treated as a wrong code: the tip is shown and the entered digits
                // are cleared for retyping.
                case "200021020":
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

    public void onBack() {
        if (mActivity != null) {
            if (mDisposable != null) {
                mDisposable.dispose();
            }
            // Change-phone returns to the change-bind-phone screen with the phone, and every other
            // type closes the activity. Only the poll is disposed here; the countdown keeps
            // running until onDestroy or its own detach check.
            if (mCurrentType == TYPE_CHANGE_PHONE) {
                mActivity.gotoChangeBindPhone(mPhone);
            } else {
                mActivity.finish();
            }
        }
    }

    public void gotoPwdVerify() {
        hiddenKeyBorder();
        if (mActivity != null) {
            // Clears the entered digits and the tip before switching, so this screen is blank if
            // the user comes back to it.
            mSmsVerifyView.clearNumber();
            mCodeErrorTip.setVisibility(View.GONE);
            mActivity.gotoVerifyByPwd(mPhone);
        }
    }

    private void verifySmsCodeSuccess() {
        if (mActivity != null) {
            if (mCurrentType == TYPE_CHANGE_PHONE) {
                // The change-phone path passes null and 3, while the password path also forwards
                // the entered code with 1.
                mActivity.gotoBindPhone(null, mPhone, (byte) 3);
            } else {
                mActivity.gotoSetPwd(mPhone, mSmsVerifyView.getVerifyCode(), (byte) 1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGetSmsCountDownTimer != null) {
            mGetSmsCountDownTimer.cancel();
        }
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    private void startCountDownTimer() {
        int countDownTime = 90; // s
        // A 90 s span with 1 s ticks makes onTick run about 90 times, each updating the seconds
        // shown on the resend button.
        mGetSmsCountDownTimer = new GetSmsCountDownTimer(countDownTime * 1000, 1000);
        mGetSmsCountDownTimer.start();
        // Disposes any earlier poll so that repeated resends do not stack subscriptions.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // The first poll runs 3 s after the start and then every second. interval emits on
        // RxJava's computation scheduler, so results are moved to the main thread before touching
        // views.
        mDisposable = Observable.interval(3, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    getSmsCodeFromClip();
                });
    }

    private void getSmsCodeFromClip() {
        // Once a code has been found, every later poll returns at once.
        if (!mHasCopySmsCode) {
            ClipData clip = mClipboard.getPrimaryClip();
            if (clip == null || clip.getItemCount() <= 0) {
                return;
            }
            CharSequence charSequence = clip.getItemAt(0).getText();
            if (charSequence != null) {
                String code = charSequence.toString();
                // Java's \d without the Unicode flag matches only 0–9, so the whole clip must be
                // six ASCII digits; "482913" becomes {4,8,2,9,1,3}, while "48291" or "482913 " is
                // ignored.
                if (code.matches("\\d{6}")) {
                    char[] codeArr = code.toCharArray();
                    mSmsCodeArr = new int[6];
                    for (int i = 0; i < codeArr.length; i++) {
                        if (!Character.isDigit(codeArr[i])) {
                            return;
                        }
                        // Subtracting '0' from an ASCII digit gives its value, e.g. '8' − '0' = 8.
                        mSmsCodeArr[i] = codeArr[i] - '0';
                    }
                    if (mSmsCodeArr.length != 6) {
                        return;
                    }
                    // Shows the detected code on the copy view; tapping it fills the digits
                    // through setCopySmsCode.
                    mCopySmsCode.setVisibility(View.VISIBLE);
                    mCopySmsCode.setText(code);
                    HmLogUtil.d(TAG, "getSmsCodeFromClip", "code found");
                    mHasCopySmsCode = true;
                }
            }
        }
    }

    /**
     * Drives the resend button's label, colour and enabled state from the remaining time.
     */
    private class GetSmsCountDownTimer extends CountDownTimer {
        GetSmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // If the fragment is detached or has no activity, the timer cancels itself without
            // touching any view.
            if (isDetached() || mActivity == null) {
                if (mGetSmsCountDownTimer != null) {
                    mGetSmsCountDownTimer.cancel();
                }
                return;
            }
            try {
                // Integer division truncates, so 89,400 ms left shows 89.
                long seconds = millisUntilFinished / 1000;
                // While at least one whole second remains, the button stays disabled in grey with
                // the count. A tick under 1 s re-enables it in blue.
                if (seconds > 0) {
                    mReGetSms.setEnabled(false);
                    mReGetSms.setTextColor(getResources().getColor(R.color.c_black2, null));
                    mReGetSms.setText(mActivity.getString(R.string.sms_timeout_sending, Long.toString(seconds)));
                } else {
                    mReGetSms.setEnabled(true);
                    mReGetSms.setTextColor(getResources().getColor(R.color.c_4285F4, null));
                    mReGetSms.setText(R.string.sms_timeout_resend);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // Finishing re-enables the button with white text, unless the fragment is detached.
            if (isDetached()) {
                return;
            }
            try {
                mReGetSms.setEnabled(true);
                mReGetSms.setTextColor(getResources().getColor(R.color.white, null));
                mReGetSms.setText(R.string.sms_timeout_resend);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
