/*
 * Unbinds a device from the user by serial number through a token-authenticated request. On
 * success it asks a second service to delete the user registration and removes the device's local
 * record. One shared instance comes from getIns, created on the first call. The outcome reaches
 * the optional RequestListener: onResponse for result codes 1000 and 3070, and onErrorResponse for
 * other codes or a network error.
 */
package com.pelmevia.device;

import com.android.volley.VolleyError;
import com.syvovio.base.util.JsonUtil;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseBean;
import com.elvalio.net.bean.ResponseWrapper;

import org.json.JSONObject;

public class UnBindControler {

	private static UnBindControler mIns = null;

	private UnBindControler() {
	}

	public static UnBindControler getIns() {

		if (mIns == null) {

			mIns = new UnBindControler();
		}

		return mIns;
	}

	/**
	 * Only passes its arguments through, with userId and SN swapped into the callee's order.
	 * acmodel must not be null because it is compared with equals.
	 */
	public void unwrapDevice(final String userId, final String SN, RequestListener listener, final String acmodel) {

		unBindDeviceCommon(SN, userId, listener, acmodel);

		
	}

	private void unBindDeviceCommon(final String SN, final String userId, final RequestListener requestListener, final String acmodel){
		final String unbindurl = "https://dcenter.example/security/cdc-whitegoods/user/newUnbind";
		JSONObject jo = JsonUtil.getJsonObject();
		JsonUtil.put(jo, "sn", SN);
		JsonUtil.put(jo, "vcode", "");

		// The serial and an empty vcode sit under "phone"; only a TV model adds device.categoryid.
		JSONObject params = JsonUtil.getJsonObject();
		JsonUtil.put(params, "phone", jo);
		if (acmodel.equals("TV")) {
			JSONObject dev = JsonUtil.getJsonObject();
			JsonUtil.put(dev, "categoryid", "TV");
			JsonUtil.put(params, "device", dev);
			HmLogUtil.d("unbindTV-API-Params",params.toString());
		}

		HttpNetWork.getInstance().requestDataWithToken(unbindurl, params,
				new HttpNetWork.Lisenter() {
					@Override
					public void success(ResponseBean rb, JSONObject jsonObject) {

						if (rb.getCode().equals("1000")) {
							ResponseWrapper requestWrapper = new ResponseWrapper(
									RequestType.DEVICE_UNBIND_NEW);
							requestWrapper.setJsonObject(jsonObject);
							// 通知公共接口
							RequestWrapper rw = new RequestWrapper(
									RequestType.SUPERAPP);
							// This follow-up request is sent with a null listener, so its result
							// is ignored and the caller is notified without waiting for it.
							// dm_code is added only for a non-empty model.
							rw.setAction("user/register/delete/v1");
							rw.setParam("cid", userId);
							rw.setParam("sn", SN);
							if (!acmodel.equals("")) {
								rw.setParam("dm_code", acmodel);
							}
							HttpNetWork.getInstance().requestData(rw, null);

							// The listener is told before MqttManager removes the local record for
							// this serial.
							if (requestListener != null) {
								requestListener.onResponse(requestWrapper);
							}
							// 删除家居的本地数据
							MqttManager.getMqttManager().smartPJniDevRemove(SN);
						} else if (rb.getCode().equals("3070")) {
							// Code 3070 is also reported as a response, but it skips the
							// registration delete and the local removal.
							ResponseWrapper requestWrapper = new ResponseWrapper(
									RequestType.DEVICE_UNBIND_NEW);
							requestWrapper.setJsonObject(jsonObject);
							if (requestListener != null) {
								requestListener.onResponse(requestWrapper);
							}
						} else {
							// The other failure paths call the listener only when one is given,
							// like the success paths.
							if (requestListener != null) {
								requestListener.onErrorResponse();
							}
						}
					}

					@Override
					public void error(VolleyError error) {
						if (requestListener != null) {
							requestListener.onErrorResponse();
						}
					}
				});

	}
}
