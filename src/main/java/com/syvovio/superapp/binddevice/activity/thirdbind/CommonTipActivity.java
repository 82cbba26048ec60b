/*
 * Shows the common questions page and opens the web feedback page when the feedback link is
 * tapped. Nothing is loaded, and the feedback path carries no device details.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.uimanager.WebNativeUtility;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;

import org.json.JSONObject;

/**
 * 常见问题
 */
public class CommonTipActivity extends BaseActivity {
    @BindView(R.id.tv_feedback)
    TextView mTvFeedback;


    @Override
    public int getLayoutId() {
        return R.layout.activity_common_tip;
    }

    @Override
    public void initData(Bundle b) {
        setTitle("常见问题");
        // Nothing is fetched, so the loading state ends as soon as the title is set.
        loadingComplete();
    }

    @OnClick(R.id.tv_feedback)
    public void onViewClicked() {
        JSONObject refreshAction = new JSONObject();
        JsonUtil.put(refreshAction, "action", "ACTION_GOTO_HOME_PAGE");
        // Only needBack is passed, unlike the bind error help page, which adds device fields.
        JsonUtil.put(refreshAction, "path", "/FeedBack?needBack=true");
        WebNativeUtility.commAction(WebInvokeNative.ACTION.ACTION_GOTO_HOME_PAGE, refreshAction, null, CommonTipActivity.this);
    }
}
