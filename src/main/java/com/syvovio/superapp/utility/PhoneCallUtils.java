/*
 * Places a phone call to a given number when the SIM is ready and otherwise shows a short toast;
 * takeCall relies on isSimCanUse to read the SIM state.
 */
package com.syvovio.superapp.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class PhoneCallUtils {
    Context mContext;

    public PhoneCallUtils(Context context) {
        mContext = context;
    }

    /**
     * 判断SIM卡是否可用
     */
    public boolean isSimCanUse() {
        try {
            TelephonyManager productManager = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Only SIM_STATE_READY counts. Absent, locked or unknown states, and any exception
            // while reading, give false.
            if (TelephonyManager.SIM_STATE_READY == productManager.getSimState()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 拨打电话
     * 判断SIM卡是否可用，如果可用，直接拨打手机，否则提示
     */
    public void takeCall(String number) {
        //先判断SIM卡是否可用
        if (isSimCanUse()) {
            // ACTION_CALL starts the call without a dial screen and needs the CALL_PHONE
            // permission; the number is appended to tel: unchanged.
            Intent toIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            // NEW_TASK lets the stored context be a non-activity context.
            toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(toIntent);
        } else {
            Toast.makeText(mContext, "SIM卡不可用", Toast.LENGTH_SHORT).show();
        }
    }
}
