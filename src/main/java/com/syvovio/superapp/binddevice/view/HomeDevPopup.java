/*
 * Popup on the main activity that shows how many devices were found, lists them and links to the
 * blacklist screen. setDevList fills it and closes it when the list is empty. Any dismissal
 * cancels the timer that HomeDevUtils keeps for this activity.
 */
package com.syvovio.superapp.binddevice.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.BlacklistDevActivity;
import com.syvovio.superapp.binddevice.utils.HomeDevUtils;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.popup.BasePopup;
import com.syvovio.superapp.utility.router.Router;
import com.pelmevia.device.DeviceInfo;

import java.util.List;

public class HomeDevPopup extends BasePopup {
    private final MainActivity activity;
    private TextView tvHomeDev;
    private AutoFondDevList lvHomeDev;

    public HomeDevPopup(MainActivity activity) {
        super(activity);
        this.activity = activity;
        initView(getContentView());
    }

    private void initView(View view) {
        tvHomeDev = view.findViewById(R.id.tv_title);
        lvHomeDev = view.findViewById(R.id.af_dev_list);
        // Opens BlacklistDevActivity through Router without closing the popup.
        view.findViewById(R.id.tv_black_list).setOnClickListener(v -> Router.newIntent(activity).to(BlacklistDevActivity.class).launch());
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        setOnDismissListener(dialog -> HomeDevUtils.getHomeDevUtils(activity).cancelTimer(true));

    }

    public void setDevList(@NonNull List<DeviceInfo> deviceInfoList) {
        // An empty list dismisses the popup and leaves the title and list untouched.
        if(deviceInfoList.size() == 0){
            dismiss();
            return;
        }
        // %1s prints the count as text, so 3 devices gives 发现3台设备.
        tvHomeDev.setText(String.format("发现%1s台设备", deviceInfoList.size()));
        lvHomeDev.setDevList(deviceInfoList, 4);
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.pop_home_dev;
    }

}
