/*
 * Finds office documents, PDFs and plain-text files on shared storage through MediaStore and hands
 * them to a Cordova callback as JSON grouped by category. scanDocumentList runs scanDocuments on
 * an RxJava io thread and delivers the JSON on the main thread. scanDocuments picks the Android
 * 10+ path, which queries MediaStore.Files and records relative paths, or the older path, which
 * reads the DATA column as an absolute path. Both paths start from a map holding an empty list for
 * every DocumentCategory and filter with the same generated selection. Each cursor row is placed
 * by getCategoryByMimeTypeAndName, which tries the MIME type before the extension.
 */
package com.syvovio.superapp.binddevice.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.syvovio.base.util.JsonUtil;
import com.hm.logutil.HmLogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentScanner {
    private static final String TAG = "DocumentScanner";
    private final Context context;
    /**
     * Built once per scanner and used by formatDate on the io thread, producing dates such as
     * 2024年03月05日 in the default locale's digits.
     */
    private final SimpleDateFormat dateFormat;

    // 文档类别
    public enum DocumentCategory {
        /**
         * The order of constants matters twice. buildMediaStoreSelection and
         * buildMediaStoreSelectionArgs walk values() in this order, so placeholders and arguments
         * line up. getCategoryByMimeTypeAndName also returns the first match in this order.
         */
        WORD(new String[]{"doc", "docx"}, new String[]{"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"}, "WORD"),
        EXCEL(new String[]{"xls", "xlsx"}, new String[]{"application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"}, "EXCEL"),
        POWERPOINT(new String[]{"ppt", "pptx"}, new String[]{"application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation"}, "PPT"),
        PDF(new String[]{"pdf"}, new String[]{"application/pdf"}, "PDF"),
        TEXT(new String[]{"txt"}, new String[]{"text/plain"}, "TXT");

        private final String[] extensions;
        private final String[] mimeTypes;
        /**
         * Display label sent to the front end as "type". It differs from Enum.name() only for
         * POWERPOINT, which is labelled "PPT".
         */
        private final String name;

        DocumentCategory(String[] extensions, String[] mimeTypes, String name) {
            this.extensions = extensions;
            this.mimeTypes = mimeTypes;
            this.name = name;
        }

        public String[] getExtensions() {
            return extensions;
        }

        public String[] getMimeTypes() {
            return mimeTypes;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Immutable record for one matched file. path holds a relative folder on Android 10+ and an
     * absolute file path on older systems.
     */
    public static class DocumentFile {
        private final long id;
        private final String name;
        private final String path;
        private final long size;
        private final long lastModified;
        private final String mimeType;
        private final DocumentCategory category;
        private final Uri uri;

        public DocumentFile(long id, String name, String path, long size, long lastModified, String mimeType, DocumentCategory category, Uri uri) {
            this.id = id;
            // The stored name drops everything from the last dot. For example, "report.v2.pdf"
            // becomes "report.v2", and ".pdf" becomes an empty string; a name without a dot is
            // kept whole.
            if (name != null && name.contains(".")) {
                this.name = name.substring(0, name.lastIndexOf("."));
            } else {
                this.name = name;
            }
            this.path = path;
            this.size = size;
            this.lastModified = lastModified;
            this.mimeType = mimeType;
            this.category = category;
            this.uri = uri;
        }

        // Getters
        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public long getSize() {
            return size;
        }

        public long getLastModified() {
            return lastModified;
        }

        public String getMimeType() {
            return mimeType;
        }

        public DocumentCategory getCategory() {
            return category;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public DocumentScanner(Context context) {
        this.context = context;
        this.dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    }

    /**
     * The JSON sent is {"data":[{"count","type","list":[{"name","size","date","path"}]}]}, with
     * one entry per category, including empty ones. Categories come from a HashMap, so their order
     * in the array is not fixed.
     */
    public void scanDocumentList(CallbackContext callbackContext) {

        Observable.create((ObservableOnSubscribe<JSONObject>) emitter -> {
            JSONArray jsonArr = new JSONArray();
            for (Map.Entry<DocumentCategory, List<DocumentFile>> entry : scanDocuments().entrySet()) {
                JSONObject entity = new JSONObject();
                List<DocumentFile> value = entry.getValue();
                JsonUtil.put(entity, "count", value.size());
                // Reads the private label field directly, so the JSON carries "PPT" rather than
                // "POWERPOINT".
                JsonUtil.put(entity, "type", entry.getKey().name);
                JSONArray jsonArr1 = new JSONArray();
                for (DocumentFile item : value) {
                    JSONObject fileJson = new JSONObject();
                    JsonUtil.put(fileJson, "name", item.getName());
                    JsonUtil.put(fileJson, "size", item.getSize());
                    JsonUtil.put(fileJson, "date", formatDate(item.getLastModified()));
                    // The front end gets the content Uri string here, not the file-system path
                    // held in DocumentFile.
                    JsonUtil.put(fileJson, "path", item.getUri().toString());
                    jsonArr1.put(fileJson);
                }
                JsonUtil.put(entity, "list", jsonArr1);
                jsonArr.put(entity);
            }
            JSONObject send = new JSONObject();
            JsonUtil.put(send, "data", jsonArr);
            emitter.onNext(send);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<JSONObject>) jsonObject -> {
            // The scan still runs when no callback is given; only the delivery is skipped.
            if (callbackContext == null) {
                return;
            }
            HmLogUtil.d(TAG, "扫描文档完成");
            callbackContext.success(jsonObject);
        });
    }

    private String formatDate(long lastModified) {
        Date date = new Date(lastModified);
        return dateFormat.format(date);
    }

    /**
     * Blocks its calling thread for at least a second on Android 10+, so it should not be called
     * on the main thread; scanDocumentList moves it to the io scheduler.
     */
    public Map<DocumentCategory, List<DocumentFile>> scanDocuments() {
        // 使用 MediaStore API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 通知系统扫描新文件
            MediaScannerConnection.scanFile(context, new String[]{ Environment.getExternalStorageDirectory().getAbsolutePath()}, null, null);
            // Gives the media scanner time to index newly found files before the query runs;
            // without the pause, recent files can be missing from the results.
            SystemClock.sleep(1000);
            return scanWithMediaStoreCollections();
        } else {
            return scanWithLegacyStorage();
        }
    }

    // 使用 MediaStore.Files 查询（Android 10+）
    private Map<DocumentCategory, List<DocumentFile>> scanWithMediaStoreCollections() {
        // Every category gets an empty list up front, so processMediaStoreCursor can call
        // result.get(category).add without a null check, and the JSON lists every category even
        // when it has no files.
        Map<DocumentCategory, List<DocumentFile>> result = new HashMap<>();
        for (DocumentCategory category : DocumentCategory.values()) {
            result.put(category, new ArrayList<>());
        }

        queryDocumentsCollection(result);

        return result;
    }

    // 查询媒体集合
    private void queryDocumentsCollection(Map<DocumentCategory, List<DocumentFile>> result) {
        // Raw column names are used here. They match the MediaStore constants that getColumnName
        // resolves for reading the cursor.
        String[] projection = new String[]{"_id", "_display_name", "_size", "date_modified", "mime_type", "relative_path"};

        String selection = buildMediaStoreSelection();
        String[] selectionArgs = buildMediaStoreSelectionArgs();
        String sortOrder = "date_modified DESC";

        // Queries the whole external Files collection with the generated OR filter, newest first.
        // Any exception is logged and leaves the lists as already filled, so a failed query yields
        // empty categories rather than an error.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sortOrder)) {
            if (cursor != null) {
                processMediaStoreCursor(cursor, result, MediaStore.Files.FileColumns.class);
            }
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "queryDocumentsCollection error");
        }
    }

    // 查询 Downloads 集合（Android 10+）
    private void queryDownloadsCollection(Map<DocumentCategory, List<DocumentFile>> result) {
        // MediaStore.Downloads exists only from Android 10, so older systems return before
        // touching it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        String[] projection = new String[]{"_id", "_display_name", "_size", "date_modified", "mime_type", "relative_path"};

        String selection = buildMediaStoreSelection();
        String[] selectionArgs = buildMediaStoreSelectionArgs();
        String sortOrder = "date_modified DESC";

        try (Cursor cursor = context.getContentResolver().query(MediaStore.Downloads.getContentUri("external"), projection, selection, selectionArgs, sortOrder)) {
            if (cursor != null) {
                processMediaStoreCursor(cursor, result, MediaStore.Downloads.class);
            }
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "queryDownloadsCollection error");
        }
    }

    /**
     * Skips rows smaller than 10 bytes and rows without a MIME type, so a file matched only by its
     * extension still needs a stored MIME type on this path. Rows keep the query's newest-first
     * order within each category list.
     */
    private void processMediaStoreCursor(Cursor cursor, Map<DocumentCategory, List<DocumentFile>> result, Class<?> mediaClass) {
        // 获取列索引（处理不同 MediaStore 类的字段差异）
        int idColumn = cursor.getColumnIndex(getColumnName(mediaClass, "_ID"));
        int nameColumn = cursor.getColumnIndex(getColumnName(mediaClass, "DISPLAY_NAME"));
        int sizeColumn = cursor.getColumnIndex(getColumnName(mediaClass, "SIZE"));
        int dateColumn = cursor.getColumnIndex(getColumnName(mediaClass, "DATE_MODIFIED"));
        int mimeTypeColumn = cursor.getColumnIndex(getColumnName(mediaClass, "MIME_TYPE"));
        int relativePathColumn = cursor.getColumnIndex(getColumnName(mediaClass, "RELATIVE_PATH"));

        while (cursor.moveToNext()) {
            long id = cursor.getLong(idColumn);
            String name = cursor.getString(nameColumn);
            long size = cursor.getLong(sizeColumn);
            if (size < 10) {
                continue;
            }
            String mimeType = cursor.getString(mimeTypeColumn);
            if (mimeType == null) {
                continue;
            }
            // DATE_MODIFIED is in seconds and Date expects milliseconds: 1,700,000,000 becomes
            // 1,700,000,000,000.
            long dateModified = cursor.getLong(dateColumn) * 1000; // 转换为毫秒
            String relativePath = cursor.getString(relativePathColumn);

            // A row can pass the SQL filter and still get no category. For example, a file named
            // "notes.txt" with a MIME type outside the table is kept through its extension, while
            // a null result here drops the row.
            DocumentCategory category = getCategoryByMimeTypeAndName(mimeType, name);

            if (category != null) {
                Uri contentUri = getUriForMediaStore(mediaClass, id);

                DocumentFile docFile = new DocumentFile(id, name, relativePath, size, dateModified, mimeType, category, contentUri);

                result.get(category).add(docFile);
            }
        }
    }

    // 获取媒体存储的 URI
    private Uri getUriForMediaStore(Class<?> mediaClass, long id) {
        if (mediaClass == MediaStore.Downloads.class) {
            return ContentUris.withAppendedId(MediaStore.Downloads.getContentUri("external"), id);
        } else {
            return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
        }
    }

    // 获取列名（处理不同 MediaStore 类）
    private String getColumnName(Class<?> mediaClass, String columnName) {
        // 从 Downloads 类获取字段名
        if (mediaClass == MediaStore.Downloads.class) {
            // Keys not listed for Downloads break out and fall through to the Files mapping below.
            switch (columnName) {
                case "_ID":
                    return MediaStore.Downloads._ID;
                case "DISPLAY_NAME":
                    return MediaStore.Downloads.DISPLAY_NAME;
                case "SIZE":
                    return MediaStore.Downloads.SIZE;
                case "DATE_MODIFIED":
                    return MediaStore.Downloads.DATE_MODIFIED;
                case "MIME_TYPE":
                    return MediaStore.Downloads.MIME_TYPE;
                case "RELATIVE_PATH":
                    return MediaStore.Downloads.RELATIVE_PATH;
                default:
                    break;
            }
        }
        switch (columnName) {
            case "_ID":
                return MediaStore.Files.FileColumns._ID;
            case "DISPLAY_NAME":
                return MediaStore.Files.FileColumns.DISPLAY_NAME;
            case "SIZE":
                return MediaStore.Files.FileColumns.SIZE;
            case "DATE_MODIFIED":
                return MediaStore.Files.FileColumns.DATE_MODIFIED;
            case "MIME_TYPE":
                return MediaStore.Files.FileColumns.MIME_TYPE;
            case "RELATIVE_PATH":
                return MediaStore.Files.FileColumns.RELATIVE_PATH;
            default:
                return columnName;
        }
    }

    // 传统存储扫描（Android 9-）
    private Map<DocumentCategory, List<DocumentFile>> scanWithLegacyStorage() {
        Map<DocumentCategory, List<DocumentFile>> result = new HashMap<>();
        for (DocumentCategory category : DocumentCategory.values()) {
            result.put(category, new ArrayList<>());
        }

        String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.MIME_TYPE};

        String selection = buildMediaStoreSelection();
        String[] selectionArgs = buildMediaStoreSelectionArgs();
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";

        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sortOrder)) {

            if (cursor != null) {
                int idColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int dataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int nameColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int sizeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                int dateColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
                int mimeTypeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);

                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idColumn);
                    String path = cursor.getString(dataColumn);
                    String name = cursor.getString(nameColumn);
                    long size = cursor.getLong(sizeColumn);
                    long dateModified = cursor.getLong(dateColumn) * 1000;
                    String mimeType = cursor.getString(mimeTypeColumn);

                    // When DISPLAY_NAME is null, the name is taken from after the last slash of
                    // the path. For example, "/sdcard/Download/a.pdf" gives "a.pdf".
                    if (name == null && path != null) {
                        name = path.substring(path.lastIndexOf('/') + 1);
                    }

                    DocumentCategory category = getCategoryByMimeTypeAndName(mimeType, name);

                    if (category != null && path != null) {
                        // 创建文件Uri
                        Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);

                        DocumentFile docFile = new DocumentFile(id, name, path, size, dateModified, mimeType, category, uri);

                        result.get(category).add(docFile);
                    }
                }
            }
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "scanWithLegacyStorage error");
        }

        return result;
    }

    // 构建 MediaStore 查询选择条件
    private String buildMediaStoreSelection() {
        // Produces one parenthesised OR chain: 8 "mime_type = ?" terms (2+2+2+1+1) followed by 8
        // "_display_name LIKE ?" terms, so 16 placeholders in all. A row matches if any single
        // term matches.
        StringBuilder selection = new StringBuilder();
        List<String> conditions = new ArrayList<>();

        // 匹配 MIME 类型
        for (DocumentCategory category : DocumentCategory.values()) {
            for (String mimeType : category.getMimeTypes()) {
                conditions.add("mime_type = ?");
            }
        }

        // 匹配文件扩展名
        for (DocumentCategory category : DocumentCategory.values()) {
            for (String extension : category.getExtensions()) {
                conditions.add("_display_name LIKE ?");
            }
        }

        if (!conditions.isEmpty()) {
            selection.append("(");
            for (int i = 0; i < conditions.size(); i++) {
                if (i > 0) selection.append(" OR ");
                selection.append(conditions.get(i));
            }
            selection.append(")");
        }

        return selection.toString();
    }

    // 构建选择参数
    private String[] buildMediaStoreSelectionArgs() {
        // Must produce the values in exactly the order and count of the placeholders from
        // buildMediaStoreSelection: the 8 MIME strings first, then 8 patterns such as "%.docx".
        List<String> args = new ArrayList<>();

        // MIME 类型参数
        for (DocumentCategory category : DocumentCategory.values()) {
            for (String mimeType : category.getMimeTypes()) {
                args.add(mimeType);
            }
        }

        // 扩展名参数
        for (DocumentCategory category : DocumentCategory.values()) {
            for (String extension : category.getExtensions()) {
                args.add("%." + extension);
            }
        }

        return args.toArray(new String[0]);
    }

    // 根据MIME类型和文件名获取文档类别
    private DocumentCategory getCategoryByMimeTypeAndName(String mimeType, String fileName) {
        // 首先按MIME类型匹配
        if (mimeType != null) {
            for (DocumentCategory category : DocumentCategory.values()) {
                for (String category1 : category.getMimeTypes()) {
                    if (category1.equals(mimeType)) {
                        return category;
                    }
                }
            }
        }
        // 最后按文件名匹配
        if (fileName != null) {
            // Takes the text after the last dot in lower case, so "Report.DOCX" gives "docx" and
            // maps to WORD. A name without a dot yields the whole lower-cased name, which can then
            // match only if the entire name equals an extension.
            String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
            for (DocumentCategory category : DocumentCategory.values()) {
                for (String category1 : category.getExtensions()) {
                    if (category1.equals(extension)) {
                        return category;
                    }
                }
            }
        }
        // Null means the file is ignored by both scan paths.
        return null;
    }
}
