/*
 * Checks that a page's FUNC_PIC_SHARE message with typeId 3 and a PNG data URL puts the picture in
 * the phone's album. Album is registered as the MediaStore provider and records the values of the
 * inserted row and of the later update. The content resolver's output stream for that row is
 * redirected into a buffer, so the test can decode what was written. webPage, send and toast come
 * from WebTests.
 */
package com.syvovio.base.util;

import static com.syvovio.superapp.main.WebTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.syvovio.superapp.main.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** Saving media to the phone's album, as a page's "save picture" share (FUNC_PIC_SHARE typeId 3) does. */
@RunWith(RobolectricTestRunner.class)
public class SaveUtilsTest {

    @Test
    public void pictureOfThePageIsSavedToTheAlbum() throws Exception {
        Album album = Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        WebViewActivity page = webPage();
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Writes to Album.ROW, the URI that insert returns, land in saved instead of a file.
        shadowOf(page.getContentResolver()).registerOutputStream(Album.ROW, saved);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 6 by 4 bitmap gives sizes the decoded album copy can be checked against.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 on one line inside the data URL.
        String dataUrl = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        send(page, new JSONObject().put("action", "FUNC_PIC_SHARE").put("data", new JSONObject().put("typeId", 3)
                .put("shareData", new JSONObject().put("imgUri", dataUrl))).toString());

        assertEquals("已保存至本地相册", toast());
        assertEquals("DCIM/SyvoVioSmartHome", album.values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // IS_PENDING 0 in the update shows the row was published after the picture was written.
        assertEquals(Integer.valueOf(0), album.updated.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        // Decoding the written bytes shows a whole image was stored, with the original 6 by 4
        // size.
        Bitmap inAlbum = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertEquals(6, inAlbum.getWidth());
        assertEquals(4, inAlbum.getHeight());
    }

    /** The phone's media store: it files a new image row; the app then writes the picture into it and publishes it. */
    public static class Album extends ContentProvider {
        /**
         * The single row every insert returns, and the one whose writes the test redirects.
         */
        static final Uri ROW = Uri.parse("content://media/external_primary/images/media/1");
        ContentValues values;
        ContentValues updated;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            this.values = new ContentValues(values);
            return ROW;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            updated = new ContentValues(values);
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
