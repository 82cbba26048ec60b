/*
 * Bottom-sheet popup that lists TV NFC functions and then does one of two things with the picked
 * function type. With no command type it writes the type to an NFC tag; otherwise it saves the
 * choice and opens the device popup. show resets the panels and rebuilds the list from two
 * parallel string arrays. The write path shows a waiting panel, sends a start-write action with
 * callbackContext and arms a 15-second timer. Success, error, cancel or close dispose that timer,
 * so only one of the result panels or the timeout state ends up shown.
 */
package com.syvovio.superapp.nfc.view;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.bean.FamilyDevInfo;
import com.syvovio.superapp.nfc.TvNfcPopupUtil;
import com.syvovio.superapp.popup.BasePopup;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.utility.SpUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class TvNfcEmptyPopup extends BasePopup {
    private static final String TAG = "TvNfcEmptyPopup";

    private TextView tvTitle;
    private LinearLayout llList;
    private TextView tvCancel;
    private LinearLayout llWrite;
    private LinearLayout llWaitWrite;
    private LinearLayout llWriteSuccess;
    private LinearLayout llWriteError;
    private TextView tvReTry;
    private ListView lvFunctionList;

    private String cmdType;
    /**
     * Device list passed through unchanged to the device popup when a function is chosen in modify
     * mode.
     */
    private List<FamilyDevInfo> mDevList;

    /**
     * Rebuilt on every show; checkedPosition indexes into it, so the two must stay in step.
     */
    private final List<Function> functionList = new ArrayList<>();
    /**
     * Index of the ticked row; read by the write and retry buttons and changed by row taps in the
     * adapter.
     */
    private int checkedPosition = 0;

    /**
     * Pending write timeout; null until the first write starts, so every dispose call guards
     * against null.
     */
    private Disposable timeoutDisposable;
    private FragmentActivity activity;

    public TvNfcEmptyPopup(Context context) {
        super(context);
        // The context must be a FragmentActivity, otherwise this cast throws ClassCastException;
        // the help and device popups need it.
        this.activity = (FragmentActivity) context;
        initView(getContentView());
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.pop_tv_nfc_empty;
    }

    public void initView(View contentView) {
        tvTitle = contentView.findViewById(R.id.tv_title);
        llList = contentView.findViewById(R.id.ll_list);
        tvCancel = contentView.findViewById(R.id.tv_cancel);
        // Cancel also ends any running NFC write on the native side and stops the timer, so
        // writeTimeOut cannot fire after dismissal.
        tvCancel.setOnClickListener(v -> {
            dismiss();
            stopWriteNfc();
            if (timeoutDisposable != null) timeoutDisposable.dispose();
        });

        // The same button either starts a write or switches to the device-selection flow,
        // depending on the cmdType given to show.
        contentView.findViewById(R.id.tv_write).setOnClickListener(v -> {
            // 未指定功能类型，直接写NFC
            if (cmdType == null) {
                startWriteNfc(functionList.get(checkedPosition).type);
            } else {
                // 应该去选择设备列表
                modifyType(functionList.get(checkedPosition).type);
            }
        });

        // Passing null still marks the container clickable, so taps inside the sheet are consumed
        // rather than reaching views behind it.
        contentView.findViewById(org.apache.cordova.R.id.ll_container).setOnClickListener(null);
        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
            stopWriteNfc();
            if (timeoutDisposable != null) timeoutDisposable.dispose();
        });

        contentView.findViewById(R.id.tv_done).setOnClickListener(v -> dismiss());

        llWrite = contentView.findViewById(R.id.ll_write);
        llWaitWrite = contentView.findViewById(R.id.ll_wait_write);
        llWriteSuccess = contentView.findViewById(R.id.ll_write_success);
        llWriteError = contentView.findViewById(R.id.ll_write_error);
        contentView.findViewById(R.id.tv_cancel1).setOnClickListener(v -> dismiss());
        // Both retry buttons restart the full write flow with the currently ticked type, re-arming
        // a fresh 15-second timer.
        contentView.findViewById(R.id.tv_retry1).setOnClickListener(v -> startWriteNfc(functionList.get(checkedPosition).type));
        tvReTry = contentView.findViewById(R.id.tv_retry);
        tvReTry.setOnClickListener(v -> startWriteNfc(functionList.get(checkedPosition).type));
        lvFunctionList = contentView.findViewById(R.id.lv_function_list);

        contentView.findViewById(R.id.tv_help).setOnClickListener(v -> {
            TvNfcPopupUtil.getTvNfcPopupUtil().showTvNfcHelpPopup(activity);
        });
    }

    /**
     * Hides the list, shows only the waiting panel, then asks the native side to start writing;
     * the result arrives through callbackContext.
     */
    private void startWriteNfc(String type) {
        llList.setVisibility(View.GONE);
        llWrite.setVisibility(View.VISIBLE);
        llWaitWrite.setVisibility(View.VISIBLE);
        llWriteSuccess.setVisibility(View.GONE);
        llWriteError.setVisibility(View.GONE);
        tvReTry.setVisibility(View.GONE);
        tvTitle.setText("已准备好扫描");
        tvCancel.setText("取消");

        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "type", type);
        TvCommUtil.getInstance().onJsonFromWeb(WebInvokeNative.ACTION.ACTION_START_NFC_WRITE,
                jsonObject, callbackContext);
        // Runs writeTimeOut on the main thread after 15 seconds unless success or error disposes
        // it first, since it touches views.
        timeoutDisposable = Observable.timer(15, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    writeTimeOut();
                });
    }

    /**
     * 如果是有功能类型，说明要修改NFC功能属性
     */
    private void modifyType(String type) {
        // Stores the chosen type under a fixed preference key before handing over to the device
        // popup, which receives the type directly as well.
        ContentValues values = new ContentValues();
        values.put("sp_key_tv_nfc_function", type);
        SpUtil.getInstance(SuperApplictacion.get()).putValues(values);
        dismiss();
        if (timeoutDisposable != null) timeoutDisposable.dispose();
        TvNfcPopupUtil.getTvNfcPopupUtil().showTvNfcDevPopup(activity, type, mDevList);
    }

    /**
     * Stops the native write and shows the failed state with a retry button; reached only from the
     * timer.
     */
    private void writeTimeOut() {
        stopWriteNfc();
        tvTitle.setText("扫描失败");
        llWaitWrite.setVisibility(View.GONE);
        tvReTry.setVisibility(View.VISIBLE);
        llWriteSuccess.setVisibility(View.GONE);
    }

    /**
     * 停止写NFC
     */
    private void stopWriteNfc() {
        TvCommUtil.getInstance().onJsonFromWeb(WebInvokeNative.ACTION.ACTION_STOP_NFC_WRITE,
                new JSONObject(), null);
    }

    /**
     * Callback handed to the start-write action; both branches replace the waiting panel with a
     * result panel and cancel the timeout.
     */
    private final CallbackContext callbackContext = new CallbackContext(null, null) {
        @Override
        public void success() {
            llWriteSuccess.setVisibility(View.VISIBLE);
            llWrite.setVisibility(View.GONE);
            tvTitle.setText("写入成功");
            if (timeoutDisposable != null) timeoutDisposable.dispose();
        }

        @Override
        public void error(JSONObject jsonObject) {
            llWriteError.setVisibility(View.VISIBLE);
            llWrite.setVisibility(View.GONE);
            tvTitle.setText("写入失败");
            if (timeoutDisposable != null) timeoutDisposable.dispose();
        }
    };

    /**
     * super.show() runs before the panels are reset, so the sheet opens on the function list even
     * if it was last closed mid-write.
     */
    public void show(String cmdType, List<FamilyDevInfo> devList) {
        super.show();
        this.cmdType = cmdType;
        this.mDevList = devList;
        llList.setVisibility(View.VISIBLE);
        llWrite.setVisibility(View.GONE);
        llWriteSuccess.setVisibility(View.GONE);
        llWriteError.setVisibility(View.GONE);
        tvTitle.setText("选择要执行的功能");

        // Must run after cmdType is set, because the preselected row is matched against it.
        setAdapter();
    }

    /**
     * Names and types come from two resource arrays read by the same index, so the types array
     * must be at least as long as the names array. If cmdType equals types[2], row 2 is ticked;
     * with no match, row 0 stays ticked; with duplicate types, the last match wins.
     */
    private void setAdapter() {
        String[] functionNames = context.getResources().getStringArray(R.array.tv_nfc_function_names);
        String[] functionTypes = context.getResources().getStringArray(R.array.tv_nfc_function_types);
        checkedPosition = 0;
        functionList.clear();
        for (int i = 0; i < functionNames.length; i++) {
            // 选中与当前功能类型一致的项
            if (Objects.equals(cmdType, functionTypes[i])) {
                checkedPosition = i;
            }
            functionList.add(new Function(functionNames[i], functionTypes[i]));
        }
        lvFunctionList.setAdapter(new FunctionAdapter());
    }

    public static class Function {
        public String name;
        public String type;

        public Function(String name, String type) {
            this.name = name;
            this.type = type;
        }

        @Override
        public String toString() {
            return name + " " + type;
        }
    }

    private class FunctionAdapter extends BaseAdapter {
        private final LayoutInflater inflater = LayoutInflater.from(context);

        @Override
        public int getCount() {
            return functionList.size();
        }

        @Override
        public Function getItem(int position) {
            return functionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_tv_nfc_function, null);
                holder = new ViewHolder();
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.ivChecked = convertView.findViewById(R.id.iv_checked);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Function item = getItem(position);
            holder.tvName.setText(item.name);
            // Only the row at checkedPosition shows the tick icon; every other row hides it.
            holder.ivChecked.setVisibility(checkedPosition == position ? View.VISIBLE : View.GONE);
            // Tapping a row moves the tick and redraws the list only when the selection actually
            // changed; recycled rows get a fresh listener bound to their new position.
            convertView.setOnClickListener(v -> {
                int lastChecked = checkedPosition;
                checkedPosition = position;
                if (lastChecked != checkedPosition) notifyDataSetChanged();
            });
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView tvName;
        ImageView ivChecked;
    }
}
