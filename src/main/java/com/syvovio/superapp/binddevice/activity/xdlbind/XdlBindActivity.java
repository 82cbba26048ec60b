/*
 * Shows the result of binding an Xdl air-conditioning set. It reads the current DeviceInfo and
 * XdlCatInfo from SharedPref and reports the bind status to the server. It then builds one
 * XdlDevItemView row per IDU entry in the cat info. Each row can open a shared
 * XdlModifyNamePopupWindow to rename the unit and change its room, and its power toggle sends an
 * MQTT switch command to the entry's oduSn. modifyXdlDevItemView records which row opened the
 * popup, so the dismiss listener updates that row. Back closes the popup if it is showing,
 * otherwise it returns home.
 */
package com.syvovio.superapp.binddevice.activity.xdlbind;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.xdlbind.bean.XdlCatInfo;
import com.syvovio.superapp.binddevice.activity.xdlbind.widget.XdlDevItemView;
import com.syvovio.superapp.binddevice.activity.xdlbind.widget.XdlModifyNamePopupWindow;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.DeviceTypeUtil;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.usercenter.UserInfo;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.pelmevia.device.DeviceInfo;
import com.pelmevia.device.MqttManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class XdlBindActivity extends BaseActivity {
    private static final String TAG = "XdlBindActivity";

    /**
     * Both are read from SharedPref at the start of initData, before any other method here uses
     * them.
     */
    XdlCatInfo mXdlCatInfo;
    DeviceInfo mDeviceInfo;
    @BindView(R.id.cl_xdl_success)
    ConstraintLayout cl_xdl_success;
    @BindView(R.id.tv_result)
    TextView tv_result;
    @BindView(R.id.tv_model)
    TextView tv_model;
    @BindView(R.id.cl_first_use)
    ConstraintLayout cl_first_use;
    @BindView(R.id.ll_xdl_devs)
    LinearLayout ll_xdl_devs;

    /**
     * bt_done goes through onBackPressed, so it closes an open popup instead of going home;
     * bt_know and iv_close only hide the first-use overlay.
     */
    @OnClick({R.id.bt_done, R.id.bt_know, R.id.iv_close})
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.bt_done:
                onBackPressed();
                break;
            case R.id.bt_know:
            case R.id.iv_close:
                cl_first_use.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * One popup instance serves every row; each modify click overwrites its dev id, name and room
     * before showing it.
     */
    XdlModifyNamePopupWindow popupWindow;

    @Override
    public void initData(Bundle savedInstanceState) {
        mDeviceInfo = SharedPref.getInstance().getDeviceInfo();
        mXdlCatInfo = SharedPref.getInstance().getXdlCatInfo();
        // Returns without waiting for the network reply, and does nothing when no user is logged
        // in.
        updateXdlStatus();
        popupWindow = new XdlModifyNamePopupWindow(this);
        // Writes the chosen name and room back to the row that last opened the popup; the null
        // check covers a dismiss before any row has opened it.
        popupWindow.setOnPopDismissListener((name, room) -> {
            if (modifyXdlDevItemView != null) {
                modifyXdlDevItemView.setName(name);
                modifyXdlDevItemView.setRoom(room);
            }
        });
        // The IDU count is placed before the success text, e.g. three entries give "3" followed by
        // the message.
        tv_result.setText(mXdlCatInfo.getIdu().size() + "联中央空调添加成功");
        tv_model.setText(mDeviceInfo.getDm_code());

        // The first-use overlay is shown on every entry to this screen; clickView hides it.
        cl_first_use.setVisibility(View.VISIBLE);
        // One LayoutParams object is reused for all rows, giving each a 12dp bottom margin
        // converted to pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, Kits.Dimens.dpToPxInt(this, 12));
        for (int i = 0; i < mXdlCatInfo.getIdu().size(); i++) {
            XdlCatInfo.IDU idu = mXdlCatInfo.getIdu().get(i);
            XdlDevItemView xdlDevItemView = new XdlDevItemView(this);
            xdlDevItemView.setName(idu.getName());
            // The lambda captures this row and its idu, so the shared popup gets this row's id and
            // its current name and room.
            xdlDevItemView.setOnModifyClickListener(view -> {
                modifyXdlDevItemView = xdlDevItemView;
                popupWindow.setDevId(idu.getIduId());
                popupWindow.setDevName(xdlDevItemView.getName());
                popupWindow.setRoom(xdlDevItemView.getRoom());
                popupWindow.show();
            });
            // Each toggle sends a command for this row's own IDU serial, delivered to its ODU
            // serial.
            xdlDevItemView.setOnPowerClickListener(isOn -> sendCommand(idu.getIduSn(), idu.getOduSn(), isOn));
            ll_xdl_devs.addView(xdlDevItemView, layoutParams);
        }

        loadingComplete();
    }

    /**
     * Builds one JSON message with a single cmd entry and publishes it through MqttManager to
     * oduSn. addr is the last character of iduSn parsed as an integer, e.g. "A1B2" gives addr 2,
     * and parseInt throws if that character is not a digit. isOn true sends data 1, false sends 0.
     */
    public void sendCommand(String iduSn, String oduSn, boolean isOn) {
        JSONObject jsonObject = JsonUtil.getJsonObject();
        JsonUtil.put(jsonObject, "src", "app");
        JsonUtil.put(jsonObject, "msgId", 425);
        JsonUtil.put(jsonObject, "act", "cmd");
        JsonUtil.put(jsonObject, "rsg", "get");
        JsonUtil.put(jsonObject, "num", 1);
        JSONArray cmdArray = JsonUtil.getJsonArray();
        JSONObject putObject = JsonUtil.getJsonObject();
        JsonUtil.put(putObject, "addr", Integer.parseInt(iduSn.substring(iduSn.length() - 1)));
        JsonUtil.put(putObject, "id", "switch");
        JsonUtil.put(putObject, "data", isOn ? 1 : 0);
        JsonUtil.put(putObject, "ip", 1);
        cmdArray.put(putObject);
        JsonUtil.put(jsonObject, "cmd", cmdArray);
        MqttManager.getMqttManager().sendCommand(jsonObject.toString(), oduSn);
    }

    /**
     * Row that last opened the rename popup; null until the first modify click.
     */
    XdlDevItemView modifyXdlDevItemView;

    public void updateXdlStatus() {
        UserInfo userInfo = UserCenter.getInstance().getUserInfo();
        if (userInfo != null) {
            // On success it logs the reply and posts a "refreshPreBindList" event; on error it
            // only logs the result code.
            DeviceTypeUtil.getInstance().updateZkxdlStatus(mDeviceInfo.getSn(), userInfo.getCid(), userInfo.getPhone(), (responseBean, bean) -> {
                HmLogUtil.d(TAG, "updateXdlStatus", bean.toString());
                Kits.postCommonEvent("refreshPreBindList", null);
            }, new HttpNetWork.ErrorLisenter() {
                @Override
                public void error(int code, String resultCode) {
                    super.error(code, resultCode);
                    HmLogUtil.d(TAG, "updateXdlStatus error", resultCode);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // popupWindow is created in initData, so this assumes initData has run.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            ActivityUtils.backHome();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_xdl_bind;
    }
}
