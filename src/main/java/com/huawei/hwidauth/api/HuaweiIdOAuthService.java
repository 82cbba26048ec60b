/*
 * Static entry points for the sign-in flow. The first two build a HuaWeiIdSignInClient from an
 * activity and app id: one returns the client as is, the other also sets scopes, redirect URI, SN
 * and IMEI and starts sign-in at once. openAccountManager validates its inputs and then starts
 * WebViewActivity with the access token, app id and an operation marker.
 */
package com.huawei.hwidauth.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hwidauth.a.a;
import com.huawei.hwidauth.a.d;
import com.huawei.hwidauth.ui.WebViewActivity;

public class HuaweiIdOAuthService {
    private static final String TAG = "HuaweiIdOAuthService";

    /**
     * Returns a client configured with only the app id; nothing is started.
     */
    public static HuaWeiIdSignInClient getClient(Activity activity, String appId) {
        return new HuaWeiIdSignInClient.Builder(activity).setAppId(appId).build();
    }

    public static void signOAuth(Activity activity, String appId, String[] scopes, String redirectUri, String sn,
                                 String imei, ResultCallBack<SignInResult> resultCallBack) throws ParmaInvalidException {
        // build() follows every setter, and signIn() is called on the built client, with the
        // callback passed in through requestAuthCode.
        new HuaWeiIdSignInClient.Builder(activity).setAppId(appId).setScopes(scopes).setRedirectUri(redirectUri).setSN(
            sn).setImei(imei).requestAuthCode(resultCallBack).build().signIn();
    }

    public static void openAccountManager(Activity activity, String accessToken, String appId, ResultCallBack<SignOutResult> resultCallBack) {
        // If any check fails (a.f on the activity, empty token or app id, or null callback), the
        // method calls d.d and returns without starting anything.
        if (!a.f(activity) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(appId) || resultCallBack == null) {
            d.d(TAG, "openAccountManager parm error", true);
            return;
        }
        try {
            // The callback goes to a.b before the activity is started.
            a.b(resultCallBack);
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("key_access_token", accessToken);
            intent.putExtra("key_app_id", appId);
            intent.putExtra("key_oper", "from_open_center_mng");
            if (activity != null) {
                // Limiting the intent to the caller's own package keeps it from resolving to an
                // activity in another app.
                intent.setPackage(activity.getPackageName());
                activity.startActivity(intent);
            }
        } catch (RuntimeException e) {
            d.d(TAG, "RuntimeException", true);
        } catch (Exception e) {
            d.d(TAG, "Exception", true);
        }
    }
}
