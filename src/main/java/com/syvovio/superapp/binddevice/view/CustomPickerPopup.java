/*
 * Shows a multi-column scroll picker popup built from JSON arrays. The Builder only collects
 * values, and build() applies them in a fixed order; setData must run before setCurrentIndex
 * because the latter walks the CustomPicker children that setData creates. On confirm, each
 * picker's position is read at once, or 270 ms later if it was still scrolling. The listener then
 * receives the positions as a JSONArray, after the popup has already been dismissed. Errors from
 * malformed JSON are logged, not thrown.
 */
package com.syvovio.superapp.binddevice.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.popup.BasePopup;
import com.syvovio.superapp.widget.CustomPicker;
import com.hm.logutil.HmLogUtil;

import org.json.JSONArray;

/**
 * desc   : 自定义滚轮
 */
public class CustomPickerPopup extends BasePopup {
    private static final String TAG = "CustomPickerPopup";
    private TextView tvTitle;
    private TextView tvDesc;
    private TextView tvConfirm;
    private LinearLayout llContainer;

    public CustomPickerPopup(Context context) {
        super(context);
        initView(getContentView());
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.pop_time_picker;
    }

    public void initView(View view) {

        tvTitle = view.findViewById(R.id.tv_title);
        tvDesc = view.findViewById(R.id.tv_desc);
        tvConfirm = view.findViewById(R.id.tv_confirm);
        llContainer = view.findViewById(R.id.ll_picker_container);

        View llContent = view.findViewById(org.apache.cordova.R.id.ll_container);
        // Setting even a null listener makes the container clickable, so taps inside it are
        // consumed there.
        llContent.setOnClickListener(null);

        View ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(v ->dismiss());
    }

    public static class Builder {

        private final CustomPickerPopup customPickerPopup;
        private String title;
        private String btnStr;
        private String desc;
        /**
         * Stays 0 if never set, and ColorStateList.valueOf(0) is a fully transparent tint.
         */
        private int confirmColor;

        private JSONArray data;
        private JSONArray units;
        private JSONArray currentIndex;
        private OnConfirmListener listener;

        public Builder(Context context) {
            customPickerPopup = new CustomPickerPopup(context);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setBtnStr(String btnStr) {
            this.btnStr = btnStr;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setConfirmColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }

        public Builder setData(JSONArray data, JSONArray units) {
            this.data = data;
            this.units = units;
            return this;
        }

        public Builder setCurrentIndex(JSONArray currentIndex) {
            this.currentIndex = currentIndex;
            return this;
        }

        public Builder setOnConfirmListener(OnConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        public CustomPickerPopup build() {
            customPickerPopup.setTitle(title);
            customPickerPopup.setBtnStr(btnStr);
            customPickerPopup.setDesc(desc);
            customPickerPopup.setConfirmColor(confirmColor);
            customPickerPopup.setData(data,units);
            customPickerPopup.setCurrentIndex(currentIndex);

            // Without a listener the confirm button gets no click handler.
            if (listener != null) {
                customPickerPopup.setOnConfirmListener(listener);
            }
            return customPickerPopup;
        }

    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }
    public void setBtnStr(String title) {
        if (!TextUtils.isEmpty(title)) {
            tvConfirm.setText(title);
        }
    }

    public void setDesc(String desc) {
        tvDesc.setText(desc);
        tvDesc.setVisibility(TextUtils.isEmpty(desc)?View.GONE:View.VISIBLE);
    }

    public void setConfirmColor(int confirmColor) {
        ColorStateList tintList = ColorStateList.valueOf(confirmColor);
        tvConfirm.setBackgroundTintList(tintList);
    }

    /**
     * Each element of data is one column's JSONArray, and units gives an optional label for each
     * column by index. Columns are rebuilt from scratch on each call. Null or malformed data
     * throws inside the try and is only logged, leaving any columns added before the failure.
     */
    public void setData(JSONArray data, JSONArray units) {
        try {
            llContainer.removeAllViews();
            for (int i = 0; i < data.length(); i++) {
                JSONArray jsonArray = data.getJSONArray(i);
                String unit;
                if (units != null && units.length() > i) {
                    unit = units.getString(i);
                } else {
                    unit = null;
                }
                CustomPicker customPicker = new CustomPicker(getContext());
                customPicker.setData(jsonArray,unit);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only columns with a unit get weight 1, so they share the leftover width while
                // columns without a unit stay wrap_content.
                if (!TextUtils.isEmpty(unit)) {
                    layoutParams.weight = 1.0f;
                }
                llContainer.addView(customPicker, layoutParams);
            }
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "setData error");
        }
    }

    /**
     * Positions are matched to columns by child order. If currentIndex has fewer entries than
     * there are columns, getInt throws, the remaining pickers are left unchanged and the error is
     * logged.
     */
    public void setCurrentIndex(JSONArray currentIndex) {
        try {
            if (currentIndex != null && currentIndex.length() > 0) {
                int childCount = llContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    CustomPicker picker = (CustomPicker) llContainer.getChildAt(i);
                    int index = currentIndex.getInt(i);
                    picker.setSelectedItemPosition(index);
                }
            }
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "setCurrentIndex error");
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        tvConfirm.setOnClickListener(v -> {
            int childCount = llContainer.getChildCount();
            int[] result = new int[childCount];
            // Stays 0 when every picker has already stopped, so the result callback is posted with
            // no delay.
            int delay = 0;
            for (int i = 0; i < childCount; i++) {
                CustomPicker picker = (CustomPicker) llContainer.getChildAt(i);
                picker.stopScroll();
                boolean scrollStop = picker.isScrollStop();
                if (scrollStop) {
                    result[i] = picker.getCurrentItemPosition();
                } else {
                    delay = 270;
                    final int j = i;
                    // A picker that is still moving is read after 270 ms. These reads are posted
                    // before the final callback, with the same delay and on the same view, so they
                    // run first.
                    tvConfirm.postDelayed(() -> result[j] = picker.getCurrentItemPosition(), delay);
                }
            }

            // Even with zero delay this runs after the click handler returns, so after the
            // dismiss() below.
            tvConfirm.postDelayed(() -> {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < childCount; i++) {
                    jsonArray.put(result[i]);
                }
                listener.onConfirm(jsonArray);
                HmLogUtil.d(TAG,"picker 选择结果 ",jsonArray.toString());
            },delay);

            dismiss();
        });
    }

    public interface OnConfirmListener {
        void onConfirm(JSONArray indexArray);
    }
}
