/* Stand-in for Huawei ID auth (com.huawei.hwidauth.api): thrown for invalid sign-in parameters. */
package com.huawei.hwidauth.api;

public class ParmaInvalidException extends Exception {
    public ParmaInvalidException(String message) {
        super(message);
    }
}
