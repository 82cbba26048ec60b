package com.hm.logutil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.syvovio.smarthome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Lines logged after init land in the files that the log export (ExportHmLogUtil) offers to share. */
@RunWith(RobolectricTestRunner.class)
public class HmLogUtilTest {

    private static File awaitFile(File dir) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0 && files[0].length() > 0) {
                return files[0];
            }
        }
        return null;
    }

    @Test
    public void loggedLinesAreInTheFilesTheExportLists() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        HmLogUtil.init(activity, false);

        HmLogUtil.d("Tag1", "hello", "web");
        HmLogUtil.mq("Mqtt", "connected");
        File hmLog = awaitFile(activity.getExternalFilesDir("HmLog"));
        File mqLog = awaitFile(activity.getExternalFilesDir("MQLog"));
        assertNotNull(hmLog);
        assertNotNull(mqLog);
        String line = new String(Files.readAllBytes(hmLog.toPath()), StandardCharsets.UTF_8);
        assertTrue(line, line.contains(" D/Tag1 [") && line.endsWith("]: hello web\n"));

        HmLogUtil.exportHmLog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(String.valueOf(adapter.getItem(i)));
        }
        assertTrue(names.toString(), names.contains(hmLog.getName()) && names.contains(mqLog.getName()));
    }
}
