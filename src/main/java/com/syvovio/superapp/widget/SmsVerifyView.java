/*
 * A row of equal-width cells that shows a numeric verification code one digit at a time. Digits
 * come in through fillNumberOrder and are removed by deleteLastNumber or clearNumber, with
 * mCurrentIndex marking the next empty cell. The listener hears about each change, receives the
 * full code once the last cell is filled, and gets taps on the row. getVerifyCode reads the cells
 * from the left up to the first empty one.
 */
package com.syvovio.superapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.Kits;

public class SmsVerifyView extends ConstraintLayout {

    private final static String TAG = "SmsVerifyView";

    private boolean mShiftPress;
    /**
     * The index of the next cell to fill, from 0 up to the cell count; every cell before it holds
     * a digit.
     */
    private int mCurrentIndex;

    private LinearLayout mContainer;
    private OnInputCompleteListener mOnInputCompleteListener;

    public SmsVerifyView(@androidx.annotation.NonNull Context context) {
        this(context, null);
    }

    public SmsVerifyView(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmsVerifyView(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initData(context, attrs, defStyleAttr);
    }

    private void initData(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SmsVerifyStyle, defStyleAttr, 0);

        // The cell count comes from attribute index 0 and defaults to 4.
        int number = typedArray.getInt(0, 4);

        // Zero width with weight 1 splits the row evenly; each cell also gets 5 dp margins on the
        // left and right.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        layoutParams.leftMargin = Kits.Dimens.dpToPxInt(context, 5.0f);
        layoutParams.rightMargin = Kits.Dimens.dpToPxInt(context, 5.0f);

        for (int i = 0; i < number; i++) {
            SmsVerifyItemView view = new SmsVerifyItemView(context);
            mContainer.addView(view, i, layoutParams);
        }

        // Starts with every cell empty.
        mCurrentIndex = 0;

        typedArray.recycle();
    }

    /**
     * Forwards taps on the cell row to the listener's onClick.
     */
    public void setListener(){
        mContainer.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                if (mOnInputCompleteListener != null){
                    mOnInputCompleteListener.onClick();
                }
            }
        });
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_sms_verify, this, true);

        mContainer = findViewById(R.id.sms_verify_container);
        setListener();
    }

    /**
     * Does nothing when no cell is filled; onChange fires before the cell is cleared.
     */
    public void deleteLastNumber(boolean isKeyboard){
        if (mCurrentIndex > 0){
            mCurrentIndex--;
            if (mOnInputCompleteListener != null){
                mOnInputCompleteListener.onChange(isKeyboard);
            }
            // After the decrement, the index points at the last filled cell, the one to clear.
            SmsVerifyItemView itemView = (SmsVerifyItemView) mContainer.getChildAt(mCurrentIndex);
            itemView.clearNumber();
        }
    }
    /**
     * Deletes from the right until empty, firing onChange with isKeyboard false once per cleared
     * digit.
     */
    public void clearNumber() {
        while (mCurrentIndex > 0) {
            deleteLastNumber(false);
        }
    }

    /**
     * If mShiftPress is set, the call is dropped and the flag is reset.
     */
    public void fillNumberOrder(int number, boolean isKeyboard) {
        if(mShiftPress){
            mShiftPress = false;
            return;
        }
        // Input beyond the last cell is ignored, so a full code stays as it is until a digit is
        // deleted.
        if (mCurrentIndex < mContainer.getChildCount()) {
            SmsVerifyItemView itemView = (SmsVerifyItemView) mContainer.getChildAt(mCurrentIndex);
            itemView.setNumber(number);

            if (mOnInputCompleteListener != null) {
                mOnInputCompleteListener.onChange(isKeyboard);
            }

            // Filling the last cell, for example the fourth of four, makes the index equal the
            // cell count and sends the complete code to onDown.
            mCurrentIndex++;
            if (mCurrentIndex == mContainer.getChildCount()) {
                if (mOnInputCompleteListener != null) {
                    mOnInputCompleteListener.onDown(getVerifyCode());
                }
            }
        }
    }

    /**
     * Joins the cell digits from the left, stopping at the first empty cell; with cells 1, 2 and
     * two empty ones it returns "12".
     */
    public String getVerifyCode() {
        int childCount = mContainer.getChildCount();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < childCount; i++) {
            SmsVerifyItemView child = (SmsVerifyItemView) mContainer.getChildAt(i);
            String number = child.getNumber();

            // Cleared cells hold null, which counts as empty here.
            if (TextUtils.isEmpty(number)) {
                break;
            }

            builder.append(number);
        }

        return builder.toString();
    }

    public void setOnInputCompleteListener(OnInputCompleteListener onInputCompleteListener) {
        this.mOnInputCompleteListener = onInputCompleteListener;
    }

    /**
     * One cell of the code row, holding a single digit as text, or null once cleared.
     */
    private static class SmsVerifyItemView extends AppCompatTextView {

        private String mNumber;

        public SmsVerifyItemView(Context context) {
            super(context);
            // 24 is in sp, the default unit of setTextSize.
            initView(24);
        }

        private void initView(int textSize) {
            setTextSize(textSize);
            setTextColor(Color.parseColor("#0F0F22"));
            setBackgroundResource(R.drawable.bg_radius12_solid_white);
            setGravity(Gravity.CENTER);
        }

        /**
         * Values below 0 or above 10 throw IllegalArgumentException.
         */
        public void setNumber(int number) {
            if (number < 0 || number > 10) {
                throw new IllegalArgumentException("number is invalid: number" + number);
            }
            this.mNumber = Integer.toString(number);
            setText(mNumber);
        }

        public String getNumber() {
            return mNumber;
        }

        public void clearNumber() {
            this.mNumber = null;
            setText(null);
        }
    }

    /**
     * Callbacks from the code row: each digit change, the full code once every cell is filled, and
     * taps on the row.
     */
    public interface OnInputCompleteListener {
        // Called when the text changes
        public void onChange(boolean isKeyboard);

        public void onDown(String value);

        public void onClick();
    }
}
