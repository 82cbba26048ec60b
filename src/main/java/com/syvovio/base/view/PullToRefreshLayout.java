/*
 * A vertical pull-to-refresh container that holds one content child below a dots indicator it
 * creates itself. It takes over a touch only for a downward drag while the content is at its top.
 * The drag is damped and clamped into mCurrentOffset, and setOffset feeds that value to the
 * indicator, vibrates at the threshold and requests a layout that shifts both children. On release
 * the offset animates either to the holding height, where refreshing starts and the listener
 * fires, or back to zero. While refreshing, touches pass through to the content until stopRefresh
 * collapses it.
 */
package com.syvovio.base.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public class PullToRefreshLayout extends ViewGroup {

    // 下拉指示器高度（单位：dp）
    private static final int INDICATOR_HEIGHT_DP = 45;
    // 超过此值松开后触发刷新（单位：dp）
    private static final int REFRESH_TRIGGER_DP  = 45;
    // 刷新中停留高度（单位：dp）
    private static final int REFRESH_HOLDING_DP  = 45;
    // 最大可下拉距离（单位：dp）
    private static final int MAX_PULL_DP         = 80;
    /**
     * Finger travel is halved before it moves the offset, so a 100 px drag adds 50 px.
     */
    private static final float DAMPING            = 0.5f;
    private static final int ANIM_DURATION        = 300;

    private static final int STATE_IDLE     = 0;
    private static final int STATE_PULLING  = 1;
    private static final int STATE_REFRESHING = 2;
    /**
     * Set to REFRESHING when the release animation reaches the holding height, and back to IDLE by
     * stopRefresh.
     */
    private int mState = STATE_IDLE;

    // 小点指示器view
    private DotsIndicatorView mIndicator;
    private View mContentView;
    
    private int mIndicatorHeight;
    private int mRefreshTrigger;
    private int mRefreshHolding;
    private int mMaxPull;

    private boolean mIsBeingDragged = false;
    private float mInitialTouchY;
    private float mLastTouchY;
    /**
     * Distance in px that the content is pushed down; onLayout places both children from this
     * value.
     */
    private int mCurrentOffset = 0;
    private ValueAnimator mAnimator;
    private OnRefreshListener mOnRefreshListener;

    private Vibrator mVibrator;

    // 标记下拉越过刷新阈值时已触发震动
    private boolean mHasVibratedDown = false;
    // 标记已回退到刷新阈值以下
    private boolean mHasVibratedUp = false;
    
    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }
    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 3 the indicator is 135 px tall and the pull cap is 240 px; the trigger and
        // holding heights both equal the indicator height.
        mIndicatorHeight = (int) (INDICATOR_HEIGHT_DP * density);
        mMaxPull = (int) (MAX_PULL_DP * density);
        mRefreshTrigger = mIndicatorHeight;
        mRefreshHolding = mIndicatorHeight;
        // Assigned before addView, so the override below recognizes the indicator and does not
        // take it as the content child.
        mIndicator = new DotsIndicatorView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mIndicatorHeight);
        addView(mIndicator, params);
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

    }

    /**
     * 除指示器外只允许添加一个内容子 View
     * @param child  The view to add
     * @param index  The position at which to add the view
     * @param params The LayoutParams to associate with the child */
    @Override
    public void addView(View child, int index, LayoutParams params) {
        // 指示器直接添加
        if (child == mIndicator) {
            super.addView(child, index, params);
            return;
        }
        // ViewGroup's other addView overloads route here, so the one-content rule also covers
        // children added from XML.
        if (mContentView != null) {
            throw new IllegalStateException("PullToRefreshLayout 只能有一个内容子 View");
        }
        mContentView = child;
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measure takes this view's size from the specs; the indicator is then forced
        // to full width and its fixed height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        mIndicator.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mIndicatorHeight, MeasureSpec.EXACTLY)
        );
        if (mContentView != null) {
            // The content is measured with the parent's own specs, so it keeps its size as the
            // offset grows.
            measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;
        // The indicator sits just above the content: at offset 0 its bottom is at the top edge,
        // and at 135 px it is fully inside.
        mIndicator.layout(0, mCurrentOffset - mIndicatorHeight, w, mCurrentOffset);
        if (mContentView != null) {
            mContentView.layout(0, mCurrentOffset, w, mCurrentOffset + h);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 拦截触摸事件，IDLE 状态等待下拉拖动
        if (mState == STATE_REFRESHING) return false;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here so the first move that reaches onTouchEvent after interception is
                // measured from the touch-down point.
                mInitialTouchY = ev.getY();
                mLastTouchY = ev.getY();
                mIsBeingDragged = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialTouchY;
                // dy is total travel since touch-down, and the drag starts only when the content
                // cannot scroll further up, so normal scrolling inside it is left alone.
                if (dy > 0  && !canChildScrollUp() && !mIsBeingDragged) {
                    mIsBeingDragged = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Returning true takes over the gesture, and its remaining events go to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mState == STATE_REFRESHING) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchY = event.getY();
                return true;

            case MotionEvent.ACTION_MOVE:
                // Per-event delta: a 20 px move adds 10 px of offset.
                float dy = event.getY() - mLastTouchY;
                mLastTouchY = event.getY();
                // 若当前已经有 offset 或本次是下拉，才消耗事件
                if (mCurrentOffset > 0 || dy > 0) {
                    int newOffset = (int) (mCurrentOffset + dy * DAMPING);
                    // Clamped to 0..mMaxPull; dragging up collapses the offset to 0, after which
                    // further upward moves fall through.
                    newOffset = Math.max(0, Math.min(newOffset, mMaxPull));
                    setOffset(newOffset);
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Each lift or cancel settles the offset, even at 0, where it animates 0 to 0 and
                // then stops the indicator.
                onRelease();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void onRelease() {
        // With a 135 px trigger, releasing at 150 settles to 135 and starts refreshing; releasing
        // at 100 animates back to 0.
        if (mCurrentOffset >= mRefreshTrigger) {
            animateTo(mRefreshHolding, () -> {
                // 回弹完成，正式进入刷新状态，启动常驻动画
                mState = STATE_REFRESHING;
                mIndicator.startRefreshAnimation();
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh();
                }
            });
        } else {
            // 没滑到刷新阈值，直接关闭
            animateTo(0, () -> {
                mIndicator.stopAnimation();
            });
        }
    }

    /**
     * 刷新完成时调用，收起刷新布局
     */
    public void stopRefresh() {
        if (mState != STATE_REFRESHING) return;
        // The state is set to idle and the loop stopped before collapsing, so setProgress responds
        // again and the dots fade out as the offset falls.
        mState = STATE_IDLE;
        mIndicator.stopAnimation();
        animateTo(0, null);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    private void setOffset( int offset) {
        int last = mCurrentOffset;
        mCurrentOffset = offset;

        // 更新指示器透明度，随下拉距离渐显
        float progress = Math.min(1f, offset / (float) mRefreshTrigger);
        mIndicator.setProgress(progress);

        // Vibrates only when the offset crosses the threshold downward: 130 to 140 vibrates, while
        // settling from 150 to 135 does not.
        if (last < mRefreshTrigger && offset >= mRefreshTrigger) {
            mHasVibratedDown = true;
            mHasVibratedUp = false;
            vibrate();
        }
        if (last >= mRefreshTrigger && offset < mRefreshTrigger) {
            mHasVibratedUp = true;
            mHasVibratedDown = false;
        }

        // The new layout pass repositions both children at the new offset.
        requestLayout();
    }

    // 下拉到刷新阈值时震动
    private void vibrate() {
        if (mVibrator == null || !mVibrator.hasVibrator()) return;
        // VibrationEffect needs API 26; older versions use the millisecond overload, both for 100
        // ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            mVibrator.vibrate(100);
        }
    }

    private void animateTo(int targetOffset, Runnable endAction) {
        // A new target cancels the running animator; its listeners are removed first, so its end
        // action does not run.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        // Starts from the current offset, so retargeting in the middle of an animation continues
        // without a jump.
        mAnimator = ValueAnimator.ofInt(mCurrentOffset, targetOffset);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        // Each frame goes through setOffset, so indicator progress, vibration and layout follow
        // the animation just as they follow a drag.
        mAnimator.addUpdateListener(a -> setOffset((int) a.getAnimatedValue()));
        if (endAction != null) {
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }
            });
        }
        mAnimator.start();
    }

    private boolean canChildScrollUp() {
        if (mContentView == null) return false;
        // Direction -1 asks whether the content can still scroll toward its top, meaning it is not
        // at the top yet.
        return mContentView.canScrollVertically(-1);
    }
}
