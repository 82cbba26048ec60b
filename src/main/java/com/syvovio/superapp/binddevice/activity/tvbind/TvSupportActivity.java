/*
 * Shows a searchable, paged list of supported TV models fetched from the server. getData posts the
 * search text and the page number in currentNumber; its callback replaces the list for page 1 or
 * appends for later pages, then refreshes the ListView through setAdapter. Editing the search text
 * and pull-to-refresh reset the page to 1, and scrolling to the bottom asks for the next page only
 * while no request is pending and more pages remain. A request counter makes callbacks from
 * superseded requests return early. Each row colors the first case-insensitive match of the
 * current search text.
 */
package com.syvovio.superapp.binddevice.activity.tvbind;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.base.util.Service;
import com.syvovio.base.view.PullToRefreshLayout;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** 机型支持界面 */
public class TvSupportActivity extends BaseActivity {

    private static final String TAG = "TvSupportActivity";

    @BindView(R.id.et_tv_support_search)
    EditText mEtTvSupportSearch;
    @BindView(R.id.lv_tv_support)
    ListView mLvTvSupport;
    @BindView(R.id.tv_support_no_data)
    TextView mTvSupportNoData;
    @BindView(R.id.iv_clear)
    ImageView mIvClear;
    @BindView(R.id.pullToRefresh)
    PullToRefreshLayout pullToRefresh;

    /**
     * Read directly by the adapter; only a page-1 response clears it, and every other success
     * appends to it.
     */
    private final List<TvSupportBean> mTvSupportList = new ArrayList<>();
    private TvSupportAdapter mAdapter;

    /**
     * Sent as "current". The callback reads this field when the response arrives rather than a
     * captured copy, so it must still hold the page of the request being answered.
     */
    private int currentNumber = 1;      // 当前页码
    /**
     * Set before each post and cleared by the latest request's success or error handler; the
     * scroll listener will not request another page while it is true.
     */
    private boolean isLoading = false;  // 是否正在加载
    /**
     * Recomputed on each success from "pages": for example, pages 3 with currentNumber 3 gives
     * false, which stops further page requests.
     */
    private boolean hasMoreData = true; // 是否还有更多数据
    /**
     * Incremented once per request; each callback compares its captured copy against it to tell
     * whether a newer request has been sent.
     */
    private int requestSeq = 0;         // 最新请求序号

    @Override
    public int getLayoutId() {
        return R.layout.activity_tv_support;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle("添加电视");

        // 加载第一页数据
        currentNumber = 1;
        // The first load uses an empty query.
        getData("");

        //下拉监听
        pullToRefresh.setOnRefreshListener(() -> {
            // 强制刷新时重置到第一页
            currentNumber = 1;
            // Reuses the current search text, so a refresh keeps the filter and reloads only page
            // 1.
            getData(mEtTvSupportSearch.getText().toString());
        });
    }

    private void getData(String queryKey) {
        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "queryKey", queryKey);
        JsonUtil.put(jsonObject, "current", currentNumber);  // 添加当前页码参数

        // 设置加载状态
        isLoading = true;
        // Example: typing quickly sends seq 1 and then seq 2; if the reply to seq 1 arrives
        // afterwards, 1 != requestSeq (2), so it is dropped and cannot overwrite the newer
        // results.
        final int seq = ++requestSeq;

        // Callbacks update views directly and reuse currentNumber as it is when the response
        // arrives; responses to requests older than the latest one are ignored.
        HttpNetWork.getInstance().post(Service.SUPPORT_TV_CODE, jsonObject, (baseResp, data) -> {
            if (seq != requestSeq) {
                return;
            }
            if ("200".equals(baseResp.getCode())) {
                JSONObject jsonObjFromJsonObj = JsonUtil.getJsonObjFromJsonObj(data, "data");
                JSONArray modelList = JsonUtil.getJsonArrayFromJsonObject(jsonObjFromJsonObj, "records");
                // hasMoreData is true only while the reported page count is above the page just
                // received.
                int totalPages = JsonUtil.getInt(jsonObjFromJsonObj, "pages");
                hasMoreData = totalPages > currentNumber;

                // Only page 1 swaps between the list and the empty-state text, so an empty later
                // page leaves the current rows and visibility untouched.
                if (currentNumber == 1) {
                    mTvSupportList.clear();
                    pullToRefresh.setVisibility(modelList.length() > 0 ? View.VISIBLE : View.GONE);
                    mTvSupportNoData.setVisibility(modelList.length() > 0 ? View.GONE : View.VISIBLE);
                }

                for (int i = 0; i < modelList.length(); i++) {
                    JSONObject jsonObject1 = JsonUtil.getJsonObjectFromJsonArray(modelList, i);
                    String aModel = JsonUtil.getString(jsonObject1, "model");
                    TvSupportBean tvSupportBean = new TvSupportBean(aModel);
                    mTvSupportList.add(tvSupportBean);
                }
                // Called for appended pages as well, so the new rows appear after the existing
                // ones.
                setAdapter();
            } else {
                // Any code other than "200" hides the list, whatever page was requested.
                pullToRefresh.setVisibility(View.GONE);
                mTvSupportNoData.setVisibility(View.VISIBLE);
            }

            // 重置加载状态
            isLoading = false;
            loadingComplete(); // 关闭页面进度
            pullToRefresh.stopRefresh(); // 停止刷新动画

        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int code, String response, JSONObject jsonObject) {
                // The base handling runs before the staleness check, so it also runs for
                // superseded requests.
                super.error(code, response, jsonObject);
                if (seq != requestSeq) {
                    return;
                }
                HmLogUtil.d(TAG, "getData error:" + code + "  " + response);
                pullToRefresh.setVisibility(View.GONE);
                mTvSupportNoData.setVisibility(View.VISIBLE);
                loadingComplete(); // 关闭页面进度
                pullToRefresh.stopRefresh(); // 停止刷新动画
                isLoading = false;
            }
        });
    }

    /**
     * Creates and attaches the adapter on the first call and only notifies it on later calls;
     * because the adapter reads mTvSupportList directly, the notify is enough to show the changes.
     */
    private void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new TvSupportAdapter();
            mLvTvSupport.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows map one-to-one onto mTvSupportList, so getCount and getItem follow it without copying.
     */
    class TvSupportAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;

        public TvSupportAdapter() {
            mInflater = LayoutInflater.from(TvSupportActivity.this);
        }

        @Override
        public int getCount() {
            return mTvSupportList.size();
        }

        @Override
        public TvSupportBean getItem(int position) {
            return mTvSupportList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already holds its ViewHolder in its tag; only new rows are inflated
            // and looked up.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_tv_support, parent, false);
                holder = new ViewHolder();
                holder.tvCode = convertView.findViewById(R.id.tv_code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The highlight is recomputed on every bind, so after a search and
            // notifyDataSetChanged each row uses the new keyword.
            TvSupportBean item = getItem(position);

            // 设置文本，搜索关键词高亮显示
            setModelText(holder.tvCode, item.model);
            return convertView;
        }
    }

    @Override
    public void bindEvent() {
        mEtTvSupportSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while there is text to clear.
                mIvClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 重新搜索时重置到第一页
                currentNumber = 1;

                // Every edit sends a new request, including a clear from the icon, which loads
                // unfiltered page 1.
                getData(editable.toString());
            }
        });

        // 添加ListView滚动监听
        mLvTvSupport.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 不需要处理
            }

            // The bottom is reached when the last visible index meets the total: for example,
            // first 10 + visible 10 == total 20. The totalItemCount > 0 check stops an empty list
            // from counting as the bottom.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 判断是否滚动到底部
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    // 如果不是正在加载且还有更多数据，则加载下一页
                    if (!isLoading && hasMoreData) {
                        // The page is incremented before getData, so the request carries the next
                        // page number and its callback appends instead of replacing.
                        currentNumber++;
                        getData(mEtTvSupportSearch.getText().toString());
                    }
                }
            }
        });
    }

    static class ViewHolder {
        TextView tvCode;
    }

    static class TvSupportBean {
        String model;

        public TvSupportBean(String model) {
            this.model = model;
        }
    }

    @OnClick(R.id.iv_clear)
    public void onViewClicked(View view) {
        // Clearing fires afterTextChanged, which hides the icon and reloads page 1 with no filter.
        mEtTvSupportSearch.getText().clear();
    }

    /** 设置文本内容，高亮显示匹配的关键词 */
    private void setModelText(TextView textView, String model) {
        // Lowercases both the keyword and the model with the default locale, so matching ignores
        // case, and only the first occurrence is colored.
        String keyword = mEtTvSupportSearch.getText().toString().toLowerCase(Locale.getDefault());
        // An empty keyword or a model without it shows plain text.
        if (keyword.isEmpty() || !model.toLowerCase(Locale.getDefault()).contains(keyword)) {
            textView.setText(model);
            return;
        }

        SpannableString spannableString = new SpannableString(model);
        // Example: keyword "tv" and model "SmartTV-X" give "smarttv-x", indexOf 5, end 7, so the
        // characters "TV" are colored.
        int startIndex = model.toLowerCase(Locale.getDefault()).indexOf(keyword);
        int endIndex = startIndex + keyword.length();
        spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.c_4285F4)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }
}
