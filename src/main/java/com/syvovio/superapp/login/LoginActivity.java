package com.syvovio.superapp.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.entry.PolicyDialog;
import com.syvovio.superapp.login.fragment.BaseFragment;
import com.syvovio.superapp.login.fragment.ChangeBindFragment;
import com.syvovio.superapp.login.fragment.ForgetPasswordFragment;
import com.syvovio.superapp.login.fragment.OneKeyLoginFragment;
import com.syvovio.superapp.login.fragment.PhoneBindFragment;
import com.syvovio.superapp.login.fragment.PhonePwdLoginFragment;
import com.syvovio.superapp.login.fragment.PhoneSmsLoginFragment;
import com.syvovio.superapp.login.fragment.PhoneSmsVerifyFragment;
import com.syvovio.superapp.login.fragment.SetPasswordFragment;
import com.syvovio.superapp.login.fragment.VerifyByPwdFragment;
import com.syvovio.superapp.login.fragment.VerifyBySmsCodeFragment;
import com.syvovio.superapp.usercenter.UserCenter;
import com.hm.logutil.HmLogUtil;

import org.json.JSONObject;

/**
 * 登录页面，承载登录、修改密码、更换手机号、绑定手机号的各个Fragment
 */
public class LoginActivity extends BaseActivity {
    // login_type：1 短信登录，2 修改密码，4 更换手机号，5 一键登录
    private static final byte LOGIN_TYPE_MODIFY_PWD = 2;
    private static final byte LOGIN_TYPE_CHANGE_PHONE = 4;
    private static final byte LOGIN_TYPE_ONE_KEY = 5;

    // 是否可以使用一键登录（预取号成功）
    public boolean mCanOneKeyLogin;
    // 隐私协议是否勾选，各登录页面共用
    public boolean mPrivacyChecked;

    private BaseFragment mCurrentFragment;
    // 登录或修改密码成功后关闭页面不再回调取消
    private boolean mIsLoginSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        byte loginType = intent.getByteExtra("login_type", (byte) 1);
        String phone = intent.getStringExtra("phone_number");
        HmLogUtil.d(TAG, "login_type=" + loginType);
        switch (loginType) {
            case LOGIN_TYPE_MODIFY_PWD:
                gotoVerifyBySmsCode(phone, null, VerifyBySmsCodeFragment.TYPE_CHANGE_PWD);
                break;
            case LOGIN_TYPE_CHANGE_PHONE:
                gotoChangeBindPhone(phone);
                break;
            case LOGIN_TYPE_ONE_KEY:
                gotoOneKeyPage(intent.getByteExtra("one_key_type", (byte) 1), null);
                break;
            default:
                gotoPhoneSmsLogin(false, phone);
                break;
        }
    }

    /**
     * 切换Fragment，已添加过的直接显示并更新参数
     */
    private void showFragment(Class<? extends BaseFragment> cls, Bundle args) {
        FragmentManager manager = getSupportFragmentManager();
        BaseFragment fragment = (BaseFragment) manager.findFragmentByTag(cls.getName());
        FragmentTransaction transaction = manager.beginTransaction();
        if (mCurrentFragment != null && mCurrentFragment != fragment) {
            transaction.hide(mCurrentFragment);
        }
        if (fragment == null) {
            try {
                fragment = cls.newInstance();
            } catch (Exception e) {
                HmLogUtil.e(TAG, e, "showFragment error");
                return;
            }
            fragment.setArguments(args);
            transaction.add(R.id.fl_login_container, fragment, cls.getName());
        } else {
            fragment.setArguments(args);
            transaction.show(fragment);
            // 当前页面不会回调onHiddenChanged，需主动通知参数变化
            if (fragment == mCurrentFragment) {
                fragment.onArgumentsChange();
            }
        }
        transaction.commitAllowingStateLoss();
        mCurrentFragment = fragment;
    }

    /**
     * 一键登录页面
     *
     * @param type   1：一键登录，2：微信登录后一键绑定手机号
     * @param openId 微信openid
     */
    public void gotoOneKeyPage(byte type, String openId) {
        Bundle args = new Bundle();
        args.putByte("one_key_type", type);
        args.putString("wx_openid", openId);
        showFragment(OneKeyLoginFragment.class, args);
    }

    public void gotoPhoneSmsLogin(boolean isInit, String phone) {
        Bundle args = new Bundle();
        args.putBoolean("is_init", isInit);
        args.putString("phone_number", phone);
        showFragment(PhoneSmsLoginFragment.class, args);
    }

    public void gotoPhonePwdLogin(boolean isInit, String phone) {
        Bundle args = new Bundle();
        args.putBoolean("is_init", isInit);
        args.putString("phone_number", phone);
        showFragment(PhonePwdLoginFragment.class, args);
    }

    public void gotoForgetPwd(boolean isInit, String phone) {
        Bundle args = new Bundle();
        args.putBoolean("is_init", isInit);
        args.putString("phone_number", phone);
        showFragment(ForgetPasswordFragment.class, args);
    }

    public void gotoSmsVerify(String phone, byte smsType) {
        gotoSmsVerify(phone, null, null, smsType);
    }

    /**
     * 短信验证码页面
     *
     * @param smsType 0 登录，1 忘记密码，2 微信绑定手机号，3 更换手机号
     */
    public void gotoSmsVerify(String phone, String oldPhone, String openId, byte smsType) {
        Bundle args = new Bundle();
        args.putString("phone_number", phone);
        args.putString("old_phone_number", oldPhone);
        args.putString("wx_openid", openId);
        args.putByte("sms_type", smsType);
        showFragment(PhoneSmsVerifyFragment.class, args);
    }

    /**
     * 设置密码页面
     *
     * @param type 0 重置密码，1 修改密码
     */
    public void gotoSetPwd(String phone, String smsCode, byte type) {
        Bundle args = new Bundle();
        args.putString("phone_number", phone);
        args.putString("sms_code", smsCode);
        args.putByte("pwd_change_type", type);
        showFragment(SetPasswordFragment.class, args);
    }

    public void gotoChangeBindPhone(String oldPhone) {
        Bundle args = new Bundle();
        args.putString("old_phone_number", oldPhone);
        showFragment(ChangeBindFragment.class, args);
    }

    /**
     * 绑定手机号页面
     *
     * @param bindType 2 微信绑定手机号，3 更换手机号
     */
    public void gotoBindPhone(String openId, String oldPhone, byte bindType) {
        Bundle args = new Bundle();
        args.putString("wx_openid", openId);
        args.putString("old_phone_number", oldPhone);
        args.putByte("bind_type", bindType);
        showFragment(PhoneBindFragment.class, args);
    }

    /**
     * 验证当前手机号页面
     *
     * @param verifyType 0 更换手机号，1 修改密码
     */
    public void gotoVerifyBySmsCode(String oldPhone, String openId, byte verifyType) {
        Bundle args = new Bundle();
        args.putString("old_phone_number", oldPhone);
        args.putString("wx_openid", openId);
        args.putByte("verify_type", verifyType);
        showFragment(VerifyBySmsCodeFragment.class, args);
    }

    public void gotoVerifyByPwd(String oldPhone) {
        Bundle args = new Bundle();
        args.putString("old_phone_number", oldPhone);
        showFragment(VerifyByPwdFragment.class, args);
    }

    public void gotoWechatLogin() {
        LoginManager.getInstance().gotoWechatLogin(this, false);
    }

    /**
     * 微信授权后用code登录，微信未绑定手机号时去绑定
     */
    public void loginByWXCode(String code) {
        if (mCurrentFragment != null) {
            mCurrentFragment.showLoading();
        }
        UserCenter.getInstance().loginByWechat(code, response -> {
            String resultCode = JsonUtil.getString(response, "code");
            if ("1000".equals(resultCode)) {
                loginSuccess(response);
                return;
            }
            if (mCurrentFragment != null) {
                mCurrentFragment.closeLoading();
            }
            String openId = JsonUtil.getString(JsonUtil.getJsonObjFromJsonObj(response, "data"), "openId");
            if (!TextUtils.isEmpty(openId)) {
                // 微信账号未绑定手机号
                if (mCanOneKeyLogin) {
                    gotoOneKeyPage((byte) 2, openId);
                } else {
                    gotoBindPhone(openId, null, PhoneBindFragment.TYPE_BIND_WX);
                }
            } else {
                ToastUtils.show("微信登录失败，请稍后再试");
            }
        });
    }

    public void loginSuccess(JSONObject responseResult) {
        mIsLoginSuccess = true;
        closeLoading();
        LoginManager.getInstance().loginSuccess(responseResult);
        finish();
    }

    public void modifyPwdSuccess() {
        mIsLoginSuccess = true;
        LoginManager.getInstance().modifyPwdSuccess();
        finish();
    }

    /**
     * 登录页面的隐私协议：《隐私政策》《用户协议》
     */
    public void setPrivacyContent(TextView textView, boolean isPwd) {
        String content = getString(isPwd ? R.string.privacy_dialog_content_pwd : R.string.privacy_dialog_content);
        setSpanText(textView, content,
                new PolicyDialog.HintTextClick(0, this),
                new PolicyDialog.HintTextClick(1, this));
    }

    /**
     * 一键登录页面的隐私协议，登录时还有《隐私政策》《用户协议》，绑定时只有运营商协议
     *
     * @param name 运营商协议名称，如《中国移动认证服务条款》
     * @param url  运营商协议地址
     */
    public void setOneKeyPrivacyContent(boolean isLogin, TextView textView, String name, String url) {
        // 下标2以上按名称和地址打开运营商协议
        PolicyDialog.HintTextClick sloganClick = new PolicyDialog.HintTextClick(2, this, name, url);
        if (isLogin) {
            String content = getString(R.string.one_key_login_privacy_agreement_title,
                    getString(R.string.privacy_policy), getString(R.string.user_agreement), name);
            setSpanText(textView, content,
                    new PolicyDialog.HintTextClick(0, this),
                    new PolicyDialog.HintTextClick(1, this),
                    sloganClick);
        } else {
            setSpanText(textView, getString(R.string.one_key_bind_privacy_agreement_title, name), sloganClick);
        }
    }

    /**
     * 依次给文字中的《》设置点击
     */
    private void setSpanText(TextView textView, String content, ClickableSpan... spans) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        int start = content.indexOf("《");
        for (int i = 0; i < spans.length && start != -1; i++) {
            int end = content.indexOf("》", start);
            builder.setSpan(spans[i], start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = content.indexOf("《", end);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);
        textView.setHighlightColor(getColor(android.R.color.transparent));
    }

    public void hideKeyBorder() {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        if (mCurrentFragment != null) {
            mCurrentFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 未登录成功就关闭，通知调用方取消
        if (!mIsLoginSuccess) {
            LoginManager.getInstance().loginCancel();
        }
    }
}
