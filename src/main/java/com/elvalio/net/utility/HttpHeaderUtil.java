/*
 * Fills one request's header map: always the token, and, when a secat is known, also secat, the
 * current time in ms and an MD5 sign.
 */
package com.elvalio.net.utility;

import android.net.Uri;
import android.text.TextUtils;

import com.elvalio.net.HttpNetWork;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.UserSecretInfo;

import java.util.Map;

import cn.syvovio.utils.digest.SignUtil;

/**
 * 请求头：用户token；登录后再带上访问密钥secat，并用secrt对接口路径签名
 */
public class HttpHeaderUtil {

    public static void setHeaderSecret(Map<String, String> headers, String url) {
        headers.put("token", RequestWrapper.getToken());
        UserSecretInfo info = HttpNetWork.getInstance().userInfo;
        if (info != null && !TextUtils.isEmpty(info.getSecat())) {
            String time = String.valueOf(System.currentTimeMillis());
            headers.put("secat", info.getSecat());
            headers.put("time", time);
            // The signed input is path, then time, then secrt; for example, path "/a/b" and time
            // "123" hash "/a/b123" followed by secrt. The host and the query string are not
            // signed.
            headers.put("sign", SignUtil.signature(Uri.parse(url).getPath() + time + info.getSecrt(), 0));
        }
    }
}
