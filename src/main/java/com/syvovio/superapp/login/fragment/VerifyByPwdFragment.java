/*
 * Confirms the current password of the bound phone before the phone number can be changed. The
 * phone comes from the "old_phone_number" argument, reloaded whenever the fragment is shown. A
 * password of 6 to 18 characters that passes the offline check is sent to UserCenter.login; the
 * success code moves on to binding a new phone, while other codes show a message in the error tip
 * or a toast. Back leads to the change-bind-phone screen and the SMS link leads to SMS
 * verification, and each of these navigations clears the password field first.
 */
package com.syvovio.superapp.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvovio.base.networkstatus.NetworkStatus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.login.LoginActivity;
import com.syvovio.superapp.login.view.ErrorTipView;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.widget.LoginEditView;
import com.syvovio.superapp.widget.ProgressButton;

public class VerifyByPwdFragment extends BaseFragment implements View.OnClickListener, ProgressButton.OnClickCallback {
    private static final String TAG = "VerifyByPwdFragment";

    /**
     * Assigned in onAttach by casting the host context to LoginActivity.
     */
    private LoginActivity mActivity;
    private LoginEditView mPasswordView;

    /**
     * Remains null if the fragment has no arguments, and is then passed on as-is to every
     * navigation call.
     */
    private String mPhone;
    private ErrorTipView mPwdErrorTip;
    private ProgressButton mDown;

    public VerifyByPwdFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (LoginActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_by_pwd, container, false);

        initView(view);
        initData();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the phone from the arguments when the fragment is shown again without recreating
        // its view.
        if (!hidden) {
            initData();
        }
    }

    private void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mPhone = arguments.getString("old_phone_number");
        }

        // The field is not cleared here; onBack, gotoSmsCodeVerify and gotoSetNewPhone clear it
        // before leaving.
        mPasswordView.getFocus();
    }

    private void initView(View view) {
        mPasswordView = view.findViewById(R.id.et_password);
        mPwdErrorTip = view.findViewById(R.id.pwd_error_tip_view);
        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the error from the previous attempt.
                mPwdErrorTip.setVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_sms_code_verify).setOnClickListener(this);
        mDown = view.findViewById(R.id.btn_verify);
        mDown.setOnClickCallback(this);
        // A tap on the background calls the activity's hideKeyBorder.
        view.findViewById(R.id.cl_root).setOnClickListener(v -> mActivity.hideKeyBorder());
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBack();
        } else if (id == R.id.btn_sms_code_verify) {
            gotoSmsCodeVerify();
        } else if (id == R.id.btn_verify) {
            verify();
        }
    }

    public void onBack() {
        if (mActivity != null) {
            mPasswordView.clearText();
            mActivity.gotoChangeBindPhone(mPhone);
        }
    }

    public void gotoSmsCodeVerify() {
        if (mActivity != null) {
            mPasswordView.clearText();
            // Passes the stored phone, null and type byte 0 to the activity's SMS verification
            // screen.
            mActivity.gotoVerifyBySmsCode(mPhone, null, (byte) 0);
        }
    }

    public void verify() {
        mPwdErrorTip.setVisibility(View.GONE);
        String password = mPasswordView.getText();
        // Lengths are checked in order: empty, shorter than 6, longer than 18. For example, "abc"
        // (3) shows the at-least-6 message, a 19-character entry shows the at-most-18 message, and
        // lengths 6 and 18 both pass.
        if (TextUtils.isEmpty(password)) {
            mPwdErrorTip.setText(R.string.firstpassword);
            mPwdErrorTip.setVisibility(View.VISIBLE);
            mDown.stopLoading();
            return;
        } else if (password.length() < 6) {
            mPwdErrorTip.setText("密码至少6个字符");
            mPwdErrorTip.setVisibility(View.VISIBLE);
            mDown.stopLoading();
            return;
        } else if (password.length() > 18) {
            mPwdErrorTip.setText("密码至多18个字符");
            mPwdErrorTip.setVisibility(View.VISIBLE);
            mDown.stopLoading();
            return;
        }
        // Each early return stops the button's loading state, both here and in the length checks
        // above.
        if (NetworkStatusManager.getInstance().getNetworkStatus() == NetworkStatus.OFF) {
            ToastUtils.show(R.string.network_failed);
            mDown.stopLoading();
            return;
        }
        // Signing in with the old phone and the typed password serves as the check; only "0x0000"
        // moves on to binding a new phone.
        UserCenter.getInstance().login(mPhone, password, response -> {
            mDown.stopLoading();
            String code = JsonUtil.getString(response, "code");
            switch (code) {
                case "0x0000"://登录成功
                    gotoSetNewPhone();
                    break;
                // Both codes in each pair share one branch and one message.
                case "200021005":
                case "0x2004"://授权密码错误
                    mPwdErrorTip.setText(R.string.authority_error);
                    mPwdErrorTip.setVisibility(View.VISIBLE);
                    break;
                case "200021004":
                case "0x3000"://账号不存在
                    mPwdErrorTip.setText(R.string.phone_not_exist);
                    mPwdErrorTip.setVisibility(View.VISIBLE);
                    break;
                // "-1" is reported as a network failure in a toast rather than in the tip.
                case "-1":
                    ToastUtils.show(getString(R.string.network_failed));
                    break;
                case "0x9999"://密码错误次数超限，暂时不能登陆
                    ToastUtils.show(getString(R.string.authority_error_count_limit));
                    break;
                default: //服务器错误
                    mPwdErrorTip.setText(R.string.server_error);
                    mPwdErrorTip.setVisibility(View.VISIBLE);
            }
        });
    }

    private void gotoSetNewPhone() {
        if (mActivity != null) {
            mPasswordView.clearText();
            // Opens the bind-phone screen with no new number, the old phone and type byte 0x03.
            mActivity.gotoBindPhone(null, mPhone, (byte) 0x03);
        }
    }
}
