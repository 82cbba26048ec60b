/*
 * Runs the step where the user enters a phone number, either to bind one for a WeChat account
 * (TYPE_BIND_WX, carrying an openid) or to replace a current number (TYPE_CHANGE_PHONE, carrying
 * the old one). The mode and both values come from the fragment arguments and are re-read on each
 * show. Pressing the SMS button checks the format and the network. In change mode it also rejects
 * the unchanged number and asks UserCenter whether the number is taken. Then a slide check runs,
 * and on success the activity's SMS verify step gets the new number, old number, openid and mode.
 * Each rejecting branch calls stopLoading so the button stops its loading state.
 */
package com.syvovio.superapp.login.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvovio.base.networkstatus.NetworkStatus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.login.LoginActivity;
import com.syvovio.superapp.login.LoginManager;
import com.syvovio.superapp.login.view.ErrorTipView;
import com.syvovio.superapp.login.view.SlideVerifyDialog;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.VerifyUtil;
import com.syvovio.superapp.widget.DialogUtil;
import com.syvovio.superapp.widget.LoginEditView;
import com.syvovio.superapp.widget.ProgressButton;

import java.util.Objects;

public class PhoneBindFragment extends BaseFragment implements View.OnClickListener, ProgressButton.OnClickCallback {
    public final static String TAG = "PhoneBindFragment";

    /**
     * 绑定手机号码，未绑定的
     */
    public final static byte TYPE_BIND_WX = 2;

    /**
     * 绑定手机号码，修改原来的手机号码
     */
    public final static byte TYPE_CHANGE_PHONE = 3;

    private TextView mTitle;
    private TextView mDesc;
    private TextView mTips;

    private LoginEditView mPhoneNumber;

    private ProgressButton mGetSms;

    private ErrorTipView mPhoneErrorTip;

    //当前状态
    private byte mCurrentType;
    //旧手机号码
    private String mOldPhone;
    //微信openid
    private String mOpenId;

    /**
     * Set only in onAttach by a cast, so the host must be a LoginActivity or attaching throws
     * ClassCastException.
     */
    private LoginActivity mActivity;

    public PhoneBindFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (LoginActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_phone_bind, container, false);
        // initView must run first because initData writes to the title, desc and tips views that
        // initView looks up.
        initView(contentView);
        initData();
        return contentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the activity shows a hidden instance again, the arguments are re-read and the field
        // is cleared, so a number typed on an earlier visit does not stay.
        if (!hidden) {
            initData();
        }
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            //当前的状态
            mCurrentType = bundle.getByte("bind_type");
            //微信openid
            mOpenId = bundle.getString("wx_openid");
            //旧号码
            mOldPhone = bundle.getString("old_phone_number");
            // Bundle.getByte returns 0 for a missing key, so any type other than 2, including an
            // absent one, gets the "new phone" layout with the description and tips hidden.
            if (mCurrentType == TYPE_BIND_WX) {
                mTitle.setText("绑定手机号码");
                mDesc.setVisibility(View.VISIBLE);
                mTips.setVisibility(View.VISIBLE);
            } else {
                mTitle.setText("输入新手机号");
                mDesc.setVisibility(View.GONE);
                mTips.setVisibility(View.GONE);
            }
        }
        //清空数据
        mPhoneNumber.clearText();
        // Runs even with no arguments, so the field is always emptied and focused on each show.
        mPhoneNumber.getFocus();
    }

    private void initView(View rootView) {
        mTitle = rootView.findViewById(R.id.tv_title);
        mDesc = rootView.findViewById(R.id.tv_desc);
        mTips = rootView.findViewById(R.id.tv_tips);
        //输入的手机号码控件
        mPhoneNumber = rootView.findViewById(R.id.et_phone_number);

        final View backView = rootView.findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        mGetSms = rootView.findViewById(R.id.btn_get_sms);
        mPhoneErrorTip = rootView.findViewById(R.id.phone_error_tip_view);

        mGetSms.setOnClickCallback(this);
        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the format error until the next check.
                mPhoneErrorTip.setVisibility(View.GONE);
            }
        });

        // Tapping the background closes the soft keyboard through the activity.
        rootView.findViewById(R.id.cl_root).setOnClickListener(view -> mActivity.hideKeyBorder());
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
        } else if (id == R.id.btn_get_sms) {
            //检查输入的手机号码
            checkPhoneNumber();
        }
    }

    /**
     * 返回事件
     */
    public void onBack() {
        if (mActivity != null) {
            // Change mode returns to the change-phone screen with the old number. Bind mode either
            // closes the activity, when LoginManager reports the one-key WeChat path, or falls
            // back to SMS login.
            if (mCurrentType == TYPE_CHANGE_PHONE) {
                mActivity.gotoChangeBindPhone(mOldPhone);
            } else {
                if (LoginManager.getInstance().isClickOneKeyWechat()) {
                    mActivity.finish();
                } else {
                    mActivity.gotoPhoneSmsLogin(false, null);
                }
            }
        }
    }

    /**
     * 检查手机号码
     */
    private void checkPhoneNumber() {
        // Hidden first so a previous error does not stay visible after a retry that fails for
        // another reason, such as being offline.
        mPhoneErrorTip.setVisibility(View.GONE);
        String phone = mPhoneNumber.getText();
        //验证手机号码格式
        boolean isPhoneValid = VerifyUtil.verifyPhoneNumber(phone);
        if (!isPhoneValid) {
            mGetSms.stopLoading();
            //显示提示
            mPhoneErrorTip.setVisibility(View.VISIBLE);
        } else {
            if (NetworkStatusManager.getInstance().getNetworkStatus() == NetworkStatus.OFF) {
                ToastUtils.show(R.string.network_failed);
                mGetSms.stopLoading();
                return;
            }
            if (mCurrentType == TYPE_BIND_WX) {
                slideVerify();
            } else {
                // Objects.equals tolerates a null mOldPhone (no "old_phone_number" argument), in
                // which case this check never blocks.
                if (Objects.equals(phone, mOldPhone)) {
                    ToastUtils.show(R.string.phone_new_tip);
                    mGetSms.stopLoading();
                    return;
                }
                //检查手机号码是否已经被绑定
                checkPhoneExist(phone);
            }
        }
    }

    /**
     * 图形验证
     */
    private void slideVerify() {
        // The spinner stops whatever the slide result is. Only a passed check (verify == true)
        // moves on to SMS verification.
        SlideVerifyDialog slideVerifyDialog = new SlideVerifyDialog(mActivity, verify -> {
            mGetSms.stopLoading();
            if (verify) {
                gotoVerify();
            }
        });
        slideVerifyDialog.show();
    }


    public void checkPhoneExist(final String phone) {
        // A response code of "0x1012" shows the login dialog. Any other code, failures included,
        // goes on to the slide check.
        UserCenter.getInstance().checkPhoneExist(phone, jsonObject -> {
            //提示错误消息
            if ("0x1012".equals(JsonUtil.getString(jsonObject, "code"))) {
                showLoginDialog();
                mGetSms.stopLoading();
            } else {
                slideVerify();
            }
        });
    }

    /**
     * 跳转到校验界面
     */
    private void gotoVerify() {
        // Reads the field at the moment the slide check passes, not the value captured when the
        // button was pressed.
        mActivity.gotoSmsVerify(mPhoneNumber.getText(), mOldPhone, mOpenId, mCurrentType);
    }

    /**
     * 提示登录的对话框
     */
    private void showLoginDialog() {
        String tip = mActivity.getString(R.string.modify_new_phone_failed);
        String center = mActivity.getString(R.string.new_phone_login_title);
        String left = mActivity.getString(R.string.login_login);
        // The dialog's action runs gotoLoginPage.
        DialogUtil.showCommonDialog(mActivity, tip, center, left, this::gotoLoginPage);
    }

    /**
     * 跳转到登录界面
     */
    private void gotoLoginPage() {
        // Logs the current session out before opening SMS login. The true flag and the number
        // prefill that screen with the number that was found to be taken.
        UserCenter.getInstance().loginOut(mActivity, false, true);
        //跳转到登录界面，并显示手机号码
        mActivity.gotoPhoneSmsLogin(true, mPhoneNumber.getText());
    }
}
