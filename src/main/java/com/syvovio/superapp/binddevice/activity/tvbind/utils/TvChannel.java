/*
 * Provides one lazily created Channel whose PackageListener only logs each package's id, cmd and
 * data under the tag "TvChannel".
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import com.syvovio.reveries.Channel;
import com.syvovio.reveries.PackageListener;
import com.hm.logutil.HmLogUtil;

public class TvChannel extends Channel {

    private static TvChannel mInstance;

    private TvChannel(PackageListener messageListener) {
        super(messageListener);
    }

    public static TvChannel getIns() {
        if (mInstance == null) {
            mInstance = new TvChannel((id, cmd, data) -> HmLogUtil.d("TvChannel", "onPackage: id=" + id + ",cmd=" + cmd + ",data=" + data));
        }
        return mInstance;
    }
}
