/*
 * Shows help after a failed device bind. When the screen starts, it requests an explanation text
 * from the server and shows it in the reason view. Its feedback link opens the web feedback page
 * and passes details of the stored device. BaseActivity drives the page through getLayoutId,
 * initData and reTry. The request callbacks report the outcome back through loadingComplete,
 * showNetError or showError.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.uimanager.WebNativeUtility;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.elvalio.net.HttpNetWork;
import com.pelmevia.device.DeviceInfo;

import org.json.JSONObject;

/**
 * 绑定失败帮助界面
 */
public class BindErrorHelpActivity extends BaseActivity {
    @BindView(R.id.tv_reason)
    TextView mTvReason;
    @BindView(R.id.tv_feedback)
    TextView mTvFeedback;


    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_error_help;
    }

    @Override
    public void initData(Bundle b) {
        setTitle("帮助");
        // Each initialisation issues a fresh request, so the reason text is never cached between
        // visits.
        getReason();
    }

    private void getReason() {
        JSONObject json = JsonUtil.getJsonObject();
        JsonUtil.put(json, "textType", "1");
        HttpNetWork.getInstance().post("https://api.example/security/saserver/newNetwork/queryText", json, (responseBean, object) -> {
            JSONObject data = JsonUtil.getJsonObjFromJsonObj(object, "data");
            String text = JsonUtil.getString(data, "text");
            mTvReason.setText(text);
            // loadingComplete is called only on success, after the text is set, so the page stays
            // in its loading state until a response arrives.
            loadingComplete();
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int errorCode, String errorMsg) {
                // An errorCode of -1 is treated as a network failure and shows the network error
                // view. Any other code shows the message returned with the error.
                if (errorCode == -1) {
                    showNetError();
                } else {
                    showError(errorMsg);
                }
            }
        });
    }

    @Override
    public void reTry() {
        // Retrying repeats the same request, so success or failure ends the loading state as on
        // the first attempt.
        getReason();
    }



    @OnClick(R.id.tv_feedback)
    public void onViewClicked() {
        JSONObject refreshAction = new JSONObject();
        JsonUtil.put(refreshAction, "action", "ACTION_GOTO_HOME_PAGE");
        DeviceInfo device = SharedPref.getInstance().getDeviceInfo();
        // The device saved in SharedPref supplies the picture, model code, serial number and
        // category code. These are concatenated into the feedback page's query unchanged.
        // getDeviceInfo must return a device here, or this line throws NullPointerException.
        JsonUtil.put(refreshAction, "path", "/FeedBack?needBack=true&fromjdda=true&devUrl="+device.getDevPic()+"&model="+device.getDm_code()+"&sn="+device.getSn()+"&categoryid="+device.getDy_big_code());
        // The action type passed here matches the "action" value in the JSON, and no extra
        // argument is given.
        WebNativeUtility.commAction(WebInvokeNative.ACTION.ACTION_GOTO_HOME_PAGE, refreshAction, null, BindErrorHelpActivity.this);
    }
}
