/*
 * A compound input field made of an EditText, a clear button and a show-password checkbox inflated
 * from a layout. The constructor must run initView before initData, because initData configures
 * the fields that initView looks up. Styled attributes set the input type, maximum length and
 * hint. A password input type limits keys to a fixed character set and enables the visibility
 * toggle. A text watcher rejects inserted text that fails the letters-and-digits check and shows
 * the clear button only while there is text.
 */
package com.syvovio.superapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.utility.VerifyUtil;
import com.hm.logutil.HmLogUtil;

public class LoginEditView extends LinearLayout {

    private static final String TAG = "LoginEditView";

    private EditText        mInput;
    private ImageView       mDelete;
    private CheckBox        mVisiblePwd;

    public LoginEditView(Context context) {
        this(context, null);
    }

    public LoginEditView(Context context, AttributeSet attrs){
        // Passes -1 as defStyleAttr through to the full constructor.
        this(context, attrs, -1);
    }

    public LoginEditView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
        initData(context, attrs, defStyleAttr);
    }

    private void initData(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes are read by position, not by named constants: 0 is the hint, 1 the maximum
        // length and 3 the input type. These positions must match the order of entries in
        // LoginEditStyle.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoginEditStyle,defStyleAttr,0);

        int inputType = typedArray.getInt(3, InputType.TYPE_CLASS_TEXT);
        mInput.setInputType(inputType);
        // The checkbox appears only when the type is exactly the text-password combination; any
        // extra flag hides it.
        mVisiblePwd.setVisibility(inputType == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT) ? VISIBLE : GONE);

        int maxLength = typedArray.getInt(1, -1);
        // The default of -1 means no length limit. setFilters replaces any filters set earlier.
        if (maxLength > -1) {
            InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
            mInput.setFilters(filters);
        }

        String hint = typedArray.getString(0);
        if (!TextUtils.isEmpty(hint)) {
            mInput.setHint(hint);
        }

        if (inputType==(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)){
            // setKeyListener also changes the EditText's input type to that of the key listener,
            // so the password type is applied again on the next line.
            mInput.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnpqrstuvwxyzABCDEFGHIJKLMNPQRSTUVWXYZ"));
            mInput.setInputType(inputType);
            mVisiblePwd.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Changing the input type can move the cursor, so the selection is put back at the
                // end.
                mInput.setInputType(isChecked ? (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT):(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT));
                mInput.setSelection(mInput.getText().length());
            });
        }
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The inserted text is s[start, start+count). Typing "!" into "ab|cd" gives start
                // 2 and count 1. If that fails the check, the field becomes "ab", which also drops
                // everything after the insertion point. A deletion has count 0, so the checked
                // string is empty and the outcome depends on VerifyUtil.
                String newCharSequences  = s.subSequence(start, start+count).toString();
                if (!VerifyUtil.isLettersAndNumbers(newCharSequences)){
                    mInput.setText(s.subSequence(0, start));
                    mInput.setSelection(mInput.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the truncation above, so the clear button
                // tracks the final text.
                mDelete.setVisibility(mInput.getText().length() > 0 ? VISIBLE : GONE);
            }
        });

        // Clears the text, then returns focus and requests the keyboard.
        mDelete.setOnClickListener(view -> {
            mInput.getText().clear();
            getFocus();
        });

        // Recycled only after every attribute has been read.
        typedArray.recycle();
    }

    private void initView(Context context) {
        // 填充布局
        LayoutInflater.from(context).inflate(R.layout.view_login_edit, this, true);
        // 获取输入框
        mInput = findViewById(R.id.et_input);
        // 获取按钮
        mDelete = findViewById(R.id.btn_delete);
        // 获取密码显示
        mVisiblePwd = findViewById(R.id.cb_visible_pwd);
    }

    public String getText() {
        return mInput.getText().toString();
    }

    public void clearText(){
        mInput.getText().clear();
    }
    /**
     * Text set here still passes through the watcher, so disallowed characters truncate it the
     * same way typed input does.
     */
    public void setText(String content){
        mInput.setText(content);
        mInput.setSelection(mInput.getText().length());
    }

    /**
     * Changes only the EditText. The checkbox visibility and the key listener chosen in initData
     * are not updated.
     */
    public void setInputType(int inputType){
        mInput.setInputType(inputType);
    }

    public void addTextChangedListener(TextWatcher textWatcher){
        mInput.addTextChangedListener(textWatcher);
    }

    public void getFocus() {
        mInput.requestFocus();
        // The keyboard is requested 300 ms after the focus request. Any failure is logged instead
        // of thrown.
        mInput.postDelayed(() -> {
            try {
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(mInput, 0);
            } catch (Exception e) {
                HmLogUtil.e(TAG, e, "showInputKeyBorder error: ");
            }
        }, 300);
    }
}
