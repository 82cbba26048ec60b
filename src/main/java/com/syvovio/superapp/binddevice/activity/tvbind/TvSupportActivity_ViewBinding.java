/*
 * Connects the support screen's views to its fields: the constructor looks each view up by id in
 * the given root, the window's decor view by default, and assigns it to the activity. The clear
 * icon's clicks are sent to onViewClicked through Butter Knife's debouncing listener. unbind nulls
 * the fields, removes that listener, and throws if called a second time.
 */
package com.syvovio.superapp.binddevice.activity.tvbind;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.base.view.PullToRefreshLayout;
import com.syvovio.smarthome.R;

public class TvSupportActivity_ViewBinding implements Unbinder {
    private TvSupportActivity target;

    private View ivClearView;

    public TvSupportActivity_ViewBinding(TvSupportActivity targ) {
        // Uses the window's decor view as the root, so the layout must already be set.
        this(targ, targ.getWindow().getDecorView());
    }

    public TvSupportActivity_ViewBinding(final TvSupportActivity targ, View source) {
        this.target = targ;

        targ.mEtTvSupportSearch = Utils.findRequiredViewAsType(source, R.id.et_tv_support_search, "field 'mEtTvSupportSearch'", EditText.class);
        targ.mLvTvSupport = Utils.findRequiredViewAsType(source, R.id.lv_tv_support, "field 'mLvTvSupport'", ListView.class);
        targ.mTvSupportNoData = Utils.findRequiredViewAsType(source, R.id.tv_support_no_data, "field 'mTvSupportNoData'", TextView.class);

        // One lookup serves both the field and the click binding, and the view is kept so unbind
        // can detach its listener.
        View iconClear = Utils.findRequiredView(source, R.id.iv_clear, "field 'mIvClear' and method 'onViewClicked'");
        targ.mIvClear = Utils.castView(iconClear, R.id.iv_clear, "field 'mIvClear'", ImageView.class);
        this.ivClearView = iconClear;

        // Butter Knife's debouncing listener filters rapid repeat clicks before calling doClick.
        ivClearView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                targ.onViewClicked(clickedView);
            }
        });

        targ.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'pullToRefresh'", PullToRefreshLayout.class);
    }

    @Override
    public void unbind() {
        TvSupportActivity targ = target;
        // A null target means unbind has already run, so a second call fails.
        if (targ == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target = null;
            targ.mEtTvSupportSearch = null;
            targ.mLvTvSupport = null;
            targ.mTvSupportNoData = null;
            targ.mIvClear = null;
            targ.pullToRefresh = null;
            // The listener is removed before the reference is dropped, so the view no longer calls
            // into the activity.
            ivClearView.setOnClickListener(null);

            ivClearView = null;
        }
    }
}
