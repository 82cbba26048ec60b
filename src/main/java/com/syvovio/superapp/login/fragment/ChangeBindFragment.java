/*
 * Shows the user's current phone number with its middle digits masked, and offers two actions.
 * Closing the hosting activity is one; the other starts SMS verification of that old number
 * through the activity. The number comes from the fragment arguments and is re-read each time the
 * fragment is shown again.
 */
package com.syvovio.superapp.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.login.LoginActivity;
import com.syvovio.superapp.widget.ProgressButton;

public class ChangeBindFragment extends BaseFragment implements View.OnClickListener, ProgressButton.OnClickCallback {

    private LoginActivity mActivity;

    private TextView mPhoneView;
    private String mPhone;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be a LoginActivity; any other host throws
        // ClassCastException here.
        mActivity = (LoginActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_bind,
                container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A fragment shown again through hide/show keeps its view and does not rerun
            // onCreateView, so the arguments are re-read here to pick up a changed number.
            initData();
        }
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // mPhone stays null when no arguments were set, and that null is what
            // gotoVerifyOldPhone then passes on.
            mPhone = bundle.getString("old_phone_number");
            mPhoneView.setText(hidePhone(mPhone));
        }
    }

    /**
     * Masks only 11-character strings, keeping the first three and last four characters, e.g.
     * "12345678901" becomes "123****8901"; null, empty or other lengths are returned unchanged.
     */
    private String hidePhone(String phone) {
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
        }
        return phone;
    }

    private void initView(View view) {
        mPhoneView = view.findViewById(R.id.tv_phone);

        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_modify_phone).setOnClickListener(this);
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
        } else if (id == R.id.btn_modify_phone) {
            gotoVerifyOldPhone();
        }
    }

    public void onBack() {
        if (mActivity != null) {
            // Back here leaves the whole activity rather than switching to another fragment.
            mActivity.finish();
        }
    }

    public void gotoVerifyOldPhone() {
        if (mActivity != null) {
            // Sends the unmasked number, not the text shown on screen.
            mActivity.gotoVerifyBySmsCode(mPhone, null, (byte) 0);
        }
    }

}
