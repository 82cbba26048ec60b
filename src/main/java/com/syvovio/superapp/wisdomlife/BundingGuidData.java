/*
 * Fetches the guide pictures for a device model code from the "banner/list/v1" action and returns
 * the picture list of the first data element through BundingGuidListener. A loading indicator is
 * shown before the request and closed in both the response and error paths. This requires the
 * Context to be a BaseActivity; otherwise the casts throw ClassCastException.
 */
package com.syvovio.superapp.wisdomlife;

import android.content.Context;

import com.syvovio.superapp.BaseActivity;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.AppData;
import com.elvalio.net.bean.PictureData;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;

import java.util.ArrayList;

public class BundingGuidData {
    private final Context mContext;

    public BundingGuidData(Context context) {
        mContext = context;
    }

    public interface BundingGuidListener {
        void succes(ArrayList<PictureData> pictureDatas);
        void fail();
    }

    public void getData(String devModelCode, BundingGuidListener listener) {
        RequestWrapper requestWrapper = new RequestWrapper(RequestType.SUPERAPP);
        requestWrapper.setAction("banner/list/v1");
        requestWrapper.setParam("devModelCode", devModelCode);
        ((BaseActivity) mContext).showLoading();
        HttpNetWork.getInstance().requestData(requestWrapper, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper responseWrapper) {
                // Code "1000" marks success. Only the pictures of the first data element are used,
                // so a missing or empty data list is reported as a failure.
                if (responseWrapper.getAppservice().getCode().equals("1000")
                        && responseWrapper.getAppservice().getDataList() != null
                        && !responseWrapper.getAppservice().getDataList().isEmpty()) {
                    // The first data element is cast to AppData; a different element type would
                    // throw here, and closeLoading below would then not run.
                    ArrayList<PictureData> pictureDatas = ((AppData) responseWrapper.getAppservice().getDataList().get(0)).getPicList();
                    // On this path the listener is called before the loading indicator closes, so
                    // a listener that starts an activity does so while the indicator is still
                    // showing.
                    listener.succes(pictureDatas);
                } else {

                    listener.fail();
                }
                ((BaseActivity) mContext).closeLoading();
            }

            @Override
            public void onErrorResponse() {
                ((BaseActivity) mContext).closeLoading();
                listener.fail();
            }
        });
    }


}
