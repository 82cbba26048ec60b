/*
 * Inflates a third-party login row into this layout and forwards taps on its WeChat button to an
 * OnThirdLoginClickListener.
 */
package com.syvovio.superapp.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.utility.AppUtil;

public class ThirdLoginView extends ConstraintLayout {

    private static final String TAG = "ThirdLoginView";

    public static final int WECHAT = 0;
    public static final int QQ = 0;

    private OnThirdLoginClickListener mOnClickListener;

    public ThirdLoginView(Context context) {
        this(context, null);
    }

    public ThirdLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_third_login, this, true);
        ImageView wechatLogin = findViewById(R.id.btn_wechat);
        // When WeChat is not installed the button is GONE rather than merely hidden, so it takes
        // no space and cannot be tapped.
        wechatLogin.setVisibility(AppUtil.isWechatInstall(context) ? View.VISIBLE : View.GONE);
        // Reads mOnClickListener at tap time, so a listener set after construction still receives
        // the WECHAT code.
        wechatLogin.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(WECHAT);
            }
        });
    }

    public void setOnThirdLoginClickListener(OnThirdLoginClickListener onThirdLoginClickListener) {
        mOnClickListener = onThirdLoginClickListener;
    }

    public interface OnThirdLoginClickListener {

        /**
         * Receives the type code of the tapped button, which is WECHAT for the only button wired
         * here.
         */
        void onClick(int type);

    }
}
