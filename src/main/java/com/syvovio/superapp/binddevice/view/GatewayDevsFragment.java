/*
 * Shows a bottom-anchored dialog listing gateway devices for a single choice and hands the chosen
 * entry to CallBack when the next button is tapped. The adapter reads mDevList directly and tracks
 * the pick through each item's checked flag together with selectIndex, which is -1 when nothing is
 * chosen. While open, the dialog listens to MQTT online, offline and unbind events, redrawing rows
 * or removing entries, and refits its width to the screen on configuration changes. Both listeners
 * are registered in onCreateView and removed in onDismiss.
 */
package com.syvovio.superapp.binddevice.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.bean.FamilyDevInfo;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.OnDeviceOnlineListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 多台智能网关选择弹窗
 */
public class GatewayDevsFragment extends DialogFragment {

    private String mDevName;
    private Activity mActivity;
    /**
     * Holds the list object passed in, not a copy, and changes it: taps flip checked flags and
     * unbind events remove entries.
     */
    private final List<FamilyDevInfo> mDevList;
    /**
     * Re-applies the full real screen width when the activity configuration changes, such as on
     * rotation.
     */
    private final ActivityConfigChangeListener activityConfigChangeListener = () -> ScreenUtil.setWindowWidth(getDialog().getWindow(), ScreenUtil.getRealScreenWidth(getContext()));
    private final CallBack mCallBack;
    private DevListAdapter mAdapter;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.lv_dev_list)
    ListView mLvDevList;
    @BindView(R.id.tv_next)
    TextView mTvNext;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    /**
     * Changed only by row taps and unbind events, so entries already checked in the passed list
     * leave it at -1.
     */
    private int selectIndex = -1;

    public GatewayDevsFragment() {
        // Empty name, null activity and callback, and an empty list; mActivity is replaced with
        // the host in onCreateView.
        this("", null, new ArrayList<>(), null);
    }

    public GatewayDevsFragment(String devName, Activity activity, List<FamilyDevInfo> devList, CallBack callBack) {
        this.mDevName = devName;
        this.mActivity = activity;
        this.mDevList = devList;
        this.mCallBack = callBack;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter's inflater and the row colors are taken from this host activity.
        mActivity = getActivity();
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            setStyle(STYLE_NO_TITLE, R.style.DialogFullScreen);
            Window window = getDialog().getWindow();
            if (null != window) {
                window.getDecorView().setPadding(0, 0, 0, 0);
                // A ColorDrawable with no color is transparent, so only the layout's own
                // background shows, dimmed behind at 0.4.
                window.setBackgroundDrawable(new ColorDrawable());
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // Wrap-content height with bottom gravity makes the dialog sit at the screen's
                // bottom edge.
                layoutParams.gravity = Gravity.BOTTOM;
                window.setAttributes(layoutParams);
                window.setDimAmount(0.4f);
            }
        }
        View view = inflater.inflate(R.layout.fragment_gateway_dev, null);
        ButterKnife.bind(this, view);
        mTvTitle.setText("请选择" + mDevName);
        mIvClose.setOnClickListener(v -> {
            dismiss();
        });
        mTvNext.setOnClickListener(v -> {
            // With nothing picked, the title prompt is shown as a toast and the dialog stays open.
            if (selectIndex < 0) {
                ToastUtils.show(mTvTitle.getText());
            } else {
                // selectIndex is a position in mDevList; onDeviceUnbind shifts it when an earlier
                // entry is removed and clears it when the selected entry is removed.
                mCallBack.onItemClick(mDevList.get(selectIndex));
                dismiss();
            }
        });
        mAdapter = new DevListAdapter();
        mLvDevList.setAdapter(mAdapter);
        MqttManager.getMqttManager().registerDevOnOfflineListener(mOnDeviceOnlineListener);
        // Width is set to the real screen width now and again on each configuration change by the
        // listener registered next.
        ScreenUtil.setWindowWidth(getDialog().getWindow(), ScreenUtil.getRealScreenWidth(getContext()));
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Undoes both registrations made in onCreateView so the managers stop calling back into a
        // dismissed dialog.
        ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
        MqttManager.getMqttManager().unRegisterDevOnOfflineListener(mOnDeviceOnlineListener);
    }

    class DevListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        private DevListAdapter() {
            inflater = LayoutInflater.from(mActivity);
        }

        @Override
        public int getCount() {
            return mDevList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDevList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Child views are looked up once per inflated row and kept in the tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_gateway_dev, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_dev_name = convertView.findViewById(R.id.tv_dev_name);
                viewHolder.tv_room_name = convertView.findViewById(R.id.tv_room_name);
                viewHolder.tv_offline = convertView.findViewById(R.id.tv_offline);
                viewHolder.img_gateway = convertView.findViewById(R.id.img_gateway);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            FamilyDevInfo item = (FamilyDevInfo) getItem(position);
            viewHolder.tv_dev_name.setText(item.getName());
            viewHolder.tv_room_name.setText(item.getRoomName());
            viewHolder.img_gateway.setImageResource(item.isChecked() ? R.drawable.ic_check_16 : R.drawable.ic_uncheck_16);
            boolean online = MqttManager.getMqttManager().isDeviceOnline(item.getSn());
            // For this category a row counts as online only if MQTT reports it online and the
            // item's own state is true; MQTT online with state false shows the offline label and
            // the grey name.
            if ("HW-ZFQ".equals(item.getCategoryid())) {
                online = online && item.getOnlineState();
            }
            viewHolder.tv_offline.setVisibility(online ? View.GONE : View.VISIBLE);
            viewHolder.tv_dev_name.setTextColor(mActivity.getColor(online ? R.color.c_black1 : R.color.c_black3));

            // The checked row drives the next button: online enables it with the next-step text,
            // offline disables it with an offline message naming the device. If no row is checked,
            // the button keeps its previous state.
            if (item.isChecked()) {
                mTvNext.setText(online ? "下一步" : mDevName + "已离线，请检查网络");
                mTvNext.setEnabled(online);
            }
            // A tap unchecks the previously selected entry, checks this one, stores its position
            // and redraws every row so the check icons and next button follow.
            convertView.setOnClickListener(v -> {
                if (selectIndex >= 0) {
                    mDevList.get(selectIndex).setChecked(false);
                }
                item.setChecked(true);
                selectIndex = position;
                notifyDataSetChanged();
            });
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView tv_dev_name;
        TextView tv_room_name;
        TextView tv_offline;
        ImageView img_gateway;
    }

    /**
     * Online and offline events both go to refreshDevOnOffLine; device-list updates are ignored.
     */
    OnDeviceOnlineListener mOnDeviceOnlineListener = new OnDeviceOnlineListener() {
        @Override
        public void onDeviceOnLine(String s) {
            refreshDevOnOffLine(s);
        }

        @Override
        public void onDeviceOffLine(String s) {
            refreshDevOnOffLine(s);
        }

        @Override
        public void onUpDeiceList(String s) {

        }

        @Override
        public void onDeviceUnbind(String s) {
            // Finds the first device whose serial matches; getSn must not be null for any entry or
            // equals throws.
            // MQTT callbacks may arrive off the UI thread, so the lookup, removal, adapter updates
            // and dismiss are posted to it.
            mActivity.runOnUiThread(() -> {
                int index = -1;
                for (int i = 0; i < mDevList.size(); i++) {
                    if (mDevList.get(i).getSn().equals(s)) {
                        index = i;
                        break;
                    }
                }
                // Example: with selectIndex 2, removing entry 0 makes it 1 so the same device
                // stays chosen.
                if (index > -1) {
                    mDevList.remove(index);
                    if (index == selectIndex) {
                        selectIndex = -1;
                    } else if (index < selectIndex) {
                        selectIndex--;
                    }
                    // Removing the last entry dismisses the dialog with a toast instead of showing
                    // an empty list.
                    if (mDevList.size() > 0) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        dismiss();
                        ToastUtils.show("智能网关已解除绑定了哦~");
                    }
                }
            });
        }
    };

    /**
     * Redraws only when the serial belongs to a listed device; the scan runs on the callback's
     * thread and the redraw is posted to the UI thread, where getView re-reads each row's online
     * state from MqttManager.
     */
    private void refreshDevOnOffLine(String sn) {
        for (FamilyDevInfo familyDevInfo : mDevList) {
            if (familyDevInfo.getSn().equals(sn)) {
                mActivity.runOnUiThread(() -> {
                    mAdapter.notifyDataSetChanged();
                });
                break;
            }
        }
    }

    /**
     * Receives the chosen entry once, just before the dialog is dismissed.
     */
    public interface CallBack {
        void onItemClick(FamilyDevInfo item);
    }
}
