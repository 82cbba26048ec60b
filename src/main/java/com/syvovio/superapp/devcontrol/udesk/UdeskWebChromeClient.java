package com.syvovio.superapp.devcontrol.udesk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.hm.logutil.HmLogUtil;

/**
 * 客服网页的WebChromeClient：网页选择文件时打开系统文件选择，网页关闭窗口时关闭页面
 */
public class UdeskWebChromeClient extends WebChromeClient {
    private static final String TAG = "UdeskWebChromeClient";
    private static final int REQUEST_SELECT_FILE = 1001;

    private final Activity mActivity;
    private final ICloseWindow mCloseWindow;
    private ValueCallback<Uri[]> mFilePathCallback;

    public UdeskWebChromeClient(Activity activity, ICloseWindow closeWindow) {
        mActivity = activity;
        mCloseWindow = closeWindow;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mFilePathCallback = filePathCallback;
        try {
            mActivity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_SELECT_FILE);
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "select file error");
            ToastUtils.show("打开文件选择失败");
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        mCloseWindow.closeActivty();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_FILE && mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            mFilePathCallback = null;
        }
    }
}
