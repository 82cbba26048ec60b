/*
 * Shows a swipeable guide made of pictures from the launching Intent's "pictureList" extra, with a
 * row of indicator dots beneath it. init builds one dot and one Glide-loaded ImageView for each
 * picture in the same loop, so dot i always matches page i. Each page selection updates isclose,
 * the highlighted dot, and whether the skip text or the experience button is shown. The activity
 * finishes when the skip text or the button is tapped, or when the user keeps swiping past the
 * last page.
 */
package com.syvovio.superapp.wisdomlife;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;
import com.elvalio.net.bean.PictureData;

import java.util.ArrayList;
import java.util.List;

public class BoundGuidActivity extends BaseActivity{
    private ViewPager viewpage;
    private myAdater adapter;
    private TextView jump;
    /**
     * Pages in picture order; the adapter gets this same list instance, so pages must not be added
     * or removed after setAdapter without notifying it.
     */
    private final List<View> viewlist = new ArrayList<>();
    private LinearLayout guidPointGroup;  //放置亮点的控件
    private Button immediateExperience;  //立即体验按钮
    /**
     * Set only in onPageSelected, which is not called for the page shown at start, so isclose
     * stays false until the user changes page; with a single picture, the swipe-to-close in
     * onPageScrolled therefore never runs.
     */
    protected boolean isclose;  //如果是true则说明是最后一页了

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bunding_guid);
        // The no-argument private method binds the views through Activity.findViewById(int); it
        // must run before init uses those fields.
        findViewById();
        init();
    }

    private void findViewById() {
        viewpage = (ViewPager) findViewById(R.id.viewpager);
        jump = (TextView) findViewById(R.id.jumpover);
        guidPointGroup = (LinearLayout) findViewById(R.id.guid_point_group);
        immediateExperience = (Button) findViewById(R.id.immediate_experience);
    }

    private void init() {
        Intent intent = getIntent();
        List<PictureData> list = intent.getParcelableArrayListExtra("pictureList") != null ?
                intent.getParcelableArrayListExtra("pictureList") : null;
        // With no extra, no pages, dots or listeners are created, so the skip text and the button
        // do nothing and the activity has to be left with Back.
        if (list == null) return;
        for (PictureData pictureData : list) {
            addGuidPoint();
            ImageView view2 = new ImageView(this);
            Glide.with(this)
                    .load(pictureData.getPic_url())
                    .placeholder(R.drawable.loading_h)
                    .error(R.drawable.food_load_fail)
                    .into(view2);
            viewlist.add(view2);
        }
        // Highlights the first dot; the indicator visibility set by isShowButton is not applied
        // here, so the starting state comes from the layout.
        seletcPoint(0);
        adapter = new myAdater(viewlist);
        viewpage.setAdapter(adapter);
        viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // 最后一页继续滑动时关闭页面
                if (isclose && v == 0.0f) {
                    if (closeScrollCount == 1) {
                        finish();
                    }
                    closeScrollCount++;
                } else {
                    closeScrollCount = 0;
                }
            }

            // A field of the anonymous listener, so the count persists between callbacks; Java
            // allows it to be declared after the method that uses it.
            private int closeScrollCount = 0;


            @Override
            public void onPageSelected(int position) {
                // For example, with 3 pictures the last position is 2.
                isclose = (position == viewlist.size() - 1);
                //设置引导页的点
                seletcPoint(position);
                //设置按钮是否显示
                isShowButton();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        immediateExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    //创建适配器
    class myAdater extends PagerAdapter {
        private final List<View> viewlist;

        public myAdater(List<View> viewlist) {
            this.viewlist = viewlist;
        }

        //获取界面的总数
        @Override
        public int getCount() {
            return viewlist.size();
        }

        //当前的View是不是对应的key object
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == o;
        }

        //销毁界面
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view found by position in the list, which is the same object
            // instantiateItem returned for that position.
            container.removeView(viewlist.get(position));
        }

        //初始化做的工作
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewlist.get(position);
            container.addView(view);
            return view;
        }
    }

    /**
     * 添加一个引导页面对应的点
     */
    private void addGuidPoint() {
        // A dimension in pixels, truncated to int and used as the dot's width.
        int weight = (int) getResources().getDimension(R.dimen.guid_point_width);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                weight,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every dot, including the last, gets this right margin.
        params.rightMargin = (int) getResources().getDimension(R.dimen.guid_point_margin);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.unselect_recommend);

        imageView.setLayoutParams(params);

        guidPointGroup.addView(imageView);
    }

    /**
     * 选中当前的点
     */
    private void seletcPoint(int position) {
        //先获取当前亮点的个数
        int count = guidPointGroup.getChildCount();
        // count is read before the null check, which therefore cannot prevent a null failure; a
        // position at or beyond the dot count leaves every dot unchanged.
        if (guidPointGroup != null && count > position) {
            for (int i = 0; i < count; i++) {
                View pointView = guidPointGroup.getChildAt(i);
                if (pointView instanceof ImageView) {
                    if (i == position) {
                        ((ImageView) pointView).setImageResource(R.drawable.select_recommend);
                    } else {
                        ((ImageView) pointView).setImageResource(R.drawable.unselect_recommend);
                    }
                }
            }
        }
    }

    /**
     * 设置按钮
     */
    private void isShowButton() {
        // The last page swaps the skip text for the experience button, and any other page swaps
        // them back; both finish the activity.
        if (isclose){
            jump.setVisibility(View.GONE);
            immediateExperience.setVisibility(View.VISIBLE);
        }else {
            jump.setVisibility(View.VISIBLE);
            immediateExperience.setVisibility(View.GONE);
        }
    }

}
