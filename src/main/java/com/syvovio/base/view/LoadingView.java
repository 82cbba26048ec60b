/*
 * A compound view that inflates a layout into itself: a spinning image, a text label, an inner
 * container and a back button. Text and text color can come from XML attributes at construction
 * and be changed later with the setters. The background color goes to the inner container.
 */
package com.syvovio.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvovio.base.R;

public class LoadingView extends ConstraintLayout {

    private TextView tvLoading;
    private ConstraintLayout llContainer;

    public LoadingView(Context context) {
        this(context, null);
    }
    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context,attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {

        // attachToRoot true makes the inflated views children of this layout, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        llContainer = findViewById(R.id.ll_container);
        ImageView ivLoading = findViewById(R.id.iv_loading);
        // start animation
        Animation circleRefreshAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        ivLoading.startAnimation(circleRefreshAnimation);
        tvLoading = findViewById(R.id.tv_loading);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingViewAttrs, defStyle, 0);
        String text = ta.getString(R.styleable.LoadingViewAttrs_android_text);
        tvLoading.setText(text);
        // A missing attribute returns the default 0 and leaves the layout's own color; an explicit
        // value of exactly 0 is treated the same way.
        int textColor = ta.getColor(R.styleable.LoadingViewAttrs_android_textColor, 0);
        if(textColor!=0)
            tvLoading.setTextColor(textColor);
        // Recycled after the last read, since the values are no longer needed.
        ta.recycle();
    }

    public void setText(String msg) {
        tvLoading.setText(msg);
    }

    public void setTextColor(int textColor) {
        tvLoading.setTextColor(textColor);
    }
    @Override
    public void setBackgroundColor(int color) {
        // Colors the inner container rather than this view itself.
        llContainer.setBackgroundColor(color);
    }

    /**
     * 设置返回按钮的点击监听
     */
    public void setOnBackClickListener(OnClickListener listener) {
        // The button is looked up on each call; a later call replaces the earlier listener.
        View ibBack = findViewById(R.id.ib_back);
        ibBack.setOnClickListener(listener);
    }
}
