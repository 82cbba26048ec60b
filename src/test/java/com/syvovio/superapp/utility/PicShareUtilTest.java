/*
 * Builds a small PNG as a base64 data URL and sends it in FUNC_PIC_SHARE with a typeId. typeId 1
 * starts the system chooser with an ACTION_SEND intent whose stream is a content Uri of the app's
 * FileProvider. typeId 3 saves the picture to the album and confirms with a toast.
 */
package com.syvovio.superapp.utility;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.syvovio.superapp.main.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** A page's picture (a data URL) shared through the system share sheet or saved to the album. */
@RunWith(RobolectricTestRunner.class)
public class PicShareUtilTest {

    private static String picture() {
        // Builds a 4×4 blank bitmap, so the data URL stays short.
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the base64 text free of line breaks inside the data URL.
        return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Wraps the picture as data.shareData.imgUri, with data.typeId choosing what happens to it.
     */
    private static String share(int typeId) throws Exception {
        return new JSONObject().put("action", "FUNC_PIC_SHARE").put("data", new JSONObject().put("typeId", typeId)
                .put("shareData", new JSONObject().put("imgUri", picture()))).toString();
    }

    @Test
    public void pictureIsSharedThroughTheShareSheetOrSavedToTheAlbum() throws Exception {
        cloud();
        WebViewActivity page = open(WebViewActivity.class, new Intent().putExtra("url", "file:///android_asset/www/operation/index.html"));

        send(page, share(1));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share is typed image/jpeg even though the page sent a PNG data URL.
        assertEquals("image/jpeg", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content Uri of the app's FileProvider, which shows the picture was written to a file
        // before sharing.
        assertEquals("com.syvovio.smarthome.fileprovider", picture.getAuthority());

        send(page, share(3));
        assertEquals("已保存至本地相册", toast());
    }
}
