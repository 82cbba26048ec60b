/*
 * Draws a scan-line bitmap that steps down the view and wraps back up while scanning is enabled,
 * redrawing itself every 5 ms.
 */
package com.syvovio.scankit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ScanRectangleView extends View {
    private static final String TAG = "ScanRectangleView";
    private final Paint mPaint;
    private int mWidth;
    private int mHeight;
    private final Bitmap mLineBitmap;
    private float lineLeft;
    private int offsetHeight = 10;
    private boolean mIsScanning = false;

    public ScanRectangleView(Context context) {
        this(context, null);
    }

    public ScanRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_scan_line);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        // Centers the line horizontally; a 1000 px view and a 600 px bitmap give lineLeft 200.
        lineLeft = (mWidth - mLineBitmap.getWidth()) >> 1;
        mHeight = getMeasuredHeight();
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsScanning) {
            mPaint.setStrokeWidth(3);
            canvas.drawBitmap(mLineBitmap, lineLeft, offsetHeight, mPaint);
            // The line moves 5 px per frame; on an 800 px view it wraps at 640 back to 100, so
            // only the first pass starts at 10.
            offsetHeight += 5;
            if (offsetHeight >= mHeight * 4 / 5) {
                offsetHeight = mHeight / 8;
            }
            // Each draw schedules the next, so the animation stops once enableScanning(false)
            // clears the flag and invalidates.
            postInvalidateDelayed(5);
        }
    }

    /**
     * 设置扫描状态
     *
     * @param scanning true开启扫描，false关闭扫描
     */
    public void enableScanning(boolean scanning) {
        mIsScanning = scanning;
        invalidate();
    }
}
