/* Stand-in for Huawei ID auth (com.huawei.hwidauth.api): the result of a sign-in, handed in through a.a.deliverResult. */
package com.huawei.hwidauth.api;

public class SignInResult implements Result {
    private final Status status;

    public SignInResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
