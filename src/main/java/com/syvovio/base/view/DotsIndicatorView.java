/*
 * Draws two dots side by side around the view center; the second dot uses the same color at lower
 * alpha. While the user pulls, setProgress spreads the dots apart and fades them in.
 * startRefreshAnimation then blocks setProgress and runs an endless mirrored swing. stopAnimation
 * cancels the swing and returns both dots to the center at zero alpha. onDraw only reads the
 * offset and alpha fields that these calls write.
 */
package com.syvovio.base.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class DotsIndicatorView extends View {   
	// 单小点的半径
	private static final int DOT_RADIUS_DP  = 5;
	// 单侧位移
	private static final int DOT_TRAVEL_DP  = 12;
	/**
	 * One sweep from one side to the other; with REVERSE repeating, a full round trip takes 800
	 * ms.
	 */
	private static final int ANIM_DURATION_MS = 400;
	// 单小点颜色
	private static final int DOT_COLOR_1    = Color.parseColor("#FF5757");
	// 第二个小点颜色：透明度30%的相同颜色
	private static final int DOT_COLOR_2    = Color.parseColor("#4DFF5757");
	private final Paint mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDotRadius;
	private float mTravelDist;
	/**
	 * Horizontal offsets in pixels of each dot from the view center; negative is left, and the two
	 * mirror each other.
	 */
	private float mDot1X   = 0f;
	private float mDot2X   = 0f;
	/**
	 * Alpha multiplier from 0 to 1 applied to both dot colors; at 0 or below, onDraw draws
	 * nothing.
	 */
	private float mAlpha   = 0f;
	/**
	 * While set, pull progress cannot overwrite the positions that the loop animates.
	 */
	private boolean mIsRefreshing = false;
	private AnimatorSet mAnimatorSet;
	
    public DotsIndicatorView(Context context) {
        this(context, null);
    }
    public DotsIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Converts the dp constants to pixels once; at density 3 the radius is 15 px and each dot
     * travels up to 36 px.
     */
    public DotsIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final float density = context.getResources().getDisplayMetrics().density;
        mDotRadius  = DOT_RADIUS_DP  * density;
        mTravelDist = DOT_TRAVEL_DP * density;
        mPaint1.setColor(DOT_COLOR_1);
        mPaint2.setColor(DOT_COLOR_2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAlpha <= 0f) return;

        // Scales each color's own alpha; at mAlpha 0.5 the opaque first dot gets about 127, and
        // the second dot keeps its smaller share of that.
        int a1 = (int) (mAlpha * Color.alpha(DOT_COLOR_1));
        int a2 = (int) (mAlpha * Color.alpha(DOT_COLOR_2));
        // setColor restores the base color, then setAlpha replaces only its alpha with the scaled
        // value.
        mPaint1.setColor(DOT_COLOR_1);
        mPaint1.setAlpha(a1);
        mPaint2.setColor(DOT_COLOR_2);
        mPaint2.setAlpha(a2);
        
        // Both dots share the vertical center; each x is the horizontal center plus that dot's
        // offset.
        float cx1 = getWidth() / 2f;
        float cy = getHeight() / 2f;

        // 左侧小点
        canvas.drawCircle(cx1 + mDot1X, cy, mDotRadius, mPaint1);
        // 右侧小点
        canvas.drawCircle(cx1 + mDot2X, cy, mDotRadius, mPaint2);
        
    }
    
    /**
     * 下拉过程由 offset 驱动
     * 透明度和位移随下拉进度渐变，这时小点还没开始循环动画
     */
    public void setProgress(float progress) {
        if (mIsRefreshing) return;
        // With 36 px of travel, progress 0.5 gives alpha 0.5 and offsets of -18 and +18; the pull
        // layout caps progress at 1.
        mAlpha = progress;
        mDot1X = -mTravelDist * progress;
        mDot2X =  mTravelDist * progress;
        invalidate();
    }
    
    /**
     * 进入刷新状态，透明度 = 1，并启动无限循环动画
     * 此后 setProgress 将不再响应外部调用
     */
    public void startRefreshAnimation() {
        // The flag is set first, so setProgress calls from the offset changes that follow are
        // ignored while the loop runs.
        mIsRefreshing = true;
        mAlpha = 1f;
        startLoopAnimation();
    }
    
    /**
     * 刷新完成，停止动画，恢复居中透明状态
     */
    public void stopAnimation() {
        // Clearing the flag lets setProgress drive the dots again, for example while the layout
        // collapses.
        mIsRefreshing = false;
        if (mAnimatorSet != null){
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        mDot1X = 0f;
        mDot2X = 0f;
        mAlpha = 0f;
        invalidate();
    }

    /**
     * 无限循环：A+ <-> A- 双小点对称来回位移
     */
    private void startLoopAnimation() {
        // A running set is cancelled first, so two sets never write the offsets at once.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
        
        // Dot 1 starts at the far left, where setProgress(1) leaves it, so the loop begins without
        // a jump.
        ValueAnimator anim1 = ValueAnimator.ofFloat(-mTravelDist, mTravelDist);
        anim1.addUpdateListener(a -> {
            mDot1X = (float) a.getAnimatedValue();
            invalidate();
        });

        ValueAnimator anim2 = ValueAnimator.ofFloat(mTravelDist, -mTravelDist);
        // No invalidate here: both animators share start, duration and interpolator, so anim1's
        // redraw each frame also shows this value.
        anim2.addUpdateListener(a -> {
            mDot2X = (float) a.getAnimatedValue();
        });

        anim1.setDuration(ANIM_DURATION_MS);
        anim2.setDuration(ANIM_DURATION_MS);

        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        anim1.setInterpolator(interpolator);
        anim2.setInterpolator(interpolator);

        // 无限循环 + 往返播放
        anim1.setRepeatCount(ValueAnimator.INFINITE);
        anim2.setRepeatCount(ValueAnimator.INFINITE);
        anim1.setRepeatMode(ValueAnimator.REVERSE);
        anim2.setRepeatMode(ValueAnimator.REVERSE);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(anim1, anim2);
        mAnimatorSet.start();
    }
  
  
}
