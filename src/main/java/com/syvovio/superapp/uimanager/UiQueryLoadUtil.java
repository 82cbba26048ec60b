/*
 * Queries the server for the newest UI package of one device, compares its MD5 with the locally
 * recorded package, and hands a differing package to WebUiManager for download. queryLoadUi sets
 * the mIsLoading busy flag and builds the cache key. queryUiInfo sends the HTTP request,
 * matchMD5LoadUi decides whether to fetch, and loadServerUi picks the entry HTML page. The flag is
 * cleared when the query fails, when the MD5 already matches, or when WebUiManager reports a path,
 * so a call made before then is dropped.
 */
package com.syvovio.superapp.uimanager;

import android.text.TextUtils;

import com.syvovio.superapp.uimanager.ippsdkmanager.UIPkgeInfo;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.Appservice;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;

/**
 * 查询启动UI工具类
 *
 * 传入sn号，设备类别Id ：根据服务器UI包信息查询、下载、加载
 *                      查询服务器UI包对应Md5码，与本地缓存对比，相同直接跳过，不同则按服务器下载地址下载对应版本UI包
 */
public class UiQueryLoadUtil {
    private static final String TAG = "UiQueryLoadUtil";
    /**
     * Lazily created singleton; getIns itself is not synchronized.
     */
    private static UiQueryLoadUtil mInstance ;
    /**
     * True from the start of a query until one of the clearing paths runs; it keeps queries from
     * overlapping.
     */
    private boolean mIsLoading;
    private String mUiKey; //设备类别+sn号第四至十位(sn必须大于等于十位)

    public static UiQueryLoadUtil getIns(){
        if (mInstance == null) {
            mInstance = new UiQueryLoadUtil();
        }
        return mInstance;
    }

    /**
     * 查询对应UI包信息，并下载和加载
     * @param sn
     * @param category_id
     */
    public synchronized void queryLoadUi(String sn,String category_id){
        // Rejects calls while busy or when sn has fewer than 10 characters, because substring(3,
        // 10) below needs at least 10.
        if (mIsLoading || TextUtils.isEmpty(sn)|| sn.length() < 10){
            HmLogUtil.e(TAG,"--loadServerUI--error--"+"mIsLoading："+mIsLoading+" sn："+sn);
            return;
        }
        mIsLoading = true;
        // Example: category_id "A1" and sn "0123456789AB" give "A1" + "3456789" = "A13456789", the
        // seven sn characters at indexes 3 to 9.
        mUiKey = category_id + sn.substring(3, 10);
        queryUiInfo(sn,category_id);
    }

    /**
     * 查询对应服务器版本UI包
     * @param sn
     * @param category_id
     */
    private void queryUiInfo(String sn, String category_id) {
        RequestWrapper requestWrapper = new RequestWrapper(RequestType.SUPERAPP);
        requestWrapper.setAction("ui/latestDeviceUi");
        requestWrapper.setParam("sn", sn);
        requestWrapper.setParam("categoryid", category_id);

        HttpNetWork.getInstance().requestData(requestWrapper, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper wrapper) {
                Appservice appservice = wrapper.getAppservice();
                // Only code "1000" together with a data body counts as success; anything else ends
                // the run and clears the busy flag.
                if (appservice == null || !"1000".equals(appservice.getCode()) || appservice.getData() == null){
                    queryUiFail();
                    return;
                }
                //查询成功，匹对Md5码并下载加载
                UiQueryLoadUtil.this.matchMD5LoadUi(appservice.getData().getCode_md5(),appservice.getData().getUip_url());
            }

            @Override
            public void onErrorResponse() {
                queryUiFail();
            }
        });
    }

    // TODO: 查询UI包失败，处理方式可能需要完善
    private void queryUiFail() {
        mIsLoading = false;
        HmLogUtil.d(TAG,"--queryUiFail--");
    }


    /**
     * 匹对MD5码进行UI包的下载和加载
     * @param code_md5
     * @param uip_url
     */
    private void matchMD5LoadUi(String code_md5,String uip_url) {
        UIPkgeInfo oldUiInfo = WebUiManager.getInstance().getCatchUi(mUiKey);
        // The cached record is looked up by device key, and its id holds the MD5 of the last
        // stored package; code_md5 must be non-null here since equals is called on it.
        if (oldUiInfo != null && code_md5.equals(oldUiInfo.getId())) {
            mIsLoading = false;
            HmLogUtil.d(TAG, "UI包已下载 && 与服务端一致，Md5码：" + code_md5);
            return;
        }

        // The new record carries the device key, the server MD5 as its id and the download URL;
        // WebUiManager uses the id as the folder and zip file name.
        UIPkgeInfo uiInfo = new UIPkgeInfo();
        uiInfo.setDevice(mUiKey);
        uiInfo.setId(code_md5);
        uiInfo.setUrl(uip_url);
        //下载UI包
        loadServerUi(uiInfo);
        HmLogUtil.d(TAG, "UI包更新Md5码：" + code_md5 + " 下载地址：" + uip_url);
    }

    /**
     * 下载UI包
     * @param uiInfo 下载信息实体类
     */
    private void loadServerUi(UIPkgeInfo uiInfo) {
        // A device key beginning with "FRIDGE" opens smartRefrigerator.html and any other key
        // opens index.html, both under www/controllPage/html/ inside the unpacked package.
        String htmlPath = uiInfo.getDevice().startsWith("FRIDGE")?"smartRefrigerator.html":"index.html";
        WebUiManager.getInstance().getUi(uiInfo, new WebUiManager.OnGetUiLisener() {
            @Override
            public void onGetUiStatus(WebUiManager.UIPKGSTATUS status, int process) {

            }

            @Override
            public void onGetUiLisener(String path) {
                // Progress is ignored, and the busy flag clears only here, whether the path is a
                // new package, an older one or empty.
                mIsLoading = false;
                HmLogUtil.d(TAG, "下载完成 "+path);
            }
        }, "www/controllPage/html/" + htmlPath);
    }
}
