/*
 * Runs the phone-and-password sign-in screen. On the login button, the checks run in order: phone
 * format, password present and 6 to 18 characters, network on, then privacy consent. Consent comes
 * from the checkbox or from accepting a PrivacyDialog, after which UserCenter.login is called. The
 * checkbox state is mirrored into the activity's mPrivacyChecked field and read back each time the
 * fragment is shown. The login response code chooses between handing the JSON to the activity, an
 * error under the phone or password field, or a toast. The third-party row offers WeChat login
 * behind the same consent rule. Back and the SMS button both lead to SMS login.
 */
package com.syvovio.superapp.login.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvovio.base.networkstatus.NetworkStatus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.login.LoginActivity;
import com.syvovio.superapp.login.view.ErrorTipView;
import com.syvovio.superapp.login.view.PrivacyDialog;
import com.syvovio.superapp.login.view.ThirdLoginView;
import com.syvovio.superapp.usercenter.LoginInfo;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.VerifyUtil;
import com.syvovio.superapp.widget.LoginEditView;
import com.syvovio.superapp.widget.ProgressButton;

import java.util.Objects;

public class PhonePwdLoginFragment extends BaseFragment implements View.OnClickListener, ProgressButton.OnClickCallback {
    private static final String TAG = "PhonePwdLoginFragment";

    private LinearLayout mPrivacyContainer;
    private CheckBox mPrivacyCheckBox;

    private LoginEditView mPhoneNumber;
    private LoginEditView mPassword;

    private ErrorTipView mPhoneErrorTip;
    private ErrorTipView mPwdErrorTip;

    private ProgressButton mLogin;
    /**
     * Assigned by a cast in onAttach, so the host must be a LoginActivity. Several calls still
     * guard against it being null.
     */
    private LoginActivity mActivity;

    public PhonePwdLoginFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (LoginActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_phone_pwd_login, container, false);
        initView(contentView);
        initData();
        return contentView;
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
            // An "is_init" argument wipes both fields and unchecks consent. If the box was
            // checked, setChecked(false) fires the listener and clears mActivity.mPrivacyChecked,
            // so the sync below keeps it unchecked.
            if (bundle.getBoolean("is_init")) {
                mPhoneNumber.clearText();
                mPassword.clearText();
                mPrivacyCheckBox.setChecked(false);
            }
            // A non-empty "phone_number" argument replaces whatever the field holds, including the
            // number prefilled from LoginInfo in initView.
            String phone = bundle.getString("phone_number");
            if (!TextUtils.isEmpty(phone)) {
                mPhoneNumber.setText(phone);
            }
        }
        // The activity flag wins over the argument handling above, so consent given on another
        // screen that writes the same flag shows here.
        mPrivacyCheckBox.setChecked(mActivity.mPrivacyChecked);
        // Focus goes to the first empty field, phone before password. If both hold text, focus is
        // left as is.
        if (TextUtils.isEmpty(mPhoneNumber.getText())) {
            mPhoneNumber.getFocus();
        } else if (TextUtils.isEmpty(mPassword.getText())) {
            mPassword.getFocus();
        }
    }

    private void initView(View rootView) {
        mPrivacyContainer = rootView.findViewById(R.id.ll_check_container);
        mPrivacyCheckBox = rootView.findViewById(R.id.cb_privacy);
        TextView privacyTextView = rootView.findViewById(R.id.tv_privacy);
        // Tapping the privacy text toggles the box, which in turn updates the activity flag
        // through the listener below.
        privacyTextView.setOnClickListener(view -> mPrivacyCheckBox.setChecked(!mPrivacyCheckBox.isChecked()));
        // Keeps the activity's flag equal to the box on every change, whether the user tapped it
        // or code set it.
        mPrivacyCheckBox.setOnCheckedChangeListener((compoundButton, checked) ->
                mActivity.mPrivacyChecked = checked);
        if (mActivity != null) {
            mActivity.setPrivacyContent(privacyTextView, true);
        }

        mPhoneErrorTip = rootView.findViewById(R.id.phone_error_tip_view);
        mPwdErrorTip = rootView.findViewById(R.id.pwd_error_tip_view);

        mPhoneNumber = rootView.findViewById(R.id.et_phone_number);
        mPassword = rootView.findViewById(R.id.et_password);

        ThirdLoginView thirdLoginView = rootView.findViewById(R.id.third_login_view);
        // Only on a display scale above 1.0 both margins are halved with integer division, e.g. a
        // top margin of 41 px becomes 20 px.
        final float displayScale = AppUtil.getDisplayScale(mActivity);
        if (displayScale > 1.0f) {
            ConstraintLayout.LayoutParams containerParams =
                    (ConstraintLayout.LayoutParams) mPrivacyContainer.getLayoutParams();
            containerParams.topMargin /= 2;
            mPrivacyContainer.setLayoutParams(containerParams);

            ConstraintLayout.LayoutParams wxParams =
                    (ConstraintLayout.LayoutParams) thirdLoginView.getLayoutParams();
            wxParams.bottomMargin /= 2;
            thirdLoginView.setLayoutParams(wxParams);
        }
        // Type 0 is WeChat. Type 1 and any other value do nothing here.
        thirdLoginView.setOnThirdLoginClickListener(type -> {
            switch (type) {
                case 0:
                    if (mPrivacyCheckBox.isChecked()) {
                        onWechatLogin();
                    } else {
                        // Accepting the dialog ticks the box, which also sets the activity flag,
                        // before continuing to WeChat login.
                        PrivacyDialog privacyDialog = new PrivacyDialog(mActivity, false, () -> {
                            mPrivacyCheckBox.setChecked(true);
                            onWechatLogin();
                        });
                        privacyDialog.show();
                    }
                    break;
                case 1:
                    break;
                default:
                    break;
            }
        });

        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPhoneErrorTip.setVisibility(View.GONE);
            }
        });
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPwdErrorTip.setVisibility(View.GONE);
            }
        });

        final View backView = rootView.findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        final View smsLogin = rootView.findViewById(R.id.btn_sms_login);
        smsLogin.setOnClickListener(this);
        final View forgetView = rootView.findViewById(R.id.btn_forget_psw);
        forgetView.setOnClickListener(this);
        mLogin = rootView.findViewById(R.id.btn_login);
        mLogin.setOnClickCallback(this);

        // initView runs before initData in onCreateView, so this stored number can still be
        // cleared by "is_init" or replaced by a "phone_number" argument.
        LoginInfo loginInfo = LoginInfo.getFromSp(mActivity);
        if (!TextUtils.isEmpty(loginInfo.getPhoneNumber())) {
            mPhoneNumber.setText(loginInfo.getPhoneNumber());
        } else {
            mPhoneNumber.clearText();
        }

        rootView.findViewById(R.id.cl_root).setOnClickListener(view -> mActivity.hideKeyBorder());
    }

    @Override
    public void onBackPressed() {
        // System back goes to SMS login rather than closing the screen.
        onSmsLogin();
    }

    @Override
    public void showLoading() {
        mActivity.showLoading("登录中...", Color.parseColor("#44000000"));
    }

    @Override
    public void closeLoading() {
        if (mActivity != null) {
            mActivity.closeLoading();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onSmsLogin();
        } else if (id == R.id.btn_sms_login) {
            onSmsLogin();
        } else if (id == R.id.btn_forget_psw) {
            forgetPassword();
        } else if (id == R.id.btn_login) {
            // Both tips are hidden before validating so only the failure from this attempt is
            // shown.
            mPhoneErrorTip.setVisibility(View.GONE);
            mPwdErrorTip.setVisibility(View.GONE);
            checkPhoneNumberAndPwd();
        }
    }

    private void onSmsLogin() {
        mPhoneErrorTip.setVisibility(View.GONE);
        mPwdErrorTip.setVisibility(View.GONE);
        if (mActivity != null) {
            mActivity.gotoPhoneSmsLogin(false, null);
        }
    }

    private void forgetPassword() {
        if (mActivity != null) {
            mActivity.gotoForgetPwd(true, mPhoneNumber.getText());
        }
    }

    private void checkPhoneNumberAndPwd() {
        final String phone = mPhoneNumber.getText();
        boolean isPhoneValid = VerifyUtil.verifyPhoneNumber(phone);
        if (!isPhoneValid) {
            mPhoneErrorTip.setText(R.string.phone_invalid);
            mPhoneErrorTip.setVisibility(View.VISIBLE);
            mLogin.stopLoading();
        } else {
            final String pwd = mPassword.getText();
            // Worked ranges: an empty password shows the "first password" text, "abc12" (5 chars)
            // fails the minimum, 19 chars fail the maximum, and 6 to 18 pass.
            if (TextUtils.isEmpty(pwd)) {
                mPwdErrorTip.setText(R.string.firstpassword);
                mPwdErrorTip.setVisibility(View.VISIBLE);
                mLogin.stopLoading();
            } else if (pwd.length() < 6) {
                mPwdErrorTip.setText("密码至少6个字符");
                mPwdErrorTip.setVisibility(View.VISIBLE);
                mLogin.stopLoading();
            } else if (pwd.length() > 18) {
                mPwdErrorTip.setText("密码至多18个字符");
                mPwdErrorTip.setVisibility(View.VISIBLE);
                mLogin.stopLoading();
            } else {
                // The network is checked only after local validation passes, so format errors show
                // even offline.
                if (NetworkStatusManager.getInstance().getNetworkStatus() == NetworkStatus.OFF) {
                    ToastUtils.show(R.string.network_failed);
                    mLogin.stopLoading();
                    return;
                }
                if (mPrivacyCheckBox.isChecked()) {
                    login(phone, pwd);
                } else {
                    // The spinner stops while the consent dialog is open and restarts only if the
                    // user accepts, reusing the phone and password captured before the dialog.
                    mLogin.stopLoading();
                    PrivacyDialog privacyDialog = new PrivacyDialog(mActivity, true, () -> {
                        mLogin.startLoading();
                        mPrivacyCheckBox.setChecked(true);
                        login(phone, pwd);
                    });
                    privacyDialog.show();
                }
            }
        }
    }

    private void login(String phone, String pwd) {
        UserCenter.getInstance().login(phone, pwd, jsonObject -> {
            //界面没有被创建或者已经被销毁
            if (!isAdded() || getActivity() == null
                    || getActivity().isFinishing()
                    || getActivity().isDestroyed()) {
                mLogin.stopLoading();
                return;
            }

            // Reached only while the fragment is attached to a live activity. Otherwise the
            // callback above just stops the spinner and returns.
            final String errorCode = JsonUtil.getString(jsonObject, "code");
            //出现了错误
            if (!Objects.equals(errorCode, "0x0000")) {
                mLogin.stopLoading();
            }
            // Two codes each map to "phone not registered" and "wrong credentials". "0x9999" shows
            // the attempt-limit toast, "-1" shows the network toast, and any other code shows a
            // server error under the password field.
            switch (errorCode) {
                case "0x0000":
                    //登录成功
                    if (mActivity != null) {
                        mActivity.loginSuccess(jsonObject);
                    }
                    break;
                case "0x3000":
                case "200021004":
                    mPhoneErrorTip.setText(R.string.phone_not_exist);
                    mPhoneErrorTip.setVisibility(View.VISIBLE);
                    break;
                case "0x2004":
                case "200021005":
                    mPwdErrorTip.setText(R.string.authority_error);
                    mPwdErrorTip.setVisibility(View.VISIBLE);
                    break;
                case "0x9999":
                    ToastUtils.show(getString(R.string.authority_error_count_limit));
                    break;

                case "-1":
                    ToastUtils.show(getString(R.string.network_failed));
                    break;
                default:
                    mPwdErrorTip.setText(R.string.server_error);
                    mPwdErrorTip.setVisibility(View.VISIBLE);
                    break;
            }
        });
    }

    /**
     * Public so the third-login row's consent path can call it. It does nothing when the activity
     * reference is null.
     */
    public void onWechatLogin() {
        if (mActivity != null) {
            mActivity.gotoWechatLogin();
        }
    }
}
