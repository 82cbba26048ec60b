/*
 * Registers a ContentProvider under the authority "media" so that DocumentScanner's query sees
 * four fixed files, then checks how they are sorted into categories and shown by FileListAdapter.
 * The provider answers any projection by filling each requested column in row(), so it fits
 * whatever columns the scanner asks for. The second half builds and binds one adapter row, then
 * clicks it to check the shown size, the title and the cast callback.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.adapter.FileListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DocumentScannerTest {

    /** The phone's media store, holding a few files. */
    public static class MediaStoreOnPhone extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor is built from the caller's own projection, so the scanner's column
            // look-ups by name always find a column.
            MatrixCursor files = new MatrixCursor(projection);
            files.addRow(row(projection, 1, "方案.docx", 1536, "application/vnd.openxmlformats-officedocument.wordprocessingml.document"));
            files.addRow(row(projection, 2, "报价.pdf", 2048, "application/pdf"));
            // This is the only text row, and the TEXT list is asserted empty, so this 4-byte file
            // is dropped.
            files.addRow(row(projection, 3, "空.txt", 4, "text/plain"));
            files.addRow(row(projection, 4, "合影.jpg", 4096, "image/jpeg"));
            return files;
        }

        private static Object[] row(String[] projection, long id, String name, long size, String mime) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    // The keys are the media store's column names, matched against each requested
                    // column in turn.
                    case "_id": row[i] = id; break;
                    case "_display_name": row[i] = name; break;
                    case "_size": row[i] = size; break;
                    // Every row shares one fixed modification time.
                    case "date_modified": row[i] = 1700000000L; break;
                    case "mime_type": row[i] = mime; break;
                    // Any requested column not named above gets this folder string, so no column
                    // is ever left null.
                    default: row[i] = "Documents/"; break;
                }
            }
            return row;
        }

        @Override
        public String getType(Uri uri) {
            // The scanner only reads, so the write and type methods return nothing and change
            // nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The documents on the phone are sorted into their kinds (empty files and pictures left out) and listed for casting. */
    @Test
    public void documentsAreFoundByKindAndListed() {
        // Robolectric registers the provider under "media", the authority of MediaStore's URIs, so
        // the scanner's query is routed here.
        Robolectric.setupContentProvider(MediaStoreOnPhone.class, "media");

        Map<DocumentScanner.DocumentCategory, List<DocumentScanner.DocumentFile>> found =
                new DocumentScanner(RuntimeEnvironment.getApplication()).scanDocuments();

        // The names come back without their file extension.
        assertEquals("方案", found.get(DocumentScanner.DocumentCategory.WORD).get(0).getName());
        assertEquals("报价", found.get(DocumentScanner.DocumentCategory.PDF).get(0).getName());
        assertTrue(found.get(DocumentScanner.DocumentCategory.TEXT).isEmpty());
        assertTrue(found.get(DocumentScanner.DocumentCategory.EXCEL).isEmpty());

        FileListAdapter adapter = new FileListAdapter(DocumentScanner.DocumentCategory.WORD,
                found.get(DocumentScanner.DocumentCategory.WORD));
        List<String> cast = new ArrayList<>();
        adapter.setOnCastClickListener(file -> cast.add(file.getName()));
        // The FrameLayout serves only as the parent for inflation, and view type 0 is passed.
        FileListAdapter.FileViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(row, 0);
        String date = ((TextView) row.itemView.findViewById(R.id.tv_time_and_size)).getText().toString();
        // The time-and-size text ends with the size: 1536 bytes / 1024 = 1.5, shown as "1.5 KB".
        // The text itself is the failure message.
        assertTrue(date, date.endsWith("1.5 KB"));
        // The title is the category's label joined to the file name by a dash.
        assertEquals("WORD文档-方案", ((TextView) row.itemView.findViewById(R.id.tv_document_name)).getText().toString());
        // A click anywhere on the row calls the cast listener with the bound file.
        row.itemView.performClick();
        assertEquals("[方案]", cast.toString());
    }
}
