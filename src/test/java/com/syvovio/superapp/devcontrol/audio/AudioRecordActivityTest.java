/*
 * Drives the voice-entry recorder, opened with a jsonStr extra that lists two entries. The page
 * shows the current entry's explanation, a hold on btn_record records a take, and tv_next moves on
 * until no entry remains and the button is hidden. touch sends separate down and up events at one
 * point. The second test shows that a press released at once keeps no take, so playing that entry
 * reports a missing file.
 */
package com.syvovio.superapp.devcontrol.audio;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.IOException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syvovio.smarthome.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voice-entry recorder the air conditioner's page opens: one entry after another, recorded by holding the button. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityTest {
    /**
     * index 0 selects the first entry; each entry's audioName also names its recording file, and
     * audioExplain is the text shown to the user.
     */
    static final String ENTRIES = "{\"index\":0,\"deviceSN\":\"AC01KFR35GW0000000000001\",\"audioDetail\":["
            + "{\"audioName\":\"开机\",\"audioExplain\":\"请说：开机\"},{\"audioName\":\"关机\",\"audioExplain\":\"请说：关机\"}]}";

    private static String text(AudioRecordActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void touch(View button, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and metaState is 0; the view only needs the action
        // at point (10, 10) to tell a press from a release.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void entriesAreRecordedOneAfterAnother() throws Exception {
        cloud();
        AudioRecordActivity page = open(AudioRecordActivity.class, new Intent().putExtra("jsonStr", ENTRIES));
        assertEquals("请说：开机", text(page, R.id.tv_audio_explain));
        assertEquals(page.getString(R.string.audio_hint), text(page, R.id.tv_audio_hint));

        View record = page.findViewById(R.id.btn_record);
        touch(record, MotionEvent.ACTION_DOWN);
        assertEquals("松开\n保存", text(page, R.id.btn_record));
        // 400 ms of real time between down and up makes the press long enough to keep a take,
        // whereas the immediate release in the other test is dropped.
        Thread.sleep(400);
        touch(record, MotionEvent.ACTION_UP);
        assertEquals("本词条录制完成", text(page, R.id.tv_audio_hint));
        assertEquals("按住\n说话", text(page, R.id.btn_record));

        // Next moves from the first to the second entry; a further tap past the last entry shows
        // the all-done text and hides the record button.
        page.findViewById(R.id.tv_next).performClick();
        assertEquals("请说：关机", text(page, R.id.tv_audio_explain));
        page.findViewById(R.id.tv_next).performClick();
        assertEquals("本类词条已录制完", text(page, R.id.tv_audio_explain));
        assertEquals(View.GONE, record.getVisibility());
    }

    @Test
    public void aTapTooShortIsNotKept() throws Exception {
        cloud();
        AudioRecordActivity page = open(AudioRecordActivity.class, new Intent().putExtra("jsonStr", ENTRIES));
        View record = page.findViewById(R.id.btn_record);

        touch(record, MotionEvent.ACTION_DOWN);
        touch(record, MotionEvent.ACTION_UP);

        assertEquals(page.getString(R.string.audio_hint), text(page, R.id.tv_audio_hint));
        // no take was kept, and the player cannot open a file that is not there
        String take = AudioRecordUtils.getInstance().getAudioFile("开机").getAbsolutePath();
        // An IOException registered for the take's path makes the play tap fail as a missing file
        // would, so the page takes its error path and shows the missing-recording toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(take), new IOException("no such file: " + take));
        page.findViewById(R.id.tv_play).performClick();
        pass(1);
        assertEquals("录音文件不存在", toast());
        assertTrue(!page.isFinishing());
    }
}
