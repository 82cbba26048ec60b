/*
 * Wraps one target view in a FrameLayout and lays a shared overlay over it that shows either a
 * spinning loading icon with text or an error icon with a message and retry hint. The overlay is
 * inflated and its child views bound in the constructor, and the loading animation is loaded once
 * and reused. setTargetview must be called before showError, showNetError, showLoading or
 * loadingComplete, because each of them changes the target's clickability. While the overlay is
 * visible it is made clickable and the target is not, so taps reach the overlay; loadingComplete
 * reverses both.
 */
package com.syvovio.superapp.binddevice.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.KnifeKit;

// 界面异常显示与界面加载成功通用控件
public class ErrorAndLoadingView extends FrameLayout {

    @BindView(R.id.tv_msg)
    TextView mTvLoadingText;
    @BindView(R.id.iv_error)
    ImageView mIvError;
    @BindView(org.apache.cordova.R.id.iv_loading)
    ImageView mIvLoading;
    @BindView(R.id.fl_loading)
    LinearLayout mLoadingView;
    @BindView(R.id.error_msg)
    TextView mErrorMsg;
    @BindView(org.apache.cordova.R.id.tv_loading)
    TextView mTvLoading;

    /**
     * Set only by setTargetview and null until then.
     */
    View mTargetview; //目标view
    private Animation animation;

    public ErrorAndLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public ErrorAndLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorAndLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    //初始化界面
    private void setupView(Context context) {

        // Inflation comes first because the views bound on the next lines are children of this
        // layout.
        inflate(context, R.layout.view_error_and_loading, this);
        animation = AnimationUtils.loadAnimation(context, org.apache.cordova.R.anim.loading_anim);
        KnifeKit.bind(this);
        // The icon spins from construction on; showLoading restarts the same animation after it
        // has been cleared.
        mIvLoading.startAnimation(animation);
    }

    // 展示界面异常
    public void showError(String msg) {
        mLoadingView.setVisibility(VISIBLE);
        mLoadingView.setClickable(true);
        mTargetview.setClickable(false);

        mIvError.setImageResource(R.drawable.common_error);
        mIvError.setVisibility(VISIBLE);
        mErrorMsg.setVisibility(VISIBLE);

        mIvLoading.setVisibility(GONE);
        mIvLoading.clearAnimation();
        mTvLoading.setVisibility(GONE);

        // With an empty or null msg the error text keeps whatever it showed before, and the retry
        // hint keeps its previous visibility.
        if (!TextUtils.isEmpty(msg)) {
            mErrorMsg.setText(msg);
            mTvLoadingText.setText(getResources().getText(R.string.net_error_reset));
            mTvLoadingText.setVisibility(VISIBLE);
        }
    }

    //网络不通时展示
    public void showNetError(String msg){
        mLoadingView.setVisibility(VISIBLE);
        mLoadingView.setClickable(true);
        mTargetview.setClickable(false);

        mIvError.setVisibility(VISIBLE);
        mErrorMsg.setVisibility(VISIBLE);

        mIvLoading.setVisibility(GONE);
        mIvLoading.clearAnimation();
        mTvLoading.setVisibility(GONE);

        // A non-empty msg shows the caller's text with the common error icon; an empty one shows
        // fixed network texts with the network_error icon. In both cases the hint is made visible
        // below.
        if (!TextUtils.isEmpty(msg)) {
            mErrorMsg.setText(msg);
            mTvLoadingText.setText(getResources().getText(R.string.net_error_reset));
            mIvError.setImageResource(R.drawable.common_error);

        }else {
            mErrorMsg.setText("网络异常");
            mTvLoadingText.setText("请检查后点击屏幕重试");
            mIvError.setImageResource(R.drawable.network_error);
        }
        mTvLoadingText.setVisibility(VISIBLE);

    }

    // 展示界面加载
    public void showLoading(String msg) {
        mLoadingView.setVisibility(VISIBLE);
        mLoadingView.setClickable(true);
        mTargetview.setClickable(false);

        mIvLoading.setVisibility(VISIBLE);
        // Restarts the one Animation instance that showError, showNetError and loadingComplete
        // clear.
        mIvLoading.startAnimation(animation);

        mTvLoading.setVisibility(VISIBLE);
        mIvError.setVisibility(GONE);
        mErrorMsg.setVisibility(GONE);

        // msg is set as given, so null or empty leaves the loading text blank.
        mTvLoading.setText(msg);

        mTvLoadingText.setVisibility(GONE);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colors only the overlay; the frame itself and the target keep their own backgrounds.
        mLoadingView.setBackgroundColor(color);
    }

    // 数据加载成功，隐藏图标和文字
    public void loadingComplete() {
        // The animation is cleared so the hidden icon stops animating.
        mIvLoading.clearAnimation();
        mLoadingView.setVisibility(GONE);
        mLoadingView.setClickable(false);
        mTargetview.setClickable(true);
    }

    public View getTargetview() {
        return mTargetview;
    }

    public void setTargetview(View targetview) {

        // Index 0 puts the target beneath the overlay, since a FrameLayout draws later children on
        // top. Each call adds another child; an earlier target stays in the layout but is no
        // longer referenced by mTargetview.
        addView(targetview, 0);
        mTargetview = targetview;
    }

    public void setLoadingViewClickLisenter(OnClickListener lisenter){
        // Taps on the visible overlay in the loading or error state reach this listener; the hint
        // text asks the user to tap the screen to retry.
        mLoadingView.setOnClickListener(lisenter);
    }

}
