/*
 * Keeps the current family record and the control-device record as JSON objects in one
 * process-wide instance, writing each to SharedPref whenever it is set and reloading it from there
 * on the first read after a restart. setFamilyInfo also pushes a derived id into TvCommParse, so
 * that code can read it from memory. A separately supplied set of model codes lets
 * isInSameModelSet decide whether a serial string matches a model. The family and control-device
 * accessors are synchronized on the instance, so a set and a lazy reload cannot interleave.
 */
package com.syvovio.superapp.utility;

import android.text.TextUtils;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.pelmevia.device.TvCommParse;

import java.util.HashSet;

import org.json.JSONObject;

public class CommDataUtil {
    /**
     * volatile is what makes the double-checked locking in getIns publish a fully constructed
     * instance to other threads.
     */
    private static volatile CommDataUtil mInstance;

    protected final String TAG = this.getClass().getSimpleName();

    private CommDataUtil() {
    }

    public static CommDataUtil getIns (){
        if (mInstance == null) {
            synchronized (CommDataUtil.class) {
                if (mInstance == null) {
                    mInstance = new CommDataUtil();
                }
            }
        }

        return mInstance;
    }

    private JSONObject mFamilyJsonObj;

    /**
     * The field must be assigned before TvCommParse.setFamilyId runs, because getTvAuthFamilyId
     * reads it through getFamilyId; in the other order the previous family's id would be pushed.
     */
    public synchronized void setFamilyInfo(JSONObject obj) {
        mFamilyJsonObj = obj;
        //设置到静态变量，储存于内存，便于后面的使用
        TvCommParse.setFamilyId(getTvAuthFamilyId());

        //将家庭信息存储
        SharedPref.getInstance().putString(Constant.CACHE_FAMILY_INFO, obj.toString());
    }


    public synchronized String getTvAuthFamilyId() {
        // For example, familyId 12 yields the fixed prefix followed by "12"; a record without
        // familyId gives the prefix followed by "0".
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + getFamilyId();
    }

    public synchronized int getFamilyId() {
        if (mFamilyJsonObj == null) {
            mFamilyJsonObj = JsonUtil.getJsonObject(SharedPref.getInstance().getString(Constant.CACHE_FAMILY_INFO));
        }
        // optInt returns 0 when the key is absent or not numeric, so callers cannot tell "no
        // family" from id 0.
        return mFamilyJsonObj.optInt("familyId");
    }

    public synchronized String getFamilyName() {
        if (mFamilyJsonObj == null) {
            mFamilyJsonObj = JsonUtil.getJsonObject(SharedPref.getInstance().getString(Constant.CACHE_FAMILY_INFO));
        }
        // optString returns an empty string when familyName is absent.
        return mFamilyJsonObj.optString("familyName");
    }

    // 控制设备缓存
    private JSONObject mControlDevObj;

    public synchronized void setControlDevObj(JSONObject obj) {
        mControlDevObj = obj;
        SharedPref.getInstance().putString(Constant.CACHE_CONTROL_INFO, obj.toString());
    }

    public synchronized JSONObject getControlDevObj() {
        if (mControlDevObj == null) {
            mControlDevObj = JsonUtil.getJsonObject(SharedPref.getInstance().getString(Constant.CACHE_CONTROL_INFO));
        }
        // The cached object is serialized and parsed again through JsonUtil instead of being
        // returned directly.
        return JsonUtil.getJsonObject(mControlDevObj.toString());
    }

    private HashSet<String> sameModelSet;

    // 用去判断是否含有相同的实体型号
    public void setSameModelCodeSet(HashSet<String> set) {
        // The set is kept by reference, so later changes the caller makes to it affect
        // isInSameModelSet.
        sameModelSet = set;
    }

    public boolean isInSameModelSet(String sid, String tid) {
        boolean flag = false;
        // A null, empty or shorter-than-24-character sid always yields false.
        if (!TextUtils.isEmpty(sid) && sid.length() >= 24) {
            // The characters at indices 3 through 9, seven in all, form the model part; a
            // 24-character sid whose characters 3–9 are "1234567" matches tid "1234567".
            String shortTID = sid.substring(3, 10);
            if (shortTID.equals(tid)) {
                flag = true;
            } else if (sameModelSet != null && !sameModelSet.isEmpty()) {
                for (String model : sameModelSet) {
                    if (shortTID.equals(model)) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }
}
