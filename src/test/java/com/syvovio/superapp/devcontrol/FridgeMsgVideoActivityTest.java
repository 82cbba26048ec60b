/*
 * Opens the fridge message player with a video URL extra and checks that the VideoView was given
 * that path. It then drives the play and close buttons and reads each resulting state from
 * Robolectric's ShadowVideoView. Because the video is running before the first tap, the first tap
 * on playBtn must pause it and the second must resume it. Close must then stop playback and finish
 * the activity.
 */
package com.syvovio.superapp.devcontrol;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.syvovio.smarthome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** A fridge's message video, opened from its control page (PLAY_MSG_VIDEO). */
@RunWith(RobolectricTestRunner.class)
public class FridgeMsgVideoActivityTest {
    static final String VIDEO = "https://static.example/msg/family-note.mp4";

    @Test
    public void messageVideoPlaysPausesOnTapAndCloses() throws Exception {
        cloud();
        FridgeMsgVideoActivity player = open(FridgeMsgVideoActivity.class,
                new Intent().putExtra(FridgeMsgVideoActivity.ExtraBigVideo, VIDEO));
        VideoView video = player.findViewById(R.id.videoView);
        assertEquals(VIDEO, shadowOf(video).getVideoPath());
        // Starting playback here fixes the state before the first tap at START, so the direction
        // of the play-button toggle is known when the assertions run.
        video.start();

        player.findViewById(R.id.playBtn).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        player.findViewById(R.id.playBtn).performClick();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        player.findViewById(R.id.close).performClick();
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        assertTrue(player.isFinishing());
    }
}
