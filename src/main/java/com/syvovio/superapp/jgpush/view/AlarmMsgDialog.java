/*
 * Dialog that gathers alarm pushes into a list. Each setAlarmMsg call parses a notification's
 * extras into an AlarmMsgBean, drops at most one earlier entry with the same uuidValue and one
 * with the same sn, appends the new bean and rebuilds the adapter. The list's height covers at
 * most three rows. Width stays at 85% of the real screen width and is reapplied on configuration
 * changes until dismissal. On dismissal the listener is unregistered, the list cleared and the
 * application's alarmMsgDialog reference nulled. The "look" button returns home and posts
 * nativeMessageClickTo with the extras of the notification given to the constructor.
 */
package com.syvovio.superapp.jgpush.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.NotificationMessage;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.utility.cache.SharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmMsgDialog extends Dialog {
    /**
     * Bound by ButterKnife in onCreate; these views are null until then, so setAlarmMsg needs
     * onCreate to have run.
     */
    @BindView(R.id.tv_alarm_num)
    TextView tv_alarm_num;
    @BindView(R.id.lv_alarm)
    ListView lv_alarm;
    /**
     * Accumulates across setAlarmMsg calls while the dialog is open; the newest message is last,
     * and the list is emptied on dismiss.
     */
    List<AlarmMsgBean> msgList = new ArrayList<>();
    Context context;

    public AlarmMsgDialog(Context context, NotificationMessage notificationMessage) {
        super(context, com.syvovio.smarthome.R.style.comm_dialog_radius12);
        this.context = context;
        // Kept as the message whose extras the "look" button posts; later setAlarmMsg calls do not
        // replace it.
        this.notificationMessage = notificationMessage;
    }
    /**
     * Reapplies the 85% width after a configuration change, e.g. a 1080 px wide screen gives (int)
     * 918.0 = 918 px.
     */
    private final ActivityConfigChangeListener activityConfigChangeListener = () -> {
        //修改弹窗宽度
        ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside the dialog do not close it, so it closes only through the buttons or code.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_alarm_msg);
        // Binding must happen before setAlarmMsg below, which writes to tv_alarm_num and lv_alarm.
        ButterKnife.bind(this);
        // Cleanup runs on every dismissal path, including the cancel button and JPushManager's
        // dismiss.
        setOnDismissListener(dialog -> {
            ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
            msgList.clear();
            SuperApplictacion.get().alarmMsgDialog = null;
        });

        setAlarmMsg(notificationMessage);

        //修改弹窗宽度
        ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));
//      监听屏幕配置变化
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
    }

    /**
     * Both buttons dismiss, which triggers the cleanup set in onCreate.
     */
    @OnClick({com.syvovio.smarthome.R.id.tv_alarm_cancel, com.syvovio.smarthome.R.id.tv_alarm_look})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case com.syvovio.smarthome.R.id.tv_alarm_cancel://关闭
                dismiss();
                break;
            case com.syvovio.smarthome.R.id.tv_alarm_look://查看详情
                // Home is shown first, then the event is posted, so it arrives with the home
                // screen in front.
                ActivityUtils.backHome();
                Kits.postCommonEvent("nativeMessageClickTo", JsonUtil.getJsonObject(notificationMessage.notificationExtras));
                dismiss();
                break;
        }
    }

    NotificationMessage notificationMessage;
    JSONArray familyAllDevInfoJsonArr;

    public void setAlarmMsg(NotificationMessage notificationMessage) {
        // Device info is reloaded from SharedPref on every call, so rebuilt rows use the latest
        // cached device list.
        familyAllDevInfoJsonArr = JsonUtil.getJsonArray(SharedPref.getInstance().getString("FAMILY_ALL_DEVICEINFO"));
        AlarmMsgBean msgBean =
                JSON.parseObject(notificationMessage.notificationExtras, AlarmMsgBean.class);
//       去除msgList中与msgBean相同UuidValue的对象
        if (!TextUtils.isEmpty(msgBean.getUuidValue())) {
            for (AlarmMsgBean bean : msgList) {
                if (msgBean.getUuidValue().equals(bean.getUuidValue())) {
                    msgList.remove(bean);
                    break;
                }
            }
        }

//       去除msgList中与msgBean相同sn的对象
        if (!TextUtils.isEmpty(msgBean.getSn())) {
            for (AlarmMsgBean bean : msgList) {
                if (msgBean.getSn().equals(bean.getSn())) {
                    msgList.remove(bean);
                    break;
                }
            }
        }
        msgList.add(msgBean);
        tv_alarm_num.setText(msgList.size() + "个报警信息");
        // A fresh adapter is set each time instead of notifying the old one, and the height is
        // recalculated.
        lv_alarm.setAdapter(new MAdapter(msgList));
        setListViewHeight();
    }

    /**
     * Measures row 0 unconstrained and multiplies its height by the row count, capped at 3. Rows
     * of 60 px with 5 messages give 180 px, and the remaining rows scroll. It assumes all rows
     * match row 0, and setAlarmMsg always adds at least one row before calling it.
     */
    void setListViewHeight() {
        ListAdapter adapter = lv_alarm.getAdapter();
        if (adapter != null) {
            View item_view = adapter.getView(0, null, lv_alarm);
            item_view.measure(0, 0);
            int per_item_view_height = item_view.getMeasuredHeight();
            int count = adapter.getCount();
            LinearLayout.LayoutParams layoutParams = null;
            if (count <= 3) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, per_item_view_height * count);
            } else {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, per_item_view_height * 3);
            }
            lv_alarm.setLayoutParams(layoutParams);
        }
    }

    /**
     * Reads the dialog's own msgList through the shared reference; it does not copy it.
     */
    class MAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<AlarmMsgBean> dateList;

        MAdapter(List<AlarmMsgBean> dateList) {
            this.dateList = dateList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dateList.size();
        }

        @Override
        public Object getItem(int position) {
            return dateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Inflates and caches the child views only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if (null == convertView) {
                convertView = inflater.inflate(com.syvovio.smarthome.R.layout.item_alarm_msg, null);
                vh = new ViewHolder();
                vh.net_img_product = convertView.findViewById(com.syvovio.smarthome.R.id.net_img_product);
                vh.tv_msg_dev = convertView.findViewById(com.syvovio.smarthome.R.id.tv_msg_dev);
                vh.tv_msg_family = convertView.findViewById(com.syvovio.smarthome.R.id.tv_msg_family);
                vh.tv_msg_time = convertView.findViewById(com.syvovio.smarthome.R.id.tv_msg_time);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            if (dateList != null && !dateList.isEmpty()) {
                AlarmMsgBean msgBean = dateList.get(position);

                // sn is preferred and uuidValue is used when sn is empty; with neither, no image
                // is loaded.
                String devId = msgBean.getSn();
                if (TextUtils.isEmpty(devId)) {
                    devId = msgBean.getUuidValue();
                }
                if (!TextUtils.isEmpty(devId)) {
                    String devImgUrl = getDevImgUrl(devId);
                    if (!TextUtils.isEmpty(devImgUrl)) {
                        Glide.with(context).load(devImgUrl).into(vh.net_img_product);
                    }
                }

                // name wins over devName, so devName's default shows only when name is empty.
                String devName = msgBean.getName();
                if (TextUtils.isEmpty(devName)) {
                    devName = msgBean.getDevName();
                }
                vh.tv_msg_dev.setText(devName);
                vh.tv_msg_family.setText(msgBean.getFamilyName() + " ｜ " + msgBean.getRoomName());
                vh.tv_msg_time.setText(msgBean.getSendTime());
            }
            return convertView;
        }

        /***
         * 获取设备images
         */
        String getDevImgUrl(String devId) {
            // Scans the cached device array for an entry whose devId equals the key and returns
            // its first non-empty picture in the order pic3, pic2, pic1. A matching entry without
            // picName, or with all three empty, is skipped and the scan continues. Returns "" when
            // nothing is found, e.g. when the cache is null or empty.
            if (familyAllDevInfoJsonArr != null && familyAllDevInfoJsonArr.length() > 0) {
                for (int i = 0; i < familyAllDevInfoJsonArr.length(); i++) {
                    JSONObject devInfoObj = JsonUtil.getJsonObjectFromJsonArray(familyAllDevInfoJsonArr, i);
                    String id = devInfoObj.optString("devId");
                    if (devId.equals(id)) {
                        JSONObject name = devInfoObj.optJSONObject("picName");
                        if (name == null) {
                            continue;
                        }
                        String img3 = name.optString("pic3");
                        if (!TextUtils.isEmpty(img3)) {
                            return img3;
                        } else {
                            String img2 = name.optString("pic2");
                            if (!TextUtils.isEmpty(img2)) {
                                return img2;
                            } else {
                                String img1 = name.optString("pic1");
                                if (!TextUtils.isEmpty(img1)) {
                                    return img1;
                                }
                            }
                        }
                    }
                }
            }
            return "";
        }
    }

    /**
     * Caches a row's child views so getView can skip findViewById on recycled rows.
     */
    class ViewHolder {
        ImageView net_img_product;
        TextView tv_msg_dev;
        TextView tv_msg_family;
        TextView tv_msg_time;
    }
}
