/*
 * Handles a cooker web page. Only page forwarding is acted on: it rewrites the page's data string
 * and opens it in LocalWebActivity. JSON can also be pushed to the page as a script call posted on
 * a static handler. Each constructor replaces that handler with one bound to its activity's main
 * looper, so loaurl needs an instance to have been built first.
 */
package com.syvovio.superapp.devcontrol.deviceBusiness;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.devcontrol.bean.Device;
import com.syvovio.superapp.main.LocalWebActivity;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartCookerBusiness extends BusinessBase {
    private static Handler handler;
    public SmartCookerBusiness(HmCordovaWebView hmCordovaWebView, BaseActivity activity, Device device) {
        super(hmCordovaWebView, activity, device);
        handler = new Handler(activity.getMainLooper());
    }

    @Override
    public void onWebInit(WebInvokeNative.ACTION action, JSONObject jsObject, ToNativeBridge bridge,
                          CallbackContext callbackContext) {

    }

    public void openURLByBrowser(String url){
        // Passes the URL to whatever app handles ACTION_VIEW for it; with no such app,
        // startActivity throws ActivityNotFoundException.
        final Uri uri = Uri.parse(url);
        final Intent it = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivity(it);
    }

    @Override
    public void onJsonFromWeb(WebInvokeNative.ACTION action, JSONObject jsObject,
                              CallbackContext callbackContext, ToNativeBridge bridge) {
        switch (action) {
            case ACTIVITY_PAGE_FORWARDING:
                Intent intent = new Intent();
                if (jsObject != null){
                    try {
                        String jstr = jsObject.getString("data");
                        // Unwraps an array whose element was sent as a quoted object string. For
                        // example, ["{\"k\":1}"] becomes [{"k":1}]. Every escaped quote is
                        // unescaped, not only those inside that element.
                        String jsByReplace = jstr.replace("[\"{", "[{").replace("}\"]", "}]")
                                .replace("\\\"", "\"");
                        webBagForwarding(jsByReplace);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;



            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void refreshData(int why) {

    }

    private void webBagForwarding(String data){
        Intent forwardingIntent = new Intent();
        forwardingIntent.putExtra("data",data);
        forwardingIntent.setClass(getActivity(), LocalWebActivity.class);
        getActivity().startActivity(forwardingIntent);
    }

    /**
     * jsOnJson is passed to the page as a quoted JavaScript string.
     */
    protected void sendJson(HmCordovaWebView hmCordovaWebView, final String jsOnJson) {
        if (hmCordovaWebView != null) {
            // JSONObject.quote makes the whole JSON one JavaScript string literal, so the page's
            // DataTransport.onJSONfromNative receives a string to parse, not an object.
            SmartCookerBusiness.loaurl(hmCordovaWebView, "javascript:DataTransport.onJSONfromNative(" + JSONObject.quote(jsOnJson) + ")");
        }
    }

    protected static void loaurl(final HmCordovaWebView webView, final String string) {
        if (string != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Removes each backslash-n pair that quote produced for a newline, so line
                    // breaks in the payload vanish instead of reaching the page as \n.
                    String loadurl = string.replace("\\n","");
                    webView.loadUrl(loadurl);
                }
            });
        } else {
            Log.v("JSON解析","JSON为空");
        }
    }

}
