/* Stand-in for Huawei ID auth (com.huawei.hwidauth.api): a result carrying a Status. */
package com.huawei.hwidauth.api;

public interface Result {
    Status getStatus();
}
