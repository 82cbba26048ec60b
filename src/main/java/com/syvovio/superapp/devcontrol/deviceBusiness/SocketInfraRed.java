/*
 * Loads a JSON object from an asset text file once, when constructed, and answers lookups by match
 * code from it.
 */
package com.syvovio.superapp.devcontrol.deviceBusiness;

import android.app.Activity;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.devcontrol.speech.CommandParser;

import org.json.JSONObject;

/**
 * 红外插座码库：按H5传来的匹配码取红外码，码库为assets中的infracode.txt（匹配码 -> 红外码）
 */
class SocketInfraRed {
    private final JSONObject mInfraCodes;

    SocketInfraRed(Activity activity) {
        // The asset is read and parsed on the caller's thread at construction, so one instance
        // should be built and reused.
        mInfraCodes = JsonUtil.getJsonObject(CommandParser.readFile(activity, "infracode.txt", "utf-8"));
    }

    /**
     * 没有对应的红外码时返回null
     */
    String getInfraCode(String matchCode) {
        return JsonUtil.getString(mInfraCodes, matchCode);
    }
}
