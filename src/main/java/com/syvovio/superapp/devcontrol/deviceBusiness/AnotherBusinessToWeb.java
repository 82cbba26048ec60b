/*
 * Answers native-to-page requests carried by an Intent, where the type extra picks the action. For
 * GETARTICLE_BY_ID, the data extra is a JSON array whose first element is the article id. That id
 * drives a fetch of the article and a separate view-count report. The article content is
 * HTML-escaped, and the whole response is pushed into the page through
 * DataTransport.onJSONfromNative, wrapped under RESULT and DATA.
 */
package com.syvovio.superapp.devcontrol.deviceBusiness;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.usercenter.UserCenter;
import com.elvalio.net.HttpNetWork;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class AnotherBusinessToWeb {

    private HmCordovaWebView mWebView;
    private BaseActivity mBaseActivity;
    /**
     * Intent extra keys: the type extra selects the action and the data extra carries its
     * parameters.
     */
    public final static String NATIVE_TO_JS_TYPE = "NATIVE_TO_JS_TYPE";
    public final static String NATIVE_TO_JS_ACTION = "NATIVE_TO_JS_ACTION";
    public final static String NATIVE_TO_JS_DATA = "NATIVE_TO_JS_DATA";

    public AnotherBusinessToWeb(HmCordovaWebView mWebView, BaseActivity mBaseActivity) {
        this.mWebView = mWebView;
        this.mBaseActivity = mBaseActivity;
    }

    public void handleIntent(Intent intent) {
        String type = intent.getStringExtra(NATIVE_TO_JS_TYPE);
        if (!TextUtils.isEmpty(type)) {
            doAction(type, intent);
        }
    }

    /**
     * Unknown types are ignored. Any exception thrown while setting up the article requests, such
     * as unparsable data, is only printed.
     */
    private void doAction(String action, Intent intent) {
        switch (action) {
            case "GETARTICLE_BY_ID":
                try {
                    getArticleById(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * @description 获取文章
     */
    private void getArticleById(Intent intent) throws Exception {
        String data = intent.getStringExtra(NATIVE_TO_JS_DATA);
        // Data [42] gives id 42. A missing or empty array makes the next line throw, which
        // doAction catches.
        JSONArray params = com.alibaba.fastjson.JSONArray.parseArray(data);
        int id = params.getIntValue(0);
        final JSONObject result = new JSONObject();
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("cid", UserCenter.getInstance().getUserInfo().getCid());
        HttpNetWork.getInstance().requestData("https://api.service.example/security/saserver/article/findArticleById", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The content is escaped in place, so response.toString() below carries the
                    // escaped text. If data or content is missing, the unescaped response is still
                    // sent with RESULT true.
                    JSONObject jsonData = response.getJSONObject("data");
                    jsonData.put("content", htmlEncode(jsonData.getString("content")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                jsonObject.put("RESULT", true);
                jsonObject.put("DATA", com.alibaba.fastjson.JSONObject.parseObject(response.toString()));
                sendDataToWeb(jsonObject.toJSONString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    result.put("RESULT", false);
                    sendDataToWeb(result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //请求上报观看人数
        JSONObject json2 = new JSONObject();
        // The view report is sent without waiting for the article fetch, and its outcome is only
        // logged.
        json2.put("id", id);
        HttpNetWork.getInstance().requestData("https://api.service.example/security/saserver/article/updateArticle4View", json2, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LOG.d("AnotherBusinessToWeb,上报文章阅读接口返回的数据:",""+response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               LOG.d("AnotherBusinessToWeb,上报文章阅读失败:",error.toString());
            }
        });
    }

    /**
     * @description html标签转码
     */
    public static String htmlEncode(String content) {
        // Escapes &, <, > and " as entities and drops carriage returns; every other character,
        // including single quotes and line feeds, passes unchanged. For example, a<b&"c" followed
        // by CR LF becomes a&lt;b&amp;&quot;c&quot; followed by LF. Null gives an empty string.
        if (content == null) {
            return "";
        }
        StringBuffer strBufferAfter = new StringBuffer();

        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            switch (c) {
                case '&':
                    strBufferAfter.append("&amp;");
                    break;
                case '<':
                    strBufferAfter.append("&lt;");
                    break;
                case '>':
                    strBufferAfter.append("&gt;");
                    break;
                case '"':
                    strBufferAfter.append("&quot;");
                    break;
                case '\r':
                    // carriage returns are dropped
                    break;
                default:
                    strBufferAfter.append(c);
            }
        }
        return strBufferAfter.toString();
    }

    /**
     * Loads the script directly on the calling thread, with no handler post; the result is quoted
     * as a single JavaScript string argument.
     */
    private void sendDataToWeb(String result) {
        mWebView.loadUrl("javascript:DataTransport.onJSONfromNative(" + JSONObject.quote(result) + ")");
    }
}
