/*
 * Maps recognized speech text to a device command string. A few exact phrases, plus any text
 * containing one fixed substring, get hard-coded replacements. Otherwise the text is matched
 * against the "commandList" array of a JSON asset file that readFile loads whole. An exact match
 * is preferred over a substring match, and "" means no command was found.
 */
package com.syvovio.superapp.devcontrol.speech;

import android.content.Context;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandParser {

    public String getCommand(Context context, String filename, String content) {
        String command = "";
        try {
            // The asset is read before the fixed replacements are checked, so it is loaded even
            // when a replacement returns early.
            String commands = readFile(context, filename, "utf-8");
            if (content.equals("厨师")) {
                return "除湿";
            }
            if (content.equals("炙热")) {
                return "制热";
            }
            if (content.equals("高峰")) {
                return "高风";
            }
            if (content.equals("第一封") || content.equals("地方")) {
                return "低风";
            }
            if (content.equals("自动封")) {
                return "自动风";
            }
            if (content.equals("中锋")) {
                return "中风";
            }
            // Unlike the other fixed cases, this rewrites only the matched substring and keeps the
            // rest of the text.
            if (content.contains("身高")) {
                return content.replace("身高", "升高");
            }
            if (content.equals("智能")) {
                return "制冷";
            }
            JSONObject oJsonObject = new JSONObject(commands);
            JSONArray mJsonArray = oJsonObject.getJSONArray("commandList");
            // The exact-match pass runs first so a whole-text match wins over an earlier, shorter
            // entry. With the list ["风", "高风"] and content "高风", this pass returns "高风" rather
            // than "风".
            for (int i = 0; i < mJsonArray.length(); i++) {
                if (content.equals(mJsonArray.getString(i))) {
                    return mJsonArray.getString(i);
                }
            }
            // Returns the first entry, in list order, that occurs anywhere inside the content.
            for (int i = 0; i < mJsonArray.length(); i++) {
                if (content.contains(mJsonArray.getString(i))) {
                    return mJsonArray.getString(i);
                }
            }
            return command;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return command;
    }


    /**
     * 读取assets中文件的内容
     */
    public static String readFile(Context context, String filename, String chatset) {
        String res = "";
        try {
            InputStream in = context.getAssets().open(filename);
            // The buffer is sized from available() and filled by a single read call.
            int len = in.available();
            byte[] buffer = new byte[len];
            in.read(buffer, 0, len);
            res = new String(buffer, chatset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
