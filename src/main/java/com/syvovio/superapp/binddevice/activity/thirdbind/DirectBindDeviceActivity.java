/*
 * Lets the user bind one device whose details were saved earlier, then moves on to the next screen
 * when the bind succeeds. initData reads the saved DeviceInfo and the intent's bind code and fills
 * the header. bindEvent's add button then chooses a path by the device's big code: BEAUTYBOX posts
 * to its own endpoint, and every other code goes through BindUtils.commonBind. Mesh-test and
 * control-pad devices are not done when the server call succeeds. The phone must first send its
 * user info to the gateway over MQTT, repeated every 3 seconds for control pads. Success comes
 * only when received() gets a gateway reply that carries the current user's cid, and an 18-second
 * timer unbinds the device if that reply never comes.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONException;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.xdlbind.XdlBindActivity;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.BindUtils;
import com.syvovio.superapp.binddevice.utils.GatewayUtils;
import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.router.Router;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.bean.ResponseBean;
import com.pelmevia.device.CommandReceivedListener;
import com.pelmevia.device.DeviceInfo;
import com.pelmevia.device.MqttManager;

import org.json.JSONObject;

public class DirectBindDeviceActivity extends BaseActivity implements CommandReceivedListener {
    /**
     * Log tag used for the timeout and unbind messages.
     */
    private static final String TAG = "DirectBindDeviceActivity";
    /**
     * 设备编号，唯一标识设备
     */
    String SN = "";
    /**
     * 绑定码
     */
    String Vercode = "";
    /**
     * 热点密码
     */
    String Pass = "";
    /**
     * 设备名称
     */
    String devicenickname = "";
    /**
     * 设备图片在diagram_url中的请求地址
     */
    String deviceimgurl = "";
    /**
     * 设备型号编码
     */
    String devicetypename = "";
    /**
     * 错误代码[返回代码]
     */
    String ErrorCode = "";
    @BindView(R.id.iv_dev_icon)
    ImageView iv_dev_icon;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_model)
    TextView tv_model;
    @BindView(R.id.iv_add)
    TextView iv_add;

    /**
     * Created in initData; cancelled on a new tap, on a successful gateway reply and in onStop.
     */
    private TimerUtil timer;

    /**
     * Intent extra key under which callers pass the bind code read into Vercode.
     */
    public static final String GET_VERCODE = "GetVercode";
    /**
     * 当前 Activity 的引用
     */
    DirectBindDeviceActivity activity = this;
    /**
     * Activity是否处于界面可见状态
     */
    private boolean isVisible = true;
    /**
     * 当前用户是否在设备绑定流程中
     */
    boolean isCurrentUserBind = false;
    /**
     * 设备绑定成功flag
     */
    boolean isBindSuccess;
    /**
     * Built during activity construction with the no-argument Handler constructor, so it runs on
     * the looper of the thread that creates the activity. Message 0 drives the repeated user-info
     * sends.
     */
    final MyHandler myHandler = new MyHandler();
    /**
     * May be null when nothing was saved; every path that sends a bind request checks for this
     * first.
     */
    DeviceInfo mDeviceInfo;

    @Override
    public void initData(Bundle savedInstanceState) {
        // 获取当前绑定设备的信息
        mDeviceInfo = SharedPref.getInstance().getDeviceInfo();
        // 获取传递过来的绑定码
        Vercode = getIntent().getStringExtra(GET_VERCODE);
        // Without saved device info all fields stay empty strings, and the click handler then
        // returns after its toast.
        if (mDeviceInfo != null) {
            // 设备名称
            devicenickname = mDeviceInfo.getDy_big_name();
            // 设备图片在 diagram_url 中的请求地址
            deviceimgurl = mDeviceInfo.getDiagram_url();
            // 型号编码
            devicetypename = mDeviceInfo.getDm_code();
            /*
             * 设备SN编号
             * */
            SN = mDeviceInfo.getSn();
            /*
             * phone hotspot password
             * */
            Pass = mDeviceInfo.getHotspot();
        }

        setTitle("添加设备");
        loadingComplete();

        // Loads the device image only when a URL exists, so the icon keeps its layout default
        // otherwise.
        if (!TextUtils.isEmpty(deviceimgurl)) {
            Glide.with(this).load(deviceimgurl).into(iv_dev_icon);
        }
        tv_name.setText(devicenickname);
        tv_model.setText(devicetypename);
        timer = new TimerUtil();

        // Registers this activity for MQTT replies and device-added events; onDestroy unregisters
        // it.
        MqttManager.getMqttManager().setCommListener(this);
    }

    /**
     * 为添加按钮设置点击事件，发起设备绑定
     */
    @Override
    public void bindEvent() {
        iv_add.setOnClickListener((v) -> {
            // Stops any countdown left from an earlier tap before a new bind attempt starts.
            if (timer != null) {
                timer.cancel();
            }
            // An empty SN only shows a toast and does not stop the click; the bind request still
            // goes out when device info exists.
            if (TextUtils.isEmpty(SN)) {
                showToast("信息获取失败，请退出重试");
            }
            if (mDeviceInfo == null) {
                return;
            }
            /*
             * 出现加载等待框
             * */
            showLoadingDialog("设备绑定中...");

            /* 向后台请求绑定【设备编号SN】、【绑定码】、【热点密码】 */

            if ((mDeviceInfo.getDy_big_code().equals("MESHTEST") || GatewayUtils.isCtrlPad(mDeviceInfo.getDy_big_code()))) {
                // Marks that this user started a mesh or control-pad bind, so that a later
                // onDeviceAdded() or commonBind success sends the user info.
                isCurrentUserBind = true;
                // 设置等待网关回复的时间，18秒内未绑定成功则提示并解绑
                timer.timerSeconds(18, (currentSeconds) -> {
                    // Per the log text, this callback runs when the 18-second wait ends without a
                    // matching gateway reply.
                    HmLogUtil.d(TAG, "bindEvent Mesh bind over time, 18 seconds over");

                    // Stops the 3-second user-info resend loop before the bind is undone.
                    myHandler.removeMessages(0);
                    if (!isBindSuccess) {
                        // The online state is read once and captured. An offline device gets its
                        // toast here; an online one gets its failure toast only after the unbind
                        // request succeeds.
                        boolean deviceOnline = MqttManager.getMqttManager().isDeviceOnline(mDeviceInfo.getSn());
                        if (!deviceOnline) {
                            if (GatewayUtils.isCtrlPad(mDeviceInfo.getDy_big_code())) {
                                showToast(getResources().getString(R.string.ctrl_pad_net_error));
                            } else {
                                showToast(getResources().getString(R.string.connect_net_first));
                            }
                        }

                        // 18秒内没有绑定成功则认为是失败的, 需要重置当前用户绑定标志位
                        isCurrentUserBind = false;

                        /*请求接口解绑定【参数：设备编号、绑定码】*/
                        JSONObject params = JsonUtil.getJsonObject();
                        // Resulting body: {"phone": {"sn": SN, "vcode": ""}}; the bind code is not
                        // sent for the unbind.
                        JsonUtil.put(params, "sn", SN);
                        JsonUtil.put(params, "vcode", "");
                        JSONObject phoneObj = JsonUtil.getJsonObject();
                        JsonUtil.put(phoneObj, "phone", params);

                        /* 发送解绑定请求 */
                        HttpNetWork.getInstance().requestDataWithToken(
                                "https://device-service.example/security/cdc-whitegoods/user/newUnbind", phoneObj, new HttpNetWork.Lisenter() {

                                    @Override
                                    public void success(ResponseBean responseBean, JSONObject responseJson) {
                                        dissmissLoadingDialog();
                                        if (deviceOnline) {
                                            if (GatewayUtils.isCtrlPad(mDeviceInfo.getDy_big_code())) {
                                                showToast(getResources().getText(R.string.ctrl_pad_net_error));
                                                ActivityUtils.backHome();
                                            } else {
                                                showToast(getResources().getText(R.string.binding_fail));
                                            }
                                        }
                                        HmLogUtil.d(TAG, "Unbind success: " + responseBean.getMsg());
                                    }

                                    @Override
                                    public void error(VolleyError error) {
                                        dissmissLoadingDialog();
                                        showToast(getResources().getText(R.string.binding_fail) + error.toString());
                                        HmLogUtil.d(TAG, "Unbind failed: " + error.getMessage());
                                    }
                                });
                    }
                });
            }

            // Beauty boxes use their own bind endpoint and never reach commonBind.
            if (mDeviceInfo.getDy_big_code().equals("BEAUTYBOX")) {
                bindBeautyBox();
                return;
            }

            // Sends SN, bind code and hotspot password; the callback branches on the big code in a
            // fixed order.
            new BindUtils().commonBind(SN, Vercode, Pass, new BindUtils.BindLisenter() {

                @Override
                public void success(int deviceType) {
                    // 若当前绑定的是控制面板
                    if (GatewayUtils.isCtrlPad(mDeviceInfo.getDy_big_code())) {
                        /* 清空网关的 AuthToken */
                        SharedPref.getInstance().putString("CTRL_PAD_AUTH_TOKEN", "");
                        /* 向设备发送用户信息 */
                        GatewayUtils.sendUserInfoMsg(mDeviceInfo.getSn(), true);
                        // First resend after 1 s; handleMessage then repeats every 3 s (1, 4, 7,
                        // 10 s …) until a matching reply, the timeout or onDestroy removes message
                        // 0.
                        myHandler.sendEmptyMessageDelayed(0, 1000);

                        // 若设备大类编码包含 ZKXDL
                    } else if (mDeviceInfo.getDy_big_code().contains("ZKXDL")) {
                        Router.newIntent(activity).to(XdlBindActivity.class).launch();
                        finish();

                    } else if (!mDeviceInfo.getDy_big_code().equals("MESHTEST")) {
                        // Non-mesh devices are done once the server bind succeeds, so the flow
                        // continues to DeviceOptionActivity.
                        dissmissLoadingDialog();
                        Router.newIntent(activity).to(DeviceOptionActivity.class).launch();
                        finish();
                    } else if (isCurrentUserBind) {
                        /* 绑定成功之后，向设备发送用户信息 */
                        sendUserInfoMsg();
                    }
                }

                @Override
                public void error(int deviceType, int errcode, String errmsg) {
                    // 绑定失败
                    dissmissLoadingDialog();
                    // Error code -1 gets the network toast; any other code gets the generic retry
                    // toast.
                    if (errcode == -1) {
                        showToast("网络不佳,请重试");
                    } else {
                        showToast("绑定失败，请稍后重试");
                    }
                    // Only stored; this class does not read ErrorCode back.
                    ErrorCode = Integer.toString(errcode);
                    isBindSuccess = false;
                }
            });
        });
    }

    /**
     * Binds the box under a fixed device name in the current family. On success it toasts and
     * closes. On error code 2010 it shows the server message and returns home; any other code
     * dismisses the dialog and shows the message.
     */
    private void bindBeautyBox() {
        JSONObject param = JsonUtil.getJsonObject();
        JsonUtil.put(param, "sn", mDeviceInfo.getSn());
        JsonUtil.put(param, "devName", "美豆幻彩盒");
        JsonUtil.put(param, "familyId", CommDataUtil.getIns().getFamilyId());
        HttpNetWork.getInstance().post("https://box-service.example/security/saserver/coldWarmBox/bind", param, (resp, json) -> {
            dissmissLoadingDialog();
            ToastUtils.show("绑定成功");
            finish();
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int code, String msg) {
                if(code == 2010){
                    ToastUtils.show(msg);
                    ActivityUtils.backHome();
                }else{
                    dissmissLoadingDialog();
                    ToastUtils.show(msg);
                }
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_direct_bind_device;
    }

    @Override
    public void received(String sn, String content) {
        try {
            // Only replies whose from_type is control_main_to_phone are handled; other messages
            // are ignored.
            JSONObject jsonObject = JsonUtil.getJsonObject(content);
            String type = jsonObject.optString("from_type");
            if (type.equals("control_main_to_phone")) {
                // 网关设备回复的信息
                dissmissLoadingDialog();

                boolean bindSuccess = jsonObject.optBoolean("bindSuccess");
                String cidStr = jsonObject.optString("cid");

                // All three checks must pass. A reply for another account's cid, or one that
                // arrives while the screen is stopped, closes the dialog but leaves the resend
                // loop and the timer running.
                if (bindSuccess && isVisible && cidStr.equals(UserCenter.getInstance().getUserInfo().getCid())) {
                    myHandler.removeMessages(0);
                    isBindSuccess = true;
                    Router.newIntent(activity).to(DeviceOptionActivity.class).launch();

                    if (timer != null) timer.cancel();

                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceAdded(String sn) {
        // Reacts only when the added device is this mesh-test device (same SN) and the bind
        // started from this screen.
        if (mDeviceInfo != null && mDeviceInfo.getDy_big_code().equals("MESHTEST") && sn.equals(mDeviceInfo.getSn())) {
            if (isCurrentUserBind) {
                sendUserInfoMsg();
            }
        }
    }

    /* 绑定成功之后，将手机的 CID 和家庭ID 发送给绑定成功的网关 */
    final void sendUserInfoMsg() {
        // Skipped while the screen is stopped; nothing queues the message for later.
        if (!isVisible) return;
        JSONObject object = JsonUtil.getJsonObject();
        JsonUtil.put(object, "from_type", "phone_to_control_main");
        JsonUtil.put(object, "cid", UserCenter.getInstance().getUserInfo().getCid());
        JsonUtil.put(object, "familyId", CommDataUtil.getIns().getFamilyId());
        HmLogUtil.d(TAG, "sendUserInfoMsg param: " + object);
        // Sends the JSON {from_type: phone_to_control_main, cid, familyId} over MQTT, addressed by
        // the device SN.
        MqttManager.getMqttManager().sendCommand(object.toString(), mDeviceInfo.getSn());
    }

    @Override
    protected void onStop() {
        isVisible = false;
        // Cancelling here keeps the timeout unbind from running while the screen is in the
        // background.
        if (timer != null) {
            timer.cancel();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        isVisible = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending resend so that the handler no longer touches mDeviceInfo after
        // destruction.
        myHandler.removeMessages(0);
        MqttManager.getMqttManager().unRegisterCommListener();
    }

    /**
     * Only message 0 is handled: it sends the user info through GatewayUtils and schedules itself
     * again.
     */
    class MyHandler extends Handler {
        private MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                GatewayUtils.sendUserInfoMsg(mDeviceInfo.getSn(), true);
                // Removes any queued copy first, so only one resend is ever pending and repeated
                // messages cannot stack up.
                myHandler.removeMessages(0);
                myHandler.sendEmptyMessageDelayed(0, 3000);
            }
        }
    }
}
