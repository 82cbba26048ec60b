/* Stand-in for WheelPicker (dev.aige.wheelpicker): only the members this app calls. A View,
   inflatable from XML, that draws its items as a vertical wheel (the centred one is selected),
   scrolls by dragging, snaps to the nearest item on release and reports to its listener. */
package dev.aige.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    /**
     * Only states 0 and 1 ever occur here, because the wheel has no fling. The library also
     * reports a scrolling state while the wheel moves by itself.
     */
    public interface OnWheelChangeListener {
        /** y: scroll offset of the wheel in pixels. */
        void onWheelScrolled(int y);

        void onWheelSelected(int position);

        /** state: 0 idle, 1 dragging. */
        void onWheelScrollStateChanged(int state);
    }

    private static final int VISIBLE_ROWS = 5;
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private boolean cyclic;
    private int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private String unitText;
    private int selected;
    private float scroll;        // item k is centred when scroll == k * itemHeight
    private float downY;
    private float downScroll;
    private int state = STATE_IDLE;
    private OnWheelChangeListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs are passed to View only. The library reads its visible item count, text sizes and
     * colours from XML attributes.
     */
    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        setSelectedItemPosition(Math.min(selected, Math.max(0, this.data.size() - 1)));
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setItemTextSize(int size) {
        paint.setTextSize(size);
        scroll = selected * itemHeight();
        requestLayout();
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public void setUnitText(String unitText) {
        this.unitText = unitText;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    public void setSelectedItemPosition(int position) {
        selected = position;
        scroll = position * itemHeight();
        invalidate();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return paint.getTextSize() * 2;
    }

    private int wrap(int k) {
        int n = data.size();
        return ((k % n) + n) % n;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (Object item : data) {
            width = Math.max(width, paint.measureText(String.valueOf(item)));
        }
        if (unitText != null) {
            width += paint.measureText(" " + unitText) * 2;
        }
        int w = (int) width + getPaddingLeft() + getPaddingRight();
        int h = (int) (itemHeight() * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = data.size();
        if (n == 0) {
            return;
        }
        float itemHeight = itemHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float baseline = -(paint.descent() + paint.ascent()) / 2;
        int centre = Math.round(scroll / itemHeight);
        for (int k = centre - VISIBLE_ROWS / 2 - 1; k <= centre + VISIBLE_ROWS / 2 + 1; k++) {
            if (!cyclic && (k < 0 || k >= n)) {
                continue;
            }
            float y = cy + k * itemHeight - scroll;
            paint.setColor(k == centre ? selectedItemTextColor : itemTextColor);
            canvas.drawText(String.valueOf(data.get(wrap(k))), cx, y + baseline, paint);
        }
        if (unitText != null) {
            float textWidth = paint.measureText(String.valueOf(data.get(wrap(centre))));
            paint.setColor(selectedItemTextColor);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(" " + unitText, cx + textWidth / 2, cy + baseline, paint);
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = event.getY();
                downScroll = scroll;
                return true;
            case MotionEvent.ACTION_MOVE:
                scroll = downScroll - (event.getY() - downY);
                if (!cyclic) {
                    scroll = Math.max(0, Math.min(scroll, (data.size() - 1) * itemHeight()));
                }
                setState(STATE_DRAGGING);
                if (listener != null) {
                    listener.onWheelScrolled((int) scroll);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the wheel snaps to the nearest item at once, with no fling or
                // settling animation, unlike the library's Scroller-driven wheel.
                setSelectedItemPosition(wrap(Math.round(scroll / itemHeight())));
                if (listener != null) {
                    listener.onWheelSelected(selected);
                }
                setState(STATE_IDLE);
                return true;
            default:
                return true;
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onWheelScrollStateChanged(newState);
            }
        }
    }
}
