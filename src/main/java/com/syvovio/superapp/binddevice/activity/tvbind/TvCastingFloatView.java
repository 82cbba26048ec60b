/*
 * A floating control shown while the screen is being cast, which can be dragged or tapped. A press
 * records the start point. Any movement then drags the view so it stays centred under the finger
 * and at least 16 px inside its parent, and each new margin pair is reported to an optional
 * listener. A release without movement asks for confirmation, then hides the float view and ends
 * mirroring through the shared utilities.
 */
package com.syvovio.superapp.binddevice.activity.tvbind;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvScreenCastFloatUtil;
import com.syvovio.superapp.widget.DialogUtil;

public class TvCastingFloatView extends LinearLayout {
  private static final String TAG = "TvCastingFloatView";

  private final Context context;
  private float touchStartX;
  private float touchStartY;
  /**
   * Set by the first move and cleared on release, so the release that ends a drag does not also
   * open the dialog.
   */
  private boolean mIsDragging;
  private OnFloatViewPositionChangeListener mOnFloatViewPositionChangeListener;

  public TvCastingFloatView(Context context) {
    this(context, null);
  }

  public TvCastingFloatView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initView();
  }

  private void initView() {
    LayoutInflater.from(context).inflate(R.layout.view_tv_casting_float, this, true);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchStartX = event.getX();
        touchStartY = event.getY();
        break;
      case MotionEvent.ACTION_UP:
        if (mIsDragging) {
          mIsDragging = false;
        } else {
          DialogUtil.showCommonDialog(context, "确认结束投屏", null, "结束", () -> {
            TvScreenCastFloatUtil.getInstance().hideFloatView();
            TvCommUtil.getInstance().finishMirror(context);
          });
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // Any change from the press point counts as a drag, even one pixel.
        if (event.getX() != touchStartX || event.getY() != touchStartY) {
          mIsDragging = true;
          // 当用户手指在屏幕上移动时，更新 FloatView 的位置
          ViewGroup parent = (ViewGroup) this.getParent();
          if (parent != null) {
            // Raw screen coordinates minus half the measured size put the view's centre under the
            // finger.
            int left = (int) event.getRawX() - getMeasuredWidth() / 2;
            int top = (int) event.getRawY() - getMeasuredHeight() / 2;
            // Requires the parent to hand out FrameLayout params; any other params type makes this
            // cast throw.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
            // Clamps the margin to the range [16, parentWidth - width - 16]. For a 1080 px parent
            // and a 200 px view, a left of 950 becomes 864.
            layoutParams.leftMargin = Math.max(16, Math.min(left, parent.getWidth() - getMeasuredWidth() - 16));
            layoutParams.topMargin = Math.max(16, Math.min(top, parent.getHeight() - getMeasuredHeight() - 16));
            if (mOnFloatViewPositionChangeListener != null) {
              mOnFloatViewPositionChangeListener.onChange(layoutParams.leftMargin, layoutParams.topMargin);
            }
            // The listener receives the new margins before the layout is applied.
            parent.updateViewLayout(this, layoutParams);
          }
        }
        break;
    }

    // Consuming every event keeps the move and up events of the gesture coming to this view.
    return true;
  }

  public void setOnFloatViewPositionChangeListener(OnFloatViewPositionChangeListener listener) {
    mOnFloatViewPositionChangeListener = listener;
  }

  public interface OnFloatViewPositionChangeListener {
    void onChange(int x, int y);
  }
}
