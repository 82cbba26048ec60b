/*
 * Shows, page by page, the devices of the current family that were added successfully and later
 * deleted, as loaded from the server. onCreate binds the views, requests page 1 and then wires the
 * scroll listener and footer. Reaching the end of the list requests the next page through the same
 * getAddedDevList call. Each response is parsed into AddedDevBean rows appended to one shared
 * list, which AddedDevAdapter reads directly, so setAdapter only creates the adapter once and
 * notifies it after that. The isLoading and canLoadMore flags stop scroll events from starting
 * overlapping or further requests, and tapping a row routes TV MAC addresses to the TV add page
 * and other ids to a device lookup.
 */
package com.syvovio.superapp.binddevice.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.base.util.Service;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvQrUtil;
import com.syvovio.superapp.binddevice.utils.DeviceTypeUtil;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.KnifeKit;
import com.syvovio.superapp.binddevice.utils.MatchDeviceUtil;
import com.syvovio.superapp.utility.CommDataUtil;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.pelmevia.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加过的设备列表页（展示添加成功后被删除的设备）
 */

public class AddedDevListActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_no_data)
    LinearLayout mLlNoData;
    @BindView(R.id.ll_added_dev_list)
    LinearLayout mLlAddedDevList;
    @BindView(R.id.lv_added_dev)
    ListView mLvAddedDev;

    /**
     * Created by the first successful load that fills the list; null until then.
     */
    private AddedDevAdapter mAdapter;
    /**
     * Set false when a page returns fewer than 1000 items; once false, scrolling no longer
     * requests pages.
     */
    private boolean canLoadMore = true;
    /**
     * True while a request is in flight: set before posting and reset in both callbacks, so the
     * scroll listener cannot start a second request meanwhile.
     */
    private boolean isLoading = false;
    /**
     * 1-based page sent as startPage. The scroll listener increments it before each further
     * request, and page 1 alone decides whether the list is cleared or the empty view may appear.
     */
    private int pageNumber = 1;
    /**
     * Backing data the adapter reads directly; pages are appended in order, and it is cleared only
     * when page 1 returns data.
     */
    private final List<AddedDevBean> mAddedDevBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_added_dev_list);
        // Must follow setContentView, because the bound fields are looked up in the inflated
        // layout.
        KnifeKit.bind(this);

        pageNumber = 1;
        getAddedDevList();
        bindEvent();
    }

    public void bindEvent() {
        tvTitle.setText("添加过的设备");
        mLvAddedDev.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last item is visible, e.g. firstVisibleItem 5 plus
                // visibleItemCount 8 equals totalItemCount 13. totalItemCount > 0 skips the state
                // before any rows exist, and the two flags block repeats while loading or after
                // the last page.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && !isLoading && canLoadMore) {
                    pageNumber = pageNumber + 1;
                    getAddedDevList();
                }
            }
        });

        TextView footerTv = new TextView(this);
        footerTv.setText("本页面展示添加成功后被删除的设备");
        footerTv.setTextSize(14);
        footerTv.setTextColor(getColor(R.color.c_black3));
        footerTv.setGravity(Gravity.CENTER);
        int padding = Kits.Dimens.dpToPxInt(this, 16);
        footerTv.setPadding(padding, padding, padding, padding);
        // Added with null data and isSelectable false, so it sits below the last loaded row and is
        // not clickable as a list item.
        mLvAddedDev.addFooterView(footerTv, null, false);
    }

    @OnClick(R.id.ib_back)
    public void onViewClicked(View view) {
        finish();
    }

    /**
     * 获取已添加过但是删除状态的设备数据--分页
     */
    private void getAddedDevList(){
        // The body takes pageNumber as it stands, so callers set the page before calling.
        JSONObject js = new JSONObject();
        JsonUtil.put(js, "familyId", CommDataUtil.getIns().getFamilyId());
        JsonUtil.put(js, "startPage", pageNumber);

        // Marked before the post so scroll events that arrive while waiting are ignored.
        isLoading = true;
        showLoading();
        HttpNetWork.getInstance().post(Service.SEARCH_DELETED_DEVICE, js, (bean, j) -> {
            closeLoading();
            isLoading = false;

            // Only a response code of "1000" fills the list; any other code falls through to the
            // no-data layout below.
            if ("1000".equals(bean.getCode())) {
                JSONArray array = JsonUtil.getJsonArrayFromJsonObject(j, "dataList");
                // An empty page 1 means nothing to show and falls through to the no-data layout;
                // an empty later page keeps the rows already shown and only stops paging.
                if (array.length() > 0 || pageNumber > 1) {
                    // Clearing only on page 1 lets later pages append rather than replace.
                    if (pageNumber == 1) {
                        mAddedDevBeanList.clear();
                    }
                    // Example: a page of 1000 items keeps paging on, while 999 or fewer ends it.
                    canLoadMore = array.length() >= 1000;
                    mLlNoData.setVisibility(View.GONE);
                    mLlAddedDevList.setVisibility(View.VISIBLE);

                    for(int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String categoryId = JsonUtil.getString(item,"categoryid");
                        String devId;
                        // TV entries use their mac as the id and other categories use devId; the
                        // row click tells them apart by checking whether the id is a TV MAC
                        // address.
                        if ("TV".equals(categoryId)) {
                            devId = JsonUtil.getString(item, "mac");
                        } else {
                            devId = JsonUtil.getString(item, "devId");
                        }

                        String devName = JsonUtil.getString(item, "devName");
                        String modeName = JsonUtil.getString(item, "model");
                        String addTime = JsonUtil.getString(item, "addTime");
                        String devIcon = JsonUtil.getString(item,"diagramUrl");

                        // Only the text before the first space is kept, so a "date time" value
                        // shows just the date; a value with no space is kept whole.
                        String[] timeInfos = addTime.split(" ");
                        AddedDevBean item_add = new AddedDevBean(devName, devId, modeName, timeInfos[0], devIcon);
                        mAddedDevBeanList.add(item_add);
                    }

                    setAdapter();
                    // Returns so the no-data layout below is not shown after a successful page.
                    return;
                }
            }

            mLlNoData.setVisibility(View.VISIBLE);
            mLlAddedDevList.setVisibility(View.GONE);
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int errorCode, String msg, JSONObject data) {
                // Any failure swaps the list for the no-data layout, even after earlier pages were
                // shown, and clears isLoading.
                super.error(errorCode, msg, data);
                mLlNoData.setVisibility(View.VISIBLE);
                mLlAddedDevList.setVisibility(View.GONE);
                closeLoading();
                isLoading = false;
            }
        });
    }

    /**
     * 填充设备数据
     */
    private void setAdapter() {
        // Because the adapter reads mAddedDevBeanList directly, a change notification is all that
        // later pages need.
        if (mAdapter == null) {
            mAdapter = new AddedDevAdapter();
            mLvAddedDev.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One display row: addTime holds only the part before the first space, and devId holds the MAC
     * for TV entries.
     */
    static class AddedDevBean {

        String devName;
        String devId;
        String modeName;
        String addTime;
        String devIcon;

        public AddedDevBean(String devName, String devId, String modeName, String addTime, String devIcon) {
            this.devName = devName;
            this.devId = devId;
            this.modeName = modeName;
            this.addTime = addTime;
            this.devIcon = devIcon;
        }

    }

    /**
     * 设备列表adapter
     */
    class AddedDevAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;

        public AddedDevAdapter() {
            mInflater = LayoutInflater.from(AddedDevListActivity.this);
        }

        @Override
        public int getCount() {
            return mAddedDevBeanList.size();
        }

        @Override
        public AddedDevBean getItem(int position) {
            return mAddedDevBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches child views only for a new row; recycled rows reuse the holder
            // kept in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_added_dev, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvDevName = convertView.findViewById(R.id.tv_name);
                viewHolder.tvModeName = convertView.findViewById(R.id.tv_mode);
                viewHolder.tvAddTime = convertView.findViewById(R.id.tv_time);
                viewHolder.ivDevIcon = convertView.findViewById(R.id.iv_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final AddedDevBean item = getItem(position);
            viewHolder.tvDevName.setText(item.devName);
            viewHolder.tvModeName.setText("型号：" + item.modeName);
            viewHolder.tvAddTime.setText("添加时间：" + item.addTime);
            Glide.with(AddedDevListActivity.this).load(item.devIcon).into(viewHolder.ivDevIcon);

            // Set on every bind so a recycled row opens the device it currently shows.
            convertView.setOnClickListener(v -> {
                // IDs that look like a TV MAC go to the TV add page. Other ids are looked up
                // first, and only a successful lookup calls toGetConfig with the id and 2.
                if (Kits.isTvMacAddress(item.devId)) {
                    TvQrUtil.getIns().toTvAddPage(AddedDevListActivity.this, item.devId);
                } else {
                    DeviceTypeUtil.getInstance().requestDevInfo(item.devId, false, new DeviceTypeUtil.QueryListener() {
                        @Override
                        public void onResponse(DeviceInfo deviceInfo) {
                            MatchDeviceUtil matchDeviceUtil = new MatchDeviceUtil(AddedDevListActivity.this);
                            matchDeviceUtil.toGetConfig(item.devId, 2);
                        }

                        @Override
                        public void onErrorResponse(String str) {
                            // Lookup failures are only logged, so the tap has no visible effect.
                            HmLogUtil.d(TAG, "onErrorResponse " + str);
                        }
                    });
                }
            });
            return convertView;
        }

    }

    /**
     * Caches a row's child views so getView does not search for them on each bind.
     */
    static class ViewHolder {
        TextView tvDevName;
        TextView tvModeName;
        TextView tvAddTime;
        ImageView ivDevIcon;
    }

}
