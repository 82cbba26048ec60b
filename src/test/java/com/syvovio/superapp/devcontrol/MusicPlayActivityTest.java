/*
 * Exercises MusicPlayActivity with a real MusicService bound by hand. The service is created
 * directly and registered with the shadow application as the answer to a bind, and only then is
 * the activity built and set up. ShadowMediaPlayer gets media info for every cloud track so
 * playback can start. Tests tap rows and the play, next and mode buttons. They read the results
 * from the service (play state and index) and from the row status texts and the countdown.
 */
package com.syvovio.superapp.devcontrol;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.devcontrol.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** Sleep music: the list from the cloud, played by MusicService among the checked tracks, with a countdown. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayActivityTest {

    /**
     * Kept in a field so tests can read play state and index from the same service the page is
     * bound to.
     */
    private MusicService service;
    /**
     * Kept so a test can run the page through pause, stop and destroy itself.
     */
    private ActivityController<MusicPlayActivity> controller;

    /** The sleep music page opened from a device page; the system binds it to the app's music service. */
    private MusicPlayActivity musicPage() throws Exception {
        CloudServer server = cloud();
        for (CloudState.Music m : server.state.music) {
            // ShadowMediaPlayer needs info for every data source it is given. Each track gets a
            // duration of 180000 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.url), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        Application app = RuntimeEnvironment.getApplication();
        // The service is created before the activity so that its binder can be registered, and the
        // page's bindService call gets this instance.
        service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        controller = Robolectric.buildActivity(MusicPlayActivity.class).setup();
        MusicPlayActivity page = controller.get();
        // The page is ready once the three tracks from the cloud are shown as rows.
        await(() -> rows(page).getChildCount() == 3);
        return page;
    }

    /** A tap on a bound button: ButterKnife takes one tap until the main looper has turned once. */
    private static void tap(View button) {
        button.performClick();
        pass(1);
    }

    private static LinearLayout rows(MusicPlayActivity page) {
        return page.findViewById(R.id.ll_music_list);
    }

    private static TextView status(MusicPlayActivity page, int row) {
        // In each row the first child is the name, the second the status text and the third the
        // checkbox.
        return (TextView) ((ViewGroup) rows(page).getChildAt(row)).getChildAt(1);
    }

    @Test
    public void tappedTrackPlaysWithTheCountdownAndPausesOnThePlayButton() throws Exception {
        MusicPlayActivity page = musicPage();
        // Row 1 holds the second track, so the service's play index is expected to be 1 after the
        // tap.
        assertEquals("海浪", ((TextView) ((ViewGroup) rows(page).getChildAt(1)).getChildAt(0)).getText().toString());

        rows(page).getChildAt(1).performClick();
        await(service::isPlayState);

        assertEquals(1, service.getPlayIndex());
        assertEquals("播放中...", status(page, 1).getText().toString());
        // Once playing, the countdown reads 29:.. within its first minute. Pausing puts it back at
        // 30:00.
        await(() -> ((TextView) page.findViewById(R.id.tv_play_time)).getText().toString().startsWith("29:"));

        tap(page.findViewById(R.id.iv_play));
        assertTrue(!service.isPlayState());
        assertEquals("暂停", status(page, 1).getText().toString());
        assertEquals("30:00", ((TextView) page.findViewById(R.id.tv_play_time)).getText().toString());
    }

    @Test
    public void nextSkipsUncheckedTracksAndTheModeButtonCyclesTheModes() throws Exception {
        MusicPlayActivity page = musicPage();
        rows(page).getChildAt(0).performClick();
        await(service::isPlayState);
        ((CheckBox) ((ViewGroup) rows(page).getChildAt(1)).getChildAt(2)).setChecked(false);

        tap(page.findViewById(R.id.iv_next));
        await(() -> service.getPlayIndex() == 2 && service.isPlayState());

        TextView mode = page.findViewById(R.id.tv_playmode);
        View modeButton = page.findViewById(R.id.ll_random);
        // Each tap moves the mode on by one, and three taps step through three different labels in
        // a fixed order.
        tap(modeButton);
        assertEquals("单曲循环", mode.getText().toString());
        tap(modeButton);
        assertEquals("随机播放", mode.getText().toString());
        tap(modeButton);
        assertEquals("循环播放", mode.getText().toString());
    }

    @Test
    public void aClosedPageLetsGoOfTheServiceAndTheMusicPlaysOn() throws Exception {
        MusicPlayActivity page = musicPage();
        rows(page).getChildAt(1).performClick();
        await(service::isPlayState);

        // Destroying the page must unbind exactly one connection, while the service keeps playing.
        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertTrue(service.isPlayState());
    }
}
