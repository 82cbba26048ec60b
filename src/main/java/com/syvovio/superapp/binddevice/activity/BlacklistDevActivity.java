/*
 * Lists devices on the automatic-discovery blacklist and lets the user remove them. initData
 * copies each JSON object value from the blacklist held by ThirdDevUtils into mDevList, then shows
 * either the list or the no-data layout. Each row's remove button opens a confirm dialog.
 * Confirming removes the entry by its devSn through ThirdDevUtils, drops it from mDevList and
 * refreshes the adapter, and the no-data layout appears once the list is empty.
 */
package com.syvovio.superapp.binddevice.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.ThirdDevUtils;
import com.syvovio.superapp.widget.DialogUtil;
import com.jakewharton.rxbinding4.view.RxView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 黑名单设备列表
 */
public class BlacklistDevActivity extends BaseActivity {

    @BindView(R.id.lv_blacklist)
    ListView mLvBlacklist;
    @BindView(R.id.ll_no_dev)
    LinearLayout mNoData;

    /**
     * Filled once in initData; each confirmed removal updates it together with ThirdDevUtils.
     */
    private final List<JSONObject> mDevList = new ArrayList<>();
    private DevAdapter mDevAdapter;

    /**
     * Position from the last accepted tap on a remove button, read when the dialog is confirmed.
     */
    private int mIndex;

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle("自动发现黑名单");

        JSONObject blacklistJson = ThirdDevUtils.getIns().getBlacklistJson();
        // A null blacklist adds nothing, and values that are not JSON objects are skipped; an
        // empty result shows the no-data layout below.
        if (blacklistJson != null) {
            Iterator<String> iterator = blacklistJson.keys();
            while(iterator.hasNext()) {
                String key = iterator.next();
                JSONObject json = blacklistJson.optJSONObject(key);
                if (json != null) {
                    mDevList.add(json);
                }
            }
        }

        if (mDevList.isEmpty()) {
            mNoData.setVisibility(View.VISIBLE);
            mLvBlacklist.setVisibility(View.GONE);
        } else {
            mNoData.setVisibility(View.GONE);
            mLvBlacklist.setVisibility(View.VISIBLE);
            // The adapter is created only when entries exist, and the confirm dialog is reached
            // only from its rows.
            mDevAdapter = new DevAdapter();
            mLvBlacklist.setAdapter(mDevAdapter);
        }

        // Called on both branches, since this page makes no request of its own.
        loadingComplete();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_blacklist_dev;
    }

    private void showConfirmDialog(int index) {
        // Stored in a field because the confirm callback runs later; that one position drives both
        // the removal by devSn and the removal from mDevList.
        mIndex = index;
        DialogUtil.showCommonDialog(this, "确认将该设备移出黑名单？", "", "确认", () -> {
            ThirdDevUtils.getIns().removeBlacklist(mDevList.get(mIndex).optString("devSn"));
            // Example: removing index 1 of three entries leaves two, and the refresh redraws
            // positions 0 and 1.
            mDevList.remove(mIndex);
            mDevAdapter.notifyDataSetChanged();

            if (mDevList.isEmpty()) {
                mNoData.setVisibility(View.VISIBLE);
                mLvBlacklist.setVisibility(View.GONE);
            }
        });
    }

    class DevAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDevList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDevList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids shift after a removal.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(BlacklistDevActivity.this).inflate(R.layout.item_blacklist_dev,parent,false);
                viewHolder = new ViewHolder();
                viewHolder.nv_dev = convertView.findViewById(R.id.nv_dev);
                viewHolder.tv_dev_name = convertView.findViewById(R.id.tv_dev_name);
                viewHolder.tv_dev_code = convertView.findViewById(R.id.tv_dev_code);
                viewHolder.tv_remove_dev = convertView.findViewById(R.id.tv_remove_dev);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (!mDevList.isEmpty()) {
                JSONObject json = mDevList.get(position);
                if (json != null) {
                    String devPic = json.optString("devPic");
                    if (!TextUtils.isEmpty(devPic)) {
                        Glide.with(BlacklistDevActivity.this).load(devPic).into(viewHolder.nv_dev);
                    } else {
                        Glide.with(BlacklistDevActivity.this).load(R.drawable.ic_tv).into(viewHolder.nv_dev);
                    }

                    viewHolder.tv_dev_name.setText(mDevList.get(position).optString("devDmName"));
                    viewHolder.tv_dev_code.setText(mDevList.get(position).optString("devDmCode"));
                    // Taps within 600 ms of the last accepted one are ignored, so a double tap
                    // opens one dialog; the subscription is handed to addDisposable.
                    addDisposable(RxView.clicks(viewHolder.tv_remove_dev)
                            .throttleFirst(600, TimeUnit.MILLISECONDS)
                            .subscribe(unit -> showConfirmDialog(position)));
                }
            }
            return convertView;
        }

    }

    /**
     * Caches a row's child views for reuse by recycled rows.
     */
    private static class ViewHolder {
        ImageView nv_dev;
        TextView tv_dev_name;
        TextView tv_dev_code;
        TextView tv_remove_dev;
    }

}
