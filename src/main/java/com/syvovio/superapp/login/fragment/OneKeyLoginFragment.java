/*
 * Drives carrier one-key login, or one-key binding of a WeChat openid to the device's phone
 * number, through the GY SDK. Each time the fragment is shown or its arguments change, initData
 * sets up the page for the mode in the arguments. It then hands the number, slogan, button and
 * privacy views to the SDK and starts eAccountLogin. The SDK fills those views and takes the
 * button click. On success its token and gyuid go to the user center to log in or bind, and
 * loginSuccess on the activity finishes the flow. Failures mostly fall back to SMS login. The
 * privacy checkbox state is kept on the activity, and one-key availability is reported through the
 * activity's mCanOneKeyLogin flag.
 */
package com.syvovio.superapp.login.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.login.LoginActivity;
import com.syvovio.superapp.login.LoginManager;
import com.syvovio.superapp.login.view.OneKeyPrivacyDialog;
import com.syvovio.superapp.login.view.PrivacyDialog;
import com.syvovio.superapp.login.view.ThirdLoginView;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.widget.ProgressButton;
import com.g.gysdk.EloginActivityParam;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.GyPreloginResult;
import com.hm.logutil.HmLogUtil;

import java.util.Objects;

import org.json.JSONObject;

public class OneKeyLoginFragment extends BaseFragment implements
        View.OnClickListener, ProgressButton.OnClickCallback {

    public static final String TAG = "OneKeyLoginFragment";

    private LoginActivity mActivity;

    private ImageView mBackView;
    private ImageView mAppLogo;
    private TextView mBindTitle;
    private TextView mBindTips;
    private TextView mPhoneNumber;
    private TextView mSlogan;
    private TextView mPrivacy;
    private CheckBox mPrivacyCheckBox;
    private ProgressButton mOneKeyLogin;
    private TextView mOtherLogin;
    // 1：一键登录，2：一键绑定
    private byte mOneKeyType = 1;
    private String mWxOpenId;

    private String mSloganName;
    private String mSloganUrl;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a LoginActivity, or the cast throws ClassCastException.
        mActivity = (LoginActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_key_login, container, false);
        initView(view);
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

    @Override
    public void onArgumentsChange() {
        super.onArgumentsChange();
        // Re-running initData also starts a fresh eAccountLogin with the new arguments.
        initData();
    }

    private void initData() {
        Bundle data = getArguments();
        if (data != null) {
            // Bundle.getByte returns 0 when the key is missing, and 0 takes the bind layout below,
            // since only 1 gets the login layout.
            mOneKeyType = data.getByte("one_key_type");
            mWxOpenId = data.getString("wx_openid");
            if (mOneKeyType == 1) {
                mBackView.setImageResource(R.drawable.ic_one_login_close);
                mAppLogo.setVisibility(View.VISIBLE);
                mOtherLogin.setText("其他号码登录");
                mOneKeyLogin.setText("本机号码一键登录");
                mBindTitle.setVisibility(View.GONE);
                mBindTips.setVisibility(View.GONE);
            } else {
                mBackView.setImageResource(com.syvovio.base.R.drawable.ic_vector_back);
                mAppLogo.setVisibility(View.GONE);
                mOtherLogin.setText("绑定其他手机号");
                mOneKeyLogin.setText("一键绑定");
                mBindTitle.setVisibility(View.VISIBLE);
                mBindTips.setVisibility(View.VISIBLE);
            }
        }
        // The privacy name and link shown on the page come from the SDK's pre-login result,
        // wrapped in book-title brackets.
        GyPreloginResult preLoginResult = GYManager.getInstance().getPreLoginResult();
        // 一键登录协议名称
        mSloganName = "《" + preLoginResult.getPrivacyName() + "》";
        // 一键登录协议地址
        mSloganUrl = preLoginResult.getPrivacyUrl();
        // 设置一键登录协议内容
        mActivity.setOneKeyPrivacyContent(mOneKeyType == 1, mPrivacy,
                mSloganName, mSloganUrl);

        EloginActivityParam param = new EloginActivityParam()
                .setActivity(mActivity)
                .setNumberTextview(mPhoneNumber)// 设置号码
                .setSloganTextview(mSlogan) //设置认证品牌
                .setLoginButton(mOneKeyLogin)// 设置一键登录按钮
                .setPrivacyCheckbox(mPrivacyCheckBox)// 设置隐私栏目状态
                .setPrivacyTextview(mPrivacy)  // 设置隐私栏目
                .setUiErrorListener(error -> {
                    // When the SDK refuses the click because the privacy box is unticked, loading
                    // stops and a dialog asks for consent; accepting ticks the box and clicks the
                    // button again, so the attempt resumes without another tap.
                    if (Objects.equals(error, "隐私协议未打勾")) {
                        mOneKeyLogin.stopLoading();
                        OneKeyPrivacyDialog dialog;
                        dialog = new OneKeyPrivacyDialog(mActivity,
                                mOneKeyType == 1, mSloganName, mSloganUrl, () -> {
                            mPrivacyCheckBox.setChecked(true);
                            mOneKeyLogin.performClick();
                        });
                        dialog.show();
                    } else {
                        HmLogUtil.d(TAG, "onError", error);
                    }
                })
                .setLoginOnClickListener(v -> {
                    HmLogUtil.d(TAG, "onClick 点击一键登录了");
                    mOneKeyLogin.startLoading();
                    // The verify step starts one second after the spinner appears, running on the
                    // button's view handler.
                    mOneKeyLogin.postDelayed(() -> LoginManager.getInstance().prepareOneKeyVerify(), 1000);
                });
        // Marked available before the attempt; onFailed may clear it.
        mActivity.mCanOneKeyLogin = true;
        // 唤起个推拉起SDK授权页面及一键登录
        GYManager.getInstance().eAccountLogin(param, 5000, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse gyResponse) {// 登录成功
                // The token is read from the data object inside the JSON of the response message.
                JSONObject json = JsonUtil.getJsonObjFromJsonObj(JsonUtil.getJsonObject(gyResponse.getMsg()), "data");
                String token = JsonUtil.getString(json, "token");
                String gyuid = gyResponse.getGyuid();
                HmLogUtil.d(TAG, "个推返回gyuid:", gyuid);
                if (mOneKeyType == 2) {
                    bindByOneKeyToken(token, gyuid);
                } else {
                    loginByOneKeyToken(token, gyuid);
                }
            }

            @Override
            public void onFailed(GYResponse gyResponse) {// 登录失败
                mOneKeyLogin.stopLoading();
                JSONObject json = JsonUtil.getJsonObject(gyResponse.getMsg());
                int errorCode = JsonUtil.getInt(json, "errorCode");
                // Error code -20301 leaves the user on this page. Any other error marks one-key
                // login unavailable and switches to SMS login.
                if (errorCode != -20301) {
                    mActivity.mCanOneKeyLogin = false;
                    mActivity.gotoPhoneSmsLogin(false, null);
                }
                HmLogUtil.d(TAG, "个推一键登录失败: " + gyResponse.getCode() +
                        "，" + gyResponse.getMsg());
            }
        });
    }

    private void loginByOneKeyToken(String token, String gyuid) {
        UserCenter.getInstance().loginByPhone(token, gyuid, object -> {
            String code = JsonUtil.getString(object, "code");
            // Only code "1000" counts as success; any other code stops loading and shows a toast,
            // leaving the page usable for a retry.
            if (Objects.equals(code, "1000")) {
                HmLogUtil.d(TAG, "一键登录成功");
                mActivity.loginSuccess(object);
            } else {
                mOneKeyLogin.stopLoading();
                ToastUtils.show("一键登录失败，请稍后再试");
            }
        });
    }

    private void bindByOneKeyToken(String token, String gyuid) {
        mOneKeyLogin.startLoading();
        // Binding sends the WeChat openid from the arguments together with the carrier token and
        // gyuid.
        UserCenter.getInstance().bindWxWithPhoneToken(token, gyuid, mWxOpenId, object -> {
            String code = JsonUtil.getString(object, "code");
            if (Objects.equals(code, "1000")) {
                HmLogUtil.d(TAG, "绑定成功");
                mActivity.loginSuccess(object);
            } else {
                mOneKeyLogin.stopLoading();
                ToastUtils.show("一键绑定失败，请稍后再试");
            }
        });
    }

    private void initView(View view) {
        mBackView = view.findViewById(R.id.btn_back);
        mBackView.setOnClickListener(this);
        // 应用logo
        mAppLogo = view.findViewById(R.id.iv_app_logo);
        // 绑定手机号
        mBindTitle = view.findViewById(R.id.tv_bind_title);
        mBindTips = view.findViewById(R.id.tv_bind_tips);
        // 手机号码
        mPhoneNumber = view.findViewById(R.id.tv_phone_number);
        // 归属商
        mSlogan = view.findViewById(R.id.tv_slogan);
        // 隐私协议文本
        mPrivacy = view.findViewById(R.id.tv_privacy);
        // Tapping the privacy text toggles the checkbox, so the whole line acts as the tick
        // target.
        mPrivacy.setOnClickListener(v -> mPrivacyCheckBox.setChecked(!mPrivacyCheckBox.isChecked()));
        // 隐私协议复选框
        mPrivacyCheckBox = view.findViewById(R.id.cb_privacy);
        // The checkbox starts from the activity's stored value, and each change is written back,
        // so consent outlives this view.
        mPrivacyCheckBox.setChecked(mActivity.mPrivacyChecked);
        mPrivacyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                mActivity.mPrivacyChecked = isChecked);
        // 一键登录按钮
        mOneKeyLogin = view.findViewById(R.id.btn_one_login);
        // 其他手机号登录/绑定
        mOtherLogin = view.findViewById(R.id.tv_other_login);
        mOtherLogin.setOnClickListener(this);
        // 第三方登录栏
        ThirdLoginView loginView = view.findViewById(R.id.third_login_view);
        // 适配大字体的情况
        if (AppUtil.getDisplayScale(mActivity) > 1) {
            ConstraintLayout.LayoutParams params =
                    (ConstraintLayout.LayoutParams) loginView.getLayoutParams();
            // With a display scale above 1 the bottom margin is halved with integer division, e.g.
            // 41 becomes 20, to fit larger text.
            params.bottomMargin = params.bottomMargin / 2;
            loginView.setLayoutParams(params);
        }
        loginView.setOnThirdLoginClickListener(type -> {
            // 0：微信登录
            if (type == 0) {
                if (mPrivacyCheckBox.isChecked()) {
                    onWechatLogin();
                } else {
                    // Without consent, WeChat login waits for the privacy dialog; accepting ticks
                    // the box before continuing.
                    new PrivacyDialog(mActivity, false, () -> {
                        mPrivacyCheckBox.setChecked(true);
                        onWechatLogin();
                    }).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public void showLoading() {
        // Shows the activity's loading overlay over a translucent black background.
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
        } else if (id == R.id.tv_other_login) {
            // In login mode this offers a different number for SMS login; in bind mode it opens
            // phone binding with the same openid.
            if (mOneKeyType == 1) {
                onOtherLogin();
            } else {
                onOtherBind();
            }
        }
    }

    public void onBack() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    public void onOtherLogin() {
        if (mActivity != null) {
            mActivity.gotoPhoneSmsLogin(false, null);
        }
    }

    public void onOtherBind() {
        if (mActivity != null) {
            // Opens phone binding with the openid, no second value and type 2, the same mode value
            // as this fragment's bind mode.
            mActivity.gotoBindPhone(mWxOpenId, null, (byte) 2);
        }
    }

    public void onWechatLogin() {
        if (mActivity != null) {
            mActivity.gotoWechatLogin();
        }
    }

}
