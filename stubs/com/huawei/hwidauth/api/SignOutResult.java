/* Stand-in for Huawei ID auth (com.huawei.hwidauth.api): the result of the account center, handed in through a.a.deliverResult. */
package com.huawei.hwidauth.api;

public class SignOutResult implements Result {
    private final Status status;

    public SignOutResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
