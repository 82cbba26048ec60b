/*
 * Wraps a wheel picker inflated from a layout, loads its rows from the "text" field of each JSON
 * object in an array, and gives a short haptic tick while the wheel scrolls. The listener
 * installed in init is the shared state holder: it records whether the wheel is idle, which
 * isScrollStop reports, and it remembers the scroll offset of the last tick so vibration fires
 * only after enough movement. stopScroll feeds the wheel a synthetic touch down and touch up at
 * one point, so the wheel handles it as it would a real tap. Position reads and writes pass
 * straight through to the wheel.
 */
package com.syvovio.superapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.hm.logutil.HmLogUtil;

import dev.aige.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CustomPicker extends FrameLayout {
    private static final String TAG = "CustomPicker";

    private WheelPicker mWheelPicker;

    /**
     * Starts true so a picker that has never scrolled reports itself idle.
     */
    private boolean mIsScrollStop = true;
    /**
     * Scroll offset at which the last vibration fired; each new offset is measured against it.
     */
    private int mCurrentScrollY;
    /**
     * Looked up lazily on the first tick and reused afterwards.
     */
    private Vibrator mVibrator;

    public CustomPicker(Context context) {
        super(context);
        init(context);
    }

    public CustomPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_custom_picker, this, true);
        mWheelPicker = findViewById(R.id.wheel_picker);
        mWheelPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int y) {
                // Works in either direction because of the absolute value: from a reference of 0,
                // offsets up to 124 stay silent, 125 vibrates and becomes the new reference, and
                // the next tick needs 250 or 0.
                if (Math.abs(y - mCurrentScrollY) > 124) {
                    mCurrentScrollY = y;
                    if (mVibrator == null) {
                        // Uses the context captured from init, so the service comes from the
                        // view's own context.
                        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    // Skips devices without vibration hardware.
                    if (mVibrator.hasVibrator()) {
                        // Android waveform timings alternate off and on in milliseconds: no delay,
                        // 10 on, 10 off, 10 on; -1 plays it once without repeating.
                        long[] pattern = {0, 10, 10, 10};
                        mVibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
                    }
                }
            }

            @Override
            public void onWheelSelected(int position) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                // state 0 means the wheel is idle
                mIsScrollStop = state == 0;
            }
        });
    }

    /**
     * Rows keep the array's order. Lists of zero or one row turn off cyclic wrapping and use 14dp
     * text in a fixed color; longer lists keep whatever the wheel already had. The unit text is
     * applied in every case.
     */
    public void setData(JSONArray datas, String unit) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < datas.length(); i++) {
            String text = JsonUtil.getString(JsonUtil.getJsonObjectFromJsonArray(datas, i), "text");
            result.add(text);
        }
        mWheelPicker.setData(result);
        if (result.size() <= 1) {
            mWheelPicker.setCyclic(false);
            mWheelPicker.setItemTextSize(Kits.Dimens.dpToPxInt(getContext(), 14));
            mWheelPicker.setSelectedItemTextColor(Color.parseColor("#333333"));
        }
        mWheelPicker.setUnitText(unit);
    }

    public void stopScroll() {
        long downTime = SystemClock.uptimeMillis();
        // Both events use the same point and take their times from uptimeMillis, the time base
        // MotionEvent expects.
        MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100, 100, 0);
        mWheelPicker.onTouchEvent(downEvent);
        long upTime = SystemClock.uptimeMillis();
        MotionEvent upEvent = MotionEvent.obtain(upTime, upTime, MotionEvent.ACTION_UP, 100, 100, 0);
        mWheelPicker.onTouchEvent(upEvent);
    }

    /**
     * Reflects the most recent scroll-state callback, and logs each query.
     */
    public boolean isScrollStop() {
        HmLogUtil.d(TAG, "isScrollStop " + mIsScrollStop);
        return mIsScrollStop;
    }

    public int getCurrentItemPosition() {
        return mWheelPicker.getCurrentItemPosition();
    }

    public void setSelectedItemPosition(int position) {
        mWheelPicker.setSelectedItemPosition(position);
    }
}
