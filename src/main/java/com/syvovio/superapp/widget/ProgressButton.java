/*
 * A button made from an inflated text label and a progress spinner, styled from XML attributes.
 * Clicks set through setOnClickCallback show the spinner before running the callback and are
 * ignored while it is showing. The spinner stays until stopLoading runs, either called by the
 * owner or posted after a given delay. mIsLoading is the flag shared by the click handler and the
 * start and stop methods.
 */
package com.syvovio.superapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.syvovio.smarthome.R;

public class ProgressButton extends ConstraintLayout {

    private ProgressBar mProgressBar;
    private TextView mText;

    /**
     * True while the spinner is visible; click callbacks are dropped while it is set.
     */
    private boolean mIsLoading;

    public ProgressButton(@androidx.annotation.NonNull Context context) {
        this(context, null);
    }

    public ProgressButton(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs) {
        // Passes -1 as the default style attribute to the three-argument constructor.
        this(context, attrs, -1);
    }

    public ProgressButton(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initData(context, attrs, defStyleAttr);
    }

    private void initData(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Reads the ProgressButtonStyle attributes by position: 0 text size, 1 text colour, 2
        // label text, 3 spinner drawable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressButtonStyle, defStyleAttr, 0);

        // Falls back to the rotating loading animation when no spinner drawable is given.
        int res = typedArray.getResourceId(3, R.drawable.anim_loading_rotate);

        mProgressBar.setIndeterminateDrawable(ResourcesCompat.getDrawable(getResources(),res,getContext().getTheme()));

        String text = typedArray.getString(2);

        mText.setText(text);
        // White is the default label colour.
        int text_color = typedArray.getColor(1, context.getResources().getColor(com.apm.applog.R.color.white));
        mText.setTextColor(text_color);
        // Default is 18sp converted to pixels, matching a styled value, which comes back from
        // getDimension in pixels.
        float text_size = typedArray.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        // The size is already in pixels, so it is set in px units to avoid scaling it a second
        // time.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

        typedArray.recycle();
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_progress_btn, this);
        mText = findViewById(R.id.btn_internal);
        mProgressBar = findViewById(R.id.progress_internal);
    }

    public interface OnClickCallback {
        void onClick(View view);
    }

    public void setOnClickCallback(OnClickCallback onClickCallback) {
        this.setOnClickCallback(onClickCallback, 0);
    }

    /**
     * A duration of 0 or less means the spinner is not stopped automatically and the caller must
     * call stopLoading.
     */
    public void setOnClickCallback(OnClickCallback onClickCallback, int loadingDuration) {
        super.setOnClickListener(view -> {
            // Swallows taps while loading, so a callback can't run twice for one operation.
            if (mIsLoading) {
                return;
            }

            // The spinner is shown before the callback runs, so the callback may call stopLoading
            // itself.
            startLoading(loadingDuration);
            if (onClickCallback != null) {
                onClickCallback.onClick(view);
            }
        });
    }

    public void startLoading() {
        startLoading(0);
    }

    /**
     * With a positive duration, for example 3000, stopLoading is posted to run about 3 s later.
     */
    public void startLoading(int loadingDuration) {
        if (loadingDuration > 0) {
            // getHandler is null while the view is not attached to a window; then no automatic
            // stop is scheduled and the spinner stays.
            Handler handler = getHandler();
            if (handler != null) {
                handler.postDelayed(this::stopLoading, loadingDuration);
            }
        }

        // The loading flag changes only together with the spinner's visibility.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mIsLoading = true;
        }
    }

    /**
     * Hides the spinner and clears the flag so clicks go to the callback again.
     */
    public void stopLoading() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            mIsLoading = false;
        }
    }

    public void setText(String text) {
        mText.setText(text);
    }
}
