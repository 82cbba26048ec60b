/*
 * Detects the soft keyboard opening or closing by checking the window's visible display height on
 * every global layout of the activity's decor view. The first layout only records a baseline
 * height. After that, a drop or rise of more than KEYBOARD_MIN_HEIGHT pixels against the baseline
 * calls keyBoardShow or keyBoardHide with the difference and moves the baseline. setListener is
 * the only entry point, and the instance stays alive through the layout listener it registers.
 */
package com.syvovio.superapp.binddevice.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 软键盘弹出/收起监听，根据decorView可见高度的变化判断
 */
public class SoftKeyBoardListener {

    // 可见高度变化超过该值认为是软键盘
    private static final int KEYBOARD_MIN_HEIGHT = 200;

    private final View rootView;
    private int rootViewVisibleHeight;
    private final OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    private SoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        onSoftKeyBoardChangeListener = listener;
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            // Zero means no layout has been seen yet, so the first pass only records the height
            // and reports nothing.
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight;
                return;
            }
            if (rootViewVisibleHeight == visibleHeight) {
                return;
            }
            // 可见高度变小，软键盘弹出
            if (rootViewVisibleHeight - visibleHeight > KEYBOARD_MIN_HEIGHT) {
                onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                rootViewVisibleHeight = visibleHeight;
                return;
            }
            // 可见高度变大，软键盘收起
            if (visibleHeight - rootViewVisibleHeight > KEYBOARD_MIN_HEIGHT) {
                onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                rootViewVisibleHeight = visibleHeight;
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity, listener);
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
