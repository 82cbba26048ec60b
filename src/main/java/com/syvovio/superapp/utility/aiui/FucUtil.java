package com.syvovio.superapp.utility.aiui;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * AIUI 工具类
 */
public class FucUtil {

    /**
     * 读取asset目录下的文件
     *
     * @return 文件内容，读取失败时为空字符串
     */
    public static String readAssetFile(Context context, String filename, String code) {
        try (InputStream in = context.getAssets().open(filename)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString(code);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
