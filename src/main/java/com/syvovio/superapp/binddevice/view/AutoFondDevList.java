/*
 * A container holding a ListView of automatically found devices, plus a gesture layer that reports
 * vertical drags to a TouchMoveListener. setDevList copies devices into mDevList, which the inner
 * adapter reads directly, and can cap the view's height at a number of rows. dispatchTouchEvent
 * tracks each gesture from ACTION_DOWN. A downward drag of more than 50 px with the list at its
 * top reports touch(true), and an upward drag of more than 50 px reports touch(false). The hasUp
 * and hasDown flags block the opposite report within the same gesture. The scroll listener also
 * reports touch(true) when the list scrolls back to its top.
 */
package com.syvovio.superapp.binddevice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.ThirdDevUtils;
import com.syvovio.superapp.widget.DialogUtil;
import com.pelmevia.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class AutoFondDevList extends ConstraintLayout {
    private static final String TAG = "AutoFondDevList";
    /**
     * Single backing store for the adapter; it is cleared and refilled in place, so the adapter
     * must be notified after each change.
     */
    private final List<DeviceInfo> mDevList = new ArrayList<>();
    private DevListAdapter mDevListAdapter;
    private ListView mLvDevList;
    /**
     * Y of the current gesture's ACTION_DOWN; drag distances are measured from it.
     */
    private float startY;
    /**
     * Per-gesture flags reset on ACTION_DOWN: hasUp is set once touch(false) is sent, and hasDown
     * once touch(true) is sent.
     */
    private boolean hasUp;
    private boolean hasDown;

    private TouchMoveListener mTouchMoveListener;

    public AutoFondDevList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_auto_fond_dev_list, this, true);
        mLvDevList = findViewById(R.id.lv_dev_list);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.list_item_in_bttom);
        LayoutAnimationController lac = new LayoutAnimationController(anim);
        // A 0.5 delay starts each row's animation half the animation's duration after the previous
        // row, so a 300 ms animation would stagger rows 150 ms apart.
        lac.setDelay(0.5f);//设置动画间隔时间
        mLvDevList.setLayoutAnimation(lac);
    }

    public void setTouchMoveListener(TouchMoveListener listener) {
        mTouchMoveListener = listener;


        // The scroll listener is installed only here, so a list whose touch listener is never set
        // never reports a return to the top.
        mLvDevList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                int top = getListViewScrollY();
                // Fires when the previous offset was below zero (scrolled) and the current one is
                // 0. That means the list just came back to the top, so it fires once per crossing,
                // and not if an upward drag was already reported in this gesture.
                if (!hasUp && mLastTop < 0 && top == 0) {
                    if (listener != null) {
                        listener.touch(true);
                        hasDown = true;
                    }
                }
                mLastTop = top;
            }
        });
    }

    /**
     * Last offset seen by onScroll; it starts at 0, so nothing fires until the list has been
     * scrolled away from the top.
     */
    private float mLastTop;

    /**
     * Estimates the scroll offset as the first visible row's top minus the rows above it times
     * that row's height. For example, position 3 with 100 px rows and a top of -40 gives -340. It
     * returns 0 for an empty list, and also when row 0 sits at the top edge.
     */
    private int getListViewScrollY() {
        View c = mLvDevList.getChildAt(0); //this is the first visible row
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = mLvDevList.getFirstVisiblePosition();
        return c.getTop() - firstVisiblePosition * c.getHeight();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mTouchMoveListener != null) {
                    // A downward report needs more than 50 px of drag and the list at its top. It
                    // can repeat on every further move event past the threshold.
                    if (!hasUp && ev.getY() - startY > 50) {
                        if (getListViewScrollY() == 0) {
                            mTouchMoveListener.touch(true);
                            hasDown = true;
                        }
                    } else if (!hasDown && startY - ev.getY() > 50) {
                        mTouchMoveListener.touch(false);
                        hasUp = true;
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                hasUp = false;
                hasDown = false;
                startY = ev.getY();
                break;
        }
        // Events are always passed on, so the list still scrolls while drags are being reported.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * devInfos must be non-null. The adapter is created on first use, and a maxCount of 0 or less
     * leaves the current height alone.
     */
    public void setDevList(List<DeviceInfo> devInfos, int maxCount) {
        if (mDevListAdapter == null) {
            mDevListAdapter = new DevListAdapter();
            mLvDevList.setAdapter(mDevListAdapter);
        }
        mDevList.clear();
        mDevList.addAll(devInfos);
        mDevListAdapter.notifyDataSetChanged();
        if (maxCount > 0)
            setListViewHeight(maxCount);
    }

    /**
     * Measures row 0 unconstrained and adds 12 dp per row. For example, a 60 px row at density 3
     * gives 96 px, and 5 devices capped at 3 give 288 px. An empty list yields a height of 0.
     */
    private void setListViewHeight(int maxCount) {
        ListAdapter listAdapter = mLvDevList.getAdapter();
        if (listAdapter == null) {
            return;
        }
        View listItem = listAdapter.getView(0, null, this);
        listItem.measure(0, 0);
        int itemHeight = listItem.getMeasuredHeight()
                + Kits.Dimens.dpToPxInt(getContext(), 12);

        maxCount = Math.min(listAdapter.getCount(), maxCount);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = itemHeight * maxCount;
        // Replaces this view's layout params with full width and the computed height.
        setLayoutParams(params);
    }


    /**
     * Names longer than 11 characters that contain no Chinese characters are split after the 11th,
     * so "ABCDEFGHIJKLMNO" becomes "ABCDEFGHIJK\nLMNO". Shorter or Chinese names are kept whole,
     * and devName must be non-null.
     */
    private String getDisplayName(String devName) {
        return devName.length() > 11 && !Kits.StringUtil.containChinese(devName) ?
                devName.substring(0, 11) + "\n" + devName.substring(11)
                : devName;
    }

    public interface TouchMoveListener {
        void touch(boolean up);
    }

    private static class ViewHolder {
        ImageView iv_dev;
        TextView tv_dev_name;
        ImageView iv_ble;
        ImageView iv_added_dev;
        TextView tv_add_dev;
    }

    class DevListAdapter extends BaseAdapter {
        private final LayoutInflater inflater = LayoutInflater.from(AutoFondDevList.this.getContext());

        @Override
        public int getCount() {
            return mDevList.size();
        }

        @Override
        public DeviceInfo getItem(int position) {
            return mDevList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, avoiding repeated
            // findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_auto_fond_dev_list, null);
                holder = new ViewHolder();
                holder.iv_added_dev = convertView.findViewById(R.id.iv_added_dev);
                holder.iv_ble = convertView.findViewById(R.id.iv_ble);
                holder.iv_dev = convertView.findViewById(R.id.iv_dev);
                holder.tv_dev_name = convertView.findViewById(R.id.tv_dev_name);
                holder.tv_add_dev = convertView.findViewById(R.id.tv_add_dev);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // This guard lets setListViewHeight call getView(0) on an empty list and get a blank
            // row without an index error.
            if (!mDevList.isEmpty()) {
                DeviceInfo deviceInfo = getItem(position);
                String devPic = deviceInfo.getDevPic();
                if (!TextUtils.isEmpty(devPic)) {
                    Glide.with(getContext()).load(devPic).error(R.drawable.ic_default_dev).into(holder.iv_dev);
                } else {
                    Glide.with(getContext()).load(R.drawable.ic_tv).into(holder.iv_dev);
                }

                // Rows are recycled, so both icons are set explicitly visible or gone on every
                // bind rather than left from a previous device.
                holder.iv_added_dev.setVisibility(ThirdDevUtils.getIns().isOnBondedList(deviceInfo.getSn()) ? VISIBLE : GONE);
                holder.iv_ble.setVisibility(deviceInfo.isSingleBle() ? VISIBLE : GONE);
                // The name gets a question icon with a gap of 4; tapping it opens the detail
                // dialog with addType 0.
                ThirdDevUtils.getIns().setTextViewWithIcon(holder.tv_dev_name, getDisplayName(deviceInfo.getDm_name()), R.drawable.ic_question, 4, v -> {
                    DialogUtil.showAutoFindDevDetailDialog(getContext(), deviceInfo, 0);
                });
                // The click listener is rebound on each bind so a recycled row always adds its
                // current device.
                holder.tv_add_dev.setOnClickListener(v -> {
                    ThirdDevUtils.getIns().toAddDev(deviceInfo, 0);
                });
            }

            return convertView;
        }


    }
}
