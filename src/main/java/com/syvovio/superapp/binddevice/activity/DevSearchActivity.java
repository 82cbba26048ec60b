/*
 * A device search page that sends the trimmed query to the server and lists the returned models,
 * merged by device code. afterTextChanged starts searchData whenever the text is not empty. The
 * network callback fills devList and calls searchResult, which shows either the list or the
 * no-result panel. mRequestId is shared between each request and its callbacks, so only the newest
 * request's answer is applied.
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
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.bean.CateDevInfo;
import com.syvovio.superapp.binddevice.utils.GatewayUtils;
import com.syvovio.superapp.binddevice.utils.RouterUtils;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.jakewharton.rxbinding4.view.RxView;
import com.elvalio.net.HttpNetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 设备搜索页
 */
public class DevSearchActivity extends BaseActivity {
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.lv_search)
    ListView lvSearch;
    @BindView(R.id.ll_no_result)
    LinearLayout llNoResult;
    @BindView(R.id.tv_no_result)
    TextView tvNoResult;
    @BindView(R.id.ib_clear)
    ImageView ib_clear;
    /**
     * The trimmed query, stored before searchData reads it when building the request.
     */
    private String mSearchStr = "";
    /**
     * Rows the adapter shows. Only the network callbacks replace its contents.
     */
    private List<CateDevInfo> devList;
    private SearchDevAdapter searchAdapter;
    /**
     * Counter for the newest search. Each request captures its own value, and a callback whose
     * value no longer matches is ignored.
     */
    private long mRequestId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dev_search;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initViews();
        loadingComplete();
    }

    private void initViews() {
        devList = new ArrayList<>();
        searchAdapter = new SearchDevAdapter();
        lvSearch.setAdapter(searchAdapter);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //去掉首尾的空格
                mSearchStr = s.toString().trim();
                boolean isEmpty = TextUtils.isEmpty(mSearchStr);
                ib_clear.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                // An empty query hides the list and the no-result panel together, leaving a blank
                // page rather than a "no result" message.
                if (isEmpty) {
                    lvSearch.setVisibility(View.GONE);
                    llNoResult.setVisibility(View.GONE);
                } else {
                    // 如果不是空的话，那么就要添加了
                    searchData();
                }
            }
        });

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append(getString(R.string.no_result_hint));
        // Characters 6 through 10 of the hint (end index exclusive) become a link to the QR scan
        // page, as in the manual-add page.
        spanBuilder.setSpan(new TextClickAble() {
            @Override
            public void onClick(View widget) {

                RouterUtils.getIns().toScanQrPage(DevSearchActivity.this);
            }
        }, 6, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvNoResult.setMovementMethod(LinkMovementMethod.getInstance());
        tvNoResult.setText(spanBuilder);
    }

    /**
     * 搜索设备
     */
    private void searchData() {
        // Example: typing "a" sends request 1 and "ab" sends request 2. If request 1's reply
        // arrives later, 1 != 2 and it is dropped, so older results never overwrite newer ones.
        long requestId = ++mRequestId;
        JSONObject mParams = JsonUtil.getJsonObject();
        JsonUtil.put(mParams, "cid", UserCenter.getInstance().getUserInfo().getCid());
        JsonUtil.put(mParams, "devName", mSearchStr);
        // Request body: the user's cid, the query as the device name, and a fixed appType value.
        JsonUtil.put(mParams, "appType", Integer.valueOf(20));
        HttpNetWork.getInstance().post("https://superapp.api.example/security/saserver/devCate/searchDevCateByNameNewApp", mParams,
                (bean, response) -> {
                    // 忽略过期请求的返回结果
                    if (requestId != mRequestId) return;
                    devList.clear();
                    // Takes the dataList array from the reply and parses it into CateDevInfo
                    // objects with fastjson.
                    String data = JsonUtil.getJsonArrayFromJsonObject(response, "dataList").toString();
                    List<CateDevInfo> cateDevInfos = com.alibaba.fastjson.JSONObject.parseArray(data, CateDevInfo.class);
                    // 处理重复的数据项目
                    if (cateDevInfos != null && !cateDevInfos.isEmpty()) {
                        HashMap<String, CateDevInfo> map = new HashMap<>();
                        for (CateDevInfo devInfo : cateDevInfos) {
                            // Models flagged by isCatOne get a fixed display name before merging.
                            if (devInfo.isCatOne()) {
                                devInfo.setDevName("中空小多联");
                            }
                            String devCode = devInfo.getDevCode();
                            // Merges models that share a device code. The first one is kept, and
                            // each later one passes its material code to setSameModelCode on it.
                            // Models with an empty code are added to devList directly, before the
                            // merged ones, whose order follows the HashMap.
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
                                devList.add(devInfo);
                            }
                        }
                        devList.addAll(map.values());
                    }
                    searchResult();
                }, new HttpNetWork.ErrorLisenter() {
                    @Override
                    public void error(int code, String msg) {
                        // 忽略过期请求的返回结果
                        if (requestId != mRequestId) return;
                        // A failed current request clears the list and shows the no-result panel.
                        devList.clear();
                        searchResult();
                    }
                });
    }

    /**
     * 搜索结果展示
     */
    private void searchResult() {
        // Returns early if the bound views have been cleared, so a late network reply does not
        // touch them.
        if (lvSearch == null || llNoResult == null) return;
        if (devList.isEmpty()) {
            lvSearch.setVisibility(View.GONE);
            llNoResult.setVisibility(View.VISIBLE);
        } else {
            llNoResult.setVisibility(View.GONE);
            lvSearch.setVisibility(View.VISIBLE);
            // The adapter is refreshed only when there are rows, because the list is hidden when
            // it is empty.
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击连接的文本
     */
    class TextClickAble extends ClickableSpan {

        /**
         * The default does nothing. The span created in initViews overrides it with the scan-page
         * action.
         */
        @Override
        public void onClick(View widget) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#1587FF"));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    }

    @OnClick({R.id.ib_clear, R.id.tv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ib_clear:
                // Setting empty text triggers afterTextChanged, which hides the clear button, list
                // and no-result panel.
                etSearch.setText("");
                break;
            case R.id.tv_search:
                // The search button closes the page rather than starting a search, since searching
                // already happens as the user types.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        InNetStatUtil.get().setAddDevPageEndTime();
    }

    /**
     * 适配器
     */
    class SearchDevAdapter extends BaseAdapter {
        LayoutInflater inflater;

        SearchDevAdapter() {
            inflater = LayoutInflater.from(DevSearchActivity.this);
        }

        @Override
        public int getCount() {
            // Null checks let the adapter answer before initViews has created devList.
            return devList != null ? devList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return devList != null ? devList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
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

            // Rows are built the same way as on the manual-add page. The name field shows the
            // device code and the add button is hidden.
            if (devList != null && !devList.isEmpty()) {
                String url = devList.get(position).getDevPic();
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(DevSearchActivity.this).load(url).into(holder.netimg_product);
                }
                holder.tv_dev_name.setText(devList.get(position).getDevCode());
                holder.tv_dev_code.setText(devList.get(position).getDevDesc());
                holder.tv_add_dev.setVisibility(View.GONE);

                // Only the first tap in each 2000 ms window opens the device at this row.
                addDisposable(RxView.clicks(convertView).throttleFirst(2000, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> GatewayUtils.manualDevClick(DevSearchActivity.this, devList.get(position))));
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
