/*
 * A platform SearchView restyled at construction through its internal child views, which are found
 * by their "android:id/..." resource names. The search plate gets a top margin and a background,
 * and the query field gets a height, vertical centering, a text size and a color. The close and
 * search buttons are kept so callers can trigger them from code.
 */
package com.syvovio.superapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.syvovio.smarthome.R;

public class MySearchView extends SearchView {

    private TextView searchText;

    private ImageView searchCloseBtn;
    private View searchBtn;

    public MySearchView(Context context) {
        this(context, null);
    }

    public MySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Requires the platform SearchView to contain all four ids; a lookup that finds nothing
     * returns null and the next call on it would throw.
     */
    public void initView(Context context) {
        // 获取SearchView自带Id的搜索框（LineaLayout布局）
        View searchPlate = findViewById(context.getResources().
                getIdentifier("android:id/search_plate", null, null));
        // 获取layout的LayoutParams
        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) searchPlate.getLayoutParams();
        // The LayoutParams object is changed in place. Its values, like the 60 below, are pixels
        // rather than dp.
        llParams.topMargin = 8;
        // 设置背景
        searchPlate.setBackgroundResource(R.drawable.searchview_backgroud);
        int id = findViewById(context.getResources().
                getIdentifier("android:id/search_src_text", null, null)).getId();
        // 获取SearchView自带Id的输入字符框（AutoCompleteTextView控件）
        searchText = findViewById(id);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchText.getLayoutParams();
        lp.height = 60;
        lp.gravity = Gravity.CENTER_VERTICAL;
        searchText.setLayoutParams(lp);

        // The single-argument setTextSize reads the value as sp.
        searchText.setTextSize(16);
        searchText.setTextColor(context.getResources().getColor(R.color.c_666666));

        int closeBtnId = findViewById(context.getResources().
                getIdentifier("android:id/search_close_btn", null, null)).getId();
        searchCloseBtn = findViewById(closeBtnId);

        int searchBtnId = findViewById(context.getResources().
                getIdentifier("android:id/search_button", null, null)).getId();
        searchBtn = findViewById(searchBtnId);
    }

    public void clearSearchText() {
        // Runs whatever click listener the framework attached to the close button, as a user tap
        // would.
        searchCloseBtn.callOnClick();
    }

    public void clickSearchBtn() {
        // Triggers the search button's click listener the same way.
        searchBtn.callOnClick();
    }

}
