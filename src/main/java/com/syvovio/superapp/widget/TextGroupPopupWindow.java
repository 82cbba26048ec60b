/*
 * Shows a list of strings as a grid inside a full-width focusable popup, highlighting the entry at
 * index sect. The constructor builds the content through setSect, which inflates a fresh grid,
 * attaches a new adapter and passes grid taps to the caller's item click listener. A touch
 * released above the pop_window view dismisses the popup. Row binding keeps the most recently
 * bound text view in the field text, which setBording later restyles.
 */
package com.syvovio.superapp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.wisdomlife.adapter.CommonAdapter;
import com.syvovio.superapp.wisdomlife.adapter.ViewHolder;

import java.util.List;

public class TextGroupPopupWindow extends PopupWindow {

    Activity context;
    List<String> item;
    AdapterView.OnItemClickListener itemsOnClick;
    private View mMenuView;
    private GridView grive;
    private CommonAdapter<String> ad;
    /**
     * Starts at -1 and holds the highlighted index; setSect compares against it to decide whether
     * to rebuild.
     */
    private int sect = -1;
    private final LayoutInflater inflater;
    /**
     * Holds the TextView of whichever row convert bound last, which is not necessarily the
     * selected row.
     */
    TextView text;

    /**
     * setSect must run before the touch listener is attached, because mMenuView stays null until
     * setSect inflates the layout.
     */
    public TextGroupPopupWindow(Activity  context, AdapterView.OnItemClickListener itemsOnClick, List<String> item, int sect) {
        super(context);
        this.context = context;
        this.itemsOnClick = itemsOnClick;
        this.item = item;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setSect(sect);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        //退出popwindow
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // The top of pop_window is where the panel begins, so a release above it counts as
                // a tap outside; every touch is consumed by returning true.
                int height = mMenuView.findViewById(R.id.pop_window).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    public void setSect(int sect) {
        // Only the first call or a changed selection rebuilds the view and adapter; otherwise the
        // same index is a no-op.
        if (this.sect != sect || mMenuView == null) {
            this.mMenuView = inflater.inflate(R.layout.item_grivde, null);
            grive = (GridView) this.mMenuView.findViewById(R.id.text_gridView);
            grive = (GridView) mMenuView.findViewById(R.id.text_gridView);
            this.sect = sect;
            ad = getAd(this.context, itemsOnClick, item, sect);
            grive.setAdapter(ad);
            grive.setOnItemClickListener(itemsOnClick);
            setContentView(mMenuView);
        }
    }

    public CommonAdapter<String> getad() {
        return ad;
    }

    /**
     * Each row resets its background and text color before the highlight is applied, so a reused
     * row view does not keep the selected style. The sect parameter is captured, so the adapter
     * highlights only the index it was built with.
     */
    private CommonAdapter<String> getAd(Activity  context, AdapterView.OnItemClickListener itemsOnClick, List<String> item, int sect) {
        return new CommonAdapter<String>(context, item, R.layout.layout_text) {
            @Override
            public void convert(ViewHolder helper, String item, int position) {
                helper.setText(R.id.gri_text, item);
                text = (TextView) helper.getView(R.id.gri_text);
                text.setBackgroundResource(R.drawable.rect_bg);
                text.setTextColor(Color.parseColor("#000000"));
                if (position == sect) {
                    text.setBackgroundResource(R.drawable.rect_bg_select);
                    text.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        };

    }
    /**
     * Restyles only the row text view bound last; before any row has been bound it does nothing.
     */
    public void setBording(){

        if (text != null){
            text.setBackgroundResource(R.drawable.no_border_text);
        }
    }
}
