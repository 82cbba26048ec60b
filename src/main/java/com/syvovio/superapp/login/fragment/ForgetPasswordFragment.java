/*
 * Runs the first step of password recovery: the user types a phone number and asks for an SMS
 * code. A tap on the get-code button checks the number's format locally, then checks connectivity,
 * then asks the user center whether the number is registered. A matching response code moves on to
 * SMS verification through the activity, and any other answer opens a dialog that leads to SMS
 * login. Every branch that ends the request calls stopLoading on the button.
 */
package com.syvovio.superapp.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.syvovio.base.networkstatus.NetworkStatus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.login.LoginActivity;
import com.syvovio.superapp.login.view.ErrorTipView;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.VerifyUtil;
import com.syvovio.superapp.widget.DialogUtil;
import com.syvovio.superapp.widget.LoginEditView;
import com.syvovio.superapp.widget.ProgressButton;

public class ForgetPasswordFragment extends BaseFragment implements
        View.OnClickListener, ProgressButton.OnClickCallback {

    public static final String TAG = "ForgetPasswordFragment";

    private LoginActivity mActivity;

    private LoginEditView mPhoneNumber;
    private ErrorTipView mPhoneErrorTip;
    private ProgressButton mGetSms;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a LoginActivity, or the cast throws ClassCastException.
        mActivity = (LoginActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password, container,
                false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Fragments toggled with hide/show keep their view, so the prefill is redone each time
            // this one becomes visible.
            initData();
        }
    }

    private void initData() {
        Bundle data = getArguments();
        // Only arguments carrying is_init = true reset the screen; without that flag the field
        // keeps whatever the user typed last.
        if (data != null && data.getBoolean("is_init")) {
            String phone = data.getString("phone_number");
            mPhoneErrorTip.setVisibility(View.GONE);
            // A number is prefilled only when it has exactly 11 characters; null or any other
            // length empties the field instead.
            if (phone != null && phone.length() == 11) {
                // 显示传递的手机号
                mPhoneNumber.setText(phone);
            } else {
                // 清除上次输入的手机号
                mPhoneNumber.clearText();
            }
        }
    }

    private void initView(View view) {
        // 返回
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        // 获取短信验证码
        view.findViewById(R.id.btn_get_sms).setOnClickListener(this);
        // 手机号错误提示
        mPhoneErrorTip = view.findViewById(R.id.phone_error_tip_view);
        // 手机号输入框
        mPhoneNumber = view.findViewById(R.id.et_phone_number);
        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit hides the format error, so a stale error does not stay next to
                // corrected input.
                mPhoneErrorTip.setVisibility(View.GONE);
            }
        });
        // 获取验证码按钮
        mGetSms = view.findViewById(R.id.btn_get_sms);
        // The same button also has the plain click listener set above, and that listener is the
        // path that starts the check.
        mGetSms.setOnClickCallback(this);

        View rootView = view.findViewById(R.id.cl_root);
        // Tapping the blank background dismisses the soft keyboard.
        rootView.setOnClickListener(view1 -> mActivity.hideKeyBorder());
    }

    @Override
    public void onBackPressed() {
        // System back goes to password login instead of closing the activity.
        onPhonePwdLogin();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onPhonePwdLogin();
        } else if (id == R.id.btn_get_sms) {
            checkPhoneNumber();
        }
    }

    private void checkPhoneNumber() {
        // The error is cleared first so a valid number never leaves an earlier error on screen.
        mPhoneErrorTip.setVisibility(View.GONE);
        String phoneNumber = mPhoneNumber.getText();
        if (VerifyUtil.verifyPhoneNumber(phoneNumber)) {
            checkPhoneExist(phoneNumber);
        } else {
            // A rejected number ends the button's loading state here, because no request is sent.
            mGetSms.stopLoading();
            mPhoneErrorTip.setVisibility(View.VISIBLE);
        }
    }

    public void onPhonePwdLogin() {
        if (mActivity != null) {
            mActivity.gotoPhonePwdLogin(false, null);
        }
    }

    private void checkPhoneExist(String phoneNumber) {
        if (NetworkStatusManager.getInstance().getNetworkStatus()
                == NetworkStatus.OFF) {
            // Offline, no request is made; the user gets a toast and the button stops loading.
            ToastUtils.show(R.string.network_failed);
            mGetSms.stopLoading();
            return;
        }
        UserCenter.getInstance().checkPhoneExist(phoneNumber, object -> {
            String code = JsonUtil.getString(object, "code");
            // Loading stops before branching, so it ends on both outcomes of the callback.
            mGetSms.stopLoading();
            // Only this exact code string leads on to verification; any other code, including a
            // missing one, opens the not-exist dialog.
            if ("0x1012".equals(code)) {
                gotoVerify();
            } else {
                showPhoneNotExistDialog();
            }
        });
    }

    private void gotoVerify() {
        if (mActivity != null) {
            // Reads the field again rather than using the checked value, so text edited while the
            // request was running is what gets passed on.
            mActivity.gotoSmsVerify(mPhoneNumber.getText(),
                    (byte) 1);
        }
    }

    private void showPhoneNotExistDialog() {
        DialogUtil.showCommonDialog(mActivity, "提示",
                getString(R.string.phone_not_exist), "确定", () ->
                        mActivity.gotoPhoneSmsLogin(false, null));
    }

}
