/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent both pass the incoming intent to an
 * IWXAPI built with the app id, and that API calls back onReq or onResp. Any intent it cannot
 * handle closes the page at once. Only a successful authorization response does any work, passing
 * its code to LoginManager, and every path ends in finish(). The application-wide isWXActivityCall
 * flag stays true from onCreate until onDestroy.
 */
package com.syvovio.smarthome.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.login.LoginManager;
import com.syvovio.superapp.utility.Constant;
import com.hm.logutil.HmLogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面：授权登录的code交给LoginManager，分享结果只关闭页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    private IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 从微信返回时不提示APP切换到后台
        SuperApplictacion.get().isWXActivityCall = true;
        mWxApi = WXAPIFactory.createWXAPI(this, Constant.WEIXIN_APP_ID, false);
        if (!mWxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest callback when the page is reused
        // instead of recreated.
        setIntent(intent);
        if (!mWxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests that start in WeChat are not served here; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        HmLogUtil.d(TAG, "onResp type=" + baseResp.getType(), "errCode=" + baseResp.errCode);
        // Share and other response types skip this block and reach finish() without a toast.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast holds only because the type check above confirmed a SendAuth response.
                LoginManager.getInstance().onWxAuthResp(((SendAuth.Resp) baseResp).code);
            } else {
                ToastUtils.show("微信授权失败");
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SuperApplictacion.get().isWXActivityCall = false;
    }
}
