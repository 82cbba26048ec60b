/*
 * Cordova plugin that passes two page actions to the hosting activity. execute records the calling
 * web view and callback and logs the payload's inner action name. It then maps sendDataToNative to
 * the activity's onJsonFromWeb and initData to its onWebInit. The known activity types are called
 * directly, and any other activity is searched by reflection for a public method with matching
 * parameter types.
 */
package com.syvovio.hm.cordova.plugin;

import android.app.Activity;

import com.apm.insight.log.VLog;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.devcontrol.BluetoothControlActivity;
import com.hm.logutil.HmLogUtil;

import java.lang.reflect.Method;
import java.util.Objects;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * WEB 页面和 Native 通信桥梁插件
 */
public class ToNativeBridge extends CordovaPlugin {
    /**
     * 打印日志Tag 头
     */
    public static final String TAG = "ToNativeBridge";

    CallbackContext callback;
    CordovaWebView currentwebView;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        // These fields are overwritten on every call, so getCurrentwebView and callback reflect
        // the latest execute, and they are null before the first one.
        this.currentwebView = webView;
        this.callback = callbackContext;
        // The inner "action" field of the first argument object is read only for logging; dispatch
        // uses the Cordova action parameter. ACTION_WEB_CONSOLE entries are not logged.
        String str = JsonUtil.getString(JsonUtil.getJsonObjectFromJsonArray(args, 0), "action");
        if (!Objects.equals(str, "ACTION_WEB_CONSOLE")) {
            HmLogUtil.d(TAG, "action from web:" + str);
            VLog.d(TAG, "action from web:" + str);
        }

        try {
            if (action.equals("sendDataToNative")) {
                sendDataToNative(args, callbackContext);
                return true;
            } else if (action.equals("initData")) {
                initData(args, callbackContext);
                return true;
            } else {
                // Returning false tells Cordova that this plugin does not handle the action.
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
    }

    public CordovaWebView getCurrentwebView() {
        return currentwebView;
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        // Answers true for every URL whenever Cordova asks plugins whether a request may proceed.
        return true;
    }

    /**
     * 调用 onJsonFromWeb 方法
     */
    private void sendDataToNative(JSONArray data, CallbackContext callbackContext) throws JSONException {
        if (cordova.getActivity() instanceof BaseActivity) {
            ((BaseActivity) cordova.getActivity()).onJsonFromWeb(data, callbackContext, this);
        } else if (cordova.getActivity() instanceof BluetoothControlActivity) {
            ((BluetoothControlActivity) cordova.getActivity()).onJsonFromWeb(data, callbackContext, this);
        } else {
            try {
                Class<? extends Activity> c = cordova.getActivity().getClass();
                // getMethod finds only a public method whose parameters are exactly JSONArray,
                // CallbackContext and this plugin's runtime class. If the lookup or the call
                // fails, the stack trace is printed and the callback gets no reply.
                Method m = c.getMethod("onJsonFromWeb", new Class[]{JSONArray.class, CallbackContext.class, this.getClass()});
                m.invoke(cordova.getActivity(), data, callbackContext, this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 调用 onWebInit 方法
     */
    private void initData(JSONArray data, CallbackContext callbackContext) {
        if (cordova.getActivity() instanceof BaseActivity) {
            ((BaseActivity) cordova.getActivity()).onWebInit(data, this, callbackContext);
        } else {
            try {
                Class<? extends Activity> c = cordova.getActivity().getClass();
                // This fallback looks for onWebInit(JSONArray, CallbackContext), without the
                // plugin argument that BaseActivity receives, so the two paths need different
                // activity signatures.
                Method m = c.getMethod("onWebInit", new Class[]{JSONArray.class, CallbackContext.class});
                m.invoke(cordova.getActivity(), data, callbackContext);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }



}
