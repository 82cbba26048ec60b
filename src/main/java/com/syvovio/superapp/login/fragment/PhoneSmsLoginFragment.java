/*
 * Drives a phone-number login screen that ends by handing the entered number to the host
 * activity's SMS-verification step. The number field enables the send button only at exactly 11
 * characters, and a tap runs format validation, a network check, privacy consent and a
 * slide-verify dialog, in that order, before navigating. Privacy consent is shared with the host
 * through its mPrivacyChecked flag, which the checkbox listener keeps in step. onAttach must store
 * the host before onCreateView, because initView and initData both read it, and initData must
 * follow initView because it writes into the views initView looks up.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvovio.base.networkstatus.NetworkStatus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.login.LoginActivity;
import com.syvovio.superapp.login.view.ErrorTipView;
import com.syvovio.superapp.login.view.PrivacyDialog;
import com.syvovio.superapp.login.view.SlideVerifyDialog;
import com.syvovio.superapp.login.view.ThirdLoginView;
import com.syvovio.superapp.usercenter.LoginInfo;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.VerifyUtil;
import com.syvovio.superapp.widget.LoginEditView;
import com.syvovio.superapp.widget.ProgressButton;

public class PhoneSmsLoginFragment extends BaseFragment implements View.OnClickListener, ProgressButton.OnClickCallback {
    public static final String TAG = "PhoneSmsLoginFragment";
    /**
     * Set by casting the attach context, so the fragment can only be hosted by a LoginActivity;
     * any other host throws ClassCastException in onAttach.
     */
    private LoginActivity mActivity;
    private LoginEditView mPhoneNumber;
    private ErrorTipView mPhoneErrorTip;
    private ProgressButton mGetSms;
    private CheckBox mPrivacyCheckBox;
    /**
     * Copied from the "is_init" argument and forwarded unchanged to the password-login screen in
     * onPwdLogin.
     */
    private boolean mIsInit;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (LoginActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_phone_sms_login, container, false);
        // Order matters: initData calls mPhoneNumber, mGetSms and mPrivacyCheckBox, which are null
        // until initView assigns them.
        initView(root);
        initData();
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-applies the arguments each time the fragment is shown again, so an "is_init" argument
        // resets the number and the consent box on every reshow, not just the first one.
        if (!hidden) {
            initData();
        }
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsInit = bundle.getBoolean("is_init");
            if (mIsInit) {
                String phoneNumber = bundle.getString("phone_number");
                if (phoneNumber != null) {
                    mPhoneNumber.setText(phoneNumber);
                    mGetSms.setEnabled(true);
                } else {
                    mPhoneNumber.clearText();
                }
                // If the box was checked, unchecking it fires the listener from initView, which
                // also clears the host's flag before the next line reads it back.
                mPrivacyCheckBox.setChecked(false);
            }
        }

        mPrivacyCheckBox.setChecked(mActivity.mPrivacyChecked);
        // Focus is only requested when neither the arguments nor the saved login info supplied a
        // number.
        if (TextUtils.isEmpty(mPhoneNumber.getText())) {
            mPhoneNumber.getFocus();
        }
    }

    private void initView(View root) {
        mPrivacyCheckBox = root.findViewById(R.id.cb_privacy);
        TextView tvPrivacy = root.findViewById(R.id.tv_privacy);
        tvPrivacy.setOnClickListener((v) -> {
            mPrivacyCheckBox.setChecked(!mPrivacyCheckBox.isChecked());
        });
        // This listener is the only place here that writes the host's flag, so every setChecked
        // call in this class, including those in the dialog callbacks, also updates the host.
        mPrivacyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mActivity.mPrivacyChecked = isChecked;
        });

        if (mActivity != null) {
            mActivity.setPrivacyContent(tvPrivacy, false);
        }

        mPhoneNumber = root.findViewById(R.id.et_phone_number);
        root.findViewById(R.id.btn_back).setOnClickListener(this);
        root.findViewById(R.id.btn_pwd_login).setOnClickListener(this);
        ThirdLoginView thirdLoginView = root.findViewById(R.id.third_login_view);

        float displayScale = AppUtil.getDisplayScale(mActivity);
        // On scaled displays the third-party login row's bottom margin is halved with integer
        // division, e.g. 40 becomes 20 and 41 also becomes 20.
        if (displayScale > 1) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) thirdLoginView.getLayoutParams();
            layoutParams.bottomMargin = layoutParams.bottomMargin / 2;
            thirdLoginView.setLayoutParams(layoutParams);
        }

        thirdLoginView.setOnThirdLoginClickListener(loginType -> {
            // 0 is the WeChat entry
            if (loginType == 0) {
                // Consent is required before WeChat login; confirming the dialog ticks the box,
                // which updates the host flag, and then continues as if it had been checked. Other
                // login types are ignored.
                if (mPrivacyCheckBox.isChecked()) {
                    onWechatLogin();
                } else {
                    PrivacyDialog privacyDialog = new PrivacyDialog(mActivity, false, () -> {
                        mPrivacyCheckBox.setChecked(true);
                        onWechatLogin();
                    });
                    privacyDialog.show();
                }
            }
        });

        mPhoneErrorTip = root.findViewById(R.id.phone_error_tip_view);
        mGetSms = root.findViewById(R.id.btn_get_sms);
        mGetSms.setOnClickCallback(this);
        mGetSms.setEnabled(false);
        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check is on length only, so 10 or 12 characters disable the button; the
                // actual format check happens later in checkPhoneNumber.
                mGetSms.setEnabled(s.length() == 11);
                mPhoneErrorTip.setVisibility(View.GONE);
            }
        });

        // The stored number pre-fills the field here, but initData runs afterwards and an
        // "is_init" argument can replace or clear it.
        LoginInfo loginInfo = LoginInfo.getFromSp(mActivity);
        if (!TextUtils.isEmpty(loginInfo.getPhoneNumber())) {
            mPhoneNumber.setText(loginInfo.getPhoneNumber());
            mGetSms.setEnabled(true);
        } else {
            mPhoneNumber.clearText();
        }

        root.findViewById(R.id.cl_root).setOnClickListener((v)->{
            mActivity.hideKeyBorder();
        });
    }

    @Override
    public void onBackPressed() {
        onBack();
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
            onBack();
        } else if (id == R.id.btn_pwd_login) {
            onPwdLogin();
        } else if (id == R.id.btn_get_sms) {
            checkPhoneNumber();
        }
    }

    /**
     * Returns to the one-key login page when the host allows it, otherwise closes the host
     * activity.
     */
    public void onBack() {
        if (mActivity != null) {
            if (mActivity.mCanOneKeyLogin) {
                mActivity.gotoOneKeyPage((byte) 1, null);
            } else {
                mActivity.finish();
            }
        }
    }

    public void onPwdLogin() {
        mPhoneErrorTip.setVisibility(View.GONE);
        if (mActivity != null) {
            mActivity.gotoPhonePwdLogin(mIsInit, null);
        }
    }

    /**
     * Each early exit calls stopLoading so the button does not stay in its loading state; an
     * invalid number shows the inline error tip, while a missing network shows a toast instead.
     */
    private void checkPhoneNumber() {
        mPhoneErrorTip.setVisibility(View.GONE);

        if (!VerifyUtil.verifyPhoneNumber(mPhoneNumber.getText())) {
            mGetSms.stopLoading();
            mPhoneErrorTip.setVisibility(View.VISIBLE);
            return;
        }

        if (NetworkStatusManager.getInstance().getNetworkStatus() == NetworkStatus.OFF) {
            mGetSms.stopLoading();
            ToastUtils.show(R.string.network_failed);
            return;
        }

        if (mPrivacyCheckBox.isChecked()) {
            slideVerify();
        } else {
            // Loading stops before the consent dialog, so if the user confirms, slide verification
            // runs without the button showing progress again.
            mGetSms.stopLoading();
            PrivacyDialog privacyDialog = new PrivacyDialog(mActivity, false, () -> {
                mPrivacyCheckBox.setChecked(true);
                slideVerify();
            });
            privacyDialog.show();
        }
    }

    private void slideVerify() {
        SlideVerifyDialog slideVerifyDialog = new SlideVerifyDialog(mActivity, verified -> {
            // Loading stops whatever the result; navigation to SMS verification happens only when
            // verification succeeds, and a failed attempt leaves the user on this screen.
            mGetSms.stopLoading();
            if (verified) {
                gotoVerify();
            }
        });
        slideVerifyDialog.show();
    }

    private void gotoVerify() {
        if (mActivity != null) {
            // The field text is passed as the number; by this point it has passed
            // VerifyUtil.verifyPhoneNumber in checkPhoneNumber.
            mActivity.gotoSmsVerify(mPhoneNumber.getText(), (byte) 0);
        }
    }

    public void onWechatLogin() {
        if (mActivity != null) {
            mActivity.gotoWechatLogin();
        }
    }
}
