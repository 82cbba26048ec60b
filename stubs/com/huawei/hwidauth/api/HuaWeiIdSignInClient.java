/* Stand-in for Huawei ID auth (com.huawei.hwidauth.api): only the members this app calls. Huawei's sign-in pages are
   remote, so signIn only keeps the callback until a result is handed in through a.a.deliverResult. */
package com.huawei.hwidauth.api;

import android.app.Activity;
import android.text.TextUtils;

import com.huawei.hwidauth.a.a;

public class HuaWeiIdSignInClient {
    private final ResultCallBack<SignInResult> callBack;

    private HuaWeiIdSignInClient(ResultCallBack<SignInResult> callBack) {
        this.callBack = callBack;
    }

    public void signIn() {
        a.b(callBack);
    }

    public static class Builder {
        private String appId;
        private String redirectUri;
        private ResultCallBack<SignInResult> callBack;

        /** The activity, scopes, SN and IMEI are only needed by the real sign-in pages. */
        public Builder(Activity activity) {
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setScopes(String[] scopes) {
            return this;
        }

        public Builder setRedirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        public Builder setSN(String sn) {
            return this;
        }

        public Builder setImei(String imei) {
            return this;
        }

        /** Asks for an authorization code; the app id, redirect URI and callback are required for it. */
        public Builder requestAuthCode(ResultCallBack<SignInResult> callBack) throws ParmaInvalidException {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(redirectUri) || callBack == null) {
                throw new ParmaInvalidException("appId, redirectUri and callback are required");
            }
            this.callBack = callBack;
            return this;
        }

        public HuaWeiIdSignInClient build() {
            return new HuaWeiIdSignInClient(callBack);
        }
    }
}
