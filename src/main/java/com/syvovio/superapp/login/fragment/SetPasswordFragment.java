/*
 * Collects a new password for a phone number and SMS code passed in as fragment arguments, checks
 * it locally and for connectivity, then submits it through UserCenter.resetPassword and acts on
 * the returned code. The arguments are read again each time the fragment is shown, so the mode
 * byte and phone always come from the latest bundle. That mode byte splits the flow: reset mode
 * goes back to the forget-password step and, on success, to phone/password login; any other value
 * closes the activity on back and saves the new credentials on success. Each exit path of
 * checkPassword stops the ProgressButton's loading state.
 */
package com.syvovio.superapp.login.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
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
import com.syvovio.superapp.usercenter.LoginInfo;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.VerifyUtil;
import com.syvovio.superapp.widget.LoginEditView;
import com.syvovio.superapp.widget.ProgressButton;

import java.util.Objects;

public class SetPasswordFragment extends BaseFragment implements View.OnClickListener, ProgressButton.OnClickCallback {
    private static final String TAG = "SetPasswordFragment";

    /**
     * Assigned in onAttach by casting the host context, so attaching to any activity other than
     * LoginActivity throws ClassCastException.
     */
    private LoginActivity mActivity;

    private LoginEditView mPassword;
    private ErrorTipView mPwdErrorTip;
    private ProgressButton mSetPwd;

    private String mPhoneNumber;
    private String mSmsCode;
    /**
     * Bundle.getByte returns 0 for a missing key, so a bundle without "pwd_change_type" leaves
     * this as TYPE_RESET_PWD.
     */
    private byte mCurrentType;
    public static final byte TYPE_RESET_PWD = 0x00;//重置密码
    public static final byte TYPE_MODIFY_PWD = 0x01;//修改密码

    public SetPasswordFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (LoginActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_password, container, false);

        initView(view);
        // Must run after initView because initData uses mPassword, which initView assigns.
        initData();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again through hide/show, onCreateView does not rerun, so arguments are
        // reloaded here and the previous input is cleared.
        if (!hidden) {
            initData();
        }
    }

    private void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mCurrentType = arguments.getByte("pwd_change_type");
            mPhoneNumber = arguments.getString("phone_number");
            mSmsCode = arguments.getString("sms_code");
        }
        mPassword.clearText();

        mPassword.getFocus();
    }

    private void initView(View view) {
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_set_pwd).setOnClickListener(this);
        mPassword = view.findViewById(R.id.et_password);
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                // Any edit hides an error shown by the last attempt.
                mPwdErrorTip.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSetPwd = view.findViewById(R.id.btn_set_pwd);
        mPwdErrorTip = view.findViewById(R.id.pwd_error_tip_view);
        mSetPwd.setOnClickCallback((ProgressButton.OnClickCallback) this);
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
        } else if (id == R.id.btn_set_pwd) {
            checkPassword();
        }
    }

    /**
     * Only TYPE_RESET_PWD returns to the forget-password screen; TYPE_MODIFY_PWD or any other byte
     * finishes the activity.
     */
    public void onBack() {
        if (mActivity != null) {
            if (mCurrentType == TYPE_RESET_PWD) {
                mActivity.gotoForgetPwd(false, null);
            } else {
                mActivity.finish();
            }
        }
    }

    public void checkPassword() {
        mPwdErrorTip.setVisibility(View.GONE);
        String password = mPassword.getText();

        // verifyPassword returns null for an acceptable password, otherwise the message to show in
        // the tip.
        String pre = VerifyUtil.verifyPassword(password);
        if (pre != null) {
            mPwdErrorTip.setVisibility(View.VISIBLE);
            mPwdErrorTip.setText(pre);
            mSetPwd.stopLoading();
            return;
        }
        mActivity.hideKeyBorder();
        // The network check comes after validation, so an invalid password is reported even while
        // offline.
        if (NetworkStatusManager.getInstance().getNetworkStatus() == NetworkStatus.OFF) {
            mSetPwd.stopLoading();
            ToastUtils.show(R.string.network_failed);
            return;
        }
        // Both modes use the same reset call with the stored phone and SMS code; the mode only
        // matters in setPwdSuccess and onBack.
        UserCenter.getInstance().resetPassword(mPhoneNumber, mSmsCode, password, response -> {
            mSetPwd.stopLoading();
            String code = JsonUtil.getString(response, "code");
            switch (code) {
                case "0x0000"://设置密码成功
                    setPwdSuccess();
                    break;
                case "0x0044": //短信验证码错误
                    ToastUtils.show(R.string.sms_code_error);
                    // A rejected SMS code sends the user back to SMS verification for the same
                    // phone, with type byte 0x01.
                    mActivity.gotoSmsVerify(mPhoneNumber, (byte) 0x01);
                    break;
                case "0x3000"://账号不存在
                    ToastUtils.show(R.string.account_not_exist);
                    break;
                case "0x2004":// 6- 16 position
                    // Server-side length rule: the toast states that the password must be 6 to 16
                    // characters.
                    ToastUtils.show("密码长度需要6-16位");
                    break;
                default:
                    ToastUtils.show("设置密码失败，请重试");
            }
        });

    }

    /**
     * Registers with the stored phone, SMS code and current field text; only the success code
     * continues to registerSuccess, which signs in with the same credentials.
     */
    private void register() {
        UserCenter.getInstance().registerAccount(mPhoneNumber, mSmsCode,
                mPassword.getText(), response -> {
                    mSetPwd.stopLoading();
                    String code = JsonUtil.getString(response, "code");
                    switch (code) {
                        case "0x0000"://注册成功
                            registerSuccess();
                            break;
                        case "0x0044": //短信验证码不正确
                            ToastUtils.show(R.string.sms_code_error);
                            break;
                        case "0x2004":// 6- 16 position
                            ToastUtils.show("密码长度需要6-16位");
                            break;
                        default:
                            ToastUtils.show("注册账号失败，请稍后再试");
                    }
                });
    }

    /**
     * After a reset the user goes to password login with the phone prefilled. After a modify the
     * new credentials are saved as login type 2, the caller is told and the activity closes.
     */
    private void setPwdSuccess() {
        if (mActivity != null) {
            if (mCurrentType == TYPE_RESET_PWD) {
                ToastUtils.show("设置密码成功！");
                mActivity.gotoPhonePwdLogin(true, mPhoneNumber);
            } else {//修改密码
                ToastUtils.show("修改密码成功！");
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setLoginType(2);
                loginInfo.setPhoneNumber(mPhoneNumber);
                // Reads the field when the response arrives, so the saved password is the field's
                // content at that moment.
                loginInfo.setPassword(mPassword.getText());
                loginInfo.save(mActivity);

                mActivity.modifyPwdSuccess();
            }
        }
    }


    @Override
    public void showLoading() {
        // The overlay colour #44000000 is black with alpha 0x44, about 27% opaque.
        mActivity.showLoading("登录中...", Color.parseColor("#44000000"));
    }

    @Override
    public void closeLoading() {
        if (mActivity != null) {
            mActivity.closeLoading();
        }
    }

    private void registerSuccess() {
        showLoading();
        UserCenter.getInstance().login(mPhoneNumber, mPassword.getText(), response -> {
            String code = JsonUtil.getString(response, "code");
            // On success the overlay stays up while the activity's loginSuccess takes over; every
            // other code closes it before showing its message.
            if (!Objects.equals(code, "0x0000")) { // 操作失败时关闭加载对话框
                closeLoading();
            }
            switch (code) {
                case "0x0000"://登录成功
                    if (mActivity != null) {
                        mActivity.loginSuccess(response);
                    }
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

}
