/*
 * Lays out one TextView per room, left to right and wrapping into new rows, and allows at most one
 * to be chosen. setData rebuilds every child from the list. A click on a type 0 room reports
 * onClickAddBtn; any other click goes through setChoosePosition, which stores the index, recolours
 * all children with refreshItems and reports onChoose. Child index must equal list index, and
 * onMeasure and onLayout apply the same wrapping rule so children are placed where their size was
 * counted.
 */
package com.syvovio.superapp.binddevice.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.bean.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * 多行单选的房间列表，按行自动换行排列。type为0的房间是“+”新增按钮，点击只回调onClickAddBtn，不会被选中
 */
public class MultiLineRadioGroup extends ViewGroup {

    /**
     * Copy of the rooms last given to setData; positions captured by the click handlers index into
     * this list.
     */
    private final List<Room> mRooms = new ArrayList<>();
    //当前选中的位置，-1表示未选中
    private int mChoosePosition = -1;
    private ChooseListener mChooseListener;

    /**
     * Pixel gaps between items in a row and between rows, read once from dimension resources.
     */
    private final int mHorizontalSpace;
    private final int mVerticalSpace;

    public MultiLineRadioGroup(Context context) {
        this(context, null);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHorizontalSpace = getResources().getDimensionPixelSize(R.dimen.multi_radio_horizontal_space);
        mVerticalSpace = getResources().getDimensionPixelSize(R.dimen.multi_radio_vertical_space);
    }

    public interface ChooseListener {
        //position为-1表示没有选中
        void onChoose(int position);

        void onClickAddBtn();
    }

    public void setChooseListener(ChooseListener chooseListener) {
        mChooseListener = chooseListener;
    }

    /**
     * 重新生成房间按钮；keepChoose为false时清除原来的选中
     */
    public void setData(List<Room> rooms, boolean keepChoose) {
        mRooms.clear();
        mRooms.addAll(rooms);
        // A kept choice is dropped when the new list is too short for it: position 4 with 3 rooms
        // becomes -1. This reset sends no onChoose.
        if (!keepChoose || mChoosePosition >= mRooms.size()) {
            mChoosePosition = -1;
        }
        removeAllViews();
        for (int i = 0; i < mRooms.size(); i++) {
            // Copied into a final local so each click handler keeps its own index.
            final int position = i;
            TextView item = createItem(mRooms.get(i).getRoomName());
            item.setOnClickListener(v -> {
                // The type is read from mRooms when the click happens, so it reflects the list at
                // that moment.
                if (mRooms.get(position).type == 0) {
                    if (mChooseListener != null) {
                        mChooseListener.onClickAddBtn();
                    }
                } else {
                    setChoosePosition(position);
                }
            });
            addView(item);
        }
        // Applies the normal or chosen colours to the new children, since createItem sets no
        // background.
        refreshItems();
    }

    /**
     * 选中position并回调onChoose；越界或“+”按钮的位置按未选中(-1)处理
     */
    public void setChoosePosition(int position) {
        // Example: with rooms [+, A, B] where + has type 0, setChoosePosition(0) and
        // setChoosePosition(5) both clear the choice and report -1, while setChoosePosition(2)
        // chooses B.
        if (position < 0 || position >= mRooms.size() || mRooms.get(position).type == 0) {
            position = -1;
        }
        mChoosePosition = position;
        refreshItems();
        // onChoose fires on every call, even when the position is unchanged.
        if (mChooseListener != null) {
            mChooseListener.onChoose(position);
        }
    }

    private TextView createItem(String text) {
        Resources res = getResources();
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setSingleLine();
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.multi_radio_item_text_size));
        int paddingH = res.getDimensionPixelSize(R.dimen.multi_radio_item_padding_horizontal);
        int paddingV = res.getDimensionPixelSize(R.dimen.multi_radio_item_padding_vertical);
        item.setPadding(paddingH, paddingV, paddingH, paddingV);
        item.setMinWidth(res.getDimensionPixelSize(R.dimen.multi_radio_item_min_width));
        return item;
    }

    private void refreshItems() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            boolean checked = i == mChoosePosition;
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(getResources().getDimension(R.dimen.multi_radio_item_radius));
            bg.setColor(ContextCompat.getColor(getContext(), checked ? R.color.multi_radio_checked_bg : R.color.multi_radio_normal_bg));
            item.setBackground(bg);
            item.setTextColor(ContextCompat.getColor(getContext(), checked ? R.color.multi_radio_checked_text : R.color.multi_radio_normal_text));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so all children stay on one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild subtracts this group's padding from the parent specs, so a child is at
            // most as wide as the content area.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A child starts a new row only when the row already holds something and a gap plus
            // the child would pass the limit; a child wider than the limit still gets a row to
            // itself. Example: limit 300, gap 10, widths 120, 120, 100 give 120+10+120=250, which
            // fits, then 250+10+100=360, which does not, so the rows are 250 and 100 wide.
            if (lineWidth > 0 && lineWidth + mHorizontalSpace + childWidth > maxLineWidth) {
                // 换行
                contentWidth = Math.max(contentWidth, lineWidth);
                contentHeight += lineHeight + mVerticalSpace;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? mHorizontalSpace : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // The last row never reaches the wrap branch, so its width and height are added here.
        contentWidth = Math.max(contentWidth, lineWidth);
        contentHeight += lineHeight;
        setMeasuredDimension(resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // left already includes the gap after the previous child, so this test matches
            // onMeasure's lineWidth + gap + childWidth > limit, and left == paddingLeft marks an
            // empty row.
            if (left > getPaddingLeft() && left + childWidth > maxRight) {
                left = getPaddingLeft();
                top += lineHeight + mVerticalSpace;
                lineHeight = 0;
            }
            child.layout(left, top, left + childWidth, top + childHeight);
            left += childWidth + mHorizontalSpace;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
