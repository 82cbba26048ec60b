/*
 * Pins a home-screen shortcut that opens one device's control page through a deep link handled by
 * BrowserEntranceActivity. addShortcut reads sn, name, familyId and icon from the device JSON. It
 * stops when pinning is unsupported, when isShortcutExist finds a pinned shortcut with the same
 * sn, or when the icon cannot be decoded. Otherwise it pads the icon with addWhitePaddingToBitmap
 * and asks the launcher to pin it. The sn serves as both the shortcut id and the duplicate key.
 */
package com.syvovio.superapp.utility;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Icon;
import android.net.Uri;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.main.BrowserEntranceActivity;
import com.hm.logutil.HmLogUtil;

import java.util.List;

import org.json.JSONObject;

public class ShortcutUtil {
    private final static String TAG = "ShortcutUtil";

    //添加桌面快捷方式
    public static void addShortcut(JSONObject deviceInfo, BaseActivity context) {
        // The launcher must support pin requests; otherwise the user is told and nothing is
        // created.
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

        // 检查是否支持 pinned shortcuts
        if (!shortcutManager.isRequestPinShortcutSupported()) {
            ToastUtils.show("对不起，您的设备不支持创建快捷方式到桌面");
            return;
        }

        //判断当前设备是否已经存在
        String sn = JsonUtil.getString(deviceInfo,"sn");
        // Only shortcuts already pinned are checked, so a request the user has not yet accepted
        // does not stop another one.
        boolean shortcutExist = isShortcutExist(sn,context);
        if(shortcutExist){
            ToastUtils.show("该设备已存在桌面快捷方式");
            return;
        }

        String label = JsonUtil.getString(deviceInfo,"name");
        String familyId = JsonUtil.getString(deviceInfo,"familyId");
        String icon = JsonUtil.getString(deviceInfo,"icon");
        // The icon must be a data URL with a comma; a missing or invalid icon, or invalid image
        // bytes, give no bitmap and no shortcut is created.
        Bitmap iconBitmap;
        try {
            byte[] iconBytes = PicShareUtil.base64ToByte(icon);
            iconBitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
        } catch (RuntimeException e) {
            iconBitmap = null;
        }
        if (iconBitmap == null) {
            ToastUtils.show("设备图标无效，无法创建快捷方式");
            return;
        }
        // Adds 20 pixels of white on every side, so a 100 by 100 icon becomes 140 by 140.
        iconBitmap = addWhitePaddingToBitmap(iconBitmap,20);


        // Create the intent for opening the specific device
        Intent intent = new Intent(context, BrowserEntranceActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The positional specifiers place sn first and familyId second; sn is URI-encoded, so A B
        // becomes A%20B in the query.
        String deepLinkUrl = String.format("syvovio://smarthome.app/control?sn=%1$s&familyId=%2$s",Uri.encode(sn),familyId);
        intent.setData(Uri.parse(deepLinkUrl));

        // Build ShortcutInfo
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context,sn)
                .setShortLabel(label)
                .setIcon(Icon.createWithBitmap(iconBitmap))
                .setIntent(intent)
                .build();
        // Request user to pin the shortcut
        context.addShortcut(sn);
        // No callback intent is passed, so the launcher dialog's outcome is not reported, and the
        // log line runs as soon as the request is made.
        shortcutManager.requestPinShortcut(shortcut, null);
        HmLogUtil.d(TAG,"添加桌面快捷方式",sn);
    }


    /**
     * Returns a new ARGB_8888 bitmap with the original drawn at offset paddingSize on a white
     * fill; the original bitmap is left unchanged and not recycled.
     */
    public static Bitmap addWhitePaddingToBitmap(Bitmap originalBitmap, int paddingSize) {
        // 计算新Bitmap的宽高
        int newWidth = originalBitmap.getWidth() + paddingSize * 2;
        int newHeight = originalBitmap.getHeight() + paddingSize * 2;

        // 创建新的Bitmap
        Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        // 使用Canvas绘制白色背景和原图
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();

        // 绘制一个白色背景
        paint.setColor(0xFFFFFFFF); // 白色
        canvas.drawRect(0, 0, newWidth, newHeight, paint);

        // 绘制原图
        canvas.drawBitmap(originalBitmap, paddingSize, paddingSize, null);

        return newBitmap;
    }

    public static boolean isShortcutExist(String shortcutId,BaseActivity context) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();

        for (ShortcutInfo shortcutInfo : pinnedShortcuts) {
            // Ids are compared exactly, so the sn must match the id used at creation character for
            // character.
            if (shortcutInfo.getId().equals(shortcutId)) {
                return true;
            }
        }
        return false;
    }

}
