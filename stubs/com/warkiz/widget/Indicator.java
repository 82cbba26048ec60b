/* Stand-in for IndicatorSeekBar's Indicator (com.warkiz.widget): shows the app's top content view
   in a PopupWindow above the seek bar's thumb while the user drags. */
package com.warkiz.widget;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

public class Indicator {

    private final SeekBar seekBar;
    private View topContentView;
    private PopupWindow popup;

    Indicator(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public void setTopContentView(View topContentView) {
        this.topContentView = topContentView;
        hide();
        popup = null;
    }

    void show() {
        if (topContentView == null || !seekBar.isAttachedToWindow()) {
            return;
        }
        if (popup == null) {
            popup = new PopupWindow(topContentView, -2, -2);
        }
        topContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = seekBar.getPaddingLeft() - seekBar.getThumbOffset()
                + seekBar.getThumb().getBounds().centerX() - topContentView.getMeasuredWidth() / 2;
        int y = -seekBar.getHeight() - topContentView.getMeasuredHeight();
        if (popup.isShowing()) {
            popup.update(seekBar, x, y, -1, -1);
        } else {
            popup.showAsDropDown(seekBar, x, y);
        }
    }

    void hide() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
