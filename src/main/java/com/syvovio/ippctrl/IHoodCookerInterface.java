/*
 * Listener for hood-cooker events: low-rate and high-rate status callbacks, each with a result
 * code and IppHocoStatus, plus an error callback.
 */
package com.syvovio.ippctrl;

import com.syvovio.ippmodel.IppHocoStatus;

public interface IHoodCookerInterface {

    /**
     * Status上报更新（低速上报）,
     * @param result
     * @param stat
     */
    public void OnSendHocoStatus(int result, IppHocoStatus stat);

    /**
     * Status上报更新,(实时性要求高的)
     * @param result
     * @param stat
     */
    public void OnSendHighHocoStatus(int result, IppHocoStatus stat);

    /**
     * 发送错误码,
     * @param type
     * @param errCode
     * @param dataCount
     */
    public void OnErrorSend(int type, int errCode, int dataCount);

}
