/*
 * A three-tab picker: each tab has an icon and a label, inflated into this layout. Tab clicks and
 * setCurrentTab both go through checkTab. checkTab returns the previously selected tab to its off
 * look, marks the new one, stores it in mCurrentTab and reports the index to the listener.
 * mCurrentTab is the only selection state.
 */
package com.syvovio.superapp.binddevice.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvovio.smarthome.R;

public class AddDevTabsView extends LinearLayout {

    private ImageView[] mIvTabs;
    private TextView[] mTvTabs;
    /**
     * Starts at 0, so the first checkTab(0) in initView turns tab 0 off and then straight back on.
     */
    private int mCurrentTab = 0;
    private OnTabCheckListener mOnTabCheckListener;

    public AddDevTabsView(Context context) {
        this(context, null);
    }

    public AddDevTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_add_dev_tabs, this, true);
        findViewById(R.id.ll_tab0).setOnClickListener(v -> checkTab(0));
        findViewById(R.id.ll_tab1).setOnClickListener(v -> checkTab(1));
        findViewById(R.id.ll_tab2).setOnClickListener(v -> checkTab(2));
        mIvTabs = new ImageView[3];
        mIvTabs[0] = findViewById(R.id.iv_tab0);
        mIvTabs[1] = findViewById(R.id.iv_tab1);
        mIvTabs[2] = findViewById(R.id.iv_tab2);
        mTvTabs = new TextView[3];
        mTvTabs[0] = findViewById(R.id.tv_tab0);
        mTvTabs[1] = findViewById(R.id.tv_tab1);
        mTvTabs[2] = findViewById(R.id.tv_tab2);
        // Runs before any listener can be set, so the initial selection produces no callback.
        checkTab(0);
    }

    /**
     * tabIndex must be 0 to 2, since both arrays hold three views; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private void checkTab(int tabIndex) {
        mIvTabs[mCurrentTab].setBackgroundResource(R.drawable.bg_radius100_f9f9f9);
        // Icons are looked up by name at runtime; for tab 2 the names are "ic_add_dev_2_off" and
        // "ic_add_dev_2_on". If a name has no drawable, getIdentifier returns 0.
        mIvTabs[mCurrentTab].setImageResource(getResources().getIdentifier("ic_add_dev_" + mCurrentTab + "_off", "drawable", getContext().getPackageName()));
        mTvTabs[mCurrentTab].setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        mIvTabs[tabIndex].setBackgroundResource(R.drawable.bg_radius100_1aff4444);
        mIvTabs[tabIndex].setImageResource(getResources().getIdentifier("ic_add_dev_" + tabIndex + "_on", "drawable", getContext().getPackageName()));
        mTvTabs[tabIndex].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mCurrentTab = tabIndex;
        // Fires even when the tab was already selected, for example setCurrentTab(1) while tab 1
        // is current.
        if (mOnTabCheckListener != null) {
            mOnTabCheckListener.onTabCheck(tabIndex);
        }
    }

    public void setCurrentTab(int tab) {
        checkTab(tab);
    }

    public void setOnTabCheckListener(OnTabCheckListener onTabCheckListener) {
        mOnTabCheckListener = onTabCheckListener;
    }

    public interface OnTabCheckListener {
        void onTabCheck(int tab);
    }
}
