/*
 * Shows auto-discovered devices in a horizontal RecyclerView in which every item has the same
 * fixed width. configureRecyclerView creates the DeviceAdapter on its first call and afterwards
 * only swaps the adapter's list. It then picks a layout manager by device count: up to three
 * devices use CenterLayoutManager, which shifts the laid-out children so the group sits centered,
 * and more devices clear all item decorations and use a plain scrolling LinearLayoutManager.
 * itemWidthPx is computed once and read both when items are inflated and in the centering math, so
 * the two agree. getDisplayName wraps device names onto two lines for the name label.
 */
package com.syvovio.superapp.binddevice.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.ThirdDevUtils;
import com.syvovio.superapp.widget.DialogUtil;
import com.pelmevia.device.DeviceInfo;

import java.util.List;

/**
 * desc   :   自动发现列表
 */
public class AutoFondRecyclerViewUtil {

    /**
     * Largest device count that still uses the centered layout; above this the list scrolls.
     */
    private static final int MAX_VISIBLE_ITEMS = 3;
    private final Context mContext;
    private final RecyclerView mRecyclerView;
    private DeviceAdapter deviceAdapter;
    /**
     * Shared by onCreateViewHolder, which forces it onto each item, and CenterLayoutManager, which
     * uses it to compute the centering offset.
     */
    private final int itemWidthPx;


    public AutoFondRecyclerViewUtil(Context context, RecyclerView recyclerView) {
        this.mContext = context;
        this.mRecyclerView = recyclerView;

        int minItemWidth = ScreenUtil.dp2px(context, 100.0f);
        int screenWidth = ScreenUtil.getRealScreenWidth(context);
        int maxItemWidth = screenWidth / 4;
        // Uses the larger of ScreenUtil.dp2px(100) and a quarter of the real screen width; e.g. if
        // dp2px returns 300 on a 1080-pixel-wide screen, 1080 / 4 = 270, so items are 300 wide.
        this.itemWidthPx = Math.max(minItemWidth,maxItemWidth);
    }

    /**
     * devices must be non-null because its size() is read, and the adapter keeps this same list
     * reference. The layout manager is replaced on every call, so the layout switches whenever the
     * count crosses three.
     */
    public void configureRecyclerView(List<DeviceInfo> devices) {

        if (deviceAdapter == null) {
            deviceAdapter = new DeviceAdapter(devices);
            mRecyclerView.setAdapter(deviceAdapter);
        } else {
            deviceAdapter.updateDevices(devices);
        }

        int itemCount = devices.size();
        if (itemCount <= MAX_VISIBLE_ITEMS) {
            // 使用自定义居中布局管理器
            CenterLayoutManager layoutManager = new CenterLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            // Must be set before the manager is attached; left at the default 0, the offset would
            // be half the parent width.
            layoutManager.setDeviceCount(itemCount); // 设置设备数量
            mRecyclerView.setLayoutManager(layoutManager);
        } else {
            // 超过3个时
            addColumnSpacing();

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Removes decorations from the highest index down, so the shrinking count never skips an
     * entry. Only the more-than-three path calls this.
     */
    private void addColumnSpacing() {
        // 清除已有的装饰项
        for (int i = mRecyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            mRecyclerView.removeItemDecorationAt(i);
        }

    }

    private class CenterLayoutManager extends LinearLayoutManager {
        private int deviceCount;

        public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public void setDeviceCount(int count) {
            this.deviceCount = count;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Children are first laid out from the start as usual; the loop below then shifts the
            // placed views, and this repeats on every layout pass.
            super.onLayoutChildren(recycler, state);

            int childCount = getChildCount();
            if (childCount > 0) {
                // 使用配置的项目宽度
                int totalWidth = deviceCount * itemWidthPx;

                // 计算水平居中的偏移量
                int parentWidth = getWidth();
                // Example: a 1080-pixel parent with 3 devices of 300 pixels gives total 900 and
                // offset (1080 - 900) / 2 = 90; one device gives (1080 - 300) / 2 = 390. Items
                // wider than the parent give a negative offset.
                int offsetX = (parentWidth - totalWidth) / 2;

                // 应用偏移量
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    // Each child moves by the offset plus its own index, so in the three-item
                    // example the shifts are 90, 91 and 92 pixels.
                    child.offsetLeftAndRight(offsetX + i); // 考虑间距
                }
            }
        }
    }

    private String getDisplayName(String name) {
        if (name.length() <= 5) {
            return name;
        } else if (name.length() == 6) {
            return name.substring(0, 4) + "\n" + name.substring(4);
        } else {
            // 判断是否要添加省略号
            boolean needEllipsis = name.length() - 5 > 6;

            // 判断每行最多字符数
            int maxMessageWidth = needEllipsis ? 5 : 6;

            // 计算第二行应该显示的字符
            double width = 0;
            int end = 5;
            for (int i = 5; i < name.length(); i++) {
                char c = name.charAt(i);
                // 判断是否是中文字符
                if (String.valueOf(c).matches("[\\u4e00-\\u9fa5]")) {
                    width += 1.5;
                } else {
                    width += 1;
                }
                // Example: a 14-letter Latin name has 9 letters left, so the budget is 5; letters
                // 6 to 10 fit, letter 11 reaches width 6 and breaks, giving "ABCDE\nFGHIJ...". An
                // 8-letter name keeps budget 6 and becomes "ABCDE\nFGH". Four CJK characters fit a
                // budget of 6, three fit a budget of 5.
                if (width <= maxMessageWidth) {
                    end = i + 1;
                } else {
                    // 第二行被截断时添加省略号
                    needEllipsis = true;
                    break;
                }
            }

            // 获取应该显示在第二行的字符串
            String secondLine;
            if (needEllipsis && end < name.length()) {
                secondLine = name.substring(5, end) + "...";
            } else {
                secondLine = name.substring(5, end);
            }

            // 返回拼接结果
            return name.substring(0, 5) + "\n" + secondLine;
        }
    }

    public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
        private List<DeviceInfo> devices;

        public DeviceAdapter(List<DeviceInfo> devices) {
            this.devices = devices;
        }

        public void updateDevices(List<DeviceInfo> devices) {
            this.devices = devices;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_auto_fond_item, parent, false);
            // 动态设置宽度
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Replaces the inflated width so each item matches the width the centering offset
            // assumes.
            params.width = itemWidthPx;
            view.setLayoutParams(params);
            return new DeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            DeviceInfo device = devices.get(position);
            holder.bind(device);
        }

        @Override
        public int getItemCount() {
            return devices != null ? devices.size() : 0;
        }

        class DeviceViewHolder extends RecyclerView.ViewHolder {
            View ll_parent;
            ImageView iv_dev ,iv_added_dev,iv_ble ;
            TextView tv_dev_name;

            public DeviceViewHolder(@NonNull View itemView) {
                super(itemView);
                ll_parent = itemView.findViewById(R.id.ll_parent);
                iv_dev = itemView.findViewById(R.id.iv_dev);
                iv_added_dev = itemView.findViewById(R.id.iv_added_dev);
                iv_ble = itemView.findViewById(R.id.iv_ble);
                tv_dev_name = itemView.findViewById(R.id.tv_dev_name);
            }

            /**
             * A null entry is skipped, so a recycled holder keeps what it last showed.
             */
            public void bind(DeviceInfo deviceInfo) {
                if (deviceInfo != null) {
                    String iconUrl = deviceInfo.getDevPic();
                    // A null or empty picture URL loads ic_tv; a URL that fails to load falls back
                    // to ic_default_dev.
                    if (!TextUtils.isEmpty(iconUrl)) {
                        Glide.with(mContext).load(iconUrl)
                                .error(R.drawable.ic_default_dev)
                                .into(iv_dev);
                    } else {
                        Glide.with(mContext).load(R.drawable.ic_tv)
                                .into(iv_dev);
                    }

                    // The added badge shows only when the device's SN is on ThirdDevUtils' bonded
                    // list.
                    boolean isBonded = ThirdDevUtils.getIns().isOnBondedList(deviceInfo.getSn());
                    iv_added_dev.setVisibility(isBonded?View.VISIBLE:View.GONE);

                    boolean singleBle = deviceInfo.isSingleBle();
                    iv_ble.setVisibility(singleBle?View.VISIBLE:View.GONE);

                    // The name label gets the wrapped display name plus an ic_question icon;
                    // tapping the icon opens the device detail dialog, separate from tapping the
                    // card.
                    ThirdDevUtils.getIns().setTextViewWithIcon(tv_dev_name, getDisplayName(deviceInfo.getDm_name()),R.drawable.ic_question,0, view -> DialogUtil.showAutoFindDevDetailDialog(mContext,deviceInfo, 1));

                    // Tapping the card passes the device to ThirdDevUtils.toAddDev with the value
                    // 1.
                    ll_parent.setOnClickListener(view -> {
                        ThirdDevUtils.getIns().toAddDev(deviceInfo,1);
                    });
                }
            }
        }
    }


}
