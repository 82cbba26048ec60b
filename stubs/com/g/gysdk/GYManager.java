/* Stand-in for the GeTui one-key login SDK (com.g.gysdk): only the members this app calls. The SDK server and the
   mobile operator are remote, so init, pre-login and login wait until a test or the start command hands the answer
   in through the static deliver* hooks; the stand-in never makes up a phone number or token itself. The local part,
   filling and wiring the app's login views, is done for real. */
package com.g.gysdk;

import android.content.Context;
import android.view.View;

public class GYManager {
    private static final GYManager INSTANCE = new GYManager();

    private GyCallBack mInitCallBack;
    private GyCallBack mPreLoginCallBack;
    private GyCallBack mLoginCallBack;
    private GyPreloginResult mPreLoginResult;

    public static GYManager getInstance() {
        return INSTANCE;
    }

    public void preInit(Context context) {
    }

    /** Answered by deliverInitResult. */
    public void init(GyConfig config) {
        mInitCallBack = config.callBack;
    }

    /** Answered by deliverPreLoginResult; the timeout is the operator's and unused here. */
    public void ePreLogin(int timeoutMillis, GyCallBack callBack) {
        mPreLoginCallBack = callBack;
    }

    /** null until a pre-login has succeeded. */
    public GyPreloginResult getPreLoginResult() {
        return mPreLoginResult;
    }

    /**
     * Shows the pre-login number and slogan in the app's views and wires the login button: with the terms box
     * unticked it reports "隐私协议未打勾", otherwise it calls the app's click listener. The login result is
     * answered by deliverLoginResult.
     */
    public void eAccountLogin(EloginActivityParam param, int timeoutMillis, GyCallBack callBack) {
        mLoginCallBack = callBack;
        if (mPreLoginResult != null) {
            if (param.numberTextview != null) {
                param.numberTextview.setText(mPreLoginResult.getNumber());
            }
            if (param.sloganTextview != null) {
                param.sloganTextview.setText(mPreLoginResult.getSlogan());
            }
        }
        if (param.loginButton != null) {
            param.loginButton.setOnClickListener((View v) -> {
                if (param.privacyCheckbox != null && !param.privacyCheckbox.isChecked()) {
                    if (param.uiErrorListener != null) {
                        param.uiErrorListener.onError("隐私协议未打勾");
                    }
                    return;
                }
                if (param.loginOnClickListener != null) {
                    param.loginOnClickListener.onClick(v);
                }
            });
        }
    }

    // ---- hooks: the answers of the SDK server / operator ----

    public static void deliverInitResult(boolean success, GYResponse response) {
        GyCallBack callBack = INSTANCE.mInitCallBack;
        INSTANCE.mInitCallBack = null;
        answer(callBack, success, response);
    }

    /** result is what getPreLoginResult returns after a success; it is cleared on failure. */
    public static void deliverPreLoginResult(boolean success, GYResponse response, GyPreloginResult result) {
        INSTANCE.mPreLoginResult = success ? result : null;
        GyCallBack callBack = INSTANCE.mPreLoginCallBack;
        INSTANCE.mPreLoginCallBack = null;
        answer(callBack, success, response);
    }

    /** On success the response message carries {"data":{"token":...}} and the gyuid. */
    public static void deliverLoginResult(boolean success, GYResponse response) {
        GyCallBack callBack = INSTANCE.mLoginCallBack;
        INSTANCE.mLoginCallBack = null;
        answer(callBack, success, response);
    }

    private static void answer(GyCallBack callBack, boolean success, GYResponse response) {
        if (callBack == null) {
            return;
        }
        if (success) {
            callBack.onSuccess(response);
        } else {
            callBack.onFailed(response);
        }
    }
}
