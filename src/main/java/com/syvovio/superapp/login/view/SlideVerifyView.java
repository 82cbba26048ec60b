/*
 * Draws a slide-to-verify track with a square thumb that the user drags to the right end.
 * onSizeChanged derives the thumb size and travel limit and builds the bitmap and paints. onDraw
 * paints both parts of the track, the centered text and the thumb at sliderX, while onTouchEvent
 * moves sliderX. Releasing at the end swaps the text and calls the listener after 800 ms;
 * releasing anywhere else animates the thumb back to 0 through setSliderX.
 */
package com.syvovio.superapp.login.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvovio.smarthome.R;

public class SlideVerifyView extends View {
    private int leftBackgroundColor;
    private int rightBackgroundColor;
    private float cornerRadius;

    /**
     * Set only when ACTION_DOWN lands on the thumb, so touches anywhere else never move it.
     */
    private boolean isDragging = false;

    private Bitmap sliderBackgroundBitmap;
    private Paint textPaint;
    private Paint leftBackgroundPaint;
    private Paint rightBackgroundPaint;

    private int sliderWidth;
    private int sliderHeight;
    private int sliderX;

    private String text;
    private int textColor;
    private float textSize;

    private OnVerificationListener verificationListener;

    private int maxX;
    private Vibrator vibrator;
    /**
     * Prevents repeated vibration: it is set when the thumb first reaches maxX and cleared once
     * the thumb moves back.
     */
    private boolean hasVibrator;

    public SlideVerifyView(Context context) {
        this(context, null);
    }

    public SlideVerifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideVerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads attributes by their position in the SlideVerifyView styleable, so reordering that
        // declaration changes which value each field receives; the defaults apply when an
        // attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideVerifyView, defStyleAttr, 0);
        leftBackgroundColor = a.getColor(4, Color.GRAY);
        rightBackgroundColor = a.getColor(5, Color.GRAY);
        cornerRadius = a.getDimensionPixelSize(3, 8);

        text = a.getString(2);
        textColor = a.getColor(1, Color.parseColor("#373737"));
        textSize = a.getDimension(0, 16);

        a.recycle();

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Needs sliderWidth and sliderHeight, so it is called from onSizeChanged rather than from the
     * constructor; the scaled bitmap is the thumb that onDraw paints.
     */
    private void init() {
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_slide_thumb);
        sliderBackgroundBitmap = Bitmap.createScaledBitmap(thumb, sliderWidth, sliderHeight, true);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        leftBackgroundPaint = new Paint();
        leftBackgroundPaint.setColor(leftBackgroundColor);

        rightBackgroundPaint = new Paint();
        rightBackgroundPaint.setColor(rightBackgroundColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sliderHeight = h - getPaddingTop() - getPaddingBottom();
        sliderWidth = sliderHeight;
        // The thumb is a square as tall as the padded height; for example, w 600, h 120 and
        // padding of 10 top and bottom give a 100-pixel thumb and maxX 500.
        maxX = w - sliderHeight;
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The left track runs to the thumb's right edge and is painted first; the right track,
        // drawn next from sliderX onward, covers it there, so the left color shows left of the
        // thumb.
        RectF leftRect = new RectF(0, getHeight() / 2 - sliderHeight / 2, sliderX + sliderWidth, getHeight() / 2 + sliderHeight / 2);
        canvas.drawRoundRect(leftRect, cornerRadius, cornerRadius, leftBackgroundPaint);

        RectF rightRect = new RectF(sliderX, getHeight() / 2 - sliderHeight / 2, getWidth(), getHeight() / 2 + sliderHeight / 2);
        canvas.drawRoundRect(rightRect, cornerRadius, cornerRadius, rightBackgroundPaint);

        float textWidth = textPaint.measureText(text);
        // Centers the text horizontally; the baseline is half of the height plus textSize minus
        // 10, so height 120 and textSize 40 give 75.
        canvas.drawText(text, (getWidth() - textWidth) / 2, (getHeight() + textSize - 10) / 2, textPaint);

        canvas.drawBitmap(sliderBackgroundBitmap, sliderX, getHeight() / 2 - sliderHeight / 2, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() >= sliderX && event.getX() <= sliderX + sliderWidth && event.getY() >= getHeight() / 2 - sliderHeight / 2 && event.getY() <= getHeight() / 2 + sliderHeight / 2) {
                    isDragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // Centers the thumb under the finger and then clamps it to 0..maxX; for
                    // example, x 300 with a 100-pixel thumb gives 250.
                    sliderX = (int) (event.getX() - sliderWidth / 2);
                    if (sliderX < 0) {
                        sliderX = 0;
                    } else if (sliderX > maxX) {
                        sliderX = maxX;
                    }
                    // Vibrates for 100 ms once on each arrival at maxX.
                    if (sliderX == maxX && !hasVibrator) {
                        hasVibrator = true;
                        if (vibrator != null && vibrator.hasVibrator()) {
                            vibrator.vibrate(VibrationEffect.createOneShot(100, 100));
                        }
                    } else if (sliderX < maxX) {
                        hasVibrator = false;
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                // Success requires the thumb to be exactly at maxX on release, which the clamp
                // makes reachable by dragging past the end.
                if (sliderX == maxX) {
                    text = "验证成功";
                    invalidate();
                    if (verificationListener != null) {
                        postDelayed(() -> verificationListener.result(), 800);
                    }
                } else {
                    // ObjectAnimator finds the public setSliderX through the property name, so
                    // renaming that setter stops the return animation.
                    ObjectAnimator animator = ObjectAnimator.ofInt(this, "sliderX", sliderX, 0);
                    animator.setDuration(300);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            sliderX = 0;
                            invalidate();
                        }
                    });
                    animator.start();
                }
                break;
        }

        // Returning true for every event, including ACTION_DOWN, keeps the later move and up
        // events of the gesture coming to this view.
        return true;
    }

    public void setSliderX(int x) {
        sliderX = x;
        invalidate();
    }

    public void setOnVerificationListener(OnVerificationListener listener) {
        verificationListener = listener;
    }

    public interface OnVerificationListener {
        void result();
    }
}
