/*
 * Custom view that draws a circular progress ring and the current value as an integer percentage
 * in its centre. onSizeChanged fits a square arc box inside the padding, and onDraw paints a full
 * background ring, then a sweep that starts at the top and is proportional to mValue. setValue
 * moves mValue from its current value to the target with a ValueAnimator that invalidates on each
 * frame. The running animation is cancelled when the view is detached.
 */
package com.syvovio.superapp.binddevice.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.syvovio.smarthome.R;

/**
 * 添加设备时的圆环进度，中间显示百分比，设置新值时以动画过渡
 */
public class CircleProgress extends View {
    /**
     * Sweep is 360 * value / MAX_VALUE, so a value of 25 draws 90 degrees.
     */
    private static final float MAX_VALUE = 100;
    //圆环从顶部开始
    private static final float START_ANGLE = -90;

    private final Paint mBgArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();

    //当前显示的值
    private float mValue;
    /**
     * Animation duration in milliseconds used by later setValue calls; setAnimTime does not change
     * an animation already running.
     */
    private long mAnimTime = 1000;
    private ValueAnimator mAnimator;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        // Both rings use the same stroke width, so the progress arc lies exactly over the
        // background ring.
        float arcWidth = getResources().getDimension(R.dimen.circle_progress_arc_width);

        mBgArcPaint.setStyle(Paint.Style.STROKE);
        mBgArcPaint.setStrokeWidth(arcWidth);
        mBgArcPaint.setColor(ContextCompat.getColor(context, R.color.circle_progress_bg_arc));

        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(arcWidth);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(ContextCompat.getColor(context, R.color.circle_progress_arc));

        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setTextSize(getResources().getDimension(R.dimen.circle_progress_value_size));
        mValuePaint.setColor(ContextCompat.getColor(context, R.color.circle_progress_value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = getResources().getDimensionPixelSize(R.dimen.circle_progress_default_size);
        // resolveSize uses the default size for wrap_content, honours an exact size and caps the
        // default at an AT_MOST limit.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The box is inset by half the stroke so the ring is not clipped: for 200x300 with no
        // padding and a stroke of 10, the diameter is 190, left is 5 and top is 55.
        float halfStroke = mArcPaint.getStrokeWidth() / 2;
        float diameter = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) - 2 * halfStroke;
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - diameter) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - diameter) / 2;
        mRectF.set(left, top, left + diameter, top + diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(mRectF, 0, 360, false, mBgArcPaint);
        canvas.drawArc(mRectF, START_ANGLE, 360 * mValue / MAX_VALUE, false, mArcPaint);
        // 文字基线居中
        Paint.FontMetrics fm = mValuePaint.getFontMetrics();
        // ascent is negative, so subtracting the average of ascent and descent centres the text
        // vertically on the ring.
        float baseline = mRectF.centerY() - (fm.ascent + fm.descent) / 2;
        // The cast truncates, so 99.9 shows as 99%.
        canvas.drawText((int) mValue + "%", mRectF.centerX(), baseline, mValuePaint);
    }

    public void setAnimTime(long animTime) {
        mAnimTime = animTime;
    }

    /**
     * 从当前值动画过渡到value（0~100）
     */
    public void setValue(float value) {
        // Cancelling first and starting from mValue lets a new target continue from the value
        // currently shown rather than jump.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mValue, value);
        mAnimator.setDuration(mAnimTime);
        mAnimator.addUpdateListener(animation -> {
            mValue = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops further updates and invalidations once the view leaves the window.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
