package com.elvalio.net;

import com.elvalio.net.bean.ResponseWrapper;

/**
 * 网络请求返回结果
 * 接口
 */

public interface RequestListener {
    /**
     * 结果返回成功时候的回调
     * callback
     *
     * @param responseModel
     */
    void onResponse(ResponseWrapper responseModel);

    /**
     * 结果返回失败时候
     * callback
     */
    void onErrorResponse();
}
