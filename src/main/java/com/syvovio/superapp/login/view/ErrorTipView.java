package com.syvovio.superapp.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.syvovio.smarthome.R;

/**
 * 输入框下方的错误提示，文字可在布局中用android:text指定
 */
public class ErrorTipView extends LinearLayout {

    private TextView mTvTip;

    public ErrorTipView(Context context) {
        this(context, null);
    }

    public ErrorTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_error_tip, this, true);
        mTvTip = findViewById(R.id.tv_error_tip);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ErrorTipView, defStyle, 0);
        mTvTip.setText(ta.getString(R.styleable.ErrorTipView_android_text));
        ta.recycle();
    }

    public void setText(CharSequence text) {
        mTvTip.setText(text);
    }

    public void setText(@StringRes int resId) {
        mTvTip.setText(resId);
    }
}
