/* Stand-in for Huawei ID auth (com.huawei.hwidauth.ui): the page host for Huawei's remote account pages. There are no
   pages here, so it closes at once; the result, if any, comes through com.huawei.hwidauth.a.a.deliverResult. */
package com.huawei.hwidauth.ui;

import android.app.Activity;
import android.os.Bundle;

public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
