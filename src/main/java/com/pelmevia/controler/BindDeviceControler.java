/*
 * Sends a device-binding request through BindDeviceUtil and turns the server's reply into a
 * Message posted to the caller's Handler. bindDeviceNew stores that Handler and copies the request
 * type and PIN into static fields before the request goes out, so the listener can only post after
 * that call has run. Each recognised reply code maps to a fixed message "what" value. An empty
 * code, an unrecognised code or a failed request all post 130, and an unrecognised non-empty code
 * is also shown in a Toast.
 */
package com.pelmevia.controler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralrazo.utils.BindDeviceUtil;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.ResponseWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceControler {

    private final Context mContext;
    /**
     * Static, so the PIN from the latest bindDeviceNew call is shared by every instance and
     * readable from other classes.
     */
    public static String PIN;
    private Handler handler;
    public static String deviceName;
    /**
     * Static copy of the request type passed to the latest bindDeviceNew call.
     */
    public static RequestType requestDeviceType;


    public BindDeviceControler(Context context){
        this.mContext = context;
    }


    /**
     * Reply listener passed to every bind request; it reads the handler field, which bindDeviceNew
     * assigns before starting the request.
     */
    RequestListener bindRequestListenerNew = new RequestListener() {
        @Override
        public void onResponse(ResponseWrapper response) {
            JSONObject data = response.getJsonObject();
            // Starts empty so a missing "code" key, caught below, falls through to the final else
            // branch and posts 130 without a Toast.
            String code = "";
            try {
            code = data.getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(code) && TextUtils.equals(code, "3004")) {
                Message message = new Message();
                message.what = 13999;
                handler.sendMessage(message);
            } else if (!TextUtils.isEmpty(code) && (TextUtils.equals(code, "1000") || TextUtils.equals(code, "done"))) {
                Message message = new Message();
                message.what = 126;
                handler.sendMessage(message);
            } else if (!TextUtils.isEmpty(code) && TextUtils.equals(code,"3006"))
            {
                Message message = new Message();
                try {
                    // If "data" or "phone" is absent, the exception is logged and the message
                    // still goes out with a null obj.
                    message.obj = (data.getJSONObject("data").getString("phone"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message.what = 14000;
                handler.sendMessage(message);
            } else if (!TextUtils.isEmpty(code) && TextUtils.equals(code,"3049"))
            {
                Message message = new Message();
                try {
                    message.obj = (data.getJSONObject("data").getString("phone"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message.what = 14000;
                handler.sendMessage(message);
            } else if (!TextUtils.isEmpty(code) && TextUtils.equals(code,"3064")){
                Message message = Message.obtain();
                message.what = 13999;
                handler.sendMessage(message);
            } else if ((!TextUtils.isEmpty(code) && TextUtils.equals(code,"3002"))) {
                Message message = new Message();
                message.what = 1400;
                handler.sendMessage(message);
            }  else if (!TextUtils.isEmpty(code) && TextUtils.equals(code,"2001")) {
                Message message = new Message();
                message.what = 130;
                handler.sendMessage(message);
            } else if (!TextUtils.isEmpty(code) && TextUtils.equals(code,"3005")) {
                Message message = Message.obtain();
                message.what = 14001;
                handler.sendMessage(message);
            }  else {
                if (!TextUtils.isEmpty(code)) {
                    Toast.makeText(mContext, "Code:" + code, Toast.LENGTH_SHORT).show();
                }
                Message message = new Message();
                message.what = 130;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onErrorResponse() {
            Message message = Message.obtain();
            message.what = 130;
            handler.sendMessage(message);
        }
    };

    //绑定设备
    public void bindDeviceNew(String SN, String cid, RequestType requestDeviceType, String PIN, String invitCode,Handler handle) {
        // Must be set before the request starts, because the listener posts every result to this
        // handler.
        this.handler = handle;
        BindDeviceControler.requestDeviceType = requestDeviceType;
        BindDeviceControler.PIN = PIN;
        BindDeviceUtil bindDeviceUtil = new BindDeviceUtil(mContext);
        bindDeviceUtil.bandDeviceNew(SN, cid,requestDeviceType, PIN, invitCode, bindRequestListenerNew);
    }
}
