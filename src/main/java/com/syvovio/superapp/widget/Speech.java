/*
 * An image view that draws a background bitmap and a microphone bitmap stretched to its bounds,
 * then up to five short horizontal bars over them for the current volume. invt stores the volume
 * and redraws the bottom-centre region the size of the microphone bitmap. A background thread
 * started in init calls postInvalidate every 120 ms while istop is false; show clears istop and
 * stopRoto sets it again. Bar positions are computed in density-independent units and multiplied
 * back by the display density.
 */
package com.syvovio.superapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.syvovio.smarthome.R;

import java.util.ArrayList;

public class Speech extends AppCompatImageView {

    private Bitmap mImagesRound;
    private Bitmap mImageSpeech;
    //音量值，决定绘制的横线条数
    private int vice = 0;
    /**
     * Used only by setListLine; nothing shown assigns them, so they keep their default of 0.
     */
    private int mwidth, mheight;
    private final Context mContext;
    private final Paint paint = new Paint();
    /**
     * Display density scale, which drawLine divides into and multiplies back out.
     */
    private float disent;
    /**
     * The five bar paths built by setListLine.
     */
    private ArrayList<Path> pat;
    /**
     * Loop condition for the redraw thread; the thread runs only while this is false.
     */
    private boolean istop = true;
    public boolean thredRun = true;
    public boolean isRoto;
    public int rotoCunt;
    Bitmap map;
    Bitmap map2;
    int voiceValue = 0;

    public Speech(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();


        disent = getDesint();

    }

    public Speech(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init() {

        disent = getDesint();
        setListLine();
        setRoundRec(R.drawable.mike_nor_bg);
        setSpeech(R.drawable.speech);

        // Requests a redraw about every 120 ms while istop stays false; an interrupt is printed
        // and the loop goes on.
        Thread draw = new Thread() {
            public void run() {
                while (!istop) {
                    postInvalidate();
                    try {
                        sleep(120);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        draw.start();
    }

    /**
     * The resource must be a BitmapDrawable, otherwise the cast throws ClassCastException.
     */
    public void setRoundRec(int resID) {

        mImagesRound = ((BitmapDrawable) getResources().getDrawable(resID)).getBitmap();
    }

    public void setSpeech(int resID) {

        mImageSpeech = ((BitmapDrawable) getResources().getDrawable(resID)).getBitmap();
    }

    /**
     * Both bitmaps are scaled to fill the whole view; stroke width is height / 30 in integer
     * division, so a 320 px view gets 10 px bars.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        Rect rect = new Rect();
        rect.left = 0;
        rect.right = getWidth();
        rect.top = 0;
        rect.bottom = getHeight();

        // The background is drawn first so the microphone image and the bars appear on top of it.
        canvas.drawBitmap(mImagesRound, null, rect, paint);
        canvas.drawBitmap(mImageSpeech, null, rect, paint);
        paint.setColor(Color.rgb(73, 216, 227));
        paint.setStrokeWidth(getHeight() / 30);
        drawLine(canvas);
        super.onDraw(canvas);

    }

    /**
     * Multiplying by disent cancels the divisions, so each bar runs from width/2 - width/14 to
     * width/2 + width/14, at y = h/2 + h/40 - (h/16)*i; for h = 320 that gives 168, 148, 128, 108
     * and 88.
     */
    void drawLine(Canvas cs) {
        Float vias = getWidth() / (disent * 14);
        Float fz = getWidth() / (disent * 2);
        Float fx = getHeight() / (disent * 2);
        for (int i = 0; i < 5; i++) {
            // Bar i appears once vice reaches 5i + 1, so vice 7 draws bars 0 and 1 and vice 21 or
            // more draws all five.
            if (vice >= i * 5 + 1) {
                cs.drawLine(
                        disent * (fz - vias),
                        disent * (fx + getHeight() / (disent * 40)) - getHeight() / 16 * i,
                        disent * (fz + vias),
                        disent * (fx + getHeight() / (disent * 40)) - getHeight() / 16 * i, paint);
            }
        }

    }


    /**
     * Reads the default display's density, for example 3.0 when one dp is three pixels.
     */
    public float getDesint() {
        WindowManager window = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.density;
    }

    /**
     * Builds five paths with the same geometry as drawLine, but from mwidth and mheight, stores
     * them in pat and returns them.
     */
    public ArrayList<Path> setListLine() {

        Float vias = mwidth / (disent * 14);
        Float fz = mwidth / (disent * 2);
        Float fx = mheight / (disent * 2);
        pat = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Path path = new Path();
            path.moveTo(disent * (fz - vias),
                    disent * (fx + mheight / (disent * 40)) - mheight / 16 * i);
            path.lineTo(disent * (fz + vias),
                    disent * (fx + mheight / (disent * 40)) - mheight / 16 * i);
            pat.add(path);
        }

        return pat;
    }

    /**
     * Sets the volume level that drawLine compares against.
     */
    public void invt(int x) {
        vice = x;

        // Redraws only a rectangle the size of the microphone bitmap, centred horizontally and
        // resting on the bottom edge.
        int left = (getWidth() - mImageSpeech.getWidth()) / 2;
        int tips = getHeight() - mImageSpeech.getHeight();
        int right = left + mImageSpeech.getWidth();
        int bottom = getHeight();
        postInvalidate(left, tips, right, bottom);
    }

    /**
     * Resets the counters and sets istop, which ends the redraw loop at its next check.
     */
    public void stopRoto() {
        rotoCunt = 0;
        isRoto = false;
        istop = true;
    }

    /**
     * Clearing istop is what the redraw loop's condition tests.
     */
    public void show() {
        istop = false;
    }

}
