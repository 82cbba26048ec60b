/*
 * Builds a pickable list of device models from one category passed in the intent as JSON, then
 * filters that list on the device as the user types. initData runs initViews first, so the
 * adapter, search watcher and empty-state link exist before any data is loaded. It then parses the
 * category and merges models that share a device code. allList keeps the full merged set, and
 * devList holds the subset the adapter shows. Every change to devList ends in searchResult, which
 * switches between the list and the no-result panel and refreshes the adapter.
 */
package com.syvovio.superapp.binddevice.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.bean.CateDevInfo;
import com.syvovio.superapp.binddevice.bean.CateLevel2;
import com.syvovio.superapp.binddevice.utils.GatewayUtils;
import com.syvovio.superapp.binddevice.utils.RouterUtils;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.jakewharton.rxbinding4.view.RxView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 手动添加设备
 */
public class DevManualActivity extends BaseActivity {
    @BindView(R.id.lv_devs)
    ListView lvDevs;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.ll_no_result)
    LinearLayout llNoResult;
    @BindView(R.id.tv_no_result)
    TextView tvNoResult;

    /**
     * The rows currently on screen. DevAdapter reads only this list, and it is refilled from
     * allList on each keystroke.
     */
    private final List<CateDevInfo> devList = new ArrayList<>();
    private DevAdapter devAdapter;
    /**
     * The full merged model list. Search always filters from here, so clearing the query brings
     * every model back.
     */
    private List<CateDevInfo> allList = new ArrayList<>();
    /**
     * Intent extra key. Its value must be a JSON CateLevel2, which initData parses.
     */
    public static String CATE_INFO = "CATE_INFO";

    @Override
    public int getLayoutId() {
        return R.layout.activity_dev_manual;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Views and the adapter must exist before the data load below calls searchResult.
        initViews();
        String str = getIntent().getStringExtra(CATE_INFO);
        CateLevel2 cateLevel2 = JSON.parseObject(str, CateLevel2.class);
        setTitle("选择型号");
        List<CateDevInfo> modelInfos = cateLevel2.getModelList();
        if (modelInfos != null && !modelInfos.isEmpty()) {
            allList.clear();
            devList.clear();
            // Merges models by device code. The first model seen for a code is kept, and each
            // later model with that code passes its material code to setSameModelCode on the kept
            // one. Models with an empty code skip merging and go into allList first. Example:
            // codes A, B, A, empty gives allList = [empty-code model, then A and B in HashMap
            // order], and the second A's material code is handed to the first A.
            HashMap<String, CateDevInfo> map = new HashMap<>();
            for (CateDevInfo devInfo : modelInfos) {
                String devCode = devInfo.getDevCode();
                // When the category has this fixed name, every model's display name is replaced by
                // the category name.
                if (TextUtils.equals(cateLevel2.getCateName(), "中空小多联")) {
                    devInfo.setDevName(cateLevel2.getCateName());
                }
                if (!TextUtils.isEmpty(devCode)) {
                    if (map.containsKey(devCode)) {
                        CateDevInfo cateDevInfo = map.get(devCode);
                        if (cateDevInfo != null) {
                            cateDevInfo.setSameModelCode(devInfo.getMaterialCode());
                            map.put(devCode, cateDevInfo);
                        }
                    } else {
                        map.put(devCode, devInfo);
                    }
                } else {
                    allList.add(devInfo);
                }
            }
            allList.addAll(map.values());
            devList.addAll(allList);
        }
        // Also runs when the category has no models, so the no-result panel shows at once.
        searchResult();
        loadingComplete();
    }

    private void initViews() {
        devAdapter = new DevAdapter();
        lvDevs.setAdapter(devAdapter);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Upper-casing both the query and the fields makes the match case-insensitive.
                // Example: typing "ab" matches a device code "xAB1".
                String searchStr = s.toString().toUpperCase();
                if (searchStr.isEmpty()) {
                    devList.clear();
                    devList.addAll(allList);
                } else {
                    // 如果不是空的话，那么就要添加了
                    devList.clear();
                    for (CateDevInfo devInfo : allList) {
                        // The model's real type is matched first, falling back to its device code
                        // when the type is empty. The description is checked only when that fails,
                        // so a model is added at most once.
                        String devType = devInfo.getRealType();
                        if (TextUtils.isEmpty(devType)) {
                            devType = devInfo.getDevCode();
                        }
                        if (!TextUtils.isEmpty(devType) && devType.toUpperCase().contains(searchStr)) {
                            devList.add(devInfo);
                        } else {
                            String devDesc = devInfo.getDevDesc();
                            if (!TextUtils.isEmpty(devDesc) && devDesc.toUpperCase().contains(searchStr)) {
                                devList.add(devInfo);
                            }
                        }
                    }
                }
                searchResult();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append(getString(R.string.no_result_hint));
        // Makes characters 6 through 10 of the no-result hint (end index exclusive) a link to the
        // QR scan page. The indices assume the hint string is at least 11 characters long.
        spanBuilder.setSpan(new TextClickAble() {
            @Override
            public void onClick(View widget) {
                RouterUtils.getIns().toScanQrPage(DevManualActivity.this);
            }
        }, 6, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tvNoResult.setMovementMethod(LinkMovementMethod.getInstance());
        tvNoResult.setText(spanBuilder);


    }

    /**
     * 搜索结果展示
     */
    private void searchResult() {
        // Posts to the UI thread because the visibility changes and adapter refresh must run
        // there. The adapter is notified in both branches.
        runOnUiThread(() -> {
            if (devList.isEmpty()) {
                lvDevs.setVisibility(View.GONE);
                llNoResult.setVisibility(View.VISIBLE);
            } else {
                llNoResult.setVisibility(View.GONE);
                lvDevs.setVisibility(View.VISIBLE);
            }
            devAdapter.notifyDataSetChanged();
        });
    }

    /**
     * 点击连接的文本
     */
    class TextClickAble extends ClickableSpan {

        @Override
        public void onClick(View widget) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link in a fixed colour with no underline and no shadow, so it reads as
            // plain coloured text.
            ds.setColor(Color.parseColor("#1587FF"));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the add-device page end time every time the page pauses, not only when it
        // closes.
        InNetStatUtil.get().setAddDevPageEndTime();
    }


    class DevAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public DevAdapter() {
            inflater = LayoutInflater.from(DevManualActivity.this);
        }

        @Override
        public int getCount() {
            return devList.size();
        }

        @Override
        public Object getItem(int position) {
            return devList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no view to recycle. Recycled rows reuse the
            // ViewHolder stored in their tag and skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_manual_add_dev, null);
                holder = new ViewHolder();
                holder.netimg_product = (ImageView) convertView.findViewById(R.id.netimg_product);
                holder.tv_dev_name = (TextView) convertView.findViewById(R.id.tv_dev_name);
                holder.tv_dev_code = (TextView) convertView.findViewById(R.id.tv_dev_code);
                holder.tv_add_dev = (TextView) convertView.findViewById(R.id.tv_add_dev);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (!devList.isEmpty()) {
                String url = devList.get(position).getDevPic();
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(DevManualActivity.this).load(url).into(holder.netimg_product);
                }
                // The name field shows the device code and the second field shows the description.
                // The add button is always hidden here.
                holder.tv_dev_name.setText(devList.get(position).getDevCode());
                holder.tv_dev_code.setText(devList.get(position).getDevDesc());
                holder.tv_add_dev.setVisibility(View.GONE);

                // throttleFirst lets only the first tap in each 2000 ms window through. Example:
                // taps at 0 ms and 1500 ms open one item, and a tap at 2100 ms opens again. The
                // subscription is handed to addDisposable.
                addDisposable(RxView.clicks(convertView).throttleFirst(2000, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> GatewayUtils.manualDevClick(DevManualActivity.this, devList.get(position))));
            }


            return convertView;
        }


    }

    private static class ViewHolder {

        ImageView netimg_product;
        TextView tv_dev_name;
        TextView tv_dev_code;
        TextView tv_add_dev;
    }
}
