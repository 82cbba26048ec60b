package com.syvovio.superapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.syvovio.smarthome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证码输入用的数字键盘：数字键回调0~9，删除键回调-1，收起键回调-2
 */
public class NumberKeyboardView extends LinearLayout {

    private static final int KEY_DELETE = -1;
    private static final int KEY_HIDE = -2;

    private final List<OnKeyClickListener> mListeners = new ArrayList<>();

    public NumberKeyboardView(Context context) {
        this(context, null);
    }

    public NumberKeyboardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberKeyboardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_number_keyboard, this, true);

        int[] digitIds = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
                R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};
        for (int i = 0; i < digitIds.length; i++) {
            final int key = i;
            findViewById(digitIds[i]).setOnClickListener(v -> onKey(key));
        }
        findViewById(R.id.key_delete).setOnClickListener(v -> onKey(KEY_DELETE));
        findViewById(R.id.key_hide).setOnClickListener(v -> onKey(KEY_HIDE));
    }

    private void onKey(int key) {
        for (OnKeyClickListener listener : mListeners) {
            listener.onKey(key);
        }
    }

    public void addKeyClickListener(OnKeyClickListener listener) {
        mListeners.add(listener);
    }

    public interface OnKeyClickListener {
        void onKey(int key);
    }
}
