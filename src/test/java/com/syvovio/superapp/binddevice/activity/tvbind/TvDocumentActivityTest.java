/*
 * Checks that TvDocumentActivity lists a document from the media store and sends it to the TV the
 * phone is bonded to. setUp starts TvStandIn and the home page, and has the web page ask for
 * TV_CONNECT by the TV's mac. It then grants the Wi-Fi network the app requested and waits for the
 * TCP link and a DEVICE_STATUS_CHANGE push. The test installs MediaStoreFiles for the MediaStore
 * authority, grants storage access and records the TV's ipptv version on the control device before
 * it clicks through the page. The document reaches the provider through a static field that must
 * be set before the page queries.
 */
package com.syvovio.superapp.binddevice.activity.tvbind;

import static com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.await;
import static com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.grantWifiNetwork;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.HomePage;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvTcpUtil;
import com.syvovio.superapp.utility.CommDataUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.tv.TvStandIn;

/** The document-casting page: the phone's documents as the media store lists them, one sent to the connected TV. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvTestSupport.BlockingSleep.class)
public class TvDocumentActivityTest {
    private TvStandIn tv;
    private HomePage home;

    /** Android's media store with one document on the phone: path, name and bytes. */
    public static class MediaStoreFiles extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets it before the page
         * queries.
         */
        static File document;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns._ID: row[i] = 7L; break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = document.getName(); break;
                    case MediaStore.MediaColumns.SIZE: row[i] = document.length(); break;
                    // MediaStore keeps DATE_MODIFIED in seconds, but File.lastModified gives
                    // milliseconds: 1700000000123 becomes 1700000000.
                    case MediaStore.MediaColumns.DATE_MODIFIED: row[i] = document.lastModified() / 1000; break;
                    case MediaStore.MediaColumns.MIME_TYPE: row[i] = "application/pdf"; break;
                    case MediaStore.MediaColumns.RELATIVE_PATH: row[i] = "Documents/"; break;
                    case MediaStore.MediaColumns.DATA: row[i] = document.getPath(); break;
                    default: break;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * The page only reads the media store, so the remaining operations do nothing.
         */
        @Override
        public String getType(Uri uri) {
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

    @Before
    public void setUp() throws Exception {
        tv = TvStandIn.start();
        home = TvTestSupport.openHome();
        // The web page asks the app to connect to the TV by its mac; sn is left empty.
        home.send(new JSONObject().put("action", "TV_CONNECT")
                .put("deviceInfo", new JSONObject().put("macAddr", tv.mac).put("sn", "")));
        // This comes after TV_CONNECT because grantWifiNetwork only answers callbacks that are
        // already registered; called earlier, it would find none.
        grantWifiNetwork();
        // Both must hold: TvTcpUtil's link is up, and the app has pushed a status change to the
        // web page.
        await(() -> TvTcpUtil.getInstance().mIsConnected && !home.messages("DEVICE_STATUS_CHANGE").isEmpty(), "TV bond");
    }

    @After
    public void tearDown() {
        tv.stop();
        home.close();
        TvTestSupport.resetTvLink();
    }

    @Test
    public void chosenDocumentIsSentToTheTv() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MediaStoreFiles.document = new File(app.getFilesDir(), "report.pdf");
        // These bytes are compared with what the TV receives.
        Files.write(MediaStoreFiles.document.toPath(), "%PDF-1.4 quarterly report".getBytes(StandardCharsets.UTF_8));
        // Registering the provider under MediaStore.AUTHORITY makes the page's media store queries
        // reach it.
        Robolectric.setupContentProvider(MediaStoreFiles.class, MediaStore.AUTHORITY);
        ShadowEnvironment.addExternalDir("emulated");
        // The uid is mapped to the package first, so that AppOps accepts the
        // MANAGE_EXTERNAL_STORAGE grant for this app.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The TV and the control device's reported shadow state carry the same ipptv version, and
        // the page reads it from the shadow.
        tv.ipptvVersion = 1700068;
        CommDataUtil.getIns().setControlDevObj(new JSONObject().put("sn", tv.sn).put("devShadowData", new JSONObject()
                .put("state", new JSONObject().put("reported", new JSONObject().put("com.syvovio.ipptv", 1700068)))));

        ActivityController<TvDocumentActivity> controller = Robolectric.buildActivity(TvDocumentActivity.class).setup();
        TvDocumentActivity page = controller.get();
        TextView pdf = page.findViewById(R.id.tv_menu_pdf);
        // The PDF menu shows the document count once the media store query has finished.
        await(() -> pdf.getText().toString().contains("1个"), "documents listed");
        page.findViewById(R.id.ll_pdf).performClick();
        RecyclerView list = page.findViewById(R.id.rl_list);
        // A RecyclerView creates no child views until it is measured and laid out, so row 0 would
        // not exist without this.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();

        // The transfer runs on the app's threads; the TV keeps received files by name.
        await(() -> tv.files.containsKey("report.pdf"), "file on the TV");
        assertArrayEquals(Files.readAllBytes(MediaStoreFiles.document.toPath()), tv.files.get("report.pdf"));
        // The first command 312 the TV got carries the folder the document was written to.
        assertEquals("/storage/emulated/0/DocumentScreenSharing/", tv.commands(312).get(0).text());
        // The success toast comes last, after the transfer and the command.
        await(() -> "文档投屏成功".equals(TvTestSupport.lastToast()), "toast");
        controller.pause().stop().destroy();
    }
}
