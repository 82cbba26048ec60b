/*
 * Shows the failure-reason text fetched from the server, plus an underlined contact entry that
 * opens the feedback page. initData sets the title, underlines that entry and calls getReason. On
 * success the returned data.text fills the text view and loading ends; on error a network-error or
 * message view is shown, and reTry repeats the same request. Tapping the contact text passes the
 * feedback path with needBack set to the shared web action handler.
 */
package com.syvovio.superapp.binddevice.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.uimanager.WebNativeUtility;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.bean.ResponseBean;

import org.json.JSONObject;

/**
 * 失败原因查看页面
 */
public class CheckFailedResonActivity extends BaseActivity {
      @BindView(R.id.failedreason_tv)
      TextView FailedReasonTv;
      @BindView(R.id.callserver_tv)
      TextView CallServerTv;
      private static final int  GETERRORREASON=1;
      @Override
      public int getLayoutId(){
            return R.layout.activity_check_failed_reson;
      }
      @Override
      public void bindEvent(){
            loadingComplete();
            CallServerTv.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        JSONObject js=new JSONObject();
                        // Passed with no callback, so nothing on this page reacts to the result.
                        JsonUtil.put(js,"action", "ACTION_GOTO_HOME_PAGE");
                        JsonUtil.put(js,"path","/FeedBack?needBack=true");
                        WebNativeUtility.commAction(WebInvokeNative.ACTION.ACTION_GOTO_HOME_PAGE,js,null, CheckFailedResonActivity.this);
                  }
            });
      }
      @Override
      public void initData(Bundle savedInstanceState){
            setTitle(getResources().getString(R.string.solution));
            CallServerTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            getReason();
      }
      private void getReason(){
            JSONObject js=JsonUtil.getJsonObject();
            // The body carries only textType "1", so every retry sends an identical request.
            JsonUtil.put(js,"textType","1");
            HttpNetWork.getInstance().post("https://superapp.example/security/saserver/newNetwork/queryText",
                    js, new HttpNetWork.SuccessLisenter() {
                       @Override
                       public void success(ResponseBean success, JSONObject data) {
                           // Reads the text field nested under the data object of the response.
                           String res=JsonUtil.getString(JsonUtil.getJsonObjFromJsonObj(data,"data"),"text");
                           FailedReasonTv.setText(res);
                           loadingComplete();
                       }
                    }, new HttpNetWork.ErrorLisenter() {
                       @Override
                       public void error(int eCode, String msg) {
                           // An error code of -1 shows the network-error view; any other code
                           // shows the server message.
                           if (eCode == -1) {
                              showNetError();
                           } else {
                              showError(msg);
                           }
                       }
                 }, this
            );
      }
      @Override
      public void reTry(){
            getReason();
      }

}
