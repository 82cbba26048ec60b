/* Stand-in for Huawei ID auth (com.huawei.hwidauth.api): receives the result of a sign-in or account-center call. */
package com.huawei.hwidauth.api;

public interface ResultCallBack<T> {
    void onResult(T result);
}
