/*
 * Shows a two-level product catalogue for adding a device by hand. First-level categories become
 * radio buttons in a vertical group, and the chosen category's second-level entries fill a grid.
 * getCateList first applies the cached JSON list, then posts a request whose response refreshes
 * the cache and, while the fragment is attached, is offered to setCateList. Because of
 * isLoadCateList, setCateList applies only the first non-empty list for each created view, and
 * setCategory builds the buttons, the grid adapter and both click handlers. Tapping a grid cell
 * opens a guide screen or the manual-add screen, depending on the entry's name.
 */
package com.syvovio.superapp.binddevice.activity;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.tvbind.TvAddGuideActivity;
import com.syvovio.superapp.binddevice.activity.xdlbind.XdlAddGuideActivity;
import com.syvovio.superapp.binddevice.bean.CateLevel2;
import com.syvovio.superapp.binddevice.bean.CateList;
import com.syvovio.superapp.binddevice.utils.GatewayUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.router.Router;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddDevManualFragment extends Fragment {
    public static final String TAG = "AddDevManualFragment";
    private RadioGroup mRgCategory;
    private TextView mTvType;
    /**
     * Parsed first-level categories. Each radio button's id equals its index in this list, and the
     * checked-change listener relies on that to look the category up.
     */
    private List<CateList> cateLists = new ArrayList<>();
    /**
     * Second-level entries of the selected category. The grid adapter reads this field at call
     * time, so reassigning it and calling notifyDataSetChanged switches what the grid shows.
     */
    private List<CateLevel2> cateLevel2Lists = new ArrayList<>();
    private GridView cateLevel2Grid;
    private MyGridAdapter mGridAdapter;
    /**
     * Set once a non-empty JSON string has been parsed for the current view. Later strings are
     * ignored until onCreateView clears the flag again.
     */
    private boolean isLoadCateList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_dev_manual, null);
        /**
         *
         * 手动添加设备搜索
         */
        view.findViewById(R.id.et_search).setOnClickListener((v) -> {
            // Search uses request code 20008, the same code used when the manual-add screen is
            // opened from the grid below.
            Router.newIntent(getActivity()).to(DevSearchActivity.class).requestCode(20008)
                    .launch();
        });
        mRgCategory = view.findViewById(R.id.rg_category);
        mTvType = view.findViewById(R.id.tv_type);
        cateLevel2Grid = view.findViewById(R.id.product_grid);
        // A new view has no categories yet, so the list must be filled again.
        isLoadCateList = false;
        getCateList();
        return view;
    }

    /**
     * Re-runs getCateList. The categories are rebuilt only if none have been applied to the
     * current view yet, because isLoadCateList is left as it is.
     */
    public void refreshScan() {
        getCateList();
    }

    /**
     * 获取产品分类 先使用本地缓存数据，再发起网络请求
     */
    private void getCateList() {
        String result = SharedPref.getInstance().getString("PRODUCT_CATEGORY_LIST");
        // The cached list is applied first so categories appear before the network answers;
        // setCateList skips an empty cache.
        setCateList(result);

        JSONObject param = JsonUtil.getJsonObject();
        JsonUtil.put(param, "cid", UserCenter.getInstance().getUserInfo().getCid());
        HttpNetWork.getInstance().post("https://cloud.example/security/saserver/devCate/findCateNewAppList", param, (bean, json) -> {
            // Only the dataList array of the response is kept, serialized back to a JSON string,
            // so the cache and the UI parse the same format.
            String categoryList = JsonUtil.getJsonArrayFromJsonObject(json, "dataList").toString();
            // After the user has left, only the cache is refreshed.
            if (isAdded()) {
                setCateList(categoryList);
            }
            // The cache is written even when the fragment is no longer added, so the next view
            // starts from the newest list.
            SharedPref.getInstance().putString("PRODUCT_CATEGORY_LIST", categoryList);
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int i, String s) {
                HmLogUtil.d(TAG, "getCateList error: " + s);
            }
        });

    }

    private void setCateList(String result) {
        if (!TextUtils.isEmpty(result) && !isLoadCateList) {
            isLoadCateList = true;
            // The flag is already set at this point, so if the parse yields zero entries the old
            // categories stay in place and later strings for this view are still skipped.
            List<CateList> cateList = com.alibaba.fastjson.JSONObject.parseArray(result, CateList.class);
            if (cateList.size() > 0) {
                cateLists = cateList;
                setCategory();
            }
        }
    }

    private void setCategory() {
        // Each button is inserted at position i, ahead of any views already in the group, and
        // receives id i.
        for (int i = 0; i < cateLists.size(); i++) {
            mRgCategory.addView(assembleRadioButton(cateLists.get(i).getCateName(), i), i);
        }

        mRgCategory.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton button = mRgCategory.findViewById(checkedId);
            // isPressed filters out programmatic checks such as check(0) below. That call fires
            // this listener before mGridAdapter exists, so only user taps switch the grid here.
            if (button != null && button.isPressed()) {
                mTvType.setText(cateLists.get(checkedId).getCateName());
                cateLevel2Lists = cateLists.get(checkedId).getCateLevel2List();
                mGridAdapter.notifyDataSetChanged();
            }
        });
        // The initial selection is done by hand: check(0) marks the first button, and the title
        // and grid data are set directly because the listener ignores that check.
        mRgCategory.check(0);
        mTvType.setText(cateLists.get(0).getCateName());
        cateLevel2Lists = cateLists.get(0).getCateLevel2List();
        mGridAdapter = new MyGridAdapter();
        cateLevel2Grid.setAdapter(mGridAdapter);
        cateLevel2Grid.setOnItemClickListener((parent, view, position, id1) -> {
            CateLevel2 cateLevel2 = cateLevel2Lists.get(position);
            if (cateLevel2 == null) {
                return;
            }
            String cateName = cateLevel2.getCateName();
            if (!TextUtils.isEmpty(cateName)) {
                // Names are tested in order. The prefix test goes to
                // GatewayUtils.infraredDevClick, and the two substring tests open the TV guide or
                // the XDL guide. Any other entry, or one with an empty name, falls through to
                // DevManualActivity.
                if (cateName.startsWith("红外")) {
                    // The cast requires the host activity to be AddDevActivity.
                    GatewayUtils.infraredDevClick((AddDevActivity) getActivity(), cateLevel2);
                    return;
                } else if (cateName.contains("电视")) {
                    Router.newIntent(AddDevManualFragment.this.getActivity()).to(TvAddGuideActivity.class).launch();
                    return;
                } else if (cateName.contains("中空小多联")) {
                    Router.newIntent(AddDevManualFragment.this.getActivity()).to(XdlAddGuideActivity.class).launch();
                    return;
                }
            }
            // The entry is passed as its toString() value under CATE_INFO, with request code
            // 20008.
            Router.newIntent(AddDevManualFragment.this.getActivity()).to(DevManualActivity.class)
                    .putString(DevManualActivity.CATE_INFO, cateLevel2.toString()).requestCode(20008)
                    .launch();
        });
    }

    /**
     * Builds one category row, 48 dp tall and as wide as the group, with the caller's index as its
     * id. The standard radio mark is replaced by a left compound icon, and the button's own
     * listener swaps that icon.
     */
    private RadioButton assembleRadioButton(String name, int id) {
        RadioButton button = new RadioButton(getContext());
        //setButtonDrawable 设置成空图隐藏⭕，在setOnCheckedChangeListener()中设置compoundDrawables
        button.setBackground(getResources().getDrawable(R.drawable.selector_qr_code_location_category));
        button.setTextColor(getResources().getColorStateList(R.color.selector_qr_code_location_category_textcolor));
        button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        // 选中、未选中状态下设置不同的icon
        Drawable checkDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_vecter_checked);
        Drawable unCheckDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_vecter_unchecked);
        checkDrawable.setBounds(0, 0, checkDrawable.getIntrinsicWidth(), checkDrawable.getIntrinsicHeight()); // 设置显示范围
        unCheckDrawable.setBounds(0, 0, unCheckDrawable.getIntrinsicWidth(), unCheckDrawable.getIntrinsicHeight()); // 设置显示范围
        //在radionButton上设置padding值,实现间隔距离
        button.setCompoundDrawables(unCheckDrawable, null, null, null);  // 设置左图标
        button.setCompoundDrawablePadding(Kits.Dimens.dpToPxInt(getContext(), 6)); //设置图片和text之间的间距
        button.setPadding(Kits.Dimens.dpToPxInt(getContext(), 6), 0, 0, 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Kits.Dimens.dpToPx(getContext(), 48)));
        button.setText(name);
        button.setTextSize(14);
        button.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        button.setId(id);
        button.setButtonDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        // Each button updates only itself on a check change: the checked row shows the checked
        // icon in bold, and the row that was unchecked reverts to the plain icon and normal
        // weight.
        button.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                buttonView.setCompoundDrawables(checkDrawable, null, null, null);
                buttonView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                buttonView.setCompoundDrawables(unCheckDrawable, null, null, null);
                buttonView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        });
        return button;
    }

    /**
     * Holds no data of its own; every method reads the outer cateLevel2Lists, so the fragment
     * changes the grid's content by reassigning that field.
     */
    public class MyGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cateLevel2Lists.size();
        }

        @Override
        public Object getItem(int position) {
            return cateLevel2Lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call instead of using convertView. Glide loads the
            // entry's picture into it and shows default_bg if the load fails.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_product_cell, null);
            TextView name = view.findViewById(R.id.name);
            ImageView image = view.findViewById(R.id.product_img);

            name.setText(cateLevel2Lists.get(position).getCateName());
            Glide.with(AddDevManualFragment.this).load(cateLevel2Lists.get(position).getCatePic()).error(R.drawable.default_bg).into(image);
            return view;
        }
    }
}
